/*
 * Shows interest groups in two swipeable tabs: a general list and a list filtered by the entry
 * picked in a spinner. onCreateView builds both page views and starts the spinner-source,
 * general-list and filtered-list requests, and every response comes back through onCompleted,
 * which branches on the service action. Once a list arrives, each item gets a source URI and, for
 * a logged-in user, a feed request whose reply fills in like state, like count and feed id on the
 * matching item. Spinner selection and the static refresh flag both lead through loadCCList to a
 * new filtered request, and onDestroyView stops the latest request of each kind plus every feed
 * request.
 */
package sg.normetec.igs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import sg.normetec.Common;
import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.ResultCode;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.CC;
import sg.normetec.data.CCResult;
import sg.normetec.data.ExFeed;
import sg.normetec.data.ExFeedResult;
import sg.normetec.data.InterestGroupInfo;
import sg.normetec.data.InterestGroupInfoResult;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.util.CCAdapter;

/**
 * This class sets the InterestGroup main page together with
 * its events after a click
 */
public class ASwipeyInterestGroupMainActivity extends Fragment implements ServiceListener{
	
	/**
	 * The v0 suffix marks the Recommended tab and v1 the CC tab; the same suffix runs through the
	 * progress layouts, results and adapters below.
	 */
	private ListView _listview_igsv0;
	private ListView _listview_igsv1;
	
	private MainApplication _mainApp;
	private InterestGroupInfoAdapter _adapter_igsv0;
	
	private RelativeLayout progressDialogLayoutv0;
	private RelativeLayout progressDialogLayoutv1;
	private LinearLayout no_results_layout;
	
	/**
	 * Read once in onCreateView; the token is passed to feed requests and list adapters, and
	 * user_id is compared against feed like lists to mark items the user liked.
	 */
	private SharedPreferences preferences = null;
	private String authToken = null;
	private String user_id =null;
	
	/**
	 * Spinner position that loadCCList reselects and requests; the selection listener overwrites
	 * it on every pick.
	 */
	private int _nSelectedCC_pos = 0;
	private String _ccid = "";
	private CCAdapter _adapter_cc = null;
	private InterestGroupInfoResult _igsInfoResultv0;
	private InterestGroupInfoResult _igsInfoResultv1;
	private InterestGroupInfoAdapterCC _adapter_igsv1;
	private Spinner _spinner_cc;
	
	/**
	 * Tags for which list loaded last; only their difference matters. Feed responses arriving
	 * before either list loads find no adapter and are ignored.
	 */
	private int recommended = 123;
	private int cc = 234;
	private int current = 0;
	
	Service _service_getInterestGroups;
	Service interestGroupsCCService;
	Service serExFeed;
	/**
	 * Every feed request started by getExFeed is kept here so onDestroyView can stop all of them,
	 * not just the last one held in serExFeed.
	 */
	private ArrayList<Service> serExFeeds = new ArrayList<Service>();
	Service service_getCC;
	
	private static final String[] CONTENT = new String[] { "Recommended",
			"CC"};
	/**
	 * When true, the next show of this fragment reloads the CC list and resets the flag.
	 */
	public static boolean refresh = false;
	TabPageIndicator indicator;
	FragmentPagerAdapter adapter;
	ViewPager pager;
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) return;
		
		// Runs only when the fragment becomes visible again, restoring the shared header and
		// search button that other screens may have changed.
		SlidingMain.currentFragment = FragmentLocation.InterestGroup;
		SlidingMain.main.text_header.setText("Interest Groups");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
		// If no spinner data exists yet, getCC starts loading it; loadCCList then does nothing
		// until that adapter is set.
		if(refresh){
			if(_adapter_cc == null){
				getCC();
			}
			loadCCList();
			refresh = false;
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		SlidingMain.currentFragment = FragmentLocation.InterestGroup;
		SlidingMain.main.text_header.setText("Interest Groups");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
        
		// Missing keys fall back to empty strings, so the token and user id are never null here.
		preferences = getActivity().getSharedPreferences("normetec_prefs", Activity.MODE_PRIVATE);
		authToken = preferences.getString("normetec_auth_token", "");
		user_id = preferences.getString("normetec_profile_user_id", "");
		
		getActivity().setTheme(R.style.StyledIndicators);
		mainView = inflater.inflate(R.layout.swipey_igs_main, container, false);

		SwipeyCourseDetailPageAdapter adapter = new SwipeyCourseDetailPageAdapter();
		pager = ((ViewPager) mainView.findViewById(R.id.igs_viewpager));
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator) mainView.findViewById(R.id.igs_indicator);
		indicator.setViewPager(pager);

		// Keeps the tab indicator in step with swipes and switches the sliding menu's touch mode
		// per page.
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
							
							// The first page lets the menu open from anywhere on screen; the
							// second page limits it to the margin, so horizontal swipes elsewhere
							// go to the pager.
							SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
							ASwipeyInterestGroupMainActivity.this.indicator.setCurrentItem(0);
							
							break;
						default:
							SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
							ASwipeyInterestGroupMainActivity.this.indicator.setCurrentItem(1);
						}
					}
		});
		
		_mainApp = MainApplication.getInstance();
		
		
		// Both tab views are inflated once with no parent; the pager adapter adds and removes
		// these same instances instead of inflating new ones.
		recommendedView = getActivity().getLayoutInflater().inflate(R.layout.swipey_igs_recommended, null);
		_listview_igsv0 = (ListView) recommendedView
				.findViewById(R.id.s_igs_recommended_listview);
		
		progressDialogLayoutv0 = (RelativeLayout) recommendedView.findViewById(R.id.s_irecommended_progress_dialog_layout);
		
		ccView = getActivity().getLayoutInflater().inflate(R.layout.swipey_igs_cc, null);
		
		_spinner_cc = (Spinner) ccView
				.findViewById(R.id.s_igs_cc_spinner);

		//convert layout of header into clickable layout
		ccView.findViewById(R.id.s_cc_header_layout_spinner_container_igs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_spinner_cc.performClick();
			}
		});
		
		progressDialogLayoutv1 = (RelativeLayout) ccView.findViewById(R.id.s_icc_progress_dialog_layout);
		no_results_layout=(LinearLayout) ccView.findViewById(R.id.s_igs_no_result_layout);
		
		_listview_igsv1 = (ListView) ccView
				.findViewById(R.id.s_igs_cc_main_listview);

		// Requests the spinner data only on first creation; the later loadCCList call sends a
		// filtered request only if an adapter already exists.
		if(_adapter_cc == null){
			getCC();
		}
		getInterestGroups();
		loadCCList();
     	 
		no_results_layout.setVisibility(View.GONE);
		return mainView;
	
	}
	
    @Override
    public void onResume() {
        super.onResume();

    }
	
	/**
	 * Reapplies the stored position to the spinner and requests the filtered list for the entry at
	 * that position. The listener is reattached on every call.
	 */
	private void loadCCList() {
		_spinner_cc.setOnItemSelectedListener(new SpinnerSelectedListener());

		// Guards the getItemAtPosition call, which would have no item before the spinner adapter
		// is set.
		if (_spinner_cc != null && _adapter_cc != null) {
			_spinner_cc.setSelection(_nSelectedCC_pos);
			CC item = (CC) _spinner_cc
					.getItemAtPosition(_nSelectedCC_pos);
			getInterestGroupsCC(item.ccid);
		}
	}
	
	/**
	 * Each pick stores the position and reloads, so choosing entry 2 sets _nSelectedCC_pos to 2
	 * and requests groups for the ccid at position 2.
	 */
	private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			_nSelectedCC_pos = pos;
			loadCCList();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	private void getCC() {
		service_getCC = new Service(this);
		service_getCC.getCC();
	}
	
	/**
	 * Hides the list behind the progress layout until the response handler shows it again.
	 */
	private void getInterestGroups(){
		//show the progress
		progressDialogLayoutv0.setVisibility(View.VISIBLE);
	    //hide list 
	    _listview_igsv0.setVisibility(View.GONE);
		_service_getInterestGroups = new Service(this);
		_service_getInterestGroups.getInterestGroups();
	}
	
	/**
	 * Clears any earlier empty-result message before the new request, so it reappears only if this
	 * request finds nothing.
	 */
	private void getInterestGroupsCC(String ccid){
		no_results_layout.setVisibility(View.GONE);
		//show the progress
		progressDialogLayoutv1.setVisibility(View.VISIBLE);
		//hide list 
	    _listview_igsv1.setVisibility(View.GONE);
		interestGroupsCCService =  new Service(this);
		interestGroupsCCService.getInterestGroupsCC(ccid);
	}
	
	private View mainView;

	View recommendedView;
	View ccView;	
	
	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		try{
			// A missing response shows the connection error without hiding either progress layout.
			if (result == null) {
				_mainApp.showError(getActivity(), getActivity(),
						"Failed to load data. Please make sure that the connection is OK, then try again.", null);
			} else if (result.getAction() == ServiceAction.ActionGetInterestGroups) {
				_igsInfoResultv0 = (InterestGroupInfoResult) result.getData();
                 
				if (_igsInfoResultv0 != null) {
					Log.e("Interest Group", "List size: " + _igsInfoResultv0._list.size());
				}
				
				// A null result with MovedTemp prompts a redirect; any other null result shows the
				// connection error.
				if (_igsInfoResultv0 == null) {
					if (result.getCode().equals(ResultCode.MovedTemp)) {
						Common.redirectToWebsiteMessage(getActivity(),
								getActivity(), "Redirect to OnePA?", null);
					} else {
						progressDialogLayoutv0.setVisibility(View.GONE);
						_mainApp.showError(getActivity(), getActivity(),
								"Failed to load data. Please make sure that the connection is OK, then try again.", null);
					}
				} else {
					// On success the adapter is built, each item gets its source URI, and a feed
					// request goes out per item, all on the UI thread.
					if (_igsInfoResultv0._status) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
								current = recommended;
								_adapter_igsv0 = new InterestGroupInfoAdapter(getActivity(), getActivity(), _igsInfoResultv0._list);

								_adapter_igsv0.setAuth_token(authToken);
								_listview_igsv0.setAdapter(_adapter_igsv0);
								
								// Each URI is stored on its item so the feed handler below can
								// find the item again by comparing URIs; an id of 7 gives the
								// query type=recommended&id=7.
								for (int i = 0; i < _igsInfoResultv0._list.size(); i++) {
										
										String source_uri = createRecommendedSourceURI(_igsInfoResultv0._list.get(i).id);
										_igsInfoResultv0._list.get(i).source_uri = source_uri;
										getExFeed(source_uri);
								}
								
								// The progress layout stays up for 3000 ms after the adapter is
								// set, while the feed requests just sent are in flight, and then
								// the list is shown.
								new Handler().postDelayed(new Runnable(){
									@Override
									public void run(){
										progressDialogLayoutv0.setVisibility(View.GONE);
										//show the listview
									     _listview_igsv0.setVisibility(View.VISIBLE);
									}
								}, 3000);
							}
						});
					} else{
						// A failed status leaves the tab visible but with no adapter, so the list
						// is empty.
						progressDialogLayoutv0.setVisibility(View.GONE);
						_listview_igsv0.setVisibility(View.VISIBLE);
						_listview_igsv0.setAdapter(null);
					}
				}
			} else if (result.getAction() == ServiceAction.ActionGetInterestGroupsCC) {
				_igsInfoResultv1 = (InterestGroupInfoResult) result.getData();
				
               // A missing filtered result triggers another request for the same spinner position
               // through loadCCList.
               if (_igsInfoResultv1 == null) {
					
					loadCCList();
				} else {
					if (_igsInfoResultv1._status) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
								current = cc;
								
								_adapter_igsv1 = new InterestGroupInfoAdapterCC(getActivity(), getActivity(), _igsInfoResultv1._list);
								
								// An empty list shows the no-results layout instead of the list,
								// and no feed requests are sent.
								if(_igsInfoResultv1._list.size() > 0) {
									_adapter_igsv1.setAuth_token(authToken);
									_listview_igsv1.setAdapter(_adapter_igsv1);
									
									for (int i = 0; i < _igsInfoResultv1._list.size(); i++) {
										
										// The URI combines three ids; any null id would be
										// concatenated as the text null.
										String source_uri = createCCSourceURI(_igsInfoResultv1._list.get(i).ccid,_igsInfoResultv1._list.get(i).igid,_igsInfoResultv1._list.get(i).paid);
										_igsInfoResultv1._list.get(i).source_uri = source_uri;
										getExFeed(source_uri);
									}
									new Handler().postDelayed(new Runnable(){
										@Override
										public void run(){
											no_results_layout.setVisibility(View.GONE);
											progressDialogLayoutv1.setVisibility(View.GONE);
											//show the listview
										    _listview_igsv1.setVisibility(View.VISIBLE);
										}
									}, 3000);
								} else {
									no_results_layout.setVisibility(View.VISIBLE);
									progressDialogLayoutv1.setVisibility(View.GONE);
								    _listview_igsv1.setVisibility(View.GONE);
								}
							}
						});
					} else {
						// A failed status shows the no-results layout and an empty list.
						no_results_layout.setVisibility(View.VISIBLE);
						progressDialogLayoutv1.setVisibility(View.GONE);
						_listview_igsv1.setVisibility(View.VISIBLE);
						_listview_igsv1.setAdapter(null);
					}
				}
			} else if (result.getAction() == ServiceAction.ActionGetCC) {
				final CCResult ccResult = (CCResult) result.getData();

				// A missing spinner result sends the same request again.
				if (ccResult == null) {
					getCC();
				} else {
					if ((ccResult)._status) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ArrayList<CC> cc_items = new ArrayList<CC>();
								
								for(int i=0; i<ccResult._list.size(); i++) {
									// Entries whose names start with PA- are left out of the
									// spinner, so spinner positions index cc_items, not the full
									// result list.
									if(!ccResult._list.get(i).name.startsWith("PA-")) {
										cc_items.add(ccResult._list.get(i));
									}
								}
								_adapter_cc = new CCAdapter(getActivity(), getActivity(), R.layout.spinner_cc_row, R.id.spinner_row_cc_text, cc_items);
								_spinner_cc.setAdapter(_adapter_cc);

								// Selects the first entry in the full result list whose ccid
								// equals _ccid, if there is one.
								for (int i = 0; i < ccResult._list.size(); i++) {
									if (ccResult._list.get(i).ccid.equals(_ccid)) {
										_spinner_cc.setSelection(i);
										break;
									}
								}
							}
						});
					} else {
						// The server's own message is shown with the title Error.
						_mainApp.showError(getActivity(), getActivity(),
								ccResult._message, "Error");
					}
				}
			}else if (result.getAction() == ServiceAction.ActionGetExFeed ) {
				
				ExFeedResult serResult = (ExFeedResult) result.getData();
				
				// Responses with a null result or a false status are dropped without any message.
				if(serResult != null) {
					if(serResult._status) {
						
						// Feed responses are matched against both lists; a recommended URI
						// (type=recommended) never equals a CC URI (type=cc), so each response
						// finds only its own tab's item.
						if(_adapter_igsv0 != null) {
							// Only the first item whose URI matches is updated, because the loop
							// breaks after it.
							for(int i = 0; i < _adapter_igsv0.getCount(); i++) {
								
								InterestGroupInfo ig = (InterestGroupInfo) _adapter_igsv0.getItem(i);
								ExFeed feed = serResult._exFeed;
								if(ig.source_uri.equals(feed._target._source_uri)) {
										for(int j = 0; j < feed._like_list.size(); j++) {
											// isLiked is only ever set to true here, and the
											// adapter is refreshed only when the current user's id
											// appears in the like list.
											if(feed._like_list.get(j).id.equals(user_id)) {
												ig.isLiked = true;
												_adapter_igsv0.notifyDataSetChanged();
											}
											
											// The count is assigned inside the like-list loop, so
											// an empty like list leaves the item's like_count
											// unchanged.
											ig.like_count = feed._like_count;	
										}
										
										// The feed id is stored whether or not the like list has
										// entries.
										ig.feed_id = feed._feed_id;
									break;
								}
							}
						}
						if(_adapter_igsv1 != null) {
							
							for(int i = 0; i < _adapter_igsv1.getCount(); i++) {
								
								InterestGroupInfo ig = (InterestGroupInfo) _adapter_igsv1.getItem(i);
								ExFeed feed = serResult._exFeed;
								if(ig.source_uri.equals(feed._target._source_uri)) {
										for(int j = 0; j < feed._like_list.size(); j++) {
											if(feed._like_list.get(j).id.equals(user_id)) {
												ig.isLiked = true;
												_adapter_igsv1.notifyDataSetChanged();
											}
											
											ig.like_count = feed._like_count;
										}
										ig.feed_id = feed._feed_id;
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the feed lookup key for a general-list item from its id alone; the result must match
	 * the feed's target URI exactly for the reply to reach the item.
	 */
	protected String createRecommendedSourceURI(String id)
	{
		String _exSource_uri = "http://www.portal.example/cc/activities/groups/?type=recommended&id=" + id;
		return _exSource_uri;
	}
	
	/**
	 * Builds the key for a filtered-list item from ccid, ig_id and pa_id in that order, with
	 * values added unencoded.
	 */
	protected String createCCSourceURI(String ccid, String igid, String paid)
	{
		String _exSource_uri = "http://www.portal.example/cc/activities/groups/?type=cc&ccid=" + ccid + "&ig_id=" + igid + "&pa_id=" + paid;
		return _exSource_uri;
	}
	
	/**
	 * Feed requests go out only for logged-in users; otherwise items keep their default like
	 * state.
	 */
	private void getExFeed(String source_uri) {
		
		if(MainApplication.isLoggedIn) {
			serExFeed = new Service(this);
			serExFeeds.add(serExFeed);
			serExFeed.getExFeed(authToken, source_uri);
		}
	}
	
	/**
	 * Fixed two-page adapter whose titles come from CONTENT and whose pages are the two views
	 * inflated in onCreateView.
	 */
	public class SwipeyCourseDetailPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position % CONTENT.length];
		}

		/**
		 * Position 0 adds the Recommended view and any other position adds the CC view; the same
		 * view object is returned as the page key.
		 */
		@Override
		public Object instantiateItem(View view, int position) {
			
			View pageview;
			if (position == 0) {
				((ViewPager) view).addView(recommendedView);
				pageview = recommendedView;
			} else {
				((ViewPager) view).addView(ccView);
				pageview = ccView;
			}

			return pageview;
		}
		

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// A page matches its key only when they are the same view instance, since
			// instantiateItem returns the view itself.
			return arg0 == ((View) arg1);
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is saved or restored.
			return null;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (_service_getInterestGroups != null) {
			_service_getInterestGroups.stop();
		}
		
		if (interestGroupsCCService != null) {
			interestGroupsCCService.stop();
		}
		
		for (Service feedService : serExFeeds) {
			feedService.stop();
		}
		serExFeeds.clear();
		
		if (service_getCC != null) {
			service_getCC.stop();
		}
		
		// Clears the image cache through a new downloader bound to the activity.
		ImageDownloader img = new ImageDownloader(getActivity());
		img.clearCache();
	}
}
