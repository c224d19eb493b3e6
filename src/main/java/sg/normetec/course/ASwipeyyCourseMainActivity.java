/*
 * Shows courses on two swipeable pages: a recommended list, and a list for the CC picked from a
 * spinner. onCreateView builds both pages and the pager, reads the auth token and user id from
 * shared preferences, then starts the CC, recommended-course and CC-course requests. Every Service
 * reply returns through onCompleted, which branches on the reply's action. Each loaded course list
 * starts one feed request per row, and the feed replies set like state, count and feed id on the
 * matching rows. The static refresh flag makes onHiddenChanged repeat the loading, and
 * onDestroyView stops outstanding requests.
 */
package sg.normetec.course;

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
import sg.normetec.data.CourseInfo;
import sg.normetec.data.CourseInfoResult;
import sg.normetec.data.ExFeed;
import sg.normetec.data.ExFeedResult;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.util.CCAdapter;

public class ASwipeyyCourseMainActivity extends Fragment implements ServiceListener {
    
    //Slider
    private static final String[] CONTENT = new String[] { "Recommended", "CC"};
    View recommendedView;
    View ccView;
    FragmentPagerAdapter adapter;
    ViewPager pager;
    TabPageIndicator indicator;
    //End Slider

    int recommended = 123;
    /**
     * These only need to be distinct values. `current` records which list loaded most recently.
     */
    int cc = 234;
    int current = 0;

	private CourseInfoResult _courseInfoResult;
	private CourseInfoResult _courseInfoResultv0;
	
	 /**
	  * Static, so any code can ask every instance to reload; it is checked only when the fragment
	  * is shown after being hidden.
	  */
	 static public boolean refresh = false;

	private MainApplication _mainApp;
	private ListView _listview_coursesv0;
	private ListView _listview_coursesv1;
	private ACourseInfoAdapter _adapter_courseInfov0 = null;
	private RelativeLayout progressDialogLayoutv0;
	private RelativeLayout progressDialogLayoutv1;

//	CC
	Service _service_getCC;
	private Spinner _spinner_cc;
	/**
	 * Index into the spinner's filtered CC list; loadCCList reads it and SpinnerSelectedListener
	 * updates it.
	 */
	private int _nSelectedCC_pos = 0;
	private CCAdapter _adapter_cc = null;
	
	Service _service_getCourseCC;
	/**
	 * The ccid of the CC whose courses were last requested. After a CC list reply, the spinner is
	 * moved back to this entry, and createSourceURI appends it to CC-list feed URIs.
	 */
	private String _ccid = "";
	private ACourseInfoAdapterCC _adapter_courseInfo = null;
	Service _service_getCourses;
	Service _serExFeed;
	/**
	 * Every feed Service started since the view was created, so onDestroyView can stop all of them
	 * and not just the latest.
	 */
	private ArrayList<Service> _serExFeeds = new ArrayList<Service>();

	private SharedPreferences sharedPrefs = null;

	private String authToken = null;
	private String user_id = null;

	@Override
	public void onHiddenChanged (boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (hidden)
		{
			return;
		}
		// Showing the fragment again does not call onCreateView, so the shared header and search
		// button are set here as well.
		SlidingMain.currentFragment = FragmentLocation.Course;
		SlidingMain.main.text_header.setText("Courses");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
		
		// `refresh` is consumed the next time the fragment is shown. All lists reload, then the flag is
		// cleared.
		if(refresh)
        {
	        if(_adapter_cc == null)
	    	{
	    		getCC();
	    	}
	    	getCourses();
	    	loadCCList();
	    	refresh=false;
        }
	}

	private LinearLayout no_results_layout;
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		SlidingMain.currentFragment = FragmentLocation.Course;
		SlidingMain.main.text_header.setText("Courses");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
		
		// The theme is set before inflation so the tab indicator in the layout picks up its styled
		// attributes.
		this.getActivity().setTheme(R.style.StyledIndicators);

		rootView = inflater.inflate(R.layout.swipey_course_main, container, false);

//		Slider
		SwipeyCoursePageAdapter adapter = new SwipeyCoursePageAdapter();
        pager = (ViewPager)rootView.findViewById(R.id.course_viewpager);
        pager.setAdapter(adapter);

        indicator = (TabPageIndicator)rootView.findViewById(R.id.course_indicator);
        //set the adapter
        indicator.setViewPager(pager);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int selectedPage) {
                // On the first page the sliding menu opens from a swipe anywhere. On the other
                // page it opens only from the edge margin, which leaves horizontal swipes to the
                // pager for paging back.
                switch (selectedPage){
	                case 0:
	                    SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	                    indicator.setCurrentItem(0);
	                    break;
	                default:
	                    SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	                    indicator.setCurrentItem(1);
	                    break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            	
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            	
            }
        });
    	
        _mainApp = MainApplication.getInstance();
    	
		// Both page views are built once here and kept in fields; the pager adapter only attaches
		// and detaches these same objects.
		recommendedView = getActivity().getLayoutInflater().inflate( R.layout.swipey_course_recommended, null );
		_listview_coursesv0 = (ListView) recommendedView.findViewById(R.id.s_course_recommended_listview);

		progressDialogLayoutv0 = (RelativeLayout) recommendedView.findViewById(R.id.s_crecommended_progress_dialog_layout);
		
//		CC
		ccView = getActivity().getLayoutInflater().inflate( R.layout.swipey_course_cc, null );
		_spinner_cc = (Spinner) ccView.findViewById(R.id.s_course_cc_spinner);
		ccView.findViewById(R.id.s_cc_header_layout_spinner_container_course)
		.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				_spinner_cc.performClick();
			}
		});

		progressDialogLayoutv1 = (RelativeLayout) ccView.findViewById(R.id.s_ccc_progress_dialog_layout);
		no_results_layout = (LinearLayout) ccView.findViewById(R.id.s_course_no_result_layout);
		_listview_coursesv1 = (ListView) ccView.findViewById(R.id.s_course_cc_main_listview);
    	
		// Missing preferences give empty strings, so authToken and user_id are never null after
		// this point.
		sharedPrefs = getActivity().getSharedPreferences("normetec_prefs", 0);
		authToken = sharedPrefs.getString("normetec_auth_token", "");
		user_id = sharedPrefs.getString("normetec_profile_user_id", "");
    	// On the first creation _adapter_cc is null, so loadCCList below only installs the spinner
    	// listener. The CC courses are loaded later, once the CC reply has filled the spinner.
    	if(_adapter_cc == null)
    	{
    		getCC();
    	}
    	getCourses();
    	loadCCList();
    	// Runs after the loads above only start them; each request answers later through
    	// onCompleted.
    	no_results_layout.setVisibility(View.GONE);
        return rootView;
	}

	private void getCourses() 
	{
		// The progress overlay replaces the list until onCompleted reveals it again.
		progressDialogLayoutv0.setVisibility(View.VISIBLE);
		_listview_coursesv0.setVisibility(View.GONE);
		// A new Service is made per call, and the field keeps only the newest one for
		// onDestroyView to stop.
		_service_getCourses = new Service(this);
		_service_getCourses.getCourse();
	}
	
	private void getCC()
	{
		_service_getCC = new Service(this);
		_service_getCC.getCC();
	}
	
	/**
	 * The no-results notice is hidden before the request; the ActionGetCoursesCC branch of
	 * onCompleted shows it again for an empty or failed reply.
	 */
	private void getCoursesCC(String ccid)
	{
		no_results_layout.setVisibility(View.GONE);
		progressDialogLayoutv1.setVisibility(View.VISIBLE);
		_listview_coursesv1.setVisibility(View.GONE);
		_service_getCourseCC = new Service(this);
		_service_getCourseCC.getCoursesCC(ccid);
	}
	
	/**
	 * Reads the CC at _nSelectedCC_pos and requests its courses. Nothing is requested until the
	 * spinner has an adapter. Any exception, for example a position past the end of the list, is
	 * swallowed.
	 */
	private void loadCCList()
	{
		try
		{
			// The listener is installed on every call, before the null check, so it is in place
			// once the CC adapter arrives.
			_spinner_cc.setOnItemSelectedListener(new SpinnerSelectedListener());
			if (_spinner_cc != null && _adapter_cc != null)
			{
				_spinner_cc.setSelection(_nSelectedCC_pos);
				CC obj = (CC)_spinner_cc.getItemAtPosition(_nSelectedCC_pos);
	
				_ccid = obj.ccid;
				getCoursesCC(obj.ccid);
			}
		}
		catch(Exception e)
		{
		
		}
	}
	
	private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
		{
				// Remembers the chosen position; loadCCList then re-selects it and requests that
				// CC's courses.
				_nSelectedCC_pos = pos;
				loadCCList();
		}
	
		@Override
		public void onNothingSelected(AdapterView<?> arg0) 
		{
	
		}
	}

	@Override
	public void onCompleted(Service service, ServiceResponse result) 
	{
		try
		{
			if (result == null)
			{
				// A null reply carries no action, so this one message serves every request type.
				_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
			}
			else if (result.getAction() == ServiceAction.ActionGetCourses) 
			{
				_courseInfoResultv0 = (CourseInfoResult)result.getData();
				if (_courseInfoResultv0 == null)
				{
					// Null data with `MovedTemp` offers the redirect. Any other null result
					// shows the connection error.
					if (result.getCode().equals(ResultCode.MovedTemp))
					{
						Common.redirectToWebsiteMessage(getActivity(), getActivity(), "Redirect to TownHub?", null);
					}
					else
					{
						progressDialogLayoutv0.setVisibility(View.GONE);
						_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
					}
				}
				else if (_courseInfoResultv0._status)
				{
					// The adapter and view work is posted to the UI thread because this callback's
					// thread is not assumed to be the UI thread.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							_adapter_courseInfov0 = new ACourseInfoAdapter(getActivity(), getActivity(), _courseInfoResultv0._list);
							_adapter_courseInfov0.setAuth_token(authToken);
							_listview_coursesv0.setAdapter(_adapter_courseInfov0);
							
							for(int i = 0 ; i < _courseInfoResultv0._list.size(); i ++)
							{
								// Recommended rows get a URI without a ccid. The URI is stored on
								// the row so feed replies can find it later.
								String source_uri = createSourceURI(_courseInfoResultv0._list.get(i).course_id, "", true);
								_courseInfoResultv0._list.get(i).source_uri = source_uri;
								getExFeed(source_uri);
							}
							
							Handler handler = new Handler();
							// The list is revealed after a fixed 3000 ms, which leaves the
							// progress overlay up while the feed requests started above are in
							// flight. The delay does not wait for those requests to finish.
							handler.postDelayed(new Runnable() 
							{
					            public void run() 
					            {
					            	progressDialogLayoutv0.setVisibility(View.GONE);
					            	_listview_coursesv0.setVisibility(View.VISIBLE);
					            }
							}, 3000);
							
							// current records which list loaded most recently: recommended here,
							// cc in the CC branch.
							current = recommended;
						};
					});
				}
				else
				{
					// A reply whose status is false shows an empty list instead of the error
					// dialog.
					progressDialogLayoutv0.setVisibility(View.GONE);
					_listview_coursesv0.setVisibility(View.VISIBLE);
					_listview_coursesv0.setAdapter(null);
				}
			}
			else if(result.getAction() == ServiceAction.ActionGetExFeed)
			{
				ExFeedResult exFeedResult = (ExFeedResult)result.getData();

				if (exFeedResult != null && exFeedResult._status)
				{
					// Feed replies are applied to whichever list holds a row with the matching
					// `source_uri`.
					for(int i = 0 ; _adapter_courseInfov0 != null && i < _adapter_courseInfov0.getCount() ; i++)
					{
						CourseInfo obj = (CourseInfo)_adapter_courseInfov0.getItem(i);
						ExFeed exFeed = exFeedResult._exFeed;
						
						// Matching is by exact string equality of source_uri, and the loop stops
						// at the first matching row.
						if(obj.source_uri.equals(exFeed._target._source_uri))
						{
							for(int j = 0; j < exFeed._like_list.size(); j++)
							{
								// A row is marked liked when user_id appears in the feed's like
								// list, and the adapter is told to redraw.
								if(exFeed._like_list.get(j).id.equals(user_id))
								{
									obj.isLiked = true;
									_adapter_courseInfov0.notifyDataSetChanged();
							    }
								obj.like_count = exFeed._like_count;
							}
							
							// The feed id is stored on the row even when the like list is empty.
							obj.feed_id = exFeed._feed_id;
							break;
						}
					}
					
					// The same matching as above, for the CC list.
					for(int i = 0 ; _adapter_courseInfo != null && i < _adapter_courseInfo.getCount() ; i++)
					{
						CourseInfo obj = (CourseInfo)_adapter_courseInfo.getItem(i);
						ExFeed exFeed = exFeedResult._exFeed;
						
						if(obj.source_uri.equals(exFeed._target._source_uri))
						{
							for(int j = 0; j < exFeed._like_list.size(); j++)
							{
								if(exFeed._like_list.get(j).id.equals(user_id))
								{
									obj.isLiked = true;
									_adapter_courseInfo.notifyDataSetChanged();
							    }
								obj.like_count = exFeed._like_count;
							}
							obj.feed_id = exFeed._feed_id;
							break;
						}
					}
				}
			}
			else if (result.getAction() == ServiceAction.ActionGetCoursesCC)
			{
				_courseInfoResult = (CourseInfoResult)result.getData();
				if (_courseInfoResult == null)
				{
					// Null data re-runs loadCCList, which requests the selected CC's courses
					// again.
					loadCCList();
				}
				else if (_courseInfoResult._status == true)
				{
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							current = cc;
							_adapter_courseInfo = new ACourseInfoAdapterCC(getActivity(), getActivity(), _courseInfoResult._list);
							
							// An empty list skips the feed requests and the delay, and shows the
							// no-results notice at once.
							if(_courseInfoResult._list.size() > 0)
							{
								_adapter_courseInfo.setAuth_token(authToken);
								_listview_coursesv1.setAdapter(_adapter_courseInfo);
								
								for(int i = 0 ; i < _courseInfoResult._list.size(); i ++)
								{
									// CC rows get a URI built by createSourceURI with
									// isRecommended false, so it includes the current _ccid.
									String source_uri = createSourceURI(_courseInfoResult._list.get(i).course_id, _courseInfoResult._list.get(i).ccid, false);
									_courseInfoResult._list.get(i).source_uri = source_uri;
									getExFeed(source_uri);
								}
								
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() 
								{
						            public void run() 
						            {
								    	no_results_layout.setVisibility(View.GONE);
						            	progressDialogLayoutv1.setVisibility(View.GONE);
						            	_listview_coursesv1.setVisibility(View.VISIBLE);
						            }
								}, 3000);
							}
							else
							{
								progressDialogLayoutv1.setVisibility(View.GONE);
								_listview_coursesv1.setVisibility(View.VISIBLE);
					        	_listview_coursesv1.setAdapter(null);
						    	no_results_layout.setVisibility(View.VISIBLE);
							}
						};
					});
				}
				else
				{
		        	progressDialogLayoutv1.setVisibility(View.GONE);
		        	_listview_coursesv1.setVisibility(View.VISIBLE);
		        	_listview_coursesv1.setAdapter(null);
			    	no_results_layout.setVisibility(View.VISIBLE);
				}
			}
			else if (result.getAction() == ServiceAction.ActionGetCC)
			{
				final CCResult ccResult = (CCResult)result.getData();
				if (ccResult == null)
				{
					// Null CC data simply repeats the request.
					getCC();
				}
				else if (ccResult._status)
				{
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							
							ArrayList<CC> cc_items = new ArrayList<CC>();
							for(int i = 0; i < ccResult._list.size(); i ++)
							{
								// CCs whose name begins with "PA-" are left out of the spinner.
								if(!ccResult._list.get(i).name.startsWith("PA-"))
								{
									cc_items.add(ccResult._list.get(i));
								}
							}
							
							_adapter_cc = new CCAdapter(getActivity(), getActivity(), R.layout.spinner_cc_row, R.id.spinner_row_cc_text, cc_items);
							_spinner_cc.setAdapter(_adapter_cc);
								// Positions refer to the filtered list shown in the spinner
								for(int i = 0; i < cc_items.size(); i ++)
								{
									if(cc_items.get(i).ccid.equals(_ccid))
									{
										_spinner_cc.setSelection(i);
										break;
									}
								}
						};
					});
				}
				else
				{
					// For a failed status, the server's message is shown with the title "Error".
					_mainApp.showError(getActivity(), getActivity(), ccResult._message, "Error");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public class SwipeyCoursePageAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			// Always two pages, matching the two prebuilt views and the two entries in CONTENT.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = null;
			// Position 0 is the recommended view; every other position gets the CC view.
			if(position == 0)
			{
				((ViewPager)container).addView(recommendedView);
				view = recommendedView;
			}
			else
			{
				((ViewPager)container).addView(ccView);
				view = ccView;
			}

	        return view;
	    }

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);

		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Page keys are the views themselves, so identity comparison is enough.
			return arg0 == ((View)arg1);
		}

		@Override
	    public Parcelable saveState() {
	        // Returning null means the pager saves no adapter state across recreation.
	        return null;
	    }
		
	}

    private String createSourceURI(String course_id, String ccid, boolean isRecommended)
    {
    	String exSource_uri = "";
    	if(isRecommended)
    	{
    		 exSource_uri = "http://www.portal.example/activities/courses?CourseID=" + course_id;
    	}
    	else
    	{
    		 // The ccid argument is not used here; the URI takes the field _ccid. Example:
    		 // course_id "C1" with _ccid "7" gives the recommended form followed by "&ccid=7".
    		 exSource_uri = "http://www.portal.example/activities/courses?CourseID=" + course_id + "&ccid=" + _ccid;
    	}
        return exSource_uri;
    }
    
    private void getExFeed(String source_uri) 
    {
		// Feed requests are made only for a logged-in user; otherwise rows keep their default like
		// state and feed id.
		if(MainApplication.isLoggedIn)
		{
			// Each call replaces `_serExFeed` and is also kept in `_serExFeeds`, so
			// `onDestroyView` stops every feed request.
			_serExFeed = new Service(this);
			_serExFeeds.add(_serExFeed);
			_serExFeed.getExFeed(authToken, source_uri);
		}
    }

    public void featsLike(String auth_token)
    {
        // The reply returns to this fragment through onCompleted, like every other Service here.
        Service _service = new Service(this);
        _service.featsLike(auth_token);
    }
    
    @Override
    public void onDestroyView()
    {
    	super.onDestroyView();
    	// _serExFeed is stopped first, and the loop below skips it so it is not stopped twice.
    	if (_serExFeed != null) {
    		_serExFeed.stop();
    	}
    	for (Service s : _serExFeeds) {
    		if (s != _serExFeed) {
    			s.stop();
    		}
    	}
    	// Clearing the list means a newly created view starts tracking feed requests from scratch.
    	_serExFeeds.clear();
    	if (_service_getCC != null)
    	{
    		_service_getCC.stop();
    	}
    	if (_service_getCourseCC != null)
    	{
    		_service_getCourseCC.stop();
    	}
    	if (_service_getCourses != null)
    	{
    		_service_getCourses.stop();
    	}
    	// A new ImageDownloader is created only to call clearCache when the view goes away.
    	ImageDownloader img = new ImageDownloader(getActivity());
        img.clearCache();
    }
}
