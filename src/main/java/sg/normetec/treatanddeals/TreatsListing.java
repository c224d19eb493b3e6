/*
 * Shows treats in a two-page swiping pager, "New" and "Nearby". Each page is a pull-to-refresh
 * grid backed by a TreatsListingAdapter. onCreateView builds both pages, then sends one request
 * per page through Service. Both requests report back to onCompleted, which tells them apart by
 * the response's action and swaps in a new adapter over the returned list. Pulling a grid re-sends
 * only that page's request; the nearby request reads latitude and longitude from a GPSTracker at
 * call time. Tapping an item opens a TreatsDetail for the id found in the list of the page
 * currently shown.
 */
package sg.normetec.treatanddeals;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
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
import sg.normetec.data.TreatsResult;
import sg.normetec.imageloader.ImageDownloader;

public class TreatsListing extends Fragment implements ServiceListener,AdapterView.OnItemClickListener,ClickListener {
	private View rootView;
	private String authToken;
	/**
	 * Pull-to-refresh wrappers; the plain GridViews below are their refreshable views, and those
	 * carry the adapters and item clicks.
	 */
	private PullToRefreshGridView mPullRefreshGridView_new;
	private PullToRefreshGridView mPullRefreshGridView_nearby;

	private GridView mGridView_new;
	private GridView mGridView_nearby;
	ViewPager pager;
	TreatsListingAdapter adapterNew;
	TreatsListingAdapter adapterNearby;
	TabPageIndicator indicator;
	GPSTracker tracker;
	Service treatsService;
	Service serNearby;
	View view_new;
	View view_nearby;
	/**
	 * Latest successful result for each page. onItemClick reads ids from these, so each must match
	 * the list its grid's adapter shows.
	 */
	TreatsResult treatResultNew;
	TreatsResult treatResultNearby;
	private MainApplication mainApp;
	/**
	 * Page titles indexed by pager position: 0 is New, 1 is Nearby.
	 */
	private static final String[] CONTENT = new String[] { "New", "Nearby" };
	/**
	 * Set in onCreateView before the first requests go out; the refresh listeners and onCompleted
	 * read the auth token from it.
	 */
	private SharedPreferences sharedPrefs;
	
	/**
	 * This runs on every visibility change, shown or hidden, and reapplies the same header as
	 * onCreateView when the fragment is shown.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden)
			return;
		
		SlidingMain.currentFragment = FragmentLocation.TreatsListing;
		SlidingMain.main.text_header.setText("Treats");
		SlidingMain.main.findViewById(R.id.new_header_main_search_btn).setVisibility(View.GONE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SlidingMain.currentFragment = FragmentLocation.TreatsListing;
		SlidingMain.main.text_header.setText("Treats");
		SlidingMain.main.findViewById(R.id.new_header_main_search_btn).setVisibility(View.GONE);
		// Sets the activity theme to StyledIndicators before the layout holding the tab indicator
		// is inflated.
		getActivity().setTheme(R.style.StyledIndicators);
		this.rootView = inflater.inflate(R.layout.swipey_treats_n_deals, container,
				false);
		SwipeyPACirclePageAdapter swipey_adapter = new SwipeyPACirclePageAdapter();
		mainApp= MainApplication.getInstance();

		pager = (ViewPager) this.rootView.findViewById(R.id.treatsNdeals_viewpager);
		pager.setAdapter(swipey_adapter);

		indicator = (TabPageIndicator) this.rootView.findViewById(R.id.treatsNdeals_indicator);
		indicator.setViewPager(pager);
		// Full-screen touch mode on the first page lets a swipe anywhere open the sliding menu. On
		// the other page only the margin does, so swipes elsewhere can move the pager back.
		pager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {

			// This method will be invoked when a new page becomes selected.
			@Override
			public void onPageSelected(int position) {
				switch (position) {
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

			// This method will be invoked when the current page is scrolled
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			// Called when the scroll state changes:
			// SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING,
			// SCROLL_STATE_SETTLING
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		
		// Both page views are inflated once, with no parent. The page adapter adds and removes
		// these same instances rather than creating new ones.
		view_new = getActivity().getLayoutInflater().inflate(R.layout.deals_treat_list_new, null);

		view_nearby = getActivity().getLayoutInflater().inflate(
				R.layout.deals_treats_list_nearby, null);


		
		// Created once; its coordinates are turned into strings each time a nearby request is
		// made.
		tracker = new GPSTracker(getActivity());

		mPullRefreshGridView_new = (PullToRefreshGridView) view_new.findViewById(R.id.deals_list_gridview);

		mGridView_new = mPullRefreshGridView_new.getRefreshableView();
		
		mPullRefreshGridView_new.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// A pull on this grid re-sends only the New request.
				getTreats(sharedPrefs.getString("normetec_auth_token", ""));

			}
		});
		mGridView_new.setOnItemClickListener(this);

		// Each grid starts on the list of a fresh TreatsResult until its response replaces the
		// adapter.
		treatResultNew = new TreatsResult();
		adapterNew = new TreatsListingAdapter(this.getActivity(), getActivity(), treatResultNew._list);

		mGridView_new.setAdapter(adapterNew);

		
		mPullRefreshGridView_nearby = (PullToRefreshGridView) view_nearby.findViewById(R.id.deals_list_gridview);

		mGridView_nearby = mPullRefreshGridView_nearby.getRefreshableView();
				mPullRefreshGridView_nearby.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(PullToRefreshBase<GridView> refreshView) {
						getTreatsByNearby(sharedPrefs.getString("normetec_auth_token", ""),Double.toString(tracker.getLatitude()), Double.toString(tracker.getLongitude()));

					}
				});
				mGridView_nearby.setOnItemClickListener(this);

				treatResultNearby = new TreatsResult();
				adapterNearby = new TreatsListingAdapter(this.getActivity(), getActivity(), treatResultNearby._list);

				mGridView_nearby.setAdapter(adapterNearby);
				
		// Must run before the two requests below, which read the auth token from it; a missing
		// token is sent as an empty string.
		this.sharedPrefs = getActivity().getSharedPreferences(
				"normetec_prefs", Context.MODE_PRIVATE);
		
		// Both requests go out together and may finish in either order; onCompleted routes each
		// one by its action.
		getTreats(sharedPrefs.getString("normetec_auth_token", ""));
		getTreatsByNearby(sharedPrefs.getString("normetec_auth_token", ""), Double.toString(tracker.getLatitude()), Double.toString(tracker.getLongitude()));
		
		return this.rootView;
	}
	
	/**
	 * A new Service is made on each call and kept in the field, so onDestroyView can stop the
	 * latest one.
	 */
	private void getTreats(String auth_token)
	{
		treatsService = new Service(this);
		treatsService.getTreats(auth_token);
	}
	
	private void getTreatsByNearby(String auth_token, String latitude, String longtiude)
	{
		serNearby = new Service(this);
		serNearby.getTreatsListing(ServiceAction.ActionTreatsNearby,auth_token, latitude, longtiude);
	}
	
	/**
	 * A null response cannot be matched to a page, so both pull indicators are stopped before the
	 * error is shown.
	 */
	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		if(result == null)
		{
			mPullRefreshGridView_new.onRefreshComplete();
			mPullRefreshGridView_nearby.onRefreshComplete();
			mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
			
			return; 
		}
		if(result.getAction()== ServiceAction.ActionTreats)
		{
		TreatsResult treatResult = (TreatsResult) result.getData();

		// A response with no payload is retried at once with the stored token, and the pull
		// indicator stays active until a later response arrives.
		if(treatResult == null)
		{
			getTreats(sharedPrefs.getString("normetec_auth_token", ""));
		}	
		else
		{
			
			if(treatResult._status)
			{
				// The field and the adapter are replaced together, so a clicked grid position
				// indexes the same list that onItemClick reads.
				treatResultNew = treatResult;
				adapterNew = new TreatsListingAdapter(this.getActivity(), getActivity(), treatResultNew._list);

				mGridView_new.setAdapter(adapterNew);
				// The pull indicator is completed for a true status and for a false one.
				mPullRefreshGridView_new.onRefreshComplete();
			}
			else
			{
				mPullRefreshGridView_new.onRefreshComplete();
				// On a false status the grid keeps its previous adapter and items, and the
				// server's message is shown.
				mainApp.showError(getActivity(), getActivity(), treatResult._message, "Error");
			}
			
		}
	}
		else if(result.getAction()== ServiceAction.ActionTreatsNearby)
		{
			  TreatsResult treatResult = (TreatsResult) result.getData();

				// The retry reads the coordinates from the tracker again, so they may differ from
				// the first request's.
				if(treatResult == null)
				{
					getTreatsByNearby(sharedPrefs.getString("normetec_auth_token", ""),Double.toString(tracker.getLatitude()), Double.toString(tracker.getLongitude()));
				}	
				else
				{
					
					if(treatResult._status)
					{
						treatResultNearby = treatResult;
						adapterNearby = new TreatsListingAdapter(this.getActivity(), getActivity(), treatResultNearby._list);

						mGridView_nearby.setAdapter(adapterNearby);
						mPullRefreshGridView_nearby.onRefreshComplete();
					}
					else
					{
						mPullRefreshGridView_nearby.onRefreshComplete();
						mainApp.showError(getActivity(), getActivity(), treatResult._message, "Error");
					}
					
				}
		}
}

	/**
	 * Serves the two prebuilt page views, with getCount limiting the pager to positions 0 and 1.
	 */
	public class SwipeyPACirclePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are their own keys, because instantiateItem returns the same view it adds.
			return arg0 == ((View) arg1);
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			
			if (position == 0) {
				((ViewPager) collection).addView(view_new);
				return view_new;
			}else if (position == 1) {
				((ViewPager) collection).addView(view_nearby);
				return view_nearby;
			}
			return null;
		}

		/**
		 * Removes the view but keeps the instance in its field, so instantiateItem can add it back
		 * when the page returns.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	@Override
	public void onClicked(View target) {
		switch(target.getId())
		{
		
		}
		
	}

	
	/**
	 * The list is chosen by the pager's current page, not by parent. For example, tapping the
	 * third cell on Nearby opens the id at index 2 of treatResultNearby._list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String item_id = "";
		
		if(pager.getCurrentItem() == 0)
		{
			item_id = treatResultNew._list.get(position).id;
		}else if(pager.getCurrentItem() == 1)
		{
			item_id = treatResultNearby._list.get(position).id;
		}
		SlidingMain.main.switchContentDetails(new TreatsDetail(item_id));
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Shows the header search button again, which onCreateView hid, but only for a logged-in
		// user.
		if(MainApplication.isLoggedIn)
			SlidingMain.main.findViewById(R.id.new_header_main_search_btn).setVisibility(View.VISIBLE);
		// Stops whichever requests were started last, so their responses do not reach onCompleted
		// after the views are gone.
		if(treatsService != null)
			treatsService.stop();
		
		if(serNearby != null)
			serNearby.stop();
		
		// Builds an ImageDownloader only to call clearCache on it.
		ImageDownloader img = new ImageDownloader(getActivity());
		img.clearCache();
	}
}
