/*
 * Shows two pull-to-refresh grids of deals, "New" and "Nearby", as the two pages of a ViewPager
 * with a tab indicator, and fetches each list through its own Service request whose reply comes
 * back to onCompleted. onCreateView builds both page views and placeholder adapters up front,
 * reads the auth token from shared preferences, then starts both requests; the pager adapter only
 * attaches those prebuilt views. onCompleted tells the replies apart by action, retries once on a
 * null payload, and on success swaps in a new adapter over the returned list. Item taps look up
 * the deal id in the list that matches the current page and open its detail screen.
 */
package sg.normetec.treatanddeals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

import sg.normetec.ClickListener;
import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.DealsResult;
import sg.normetec.imageloader.ImageDownloader;

/**
 * Acts as its own service listener, grid item listener and click listener, so every reply and tap
 * for both pages lands in the methods below.
 */
public class DealsListing extends Fragment implements ServiceListener, AdapterView.OnItemClickListener, ClickListener {

	// Views
	private View rootView;
	/**
	 * Page views are inflated once and kept here so the pager adapter can attach and re-attach the
	 * same instances instead of building new ones.
	 */
	View view_new,view_nearby;
	private SharedPreferences prefs;
	private MainApplication mainApp;

	// Data
	private String authToken;

	// Controls
	private PullToRefreshGridView mPullRefreshGridView_new, mPullRefreshGridView_nearby;
	private GridView mGridView_new, mGridView_nearby;

	/**
	 * The results whose lists are currently shown; onItemClick reads ids from these, so each one
	 * is replaced together with its adapter in onCompleted.
	 */
	DealsResult dealResultNew, dealResultNearby;
	/**
	 * Kept so onDestroyView can stop them; each new request replaces the reference, so only the
	 * latest request per list is stopped.
	 */
	Service ser, serNearby;
	/**
	 * One-shot retry flags, one per list: set on the first null payload, cleared on the second
	 * failure or on any non-null reply, so a run of failures costs at most one extra request
	 * before an error is shown.
	 */
	private boolean retriedDeals, retriedNearby;

	DealsListingAdapter adapter_new, adapter_nearby;

	GPSTracker tracker;
	TabPageIndicator indicator;
	ViewPager pager;

	/**
	 * Page titles in tab order; getCount returns its length, and instantiateItem only has views
	 * for positions 0 and 1.
	 */
	private final static String[] CONTENT = new String[]{"New", "Nearby"};

	/**
	 * SlidingMain's current-fragment marker, header title and search button are shared across
	 * screens, so they are set again each time this fragment becomes visible.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);

		if (!hidden) {
			SlidingMain.currentFragment = FragmentLocation.DealsListing;
			SlidingMain.main.text_header.setText("Deals");
			SlidingMain.main.findViewById(R.id.new_header_main_search_btn).setVisibility(View.GONE);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		SlidingMain.currentFragment = FragmentLocation.DealsListing;
		SlidingMain.main.text_header.setText("Deals");
		SlidingMain.main.findViewById(R.id.new_header_main_search_btn).setVisibility(View.GONE);
		
		getActivity().setTheme(R.style.StyledIndicators);
		
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.swipey_treats_n_deals, container, false);
		
		SwipeyPACirclePageAdapter swipey_adapter = new SwipeyPACirclePageAdapter();
		pager = (ViewPager) rootView.findViewById(R.id.treatsNdeals_viewpager);
		pager.setAdapter(swipey_adapter);
		
		mainApp = MainApplication.getInstance();

		indicator = (TabPageIndicator)rootView.findViewById(R.id.treatsNdeals_indicator);
		indicator.setViewPager(pager);
		// The first page lets the sliding menu open from a swipe anywhere; the second restricts it
		// to the screen margin so horizontal swipes move the pager instead. The indicator is kept
		// on the selected tab.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				switch(position){
				case 0:	
					SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					indicator.setCurrentItem(0);
					break;

				case 1:
					SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					indicator.setCurrentItem(1);
					break;

				default:
					SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					indicator.setCurrentItem(2);
					break;
				}

			}
		});
		
		// Inflated without a parent because the pager attaches them itself in instantiateItem.
		view_new = getActivity().getLayoutInflater().inflate(R.layout.deals_treat_list_new, null);
		view_nearby = getActivity().getLayoutInflater().inflate(R.layout.deals_treats_list_nearby, null);

		// Coordinates are read from the tracker each time a nearby request is built, on first
		// load, on refresh and on retry.
		tracker = new GPSTracker(getActivity());

		mPullRefreshGridView_new = (PullToRefreshGridView)view_new.findViewById(R.id.deals_list_gridview);
		mGridView_new = mPullRefreshGridView_new.getRefreshableView();
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshGridView_new.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// prefs is only assigned further down in onCreateView, but this listener runs on a
				// user pull, after onCreateView has returned.
				getDeals(prefs.getString("normetec_auth_token", ""));
			}
		});
		mGridView_new.setOnItemClickListener(this);


		// A placeholder result gives the grid an adapter before any reply arrives; onCompleted
		// replaces both the result and the adapter.
		dealResultNew = new DealsResult();
		adapter_new = new DealsListingAdapter(getActivity(), getActivity(), dealResultNew._list);
		mGridView_new.setAdapter(adapter_new);

		mPullRefreshGridView_nearby = (PullToRefreshGridView)view_nearby.findViewById(R.id.deals_list_gridview);
		mGridView_nearby = mPullRefreshGridView_nearby.getRefreshableView();
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshGridView_nearby.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				getDealsByNearby(prefs.getString("normetec_auth_token", ""), Double.toString(tracker.getLatitude()), Double.toString(tracker.getLongitude()));
			}
		});
		mGridView_nearby.setOnItemClickListener(this);

		dealResultNearby = new DealsResult();
		adapter_nearby = new DealsListingAdapter(getActivity(), getActivity(), dealResultNearby._list);
		mGridView_nearby.setAdapter(adapter_nearby);

		// Must be assigned before the two initial requests below, which read the token from it; a
		// missing token is sent as an empty string.
		prefs = getActivity().getSharedPreferences("normetec_prefs", Activity.MODE_PRIVATE);

		// Both lists are requested at once; their replies may arrive in either order and are
		// routed by action in onCompleted.
		getDeals(prefs.getString("normetec_auth_token", ""));
		getDealsByNearby(prefs.getString("normetec_auth_token", ""), Double.toString(tracker.getLatitude()), Double.toString(tracker.getLongitude()));

		return rootView;
	}

	/**
	 * Creates no views of its own: position 0 attaches view_new, position 1 attaches view_nearby,
	 * and any other position returns null.
	 */
	public class SwipeyPACirclePageAdapter extends PagerAdapter {

		public int getCount() {
			return  CONTENT.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT for any position.
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public Object instantiateItem(View container, int position) {

			View view = null;

			if (position == 0) {
				((ViewPager) container).addView(view_new);
				view = view_new;
			}else if (position == 1) {
				((ViewPager) container).addView(view_nearby);
				view = view_nearby;
			}       
			return view;
		}

		/**
		 * Only detaches the view; the field still holds it, so instantiateItem can add the same
		 * instance again later.
		 */
		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView((View)view);       
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object returned by instantiateItem is the view itself, so identity
			// comparison is enough.
			return view == ((View)object);
		}


		@Override
		public Parcelable saveState() {
			// No pager state is saved; pages are rebuilt from the fields.
			return null;
		}
	}


	/**
	 * A fresh Service per call with this fragment as listener; its reply reaches onCompleted
	 * tagged ActionDeals.
	 */
	private void getDeals(String auth_token){
		ser = new Service(DealsListing.this);
		ser.getDeals(auth_token);
	}

	/**
	 * Coordinates travel as Double.toString text, for example 1.3521 becomes "1.3521"; the reply
	 * is tagged ActionDealsNearby.
	 */
	private void getDealsByNearby(String auth_token, String latitude, String longitude){
		serNearby = new Service(DealsListing.this);
		serNearby.getDealsListing(ServiceAction.ActionDealsNearby, auth_token, latitude, longitude);
	}

	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		DealsResult dealResult;
 
		// A null response cannot be tied to either list, so both refresh spinners are stopped and
		// one generic error is shown.
		if (result == null) {
			mPullRefreshGridView_new.onRefreshComplete();
			mPullRefreshGridView_nearby.onRefreshComplete();
			mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
		} else {
			
		if (result.getAction() == ServiceAction.ActionDeals) {

			dealResult = (DealsResult)result.getData();
			// Null payload: the first time, re-request silently; the second time, stop the
			// spinner, show the error and reset the flag so the next failure again gets one retry.
			if(dealResult == null){
				if(!retriedDeals){
					retriedDeals = true;
					getDeals(prefs.getString("normetec_auth_token", ""));
				}else{
					retriedDeals = false;
					mPullRefreshGridView_new.onRefreshComplete();
					mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
				}
			}else{
				retriedDeals = false;
				// A false _status means the server answered but refused; its own message is shown
				// under the "Error" title.
				if(dealResult._status){

					dealResultNew = dealResult;
					// A new adapter over the returned list keeps the grid and dealResultNew on the
					// same list, which onItemClick indexes by position.
					adapter_new = new DealsListingAdapter(getActivity(), getActivity(), dealResultNew._list);
					mGridView_new.setAdapter(adapter_new);
					mPullRefreshGridView_new.onRefreshComplete();

				}else{
					mPullRefreshGridView_new.onRefreshComplete();
					mainApp.showError(getActivity(), getActivity(), dealResult._message, "Error");
				}
			}
		}else if(result.getAction() == ServiceAction.ActionDealsNearby){

			// Same one-retry flow as for ActionDeals but with its own flag, so a failure on one
			// list does not use up the other's retry.
			dealResult = (DealsResult)result.getData();
			if(dealResult == null){
				if(!retriedNearby){
					retriedNearby = true;
					getDealsByNearby(prefs.getString("normetec_auth_token", ""), Double.toString(tracker.getLatitude()), Double.toString(tracker.getLongitude()));
				}else{
					retriedNearby = false;
					mPullRefreshGridView_nearby.onRefreshComplete();
					mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
				}
			}else{
				retriedNearby = false;
				if(dealResult._status){

					dealResultNearby = dealResult;
					adapter_nearby = new DealsListingAdapter(getActivity(), getActivity(), dealResultNearby._list);
					mGridView_nearby.setAdapter(adapter_nearby);
					mPullRefreshGridView_nearby.onRefreshComplete();

				}else{
					mPullRefreshGridView_nearby.onRefreshComplete();
					mainApp.showError(getActivity(), getActivity(), dealResult._message, "Error");
				}
			}
		}
		}
	}

	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Offers to open the system location settings screen; Cancel only closes the dialog.
	 */
	public void GPSAlertDialog(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setTitle("Network/GPS Settings");
		alertDialog.setMessage("Network/GPS is not enabled. Do you want to go to settings menu?");
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}

	/**
	 * Both grids share this listener, so the current pager page decides which list pos indexes;
	 * the id stays empty if the page is neither 0 nor 1.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {

		String id = "";
		if(pager.getCurrentItem() == 0){
			id = dealResultNew._list.get(pos).id;
		}else if(pager.getCurrentItem() == 1){
			id = dealResultNearby._list.get(pos).id;
		}

		SlidingMain.main.switchContentDetails(new DealsDetail(id));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Gives the header search button back to logged-in users, undoing the GONE set while this
		// screen was shown.
		if(MainApplication.isLoggedIn){
			SlidingMain.main.findViewById(R.id.new_header_main_search_btn).setVisibility(View.VISIBLE);
		}
		
		// Stops the latest request of each list as the views go away.
		if(ser!=null){
			ser.stop();
		}
		if(serNearby!=null){
			serNearby.stop();
		}
		
		// Clears the image cache through a fresh ImageDownloader.
		ImageDownloader img = new ImageDownloader(getActivity());
		img.clearCache();
	}
}
