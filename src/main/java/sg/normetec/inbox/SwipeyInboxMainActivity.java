/*
 * Shows the inbox as three swipeable tabs (private messages, alerts and announcements) inside a
 * ViewPager with a tab strip, and keeps the side menu's unread badge, level and profile up to
 * date. onCreateView inflates all three tab pages up front, reads the auth token from shared
 * preferences and starts the blacklist, message-thread, level and profile fetches. Every Service
 * reports to onCompleted, which tells results apart by action. A message-thread result starts the
 * alert fetch, and an alert result starts the announcement fetch, so the badge total is built up
 * in that order. The static refresh flag, the OK button of showMessage and a successful
 * announcement delete each restart this chain, and onDestroyView stops the last Service of each
 * kind.
 */
package sg.normetec.inbox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import sg.normetec.Common;
import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.configs.Configs;
import sg.normetec.data.AlertResult;
import sg.normetec.data.BlackListWordsResult;
import sg.normetec.data.GeneralResult;
import sg.normetec.data.InboxAnnouncement;
import sg.normetec.data.InboxAnnouncementsResult;
import sg.normetec.data.InboxMessageThread;
import sg.normetec.data.InboxMessageThreadsResult;
import sg.normetec.data.LevelResult;
import sg.normetec.data.UserProfile;
import sg.normetec.imageloader.ImageDownloader;

/**
 * Implements ServiceListener so that every Service created here, with this fragment as listener,
 * delivers its result to onCompleted.
 */
public class SwipeyInboxMainActivity extends Fragment implements ServiceListener
{	
	//Overall definition
	SlidingMain mainActivity;
	FragmentPagerAdapter adapter;
	/**
	 * Holds the three tab pages; it is moved to current_tab only after onCreateView returns.
	 */
	ViewPager pager;
	/**
	 * Application singleton used to show error dialogs; it is assigned in onCreateView before any
	 * fetch starts, so callbacks can rely on it.
	 */
	private MainApplication _mainApp;
	/**
	 * Bound to pager; notifyDataSetChanged is called after each count change so the tab titles
	 * from getPageTitle show the new numbers.
	 */
	TabPageIndicator indicator;
	
	//Progressbar
	private RelativeLayout progressDialogLayoutV0;
	/**
	 * Loading overlay for the notifications tab, shown by getAlerts and hidden when alert data
	 * with a status arrives.
	 */
	private RelativeLayout progressDialogLayoutV1;
	/**
	 * Loading overlay for the updates tab, shown by getAnnouncements and hidden when announcement
	 * data with a status arrives.
	 */
	private RelativeLayout progressDialogLayoutV2;
	
	//Overall count in inbox
	private int overAll_inboxCount;
	
	
	//Tab name
	private final String[] CONTENT = new String[] {"PM", "Notification", "Updates"};
	
	/**
	 * Opened in onCreateView; the profile and level handlers write their results back into the
	 * same file.
	 */
	private SharedPreferences prefs=null;
	/**
	 * Read from prefs with an empty-string default and passed to every fetch and to the list
	 * adapters.
	 */
	private String authToken=null;
	/**
	 * Read once at startup from the same key the profile handler rewrites, so a changed id only
	 * reaches this field on the next onCreateView.
	 */
	private String user_id=null;
	
	//inflated tab views
	View pmView;
	/**
	 * Like pmView, inflated once with no parent and kept, so fetch callbacks can fill the page
	 * whether or not the pager has added it yet.
	 */
	View notifView;
	View updatesView;
	
	//Tabs 
	private int current_tab=0;
	/**
	 * Unread thread count; together with notif_count and update_count it feeds both the tab titles
	 * and the side-menu badge total.
	 */
	private int pm_count=0;
	/**
	 * Set to the full size of the alert list, not just unread alerts.
	 */
	private int notif_count=0;
	/**
	 * Count of announcements whose is_read is 0.
	 */
	private int update_count=0;
	
	//Messages tab
	private ListView _ListView_MessageThreads=null;
	/**
	 * Rebuilt on every successful thread fetch with the new list and this fragment.
	 */
	private MessageThreadsAdapter _MessageThreadsAdapter=null;
	private Button new_message_btn;
	//Service instances, stopped in onDestroyView
	Service _serviceGetAlerts;
	/**
	 * Each fetch method replaces its field with a new Service, so onDestroyView stops only the
	 * latest request of each kind.
	 */
	Service _serviceGetAnnouncements;
	Service _serviceGetLevels;
	Service _serviceGetProfile;
	Service _serviceGetMessageThreads;
	Service _serviceGetBlackList;
	
	
	//Alert tab
	private ListView _ListView_Alerts=null;
	/**
	 * Replaced with a new adapter on each alert result with a true status.
	 */
	private AlertAdapter _AlertsAdapter=null;
	
	//Announcement tab
	private ListView _ListView_Announcements=null;
	/**
	 * Replaced with a new adapter, over the sorted list, on each announcement result with a true
	 * status.
	 */
	private AnnouncementsAdapter _AnnouncermentsAdapter=null;
	
	/**
	 * This is static, so it is shared by every instance. When it is true, the next hide or show
	 * reloads the message threads and, through the chain, alerts and announcements, and clears it.
	 */
	public static boolean refresh = false; //change this boolean to true when you want to refresh inbox api
	
	//reference width and height, and device scale factors
	private double screenWidth = 480;
	private double screenHeight = 800;
	/**
	 * Device pixels divided by the 480x800 reference; e.g. a 1080x1920 screen gives width 2.25 and
	 * height 2.4, so the 440x460 level dialog becomes 990x1104 pixels.
	 */
	private double width=0;
	private double height=0;
	
	//show fragment view
	private View rootView;
	
	
	/**
	 * Runs when a transaction hides or shows this fragment instead of replacing it; only the show
	 * case does any work.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) { // hides and unhides the fragment
		super.onHiddenChanged(hidden);
		// On hide nothing is reset; lists, counts and overlays stay as they were.
		if (hidden) return;
		// When the fragment is shown again, the header and search button are set.
		SlidingMain.currentFragment = FragmentLocation.Inbox;
		SlidingMain.main.text_header.setText("Inbox");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
		// Only the message threads are requested; their callback chains on to alerts and
		// announcements, while level, profile and blacklist are not fetched again.
		if(refresh){
			refresh = false;
			getMessageThreads(authToken);
		}
	}
		
	/**
	 * Rebuilds the whole inbox each time the view is created. The tab pages must be inflated
	 * before the fetches at the end, because the fetch methods show the progress layouts of those
	 * pages.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Sends one analytics screen view each time the view is created.
		trackFragment(); // method call for analytics
		SlidingMain.currentFragment = FragmentLocation.Inbox;
		SlidingMain.main.text_header.setText("Inbox");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
		//get device height and width
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels/screenHeight;
		width = displaymetrics.widthPixels/screenWidth;
		
		//apply styles
		getActivity().setTheme(R.style.StyledIndicators);
		
		//show inbox
		rootView = inflater.inflate(R.layout.swipey_course_main, container, false);
				
		// create pager adapter for viewpager
		SwipeyCourseDetailPageAdapter adapter = new SwipeyCourseDetailPageAdapter();
		
		pager = (ViewPager) rootView.findViewById(R.id.course_viewpager);
		pager.setAdapter(adapter);
		
		indicator = (TabPageIndicator) rootView.findViewById(R.id.course_indicator);
		indicator.setViewPager(pager);
		// setViewPager on the indicator registers it as the pager's page listener; this call
		// replaces it, which is why onPageSelected moves the indicator itself.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				switch(arg0)
				{
					case 0:
						SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
						indicator.setCurrentItem(0);
						break;
					case 1:
						SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
						indicator.setCurrentItem(1);
						break;
					// Covers position 2, the updates tab.
					default:
						SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
						indicator.setCurrentItem(2);
						break;
				}
			}
			
			// Scroll progress and scroll state are not used; the listener interface requires both
			// methods.
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		mainActivity=SlidingMain.main;
		// A pending tab index stored as a string selects the starting tab once and is then
		// cleared, so later opens start on PM; e.g. "2" opens Updates. A non-numeric value makes
		// parseInt throw NumberFormatException.
		if (Common.notificationCurrentTab.length() != 0 ) {
			current_tab = Integer.parseInt(Common.notificationCurrentTab);
			Common.notificationCurrentTab = "";
		} else {
			current_tab = 0;
		}
		// Posted to the main thread's queue so the tab switch runs after onCreateView returns and
		// the pager has been attached.
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				pager.setCurrentItem(current_tab); // get to new tab if there is notification currently
			}
			});
		_mainApp=MainApplication.getInstance();
		
		//Message Threads
		pmView = getActivity().getLayoutInflater().inflate( R.layout.swipey_inbox_pm, null );
		// The PM page's views are looked up once here and kept in fields that the fetch callbacks
		// use later.
		progressDialogLayoutV0=(RelativeLayout) pmView.findViewById(R.id.s_pm_progress_dialog_layout); // progress bar
		_ListView_MessageThreads=(ListView) pmView.findViewById(R.id.s_new_inbox_pm_layout_message_threads); //listview declaration
		new_message_btn = (Button) pmView.findViewById(R.id.s_new_inbox_new_msg_btn);
		new_message_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) { // open the new PM screen
				SlidingMain.main
				.switchContentDetails(
						new InboxNewPMActivity());
				
			}
		});
		
		//Alerts
		notifView = getActivity().getLayoutInflater().inflate( R.layout.swipey_inbox_notif, null );
		progressDialogLayoutV1=(RelativeLayout) notifView.findViewById(R.id.s_alert_progress_dialog_layout); // progress bar
		_ListView_Alerts=(ListView) notifView.findViewById(R.id.s_new_inbox_alert_layout_listview); //listview declaration
		
		//Updates
		updatesView = getActivity().getLayoutInflater().inflate( R.layout.swipey_inbox_update, null );
		progressDialogLayoutV2=(RelativeLayout) updatesView.findViewById(R.id.s_update_progress_dialog_layout); // progress bar
		_ListView_Announcements=(ListView) updatesView.findViewById(R.id.s_new_inbox_update_layout_announcements); //listview declaration
		
		// The same preferences file and keys are written by the profile and level handlers in
		// onCompleted.
		prefs=getActivity().getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
		authToken=prefs.getString("normetec_auth_token", "");
		user_id=prefs.getString("normetec_profile_user_id","");
		
		if(authToken!=null)
		{
			//start first time download data from server
			getBlackListWords(authToken);
			// Alerts and announcements are not requested here; they follow from the message-thread
			// callback so that the badge total adds up in order.
			getMessageThreads(authToken);
			getLevel(authToken);
			getProfile(authToken);
			
		}
		return rootView;
	}
	
	/**
	 * Pairs with onStop to report the host activity as started and stopped to analytics.
	 */
	@Override
	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(getActivity()).activityStart(getActivity());  // google analytics start
	  }
		
	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(getActivity()).activityStop(getActivity());  // google analytics ends
	}
	
	/**
	 * Sets the screen name on the shared tracker, so later hits sent through it also carry
	 * "Inbox", then sends one app-view hit.
	 */
	public void trackFragment() { // google analytics method code
	    Tracker easyTracker = EasyTracker.getInstance(getActivity());

	    // Set screen name.
	    easyTracker.set("&cd", "Inbox");

	    // Send a screen view.
	    easyTracker.send(MapBuilder
	        .createAppView()
	        .build()
	    );
	  }
	//Pager adapter for the inbox tabs
	public class SwipeyCourseDetailPageAdapter extends PagerAdapter
	{
		
		/**
		 * Fixed at three pages, matching the three views inflated in onCreateView.
		 */
		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return arg0==(View)arg1;
		}
		
		@Override
		public CharSequence getPageTitle(int position)
		{
			 // A non-zero count is added in brackets, e.g. pm_count 3 gives "PM [3]"; zero gives
			 // the bare name.
			 if (position == 0) {
		 		if (pm_count != 0) {
		 			return "PM [" + String.valueOf(pm_count) + "]";
		 		} else {
		 			return "PM";
		 		}
		 	} else if (position == 1) {
				if (notif_count != 0) {
					return "Notifications [" + String.valueOf(notif_count) + "]";
				} else {
					return "Notifications";
				}
				
		 	} else if (position == 2) {
		 		if (update_count != 0) {
		 			return "Updates [" + String.valueOf(update_count) + "]";
		 		} else {
		 			return "Updates";
		 		}
		 	} else {
		 		return CONTENT[ position % CONTENT.length ];
		 	}
		}

		/**
		 * Removes the page from the pager but keeps the view in its field, so instantiateItem can
		 * add the same view back with its list intact.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = null;
			
			// Reuses the views inflated in onCreateView instead of inflating on each call; a view
			// can have only one parent, so this relies on destroyItem having removed it first.
			if (position == 0) {
				((ViewPager) container).addView(pmView);
				view = pmView;
			} else if (position == 1) {
				((ViewPager) container).addView(notifView);
				view = notifView;
			} else if (position == 2) {
				((ViewPager) container).addView(updatesView);
				view = updatesView;
			}
			return view;
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved; after re-creation the starting tab comes from current_tab
			// in onCreateView.
			return null;
		}

		
		
	}

	/**
	 * All service callbacks arrive here and are told apart by action. A null response shows a
	 * generic error. Null data for profile, and null data or a false status for level and
	 * blacklist, shows the same generic error. For the other fetches, null data sends the same
	 * request again at once, with no delay or limit.
	 */
	@Override
	public void onCompleted(Service service, final ServiceResponse result) 
	{
		if(result==null)
		{
			_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
		}
		else
		{
			//Profile
			if(result.getAction() == ServiceAction.ActionGetProfile)
			{
				// Only a true status updates the menu and prefs; a false status changes nothing
				// and shows no message.
				UserProfile getProfileReturn = (UserProfile) result.getData();
				if( getProfileReturn == null )
				{
					_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
				}
				else if ( getProfileReturn._status )
				{
					// The menu name is first and last name joined by a space, and the picture path
					// is appended to Configs.API_URL to load the menu avatar.
					SlidingMain.menuFragment.profileName.setText(getProfileReturn._first_name + " " +getProfileReturn._last_name);
					ImageDownloader im = new ImageDownloader(getActivity());
					im.download(Configs.API_URL+getProfileReturn._picture, (ImageView) mainActivity.findViewById(R.id.new_side_menu_layout_user_image));
					
					// Each field is written with its own editor and a synchronous commit.
					prefs.edit().putString("normetec_profile_add_info", getProfileReturn._additional_info).commit();
					prefs.edit().putString("normetec_profile_birthday", getProfileReturn._birthday).commit();
					prefs.edit().putString("normetec_profile_display_name", getProfileReturn._display_name).commit();
					prefs.edit().putString("normetec_profile_email", getProfileReturn._email).commit();
					prefs.edit().putString("normetec_profile_first_name", getProfileReturn._first_name).commit();
					prefs.edit().putString("normetec_profile_last_name", getProfileReturn._last_name).commit();
					prefs.edit().putString("normetec_profile_gender", getProfileReturn._gender).commit();
					prefs.edit().putString("normetec_profile_birthday", getProfileReturn._birthday).commit();
					prefs.edit().putString("normetec_profile_nric", getProfileReturn._nric).commit();
					prefs.edit().putString("normetec_profile_last_login", getProfileReturn._last_login).commit();
					prefs.edit().putString("normetec_profile_mobile", getProfileReturn._mobile).commit();
					prefs.edit().putString("normetec_profile_picture", getProfileReturn._picture).commit();
					prefs.edit().putString("normetec_profile_shout_out", getProfileReturn._shout_out).commit();
					// Rewrites the key user_id was read from at startup; the field itself keeps
					// its earlier value.
					prefs.edit().putString("normetec_profile_user_id", getProfileReturn._user_id).commit();	
				}
			}
			else
			{
				//Level Handling
				if(result.getAction() == ServiceAction.ActionGetLevel)
				{
					LevelResult getLevelReturn = (LevelResult) result.getData();
					if(getLevelReturn == null)
					{
						_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
					}
					else if(!getLevelReturn._status)
					{
						_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
					}
					else
					{
						// A failure anywhere below, such as a non-numeric level, skips the
						// remaining steps and shows no message.
						try {
							// The level is kept as a string. With no saved level, the returned
							// level is taken as the previous one, so no badge is shown and the
							// level is saved.
							String saved_level = prefs.getString("normetec_my_level", "");
							int returned_level = Integer.valueOf(getLevelReturn._data._level);
							int prev_level = saved_level.length() == 0 ? returned_level : Integer.valueOf(saved_level);
							
							// e.g. a saved "4" and a returned "5" give 5 > 4, so the badge shows;
							// a saved "5" and a returned "5" show nothing.
							if (returned_level > prev_level) {
								
								//show level up badge
								final Dialog dialog=new Dialog(getActivity());
								//setup custom dialog
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.level_up_badge);
								
								final Button close_btn=(Button) dialog.findViewById(R.id.level_up_badge_close_btn);
								//close button listener
								close_btn.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
								//show dialog
								dialog.getWindow().setLayout((int)(440*width), (int)(460*height));
								dialog.show();
								
							}
							// The returned level is saved whether or not the badge showed, so the
							// same level does not trigger it again.
							prefs.edit().putString("normetec_my_level", getLevelReturn._data._level).commit();
							TextView tv_lvl = (TextView) mainActivity.findViewById(R.id.new_side_menu_layout_level_text);
							tv_lvl.setText(getLevelReturn._data._level);
							
							int lvl = Integer.parseInt(getLevelReturn._data._experience_points);
							int nxt_lvl = Integer.parseInt(getLevelReturn._data._next_level_exp);
							// Experience points as a percentage of the next-level threshold; e.g.
							// 150 of 400 gives 37.5, and the int casts show 37%. A threshold of 0
							// gives Infinity or NaN, which cast to Integer.MAX_VALUE or 0.
							double progress = ((double)lvl/(double)nxt_lvl)*100;
							
							TextView tv_progress = (TextView) mainActivity.findViewById(R.id.new_side_menu_layout_level_progress_text);
							tv_progress.setText(String.valueOf((int)progress)+"%");
							
							ProgressBar prog_bar = (ProgressBar) mainActivity.findViewById(R.id.new_side_menu_layout_level_progressbar);
							prog_bar.setProgress((int)progress);
						} catch (Exception e) {
						}
					}
				}
				//Message Threads
				if (result.getAction() == ServiceAction.ActionGetInboxMessageThreads) 
				{
					final InboxMessageThreadsResult messageThreadsReturned = (InboxMessageThreadsResult) result.getData();
					if (messageThreadsReturned == null) 
					{
						getMessageThreads(authToken);
					} 
					else if (messageThreadsReturned._status == false) 
					{
						// A false status is treated as an empty inbox: count 0, list hidden and
						// the empty text shown, and the chain still moves on to alerts.
						pm_count = 0;
						// The total is only pm_count here because threads are the first step of
						// the chain; the alert and announcement steps add their counts later.
						overAll_inboxCount = pm_count;
						if (overAll_inboxCount == 0) 
						{
							SlidingMain.menuFragment.inbox_count.setText("");
						} 
						else 
						{
							SlidingMain.menuFragment.inbox_count.setText(String.valueOf(overAll_inboxCount));
						}
						getAlerts(authToken);
						progressDialogLayoutV0.setVisibility(View.GONE);
						_ListView_MessageThreads.setVisibility(View.GONE);
						((TextView) pmView.findViewById(R.id.s_pm_detail_no_class_text)).setVisibility(View.VISIBLE);
					} 
					else 
					{
						
						// The view updates on this path are run through the activity's UI thread.
						getActivity().runOnUiThread(new Runnable() 
		    			{
		    				@Override
		    				public void run() 
		    				{
		    					progressDialogLayoutV0.setVisibility(View.GONE);
		    					((TextView) pmView.findViewById(R.id.s_pm_detail_no_class_text)).setVisibility(View.GONE);
		    	    			_ListView_MessageThreads.setVisibility(View.VISIBLE);
		    	    			
		    					// The adapter gets the token, the user id read at startup and this
		    					// fragment alongside the new list.
		    					_MessageThreadsAdapter = new MessageThreadsAdapter(getActivity(),
		    							getActivity(), authToken,
		    							user_id, messageThreadsReturned._list, SwipeyInboxMainActivity.this);
		    					_ListView_MessageThreads.setAdapter(_MessageThreadsAdapter);
		    					ArrayList<InboxMessageThread> unread = new ArrayList<InboxMessageThread>();
		    					// Unread threads are those with is_read 0; e.g. five threads with
		    					// two unread give the title "PM [2]".
		    					for (int i = 0; i < messageThreadsReturned._list.size(); i++) {
		    						if (messageThreadsReturned._list.get(i).is_read == 0) {
		    							unread.add(messageThreadsReturned._list.get(i));
		    						}
		    					}
		    					
		    					pm_count = unread.size();
		    					indicator.notifyDataSetChanged();
		    					overAll_inboxCount = pm_count;
		    					if (overAll_inboxCount == 0) {
		    						SlidingMain.menuFragment.inbox_count.setText("");
		    					} else {
		    						SlidingMain.menuFragment.inbox_count.setText(String.valueOf(overAll_inboxCount));
		    					}
		    					// Called last, after pm_count is set, so the alert step sums the
		    					// fresh count.
		    					getAlerts(authToken);
		    				}
		    			});
					}
				}
					
				//Alerts
				if (result.getAction() == ServiceAction.ActionGetInboxAlerts) 
				{
					final AlertResult alertReturned = (AlertResult) result.getData();
					if (alertReturned == null) 
					{
						getAlerts(authToken);
					} 
					else if (alertReturned._status == false) 
					{
						// A false status zeroes notif_count, shows the list and the server's
						// message, and still moves on to announcements.
						notif_count = 0;
						overAll_inboxCount = pm_count + notif_count;
						if (overAll_inboxCount == 0) 
						{
							SlidingMain.menuFragment.inbox_count.setText("");
						} 
						else 
						{
							SlidingMain.menuFragment.inbox_count.setText(String.valueOf(overAll_inboxCount));
						}
						getAnnouncements(authToken);
						_ListView_Alerts.setVisibility(View.VISIBLE);
						progressDialogLayoutV1.setVisibility(View.GONE);
						_mainApp.showError(getActivity(), getActivity(), alertReturned._message, "Error");
					} else 
					{
						_ListView_Alerts.setVisibility(View.VISIBLE);
						progressDialogLayoutV1.setVisibility(View.GONE);
						_AlertsAdapter = new AlertAdapter(getActivity(),
								getActivity(), authToken,
								alertReturned._list,this);
						_ListView_Alerts.setAdapter(_AlertsAdapter);
						// Every alert counts toward the badge; e.g. two unread threads and three
						// alerts show a total of 5.
						notif_count = alertReturned._list.size();
						indicator.notifyDataSetChanged();
						overAll_inboxCount = pm_count + notif_count;
						if (overAll_inboxCount == 0) {
							SlidingMain.menuFragment.inbox_count.setText("");
						} else {
							SlidingMain.menuFragment.inbox_count.setText(String.valueOf(overAll_inboxCount));
						}
						getAnnouncements(authToken);
						// getAlerts hid the empty text before the request, so it is shown again
						// only for an empty list.
						if (alertReturned._list.size() == 0) {
							((TextView) notifView.findViewById(R.id.s_notif_detail_no_class_text)).setVisibility(View.VISIBLE);
						}
					}
						
				}
				
				//Announcements
				if (result.getAction() == ServiceAction.ActionGetInboxAnnouncements) 
				{
					final InboxAnnouncementsResult announcementsReturned = (InboxAnnouncementsResult) result.getData();
					if (announcementsReturned == null) 
					{
						getAnnouncements(authToken);
					} 
					else if (announcementsReturned._status == false) 
					{
						update_count = 0;
						// Final step of the chain, so all three counts are summed.
						overAll_inboxCount = pm_count + notif_count + update_count;
						if (overAll_inboxCount == 0) 
						{
							SlidingMain.menuFragment.inbox_count.setText("");
						} 
						else 
						{
							SlidingMain.menuFragment.inbox_count.setText(String.valueOf(overAll_inboxCount));
						}
						_ListView_Announcements.setVisibility(View.VISIBLE);
						progressDialogLayoutV2.setVisibility(View.GONE);
						_mainApp.showError(getActivity(), getActivity(), announcementsReturned._message, "Error");
					} else 
					{
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() 
							{
								_ListView_Announcements.setVisibility(View.VISIBLE);
								progressDialogLayoutV2.setVisibility(View.GONE);
								// Sorted in ascending text order of the created strings, ignoring
								// case, before the adapter sees the list.
								Collections.sort(announcementsReturned._list, new AnnouncementComparator());
								_AnnouncermentsAdapter = new AnnouncementsAdapter(getActivity(), getActivity(), announcementsReturned._list);
								// The adapter gets this fragment as its ServiceListener, so any
								// service results it reports arrive in onCompleted.
								_AnnouncermentsAdapter.setServiceListener(SwipeyInboxMainActivity.this);
								_ListView_Announcements.setAdapter(_AnnouncermentsAdapter);
								ArrayList<InboxAnnouncement> unread = new ArrayList<InboxAnnouncement>();
								for (int i = 0; i < announcementsReturned._list.size(); i++) {
									if (announcementsReturned._list.get(i).is_read == 0) {
										unread.add(announcementsReturned._list.get(i));
									}
								}
								// e.g. two unread threads, three alerts and one unread
								// announcement give a badge total of 6; a total of 0 clears the
								// badge text.
								update_count = unread.size();
								indicator.notifyDataSetChanged();
								overAll_inboxCount = pm_count + notif_count + update_count;
								if (overAll_inboxCount == 0) {
									SlidingMain.menuFragment.inbox_count.setText("");
								} else {
									SlidingMain.menuFragment.inbox_count.setText(String.valueOf(overAll_inboxCount));
								}
								
								if (announcementsReturned._list.size() == 0) {
									((TextView) updatesView.findViewById(R.id.s_update_detail_no_class_text)).setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}
				
				//Accept Request
				if (result.getAction() == ServiceAction.ActionAcceptInboxAlerts) 
				{
					final GeneralResult acceptAlertResult = (GeneralResult) result.getData();
					if (acceptAlertResult == null) 
					{
						Common.progressDialog.dismiss();
						_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
					}
					else
					{
						if(acceptAlertResult._status)
						{
							// The shared progress dialog is dismissed on both status outcomes.
							// When the data is null it is dismissed too.
							Common.progressDialog.dismiss();
							// The OK button of this dialog reloads the message threads and,
							// through the chain, the other two tabs.
							showMessage(getActivity(), "You have accepted the request.", null);
						}
						else
						{
							Common.progressDialog.dismiss();
							_mainApp.showError(getActivity(), getActivity(), acceptAlertResult._message, "Error");
						}
					}
				}
				//Reject Request
				if (result.getAction() == ServiceAction.ActionRejectInboxAlerts) 
				{
					final GeneralResult rejectAlertResult = (GeneralResult) result.getData();
					if (rejectAlertResult == null) 
					{
						Common.progressDialog.dismiss();
						_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
					}
					else
					{
						if(rejectAlertResult._status)
						{
							Common.progressDialog.dismiss();
							// As with accept, OK reloads the whole inbox chain.
							showMessage(getActivity(), "You have rejected the request.", null);
						}
						else
						{
							Common.progressDialog.dismiss();
							_mainApp.showError(getActivity(), getActivity(), rejectAlertResult._message, "Error");
						}
					}
				}
				
				if (result.getAction()==ServiceAction.ActionGetBlackListWords) {
					BlackListWordsResult blackListResult = (BlackListWordsResult) result.getData();
					if (blackListResult == null) {
						_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
					} else {
						if (blackListResult._status) {
							for (int i = 0; i < blackListResult._list.size(); i++ ) {
								// Words are appended to the shared list, skipping any that are
								// already present.
								if (!Common.black_list_words.contains(blackListResult._list.get(i)))
									Common.black_list_words.add(blackListResult._list.get(i));
							}
						} else {
							_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
						}
					}
				}
				
				// A successful delete reloads the inbox from message threads; null data does
				// nothing.
				if( result.getAction() == ServiceAction.ActionDeleteInboxAnnouncements ) 
				{
					final GeneralResult genresult = (GeneralResult) result.getData();
					if(genresult!=null)
					{
						if(genresult._status)
						{
							//execute when the action is delete request
							getMessageThreads(authToken);
						}
						else
						{
							_mainApp.showError(getActivity(), getActivity(),genresult._message, "Error");
						}
					}
				}
					
			}
		}
	}	
	
	/**
	 * Each fetch method creates a new Service with this fragment as listener and keeps it in a
	 * field so onDestroyView can stop it.
	 */
	private void getBlackListWords(String auth_token)
	{
		_serviceGetBlackList=new Service(this);
		_serviceGetBlackList.getBlackListWords(auth_token);
	}
	
	private void getProfile( String auth_token )
	{
		_serviceGetProfile=new Service(this);
		_serviceGetProfile.getProfile(auth_token);
	}
	
	private void getLevel( String auth_token )
	{
		_serviceGetLevels = new Service(this);
		_serviceGetLevels.getLevel(auth_token);
	}
	
	/**
	 * Package-private, reached from onHiddenChanged, showMessage, a successful delete and the
	 * retry on null data; it shows the PM overlay, which the callback hides once data with a
	 * status arrives.
	 */
	void getMessageThreads(String auth_token) {
		progressDialogLayoutV0.setVisibility(View.VISIBLE);
		_serviceGetMessageThreads=new Service(this);
        _serviceGetMessageThreads.getMessageThreads(auth_token);
	}
	
	/**
	 * Hides the empty-list text while loading so it can't linger from an earlier result.
	 */
	private void getAlerts(String auth_token) {
		progressDialogLayoutV1.setVisibility(View.VISIBLE);
		((TextView) notifView.findViewById(R.id.s_notif_detail_no_class_text)).setVisibility(View.GONE);
		_serviceGetAlerts=new Service(this);
        _serviceGetAlerts.getAlerts(auth_token);
	}
	
	/**
	 * Same as getAlerts, for the updates page and its empty-list text.
	 */
	private void getAnnouncements(String auth_token) {
		progressDialogLayoutV2.setVisibility(View.VISIBLE);
		((TextView) updatesView.findViewById(R.id.s_update_detail_no_class_text)).setVisibility(View.GONE);
		_serviceGetAnnouncements=new Service(this);
        _serviceGetAnnouncements.getAnnouncements(auth_token);
	}
	
	/**
	 * Orders announcements by their created text, ignoring case; used only for the sort before the
	 * list is shown.
	 */
	private class AnnouncementComparator implements Comparator<InboxAnnouncement> {

		@Override
		public int compare(InboxAnnouncement o1, InboxAnnouncement o2) {
			return o1.created.compareToIgnoreCase(o2.created);
		}

		
		
	}

	/**
	 * The dialog can't be cancelled, so it closes only through OK, which reloads the message
	 * threads; a null title leaves it untitled.
	 */
	public void showMessage(Context context, String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle(title)
	           .setMessage(message)
	           .setCancelable(false)
	           .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int id) {
	            	   //refresh page
	            	   getMessageThreads(authToken);
		           }
	           });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Stops the last Service of each kind, clears the image cache and resets the shared refresh
	 * flag, so the next onCreateView does a full load of its own.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if( _serviceGetAlerts != null )
			_serviceGetAlerts.stop();
		if( _serviceGetAnnouncements != null )
			_serviceGetAnnouncements.stop();
		if( _serviceGetMessageThreads != null )
			_serviceGetMessageThreads.stop();
		if( _serviceGetLevels != null )
			_serviceGetLevels.stop();
		if( _serviceGetProfile != null )
			_serviceGetProfile.stop();
		if( _serviceGetBlackList != null )
			_serviceGetBlackList.stop();
		ImageDownloader im=new ImageDownloader(getActivity());
		im.clearCache();
		refresh = false;
	}
}
