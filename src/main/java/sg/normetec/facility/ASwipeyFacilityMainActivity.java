/*
 * Shows facilities on two swipeable pages: a recommended list and a list for one CC picked from a
 * spinner. onCreateView reads the auth token and user id from shared preferences, builds both page
 * views and starts requests for the CC list, the recommended facilities and, through loadCCList,
 * the CC facilities. Every request is a new Service with this fragment as listener, so replies
 * come back through onCompleted, which branches on the service action. Facility replies fill a
 * list adapter and send one like-feed request per row, and feed replies then mark rows as liked
 * and set their counts. onDestroyView stops the services still held and clears the image cache.
 */
package sg.normetec.facility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import sg.normetec.data.FacilityInfo;
import sg.normetec.data.FacilityInfoResult;
import sg.normetec.data.FacilityInforResultCC;
import sg.normetec.data.FacilityItem;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.util.CCAdapter;

/**
 * Acts as the ServiceListener for all of its own requests. onCompleted tells replies apart by
 * action, and for CC facilities also by the Service instance.
 */
public class ASwipeyFacilityMainActivity extends Fragment implements
ServiceListener 
{

	FragmentPagerAdapter adapter;
	
	ViewPager pager;
	
	TabPageIndicator indicator;
	
	View recommendedView;
	
	View ccView;

	/**
	 * Tab titles for the two pages, read by getPageTitle by position.
	 */
	private static final String[] CONTENT = new String[] {"Recommended", "CC"};
	
	/**
	 * Static, so code outside the fragment can set it. When it is true at the next show,
	 * onHiddenChanged reloads the CC data once and clears it.
	 */
	public static boolean refresh = false;
	
	private MainApplication _mainApp;
	private LinearLayout _no_result_layoutv0;  //facility
	private LinearLayout _no_results_layoutv1; //facilities cc
	private RelativeLayout progressDialogLayoutv0; //facility
	private RelativeLayout progressDialogLayoutv1; // facilities cc 
	
	private FacilityInfoAdapter _adapter_facilityInfo;
	private FacilityInfoCCAdapter _adapter_facilityInfoCC;
	private ListView _listview_facilityv0; //facility
	private ListView _listview_facilityv1; // facilities cc
	

	private FacilityInfoResult _facilityInfoResult;
	private FacilityInforResultCC _facilityInfoResultCC;
	private SharedPreferences prefs = null;
	private String authToken = null;
	private String user_id = null;
	private CCAdapter _adapter_cc = null;
	private Spinner _spinner_cc;
	private View mainView;
	/**
	 * Spinner position that loadCCList reselects. It starts at 0, so the first CC is used until
	 * the user picks another.
	 */
	private int _nSelectedCC_pos = 0;
	/**
	 * CC whose facilities were last requested. It is passed to FacilityInfoCCAdapter and used in
	 * CC source URIs when the reply is handled.
	 */
	private String _ccid = "";
	Service service_getCC;
	/**
	 * Always the latest CC-facilities request. onCompleted drops CC replies from older instances,
	 * so a fast change of spinner choice cannot fill the list with stale rows.
	 */
	Service service_getFacilitiesCC;
	Service _service_getFacility;
	Service exFeedService;
	/**
	 * Keeps every feed request so that onDestroyView can stop them all, not only the last one held
	 * in exFeedService.
	 */
	private ArrayList<Service> exFeedServices = new ArrayList<Service>();
	
	/**
	 * current takes the value recommended or cc when the matching list is built, and records which
	 * list was built last.
	 */
	private int recommended = 123, cc = 234, current = 0;
	
	@Override
	public void onHiddenChanged (boolean hidden)
	{
		// This code is executed when the Fragment is shown again
		super.onHiddenChanged (hidden);
		// Only the change to shown does any work; hiding just calls super.
		if (hidden) return;
		// When shown again, the header is set.
		SlidingMain.currentFragment = FragmentLocation.Facility;
		SlidingMain.main.text_header.setText("Facilities");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
		
		// The CC list is requested again only if it never arrived. loadCCList then refetches
		// facilities for the remembered position if the spinner already has CCs.
		if (refresh) {
			if (_adapter_cc == null)
				getCC();
			
			loadCCList();
			refresh = false;
		}
	}
	
	@Override
	public View onCreateView(
			final LayoutInflater inflater, 
			final ViewGroup container, 
			Bundle savedInstanceState) 
	{	
		SlidingMain.currentFragment = FragmentLocation.Facility;
		SlidingMain.main.text_header.setText("Facilities");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
		// Both values default to an empty string when missing. The token goes with feed requests
		// and to the adapters, and the user id is compared against feed like lists.
		prefs = getActivity().getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
		authToken = prefs.getString("normetec_auth_token", "");
		user_id = prefs.getString("normetec_profile_user_id", "");
				
		// Set before the layout is inflated, so views inflated afterwards resolve their styled
		// attributes from this theme.
		getActivity().setTheme(R.style.StyledIndicators);
		
		mainView = inflater.inflate(R.layout.swipey_facility_main, container, false);
		
		// The pager adds recommendedView and ccView as its pages, so both must be inflated before
		// the pager first builds its pages.
		SwipeyCourseDetailPageAdapter adapter = new SwipeyCourseDetailPageAdapter();
		
		pager = (ViewPager)mainView.findViewById(R.id.facility_viewpager);
        pager.setAdapter(adapter);
        
        indicator = (TabPageIndicator)mainView.findViewById(R.id.facility_indicator);
        indicator.setViewPager(pager);
        
        // On page 0 the sliding menu opens on a swipe anywhere. On the CC page only an edge swipe
        // opens it, so horizontal swipes there move the pager.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int position) {
				switch(position){
					case 0:{
						SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
						indicator.setCurrentItem(0);
					}
					break;
					default:{
						SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
						indicator.setCurrentItem(1);
					}
					break;
				}
			}
        	
        });
        
		_mainApp = MainApplication.getInstance();

		// recommended page
		recommendedView = getActivity().getLayoutInflater().inflate(R.layout.swipey_facility_recommended, null);
		_no_result_layoutv0 = (LinearLayout)recommendedView.findViewById(R.id.s_facility_no_result_layout);
		progressDialogLayoutv0 = (RelativeLayout) recommendedView.findViewById(R.id.s_frecommended_progress_dialog_layout);
		_listview_facilityv0 = (ListView) recommendedView.findViewById(R.id.s_facility_recommended_listview);

		// cc page
		ccView = getActivity().getLayoutInflater().inflate(R.layout.swipey_facility_cc, null);
		_spinner_cc = (Spinner) ccView.findViewById(R.id.s_facility_cc_spinner);
		// Tapping anywhere in the header container opens the spinner dropdown, which widens the
		// spinner's touch target.
		ccView.findViewById(R.id.s_cc_header_layout_spinner_container_facility).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_spinner_cc.performClick();
				
			}
		});
		progressDialogLayoutv1 = (RelativeLayout) ccView.findViewById(R.id.s_fcc_progress_dialog_layout);
		_no_results_layoutv1 = (LinearLayout)ccView.findViewById(R.id.s_facility_no_result_layout);
		_listview_facilityv1 = (ListView) ccView.findViewById(R.id.s_facility_cc_main_listview);
				
			
		// The CC list is requested only while no CC adapter exists. The reply builds the adapter
		// later in onCompleted.
		if (_adapter_cc == null) {
			getCC();
		}
		
		// On first creation loadCCList finds no CC adapter and fetches nothing. The first CC
		// facilities fetch comes from the spinner's selection callback once the CC reply sets the
		// adapter.
		getFacility();
		loadCCList();//cc
						
		return mainView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}	
	
	/**
	 * The listener is reattached on each call. Facilities are fetched only when the spinner holds
	 * at least one CC, using the remembered position.
	 */
	private void loadCCList() 
	{
		_spinner_cc.setOnItemSelectedListener(new SpinnerSelectedListener());
		
		if (_spinner_cc != null && _adapter_cc != null && _adapter_cc.getCount() > 0) {
			
			//Setting the current selected spinner item on resume.
			_spinner_cc.setSelection(_nSelectedCC_pos);
			
			// The ccid is read from the spinner's item at the remembered position, so the request
			// and _ccid stay in step with the visible selection.
			CC item = (CC) _spinner_cc.getItemAtPosition(_nSelectedCC_pos);			
			getFacilitiesCC(item.ccid);// get cc facility
			_ccid = item.ccid;
			
			
			
		}
	}
	
	
	/**
	 * Stores the picked position and then reloads through loadCCList, so each pick sends a new CC
	 * facilities request.
	 */
	private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
	    
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	    	_nSelectedCC_pos = pos;
	    	loadCCList();
	    }
	
	    public void onNothingSelected(AdapterView<?> parent) {
	      
	    }
	}
	
	// Fetch the data from server for facility 
	private void getFacility() {
		// The progress overlay stays up until onCompleted handles the reply or the delayed reveal
		// hides it.
		progressDialogLayoutv0.setVisibility(View.VISIBLE);
		_no_result_layoutv0.setVisibility(View.GONE);
				
		_service_getFacility = new Service(this);		
		
		_service_getFacility.getFacilities();		
	}
	
	// Fetch the data from server for CC
	private void getCC() {				
		// Each call replaces service_getCC. onCompleted calls this again on a null payload, so
		// onDestroyView stops only the latest attempt.
		service_getCC = new Service(this);
		service_getCC.getCC();
	}
	
	// Fetch the data from server for cc facility 
	private void getFacilitiesCC(String ccid) {
		// The list and the empty view stay hidden until the reply. The new Service replaces the
		// field, which makes replies to earlier CC requests ignored.
		progressDialogLayoutv1.setVisibility(View.VISIBLE);
		_no_results_layoutv1.setVisibility(View.GONE);
		_listview_facilityv1.setVisibility(View.GONE);
		service_getFacilitiesCC = new Service(this);		
		
		service_getFacilitiesCC.getFacilitiesCC(ccid);		
	}
	
	/**
	 * A null result means the request failed and shows a generic error. Any exception in handling
	 * is caught and printed, so it never reaches the Service.
	 */
	@Override
	public void onCompleted(Service service, ServiceResponse result) {		
		try 
		{
			if (result == null) {
				_mainApp.showError(getActivity(),getActivity(), 
						"Failed to load data. Please make sure that the connection is OK, then try again.", null);
			} 
			else {
				// facility
				if (result.getAction() == ServiceAction.ActionGetFacilities) {
					_facilityInfoResult = (FacilityInfoResult) result.getData();
					
					if (_facilityInfoResult == null) {
						// A null payload with a temporary-redirect code asks the user to go to the
						// website. Any other null payload reports a load error.
						if (result.getCode().equals(ResultCode.MovedTemp)){
							Common.redirectToWebsiteMessage(getActivity(), getActivity(), "Redirect to OnePA?", null);
						}						
						else {
							progressDialogLayoutv0.setVisibility(View.GONE);
							_no_result_layoutv0.setVisibility(View.VISIBLE);
							_mainApp.showError(getActivity(),getActivity(), 
									"Failed to load data. Please make sure that the connection is OK, then try again.", null);
						}						
					} 
					else {
						// A reply with _status false leaves the list without an adapter and shows
						// the empty view.
						if (!_facilityInfoResult._status) {
							progressDialogLayoutv0.setVisibility(View.GONE);
							_listview_facilityv0.setVisibility(View.VISIBLE);
							
							_listview_facilityv0.setAdapter(null);
							_no_result_layoutv0.setVisibility(View.VISIBLE);
						} 
						else {
							
							// The views and adapters are changed inside runOnUiThread, so the
							// updates run on the UI thread whatever thread delivers the reply.
							getActivity().runOnUiThread(new Runnable() {
							      public void run() {
							    	  current = recommended;
							    	  
							    	  _adapter_facilityInfo = new FacilityInfoAdapter(												
							    				getActivity(),
							    				getActivity(),
							    				_facilityInfoResult._list);
																		
							    		if (_facilityInfoResult._list.size() > 0) { //There is data from server
							    			_adapter_facilityInfo.setAuth_token(authToken);
							    			_listview_facilityv0.setAdapter(_adapter_facilityInfo);
							    			
							    			 
							    			// Each row gets a URI from its pa_id and id, stored on
							    			// the row so that feed replies can find it. Each row
							    			// also sends one feed request.
							    			for (int i = 0; i < _facilityInfoResult._list.size(); i ++) {
							    				String source_uri = createRecommendedSourceURI(_facilityInfoResult._list.get(i).pa_id, _facilityInfoResult._list.get(i).id);
							    				_facilityInfoResult._list.get(i).source_uri = source_uri;
							    				getExFeed(source_uri);
							    			}
							    			// The list appears after a fixed 3000 ms and does not
							    			// wait for feed replies. With 5 rows, 5 feed requests
							    			// go out and the list shows 3 s later whether or not
							    			// they have answered.
							    			Handler handler = new Handler();
					        			    handler.postDelayed(new Runnable() {
					        			       public void run() {
					        			    	   _no_result_layoutv0.setVisibility(View.GONE);
				        			    		   progressDialogLayoutv0.setVisibility(View.GONE);
				        			    		   _listview_facilityv0.setVisibility(View.VISIBLE);
					        			       }
					        			    }, 3000);
							    			
							    			
							    		} else {
							    			_no_result_layoutv0.setVisibility(View.VISIBLE);
						    				progressDialogLayoutv0.setVisibility(View.GONE);
						    				_listview_facilityv0.setVisibility(View.GONE);
							    		}			    		
							      }
							    });
							
							
						}
					}	
				}
				
				//get cc facility
				if (result.getAction() == ServiceAction.ActionGetFacilitiesCC && service == service_getFacilitiesCC) {
					_facilityInfoResultCC = (FacilityInforResultCC) result.getData();
					
					// A null payload leads to a retry: loadCCList re-requests facilities for the
					// current selection.
					if (_facilityInfoResultCC == null) {						
						loadCCList();
					} 
					else {
						if (!_facilityInfoResultCC._status) {
							progressDialogLayoutv1.setVisibility(View.GONE);
							_listview_facilityv1.setVisibility(View.GONE);
							
							_listview_facilityv1.setAdapter(null);
							_no_results_layoutv1.setVisibility(View.VISIBLE);
						} 
						else 
						{
							getActivity().runOnUiThread(new Runnable() 
							{
							      public void run() 
							      {
							    	  current = cc;
							    	  
							    	    _adapter_facilityInfoCC = new FacilityInfoCCAdapter(
							    								getActivity(),
							    								getActivity(),
											    				_facilityInfoResultCC._list, 
											    				_ccid);
							    	
										
							    		// This mirrors the recommended branch, but rows are
							    		// FacilityItem and URIs come from the row id and _ccid.
							    		if (_facilityInfoResultCC._list.size() > 0) //There is data from server
							    		{
							    			_adapter_facilityInfoCC.setAuth_token(authToken);
							    			_listview_facilityv1.setAdapter(_adapter_facilityInfoCC);
							    			
							    			
							    			for (int i = 0; i < _facilityInfoResultCC._list.size(); i ++) {
							    				String source_uri = createCCSourceURI(_facilityInfoResultCC._list.get(i).id, _ccid);
							    				_facilityInfoResultCC._list.get(i).source_uri = source_uri;
							    				getExFeed(source_uri);
							    			}
							    			
							    			Handler handler = new Handler();
					        			    handler.postDelayed(new Runnable() {
					        			       public void run() {
					        			    	   _no_results_layoutv1.setVisibility(View.GONE);
				        			    		   progressDialogLayoutv1.setVisibility(View.GONE);
				        			    		   _listview_facilityv1.setVisibility(View.VISIBLE);
					        			       }
					        			    }, 3000);
							    		} 
							    		else 
							    		{
							    			_no_results_layoutv1.setVisibility(View.VISIBLE);
						    				progressDialogLayoutv1.setVisibility(View.GONE);
						    				_listview_facilityv1.setVisibility(View.GONE);
							    		}	
							      }
							});
						}
					}	
				}
				else if (result.getAction() == ServiceAction.ActionGetExFeed) {					
					// A reply is applied only when its payload is non-null and _status is true.
					// Otherwise it is silently ignored.
					final ExFeedResult feedResult = (ExFeedResult) result.getData();
					
					if (feedResult != null) {
						
						if (feedResult._status) {
							
							// A feed response is checked against the rows of each list that has
							// been built. Recommended URIs carry pa_id and CC URIs carry type=cc,
							// so a response matches rows of one list only.
							if (_adapter_facilityInfo != null) 
							{
								// Only the first row whose source_uri equals the feed target is
								// updated, because of the break. A later row with the same URI
								// keeps its old values.
								for (int i = 0; i < _adapter_facilityInfo.getCount(); i++) 
								{
									FacilityInfo fac = (FacilityInfo) _adapter_facilityInfo.getItem(i);
									ExFeed feed = feedResult._exFeed;
									
									if (fac.source_uri.equals(feed._target._source_uri)) 
									{
										// like_count is set inside the like loop, so an empty like
										// list leaves the count and isLiked unchanged while
										// feed_id is still set. With 3 likes, one of them by
										// user_id, the row becomes liked and gets the feed count.
										for (int j = 0; j < feed._like_list.size(); j++) 
										{								
											if (feed._like_list.get(j).id.equals(user_id)) 
											{
												fac.isLiked = true;
												_adapter_facilityInfo.notifyDataSetChanged();			
											}	
											
											fac.like_count = feed._like_count;
										}
										
										fac.feed_id = feed._feed_id;							
										break;
									}						
								}							
							}							
							if (_adapter_facilityInfoCC != null)
							{
								// This is the same matching for the CC list. A reply can update
								// rows in both lists only if a URI appears in both.
								for (int i = 0; i < _adapter_facilityInfoCC.getCount(); i++)
								{
									FacilityItem fac = (FacilityItem) _adapter_facilityInfoCC.getItem(i);
									ExFeed feed = feedResult._exFeed;
									
									if (fac.source_uri.equals(feed._target._source_uri))
									{
										for (int j = 0; j < feed._like_list.size(); j++) 
										{
											if (feed._like_list.get(j).id.equals(user_id)) 
											{
												fac.isLiked = true;
												_adapter_facilityInfoCC.notifyDataSetChanged();			
											}	
											
											fac.like_count = feed._like_count;
										}
										
										fac.feed_id = feed._feed_id;						
										break;
									}
								}
							}
						}
					}
				}		
				// CCs info		
				else if (result.getAction() == ServiceAction.ActionGetCC) {				
					// A null payload re-requests the CC list. _status false shows the server
					// message, and true builds the spinner adapter from the filtered list.
					final CCResult ccResult = (CCResult) result.getData();
					
					if (ccResult == null) {
						getCC();
					}
					else {
						if (ccResult._status) {							
							getActivity().runOnUiThread(new Runnable(){
								public void run() {
									
									ArrayList<CC> cc_items = new ArrayList<CC>();
							        
							        //Exclude the PA from the spinner list.
							        for (int i = 0; i < ccResult._list.size(); i++) {
							            if (!ccResult._list.get(i).name.startsWith("PA-")) {  
							              cc_items.add(ccResult._list.get(i));
							            }
							         }
									 // Setting the adapter leads the spinner to report a
									 // selection, which calls loadCCList and fetches facilities
									 // for the chosen CC.
									 _adapter_cc = new CCAdapter(getActivity(), getActivity(), R.layout.spinner_cc_row, R.id.spinner_row_cc_text, cc_items);
									_spinner_cc.setAdapter(_adapter_cc);
															
								}
								
							});
						}
						else {
							_mainApp.showError(getActivity(), getActivity(), ccResult._message, "Error");
						}
					}
				}				
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The values are joined without encoding: pa_id "P1" and id "7" give
	 * "...facility.php?pa_id=P1&ID=7".
	 */
	private String createRecommendedSourceURI(String pa_id, String id) {
		String exSource_uri = "http://www.portal.example/cc/facility.php" + "?pa_id=" + pa_id + "&ID=" + id;
		
		return exSource_uri;
	}
	/**
	 * Example: id "7" and ccid "C2" give "...facility.php?type=cc&ID=7&ccid=C2". The type=cc part
	 * keeps these URIs distinct from recommended ones.
	 */
	private String createCCSourceURI(String id, String ccid) {
		String exSource_uri = "http://www.portal.example/cc/facility.php" + "?type=cc" + "&ID=" + id + "&ccid=" + ccid;
		
		return exSource_uri;
	}
	
	/**
	 * No request is made when the user is not logged in, so rows keep their default like state.
	 * Each request is recorded for onDestroyView.
	 */
	private void getExFeed(String source_uri) {		
		
		if (MainApplication.isLoggedIn) {			
			exFeedService = new Service(this);
			exFeedServices.add(exFeedService);
			
			exFeedService.getExFeed(
					authToken, 
					source_uri);
		}
	}	

	/**
	 * Holds exactly two pages backed by the prebuilt views; any position other than 0 maps to the
	 * CC page.
	 */
	public class SwipeyCourseDetailPageAdapter extends PagerAdapter{

		public int getCount() { 
			return 2;
		}
				
		public CharSequence getPageTitle(int position) {
		    // The modulo keeps the index inside CONTENT for any position.
		    return CONTENT[position % CONTENT.length];
		}
		
		/**
		 * Adds the prebuilt view and returns that same view as the page key, which
		 * isViewFromObject matches by identity.
		 */
		public Object instantiateItem(View collection, int position) {
			View view;
			
			switch(position){
		        case 0:
		        	((ViewPager) collection).addView(recommendedView);
		        	view = recommendedView;
		        break;
		        default:
		        	((ViewPager) collection).addView(ccView);
		        	view = ccView;
		        
		        break;
	        }
	
			return view;
	    }
		
		/**
		 * The removed view stays in its field and is added again by the next instantiateItem for
		 * that position.
		 */
		public void destroyItem(View container, int position, Object object) {
	        ((ViewPager) container).removeView((View) object);
	    }
		
		/**
		 * Determines whether a page View is associated with a specific key object
		 * as returned by instantiateItem. This method is required
		 * for a PagerAdapter to function properly.
		 * 
		 * @param view
		 *            Page View to check for association with <code>object</code>
		 * @param object
		 *            Object to check for association with <code>view</code>
		 * @return true if <code>view</code> is associated with the key object
		 *         <code>object</code>
		 */
		
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		/**
		 * Nothing is saved, so page content is rebuilt by the requests in onCreateView.
		 */
		public Parcelable saveState() {
			return null;
		}
	}
	
	@Override
	public void onDestroyView()
	{
		// Stopping every held Service keeps late replies from reaching onCompleted for views that
		// are gone. Clearing the image cache frees downloaded images.
		super.onDestroyView();
		
		//stop all services
		for (Service s : exFeedServices)
			s.stop();
		exFeedServices.clear();
	
		if (service_getCC != null)
			service_getCC.stop();
		
		if (service_getFacilitiesCC != null)
			service_getFacilitiesCC.stop();
		
		if (_service_getFacility != null)
			_service_getFacility.stop();
		
		ImageDownloader imageDownloader = new ImageDownloader(getActivity());
		
		imageDownloader.clearCache();
	}
}
