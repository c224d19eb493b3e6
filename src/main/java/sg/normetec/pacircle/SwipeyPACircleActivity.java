/*
 * Shows a two-tab feed screen, an "All" public feed and a "My Circle" feed, inside the SlidingMain
 * host, with posting, pull-to-refresh and paged loading on each tab. onCreateView builds both
 * pages and fires a batch of startup requests; every Service here is created with this fragment as
 * its listener, and both feed adapters are handed it as well, so replies arrive in onCompleted,
 * which branches on the reply's action. The profile reply is what starts the first feed loads.
 * Each tab keeps an offset that grows by 30 per loaded page; refreshes, deletes, posts and resumes
 * reload from 0 using that offset as the limit. Replies also fill side-menu widgets, the shared
 * lists in Common and SharedPreferences, and onDestroyView stops the outstanding services.
 */
package sg.normetec.pacircle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.handmark.pulltorefresh.library.views.StaggeredGridView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import sg.normetec.data.ActionListResult;
import sg.normetec.data.AlbumInfoResult;
import sg.normetec.data.AlertResult;
import sg.normetec.data.BadgesResult;
import sg.normetec.data.BlackListWordsResult;
import sg.normetec.data.Feed;
import sg.normetec.data.FeedDetailResult;
import sg.normetec.data.FeedsResult;
import sg.normetec.data.FriendsResult;
import sg.normetec.data.GeneralResult;
import sg.normetec.data.InboxAnnouncement;
import sg.normetec.data.InboxAnnouncementsResult;
import sg.normetec.data.InboxMessageThread;
import sg.normetec.data.InboxMessageThreadsResult;
import sg.normetec.data.LevelResult;
import sg.normetec.data.UserAction;
import sg.normetec.data.UserProfile;
import sg.normetec.imageloader.ImageDownloader;

/**
 * Acts as the single ServiceListener for its own requests, so onCompleted must tell replies apart
 * by ServiceAction, or by Service identity for the two post requests.
 */
public class SwipeyPACircleActivity extends Fragment implements
		ServiceListener {

	private View rootView;
	private ViewPager pager;
	private TabPageIndicator indicator;
	private SharedPreferences prefs;
	private MainApplication _mainApp;
	private String user_id, authToken;
	private UserProfile profile;
	/**
	 * Offset sent with the next paged request for the All tab. It grows by 30 on each successful
	 * ActionGetFeedsPublic reply and is never reduced after that, so it also counts the items
	 * loaded so far and serves as the limit for full reloads from 0. For example, after three
	 * pages it is 90.
	 */
	private int startOffsetAll = 0;
	private int startOffsetMy = 0;
	/**
	 * Page size for paged requests. The offset step and the footer test in onCompleted use the
	 * literal 30 rather than this field, so a change here has to be made in those places too.
	 */
	private int limit = 30;

    /**
     * Snapshot of startOffsetAll taken in onPause. Reloads use it as the limit from offset 0, so
     * the same number of items comes back. For example, after three pages the offset is 90, and
     * the reload asks for items 0 to 90 in one call. Before the first pause, one page.
     */
    private int temp_LimitAll = 30;
    /**
     * Same snapshot as temp_LimitAll, taken from startOffsetMy for the My Circle tab.
     */
    private int temp_LimitMy = 30;

	View allFeedView, myCircleView;
	View footerViewAll, footerViewMy;
	View viewLoading;
	ScrollView mScrollViewv0;
    /**
     * Static so they can be set without holding this instance. They are set true after a
     * successful post and in onActivityResult, and refreshFeeds clears each one when it acts on
     * it.
     */
    public static boolean isRefreshFeedAll = false;
    public static boolean isRefreshFeedMy = false;

	PullToRefreshStaggeredGridView gridViewAll, gridViewMy;
	private ArrayList<Feed> _list_feed_all;
	private ArrayList<Feed> _list_feed_my;

	private PACircleFeedAdapter _adapter_feed_all = null;
	private PACircleFeedAdapter _adapter_feed_my = null;
	private EditText post_edittextAll;
	private ImageView post_btnAll;
	private RelativeLayout progressDialogLayout, progressDialogLayoutV0;
    private EditText post_edittextMy;
    private ImageView post_btnMy;
	
	/**
	 * Guards against a second load-more request while one is in flight. Each is set true when the
	 * request goes out and set false again when a reply with a status arrives; a null payload
	 * retries and leaves the flag set.
	 */
	boolean isCircleMyNextLoaded = false;
	boolean isAllNextLoaded = false;
	boolean isLoadedNewData = false;

	/**
	 * Each field holds the most recent Service of its kind, because every helper creates a new
	 * instance and overwrites it. onCompleted compares against the two shout-out fields to decide
	 * whether to dismiss the progress dialog, and onDestroyView stops whatever each field holds at
	 * that moment.
	 */
	Service _serviceupdateShoutOut, _serviceupdateShoutOutPublic, _serviceGetFeeds, _serviceGetFeedss,
			_serviceGetFriends, _serviceGetActionList, _serviceGetProfile,
			_serviceGetAlerts, _serviceGetAnnouncements, _serviceGetBadge,
			_serviceGetFeedsPublic, _serviceGetLevels,
			_serviceGetPhotoAlbum, _serviceGetBlackList,
			_serviceGetLatestVersion, _serviceGetMessageThreads;
	/**
	 * Tab titles, where index 0 must match the All page and index 1 the My Circle page in
	 * instantiateItem.
	 */
	private static final String[] CONTENT = new String[] { "All", "My Circle" };

	private SlidingMain activity1;
	private int overAll_inboxCount;
	/**
	 * Partial inbox counts: unread message threads, all alerts, and unread announcements. They are
	 * summed into overAll_inboxCount as each step of the inbox chain in onCompleted finishes.
	 */
	private int pm_count = 0, notif_count = 0, update_count = 0;
	/**
	 * False until the first onResume, so that the initial resume does not repeat the loading that
	 * onCreateView already started.
	 */
	private boolean onFirst = false;
    Context context;
    /**
     * First visible item index from the previous scroll callback, kept per tab so the scroll
     * listeners can detect a return from deeper than index 2 to the top three positions.
     */
    int tempPostAll = 0;
    int tempPos = 0;
    /**
     * Tells the next paged feed reply whether to append to the list (load-more) or to clear it
     * first (initial load). The reply handler resets it to false.
     */
    private boolean all_loadmore = false;
    private boolean my_loadmore = false;

	/**
	 * When a show/hide transaction brings this fragment back, onCreateView does not run again, so
	 * the shared header text, search button and current-fragment marker are restored here the same
	 * way onCreateView sets them.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) return;
		// When shown again, the header is set.
		SlidingMain.currentFragment = FragmentLocation.PACircle;

		SlidingMain.main.text_header.setText("PA Circle");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		trackFragment();

		SlidingMain.currentFragment = FragmentLocation.PACircle;

		SlidingMain.main.text_header.setText("PA Circle");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);

		// Kept so the side-menu views (picture, level, badge button) can be found through the host
		// activity when replies arrive.
		activity1 = SlidingMain.main;
		
		getActivity().setTheme(R.style.StyledIndicators);
		rootView = inflater
				.inflate(R.layout.swipey_pacircle_main, container, false);
		prefs = getActivity().getSharedPreferences("normetec_prefs",
				Context.MODE_PRIVATE);
		// Both values fall back to "" if nothing is stored; user_id is replaced later by the id in
		// the profile reply.
		authToken = prefs.getString("normetec_auth_token", "");
		user_id = prefs.getString("normetec_profile_user_id", "");

		SwipeyPACirclePageAdapter adapter = new SwipeyPACirclePageAdapter();
		pager = (ViewPager) rootView.findViewById(R.id.pacircle_viewpager);
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator) rootView
				.findViewById(R.id.pacircle_indicator);
		indicator.setViewPager(pager);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// On the All tab the sliding menu reacts to drags anywhere on the content. On the
				// other tab it reacts only at the edge, so a horizontal drag there can move the
				// pager back to the All tab.
				switch (position) {
				case 0:
					// full-screen touch mode on the first tab
					SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					indicator.setCurrentItem(0);
					break;
				default:
					// margin touch mode on the other tabs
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

		allFeedView = getActivity().getLayoutInflater().inflate(
				R.layout.swipey_pacircle_all, null);

		gridViewAll = (PullToRefreshStaggeredGridView) allFeedView
				.findViewById(R.id.staggeredGridViewAll);
		// Only a pull from the top triggers a refresh; reaching the bottom is handled separately
		// by the load-more listener and the footer.
		gridViewAll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		LayoutInflater inflaterFooter = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerViewAll = inflaterFooter.inflate(R.layout.layout_loading_footer, null);
        // The footer is the loading row at the end of the grid. It is hidden once a reply returns
        // fewer than 30 items, and nothing in this class shows it again.
        gridViewAll.getRefreshableView().setFooterView(footerViewAll);
        
        progressDialogLayoutV0 = (RelativeLayout) allFeedView.findViewById(R.id.s_all_progress_dialog_layout);

		post_btnAll = (ImageView) allFeedView
				.findViewById(R.id.s_pacircle_layout_post_button_all);
		post_btnAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only an exactly empty field is refused here; text made of spaces alone passes
				// this check.
				if(!post_edittextAll.getText().toString().equals("")) {
					ArrayList<String> strBlackList = new ArrayList<String>();
					// Copies the shared blacklist so that retainAll below works on a private list
					// and leaves Common.black_list_words unchanged.
					for(int x = 0; x < Common.black_list_words.size(); x++)
					{
						strBlackList.add(Common.black_list_words.get(x));
					}
				    String[] comment_strs = post_edittextAll.getText().toString().split("\\s+");
				    
				    List<String> wordList = Arrays.asList(comment_strs);
				    
				    ArrayList<String> wordsLowerCase = new ArrayList<String>();
				    
				    for(int i = 0; i < wordList.size(); i++)
				    {
				    	wordsLowerCase.add(wordList.get(i).toLowerCase());
				    }
				    
				    List<String> common = new ArrayList<String>(strBlackList); 
			        // Keeps only blacklist entries that equal a whole word of the post. The post
			        // is split on whitespace and lowercased, while the entries are compared as
			        // stored. For example, "Hello BAD world" gives hello, bad and world; if the
			        // list holds "bad", common becomes [bad] and the error is shown instead of
			        // posting. "bad!" would not match "bad".
			        common.retainAll(wordsLowerCase);
			        
			        if(common.size() != 0)
			        {
			        	_mainApp.showError(getActivity(), getActivity(), "Post contains black listed words.", "Error");
			        }
			        else {
					updatePublicShoutOut(authToken,
							post_edittextAll.getText().toString(), "true");
			        }
				}
				else
					Toast.makeText(getActivity(), "Please enter something before you post.", Toast.LENGTH_SHORT).show();
			}
		});

		// Assigned after the click listener is set; this works because the listener reads
		// post_edittextAll only when a click happens.
		post_edittextAll = (EditText) allFeedView
				.findViewById(R.id.s_pacircle_layout_shout_edittext_all);

		// Both lists and offsets start empty each time the view is created. The adapters below are
		// built over these same list objects, and the reply handlers mutate them in place.
		_list_feed_all = new ArrayList<Feed>();
		_list_feed_my = new ArrayList<Feed>();
		startOffsetAll = 0;
		startOffsetMy = 0;

		myCircleView = getActivity().getLayoutInflater().inflate(
				R.layout.swipey_pacircle_mycircle, null);

		gridViewMy = (PullToRefreshStaggeredGridView) myCircleView
				.findViewById(R.id.staggeredGridViewMy);
		
		gridViewMy.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
        LayoutInflater inflaterFooter1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerViewMy = inflaterFooter1.inflate(R.layout.layout_loading_footer, null);
        gridViewMy.getRefreshableView().setFooterView(footerViewMy);
		
        progressDialogLayout = (RelativeLayout) myCircleView.findViewById(R.id.s_mycircle_progress_dialog_layout);
		
		post_edittextMy = (EditText) myCircleView
				.findViewById(R.id.s_pacircle_layout_shout_edittext_mycircle);

		post_btnMy = (ImageView) myCircleView
				.findViewById(R.id.s_pacircle_layout_post_button_mycircle);
		post_btnMy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same empty and blacklist checks as on the All tab, but the post goes through
				// updateShoutOut, whose reply is ActionUpdateStatus and which refreshes only the
				// My Circle list.
				if(!post_edittextMy.getText().toString().equals("")) {
					ArrayList<String> strBlackList = new ArrayList<String>();
					for(int x = 0; x < Common.black_list_words.size(); x++)
					{
						strBlackList.add(Common.black_list_words.get(x));
					}
				    String[] comment_strs = post_edittextMy.getText().toString().split("\\s+");
				    
				    List<String> wordList = Arrays.asList(comment_strs);
				    
				    ArrayList<String> wordsLowerCase = new ArrayList<String>();
				    
				    for(int i = 0; i < wordList.size(); i++)
				    {
				    	wordsLowerCase.add(wordList.get(i).toLowerCase());
				    }
				    
				    List<String> common = new ArrayList<String>(strBlackList); 
			        common.retainAll(wordsLowerCase);
			        
			        if(common.size() != 0)
			        {
			        	_mainApp.showError(getActivity(), getActivity(), "Post contains black listed words.", "Error");
			        }
			        else {
					updateShoutOut(authToken,
							post_edittextMy.getText().toString());
			        }
				}
				else
					Toast.makeText(getActivity(), "Please enter something before you post.", Toast.LENGTH_SHORT).show();
			}

		});

		// The adapters share the list objects with this fragment and get this fragment as their
		// listener, together with the token and current user id. They are rewired whenever user_id
		// changes or a pull refresh builds a new adapter.
		_adapter_feed_all = new PACircleFeedAdapter(SwipeyPACircleActivity.this,
				getActivity(), getActivity(), _list_feed_all, "all");
		_adapter_feed_all.setServiceListenter(this, authToken, user_id);
		_adapter_feed_my = new PACircleFeedAdapter(SwipeyPACircleActivity.this,
				getActivity(), getActivity(), _list_feed_my, "my");
		_adapter_feed_my.setServiceListenter(this, authToken, user_id);
		gridViewAll.setAdapter(_adapter_feed_all);
		_adapter_feed_all.notifyDataSetChanged();
		gridViewMy.setAdapter(_adapter_feed_my);
		_adapter_feed_my.notifyDataSetChanged();
		gridViewAll
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<StaggeredGridView> refreshView) {
				setUpAllLayoutPullScroll();

			}
		});
		gridViewAll.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
			@Override
			public void onLoadmore() {

				// Requests the next page at the current offset only if no load-more is already
				// pending; all_loadmore makes the reply append rather than replace.
				if (isAllNextLoaded == false) {
					isAllNextLoaded = true;
					all_loadmore = true;
					getFeedsPublic(authToken,
							Integer.toString(startOffsetAll),
							Integer.toString(limit));

				}

			}
		});

		gridViewMy
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<StaggeredGridView> refreshView) {
				setUpMyCircleLayoutPullScroll();
			}
		});
		gridViewMy.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
			@Override
			public void onLoadmore() {
				isLoadedNewData = true;
				// Same single-pending-request guard as the All tab, for the My Circle page at
				// startOffsetMy.
				if (isCircleMyNextLoaded == false) {
					isCircleMyNextLoaded = true;
					my_loadmore = true;
					getFeeds(authToken, Integer.toString(startOffsetMy),
							Integer.toString(limit));

				}
			}
		});
		
		gridViewAll.getRefreshableView().setOnScrollListener(new StaggeredGridView.OnScrollListener() {

            @Override
            public void onScrollListener(int value,
                    int firstVisibleItem, int count, int value1) {

              // Resets the adapter when the grid scrolls from beyond index 2 back into the first
              // three positions. For example, a previous first item of 5 followed by 1 triggers
              // setAdapter; moving from 1 to 0 does not.
              if(tempPostAll > 2) {
                    if(firstVisibleItem <= 2) {
                    	gridViewAll.setAdapter(_adapter_feed_all);
                        isLoadedNewData = false;
                    }
              }
              
              tempPostAll = firstVisibleItem;
            
            }
        });
		
		gridViewMy.getRefreshableView().setOnScrollListener(new StaggeredGridView.OnScrollListener() {

            @Override
            public void onScrollListener(int value,
                    int firstVisibleItem, int count, int value1) {

              if(tempPos > 2) {
                    if(firstVisibleItem <= 2) {
                    	gridViewMy.setAdapter(_adapter_feed_my);
                        isLoadedNewData = false;
                    }
              }
              
              tempPos = firstVisibleItem;
            
            }
        });

		// Startup batch of eight independent requests. Feeds are not requested here; they are
		// requested only after a profile reply with a true status arrives. Message threads start
		// the inbox chain, which continues with alerts and then announcements.
		if (Common.checkConnection(getActivity())) {
			getMessageThreads(authToken);
			getLevel(authToken);
			getProfile(authToken);
			getBadges(authToken, user_id);
			getPhotoAlbum(authToken);
			getFriends(authToken);
			getBlackListWords(authToken);
			getActionList(authToken);
		} else {
			// Offline at creation: both loading overlays are hidden and nothing is requested, so
			// the lists stay empty until a pull refresh or a later refreshFeeds.
			progressDialogLayout.setVisibility(View.GONE);
			progressDialogLayoutV0.setVisibility(View.GONE);
			_mainApp.showError(getActivity(), getActivity(),
					"Failed to load data. Please make sure that the connection is OK, then try again.", null);
		}

		return rootView;
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  // Paired with activityStop in onStop so analytics sees a start and a stop for each visible
	  // period of this fragment.
	  EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	/**
	 * Serves the two pages built in onCreateView. The same two View objects are added and removed
	 * on each call rather than being inflated again, so their grids, lists and text fields keep
	 * their state across page changes.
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
		public Object instantiateItem(View view, int position) {
			// Position 0 is the All view; every other position gets the My Circle view, and
			// getCount limits positions to 0 and 1.
			switch (position) {
			case 0:
				((ViewPager) view).addView(allFeedView);
				return allFeedView;
			default:
				((ViewPager) view).addView(myCircleView);
				return myCircleView;
			}
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == ((View) arg1);
		}

		/**
		 * Returning null means the pager keeps no adapter state of its own across configuration
		 * saves.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

	}

	/**
	 * Sets the screen name field "&cd" on the shared tracker before sending, so this app-view hit
	 * is recorded under "PA Circle".
	 */
	public void trackFragment() {
		Tracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "PA Circle");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	/**
	 * Compares the installed version name and code with the given strings; a difference in either
	 * one shows a non-cancelable dialog.
	 */
	private void checkIfLatestVersion(String name, String code) {
		PackageInfo pInfo = null;
		try {
			pInfo = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String apkVersionName = pInfo.versionName;
		String apksVersionCode = String.valueOf(pInfo.versionCode);

		if (!apkVersionName.equals(name) || !apksVersionCode.equals(code)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setMessage("New updates available.").setCancelable(false)
					.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();

						}
					}).setNegativeButton("Update Now", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse("market://details?id="
									+ getActivity()
											.getPackageName()));
							startActivity(i);
							Log.e("PACKAGE NAME = ", getActivity()
									.getPackageName());
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * Decides how to reload when the fragment returns to view. When both lists are empty and no
	 * refresh flag is set, both tabs are loaded with the paged requests at the snapshot limits.
	 * Each set flag instead triggers a pull-scroll reload of its tab from 0. Offline, it only
	 * hides the overlays and shows an error.
	 */
	public void refreshFeeds() {
		if (Common.checkConnection(getActivity())) {
			// The paged requests used here show the loading overlays, and their replies advance
			// the offsets by 30 each.
			if (_list_feed_all.size() == 0 && _list_feed_my.size() == 0 && isRefreshFeedMy == false && isRefreshFeedAll == false) {
				getFeedsPublic(authToken, Integer.toString(0),
                        Integer.toString(temp_LimitAll));
                getFeeds(authToken, Integer.toString(0),
                        Integer.toString(temp_LimitMy));
			}
			// Each flag is cleared before its reload is sent, so one refresh per flag is made even
			// if the reply fails.
			if (isRefreshFeedAll == true) {
				isRefreshFeedAll = false;
				getFeedsPublicPullScroll(authToken, Integer.toString(0),
                        Integer.toString(temp_LimitAll));
			}
			if (isRefreshFeedMy == true) {
				isRefreshFeedMy = false;
				getFeedsPullScroll(authToken, Integer.toString(0),
						Integer.toString(temp_LimitMy));
			}
		} else {
            progressDialogLayout.setVisibility(View.GONE);
            progressDialogLayoutV0.setVisibility(View.GONE);
			_mainApp.showError(getActivity(), getActivity(),
					"Failed to load data. Please make sure that the connection is OK, then try again.", null);
		}
	}
	
	@Override
	public void onPause() {
        super.onPause();
        // Snapshots the offsets so that refreshFeeds can reload as many items as were shown before
        // the pause.
        temp_LimitAll = startOffsetAll;
        temp_LimitMy = startOffsetMy;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Skips the first resume, which follows onCreateView whose startup requests already load
		// data. Every later resume runs refreshFeeds.
		if (onFirst == true) {
			refreshFeeds();
		}

		onFirst = true;
	}

	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		Log.e("", "feedall returned");
		// A null result means the request produced no response at all. Both pull refresh spinners
		// are stopped, and the shared progress dialog is dismissed only for the two post requests,
		// since only those showed it.
		if (result == null) {
			gridViewAll.onRefreshComplete();
			gridViewMy.onRefreshComplete();
			if (service == _serviceupdateShoutOut || service == _serviceupdateShoutOutPublic) {
				Common.progressDialog.dismiss();
			}
			_mainApp.showError(getActivity(), getActivity(),
					"Failed to load data. Please make sure that the connection is OK, then try again.", null);
		} else {

			try {
				// Every branch runs inside this try, and any exception is caught and dropped, so a
				// failure in one branch skips the rest of that reply's handling without reaching
				// the caller.
				if (result.getAction() == ServiceAction.ActionGetLatestVersion) {

				} else if (result.getAction() == ServiceAction.ActionGetProfile) {
					profile = (UserProfile) result.getData();
					if (profile == null) {
						// A null payload reissues the same request at once; no attempt count is
						// kept. Most branches below follow the same pattern.
						getProfile(authToken);
					} else {
						// With a false status nothing is stored and no feeds are requested, so
						// both lists stay empty until a refresh path loads them.
						if (profile._status) {

							SlidingMain.menuFragment.profileName
									.setText(profile._first_name + " "
											+ profile._last_name);

							ImageDownloader d = new ImageDownloader(getActivity());
							d.download(Configs.API_URL + profile._picture, (ImageView) activity1.findViewById(R.id.new_side_menu_layout_user_image));

							// Caches the profile fields in SharedPreferences under
							// "normetec_profile_*" keys, committing each key on its own.
							prefs.edit().putString(
									"normetec_profile_add_info",
									profile._additional_info).commit();
							prefs.edit()
									.putString(
											"normetec_profile_birthday",
											profile._birthday).commit();
							prefs.edit()
									.putString(
											"normetec_profile_display_name",
											profile._display_name).commit();
							prefs.edit()
									.putString("normetec_profile_email",
											profile._email).commit();
							prefs.edit()
									.putString(
											"normetec_profile_first_name",
											profile._first_name).commit();
							prefs.edit()
									.putString(
											"normetec_profile_last_name",
											profile._last_name).commit();
							prefs.edit()
									.putString("normetec_profile_gender",
											profile._gender).commit();
							prefs.edit()
									.putString(
											"normetec_profile_birthday",
											profile._birthday).commit();
							prefs.edit()
									.putString("normetec_profile_nric",
											profile._nric).commit();
							prefs.edit()
									.putString(
											"normetec_profile_last_login",
											profile._last_login).commit();
							prefs.edit()
									.putString("normetec_profile_mobile",
											profile._mobile).commit();
							prefs.edit()
									.putString(
											"normetec_profile_picture",
											profile._picture).commit();
							prefs.edit()
									.putString(
											"normetec_profile_shout_out",
											profile._shout_out).commit();
							prefs.edit()
									.putString(
											"normetec_profile_user_id",
											profile._user_id).commit();

							// Update user_id before loading the feeds, so updateLikingStatus
							// and the adapters compare against the profile's id.
							user_id = profile._user_id;
							_adapter_feed_all.setServiceListenter(this, authToken, user_id);
							_adapter_feed_my.setServiceListenter(this, authToken, user_id);
							// First feed loads for both tabs, started only from here, at the
							// current offsets with one page each. all_loadmore and my_loadmore are
							// false at this point, so the replies replace the lists.
							getFeedsPublic(authToken,
									Integer.toString(startOffsetAll),
									Integer.toString(limit));
							getFeeds(authToken,
									Integer.toString(startOffsetMy),
									Integer.toString(limit));
						}
					}
				} else if (result.getAction() == ServiceAction.ActionGetBadges) {
					BadgesResult badges = (BadgesResult) result.getData();

					if (badges == null) {
						getBadges(authToken, user_id);
					} else {
						if (badges._status) {
							// Common.badge_done is filled only while it is empty, so later badge
							// replies do not add duplicates; the button count below still reflects
							// each reply.
							if (Common.badge_done.size() == 0) {
								for (int x = 0; x < badges._listDone.size(); x++) {
									Common.badge_done
											.add(badges._listDone.get(x)._award_id);
								}

							}

							// Badge count shown on the achievements button after leading spaces,
							// and stored as a string for other screens to read.
							int x = badges._listDone.size();
							((Button) activity1
									.findViewById(R.id.new_side_menu_layout_achievements_btn)).setText("        ["
									+ x + "]");
							prefs.edit()
									.putString(
											"normetec_achievement_count",
											String.valueOf(badges._listDone
													.size())).commit();

						}
					}

				}  else if (result.getAction() == ServiceAction.ActionGetOwnerAlbum) {
					AlbumInfoResult albumResult = (AlbumInfoResult) result.getData();

					if (albumResult == null) {
						getPhotoAlbum(authToken);
					} else {
						if (albumResult._status) {
							// Album ids are appended to Common.album_ids without clearing it
							// first.
							for (int i = 0; i < albumResult._list.size(); i++) {
								Common.album_ids.add(albumResult._list.get(i).album_id);
							}
						}

					}

				} else if (result.getAction() == ServiceAction.ActionGetActionList) {
					ActionListResult list = (ActionListResult) result.getData();

					if (list == null) {
						getActionList(authToken);
					} else {
						if (list._status) {
							for (int i = 0; i < list._list.size(); i++) {
								UserAction action = list._list.get(i);

								// Each action is stored under two keys. For example, an action
								// with id 5 writes "action_5" with its name and "action_5_point"
								// with its experience points.
								prefs.edit().putString("action_" + action._action_id, action._name).commit();
								prefs.edit().putString("action_" + action._action_id + "_point", action._experience_points).commit();
							}
						}

					}

				} else if (result.getAction() == ServiceAction.ActionGetLevel) {
					LevelResult levelResult = (LevelResult) result.getData();
					if (levelResult == null) {
						getLevel(authToken);
					} else {
						// The level, the menu text and the progress bar are written only while no
						// level is stored under "normetec_my_level"; once one is stored, later
						// true-status replies change nothing here. A false status requests the
						// level again.
						if (levelResult._status == true) {
							if(prefs.getString("normetec_my_level", "").length() == 0) {

							prefs.edit()
									.putString(
											"normetec_my_level",
											levelResult._data._level)
									.commit();

							TextView tv_lvl = (TextView) activity1
									.findViewById(R.id.new_side_menu_layout_level_text);
							tv_lvl.setText(levelResult._data._level);

							try {
								int lvl = Integer
										.parseInt(levelResult._data._experience_points);
								int nxt_lvl = Integer
										.parseInt(levelResult._data._next_level_exp);

								// Progress is the share of the next level's experience. For
								// example, 150 of 200 gives 75.0, shown as "75%" and set on the
								// bar as 75. A value that fails to parse is caught below, leaving
								// only the level text updated.
								double progress = ((double) lvl / (double) nxt_lvl) * 100.0;

								TextView tv_progress = (TextView) activity1
										.findViewById(R.id.new_side_menu_layout_level_progress_text);
								tv_progress.setText(((int) progress) + "%");

								ProgressBar prog_bar = (ProgressBar) activity1
										.findViewById(R.id.new_side_menu_layout_level_progressbar);
								prog_bar.setProgress((int) progress);

								prefs.edit()
										.putString(
												"normetec_my_progress",
												String.valueOf((int) progress))
										.commit();

							} catch (Exception e) {
							}

						} 
						} else {
							getLevel(authToken);
						}

					}
				} else if (result.getAction() == ServiceAction.ActionGetFriends) {
					// Final so the UI-thread runnable can read it. The friend id list in Common is
					// cleared and rebuilt there, and a false status requests the friends again.
					final FriendsResult friendResult = (FriendsResult) result.getData();
					if (friendResult == null) {
						getFriends(authToken);
					} else {
						if (friendResult._status == true) {

							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									Common.friends_user_ids.clear();
									for (int i = 0; i < friendResult._list
											.size(); i++) {
										Common.friends_user_ids
												.add(friendResult._list.get(i)._user_id);
									}
								}
							});
						} else {
							getFriends(authToken);
						}
					}
				} else if (result.getAction() == ServiceAction.ActionGetFeedsPublic) {

					try {
					final FeedsResult feed = (FeedsResult) result.getData();
					if (feed == null) {
						getFeedsPublic(authToken,
								Integer.toString(startOffsetAll),
								Integer.toString(limit));
					} else {
						// Each successful page advances the offset by 30 and releases the
						// load-more guard before the list is updated on the UI thread; list
						// changes and notifyDataSetChanged are posted there because the adapter's
						// data must change on the main thread.
						if (feed._status == true) {
							startOffsetAll = startOffsetAll + 30;
							isAllNextLoaded = false;
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									// A reply with fewer than 30 items is taken as the last page.
									// For example, 12 items hides the footer, while exactly 30
									// leaves it visible for another load-more.
									if(feed._list.size() == 0 || feed._list.size() < 30) {
						                footerViewAll.setVisibility(View.GONE);
						            }
									// An initial load replaces the list, while a load-more
									// appends. For example, a second page of 30 after the first
									// gives 60 items, and the offset becomes 60.
									if(all_loadmore == false) {
				                        _list_feed_all.clear();
				                    }
									all_loadmore = false;
									for (int i = 0; i < feed._list.size(); i++) {
										_list_feed_all.add(feed._list.get(i));
									}
									updateLikingStatus(_list_feed_all);
									_adapter_feed_all.notifyDataSetChanged();
									gridViewAll.invalidate();
									progressDialogLayoutV0
											.setVisibility(View.GONE);
									// Each successful All page also requests the level again.
									getLevel(authToken);
								}
							});
						} else {
							// A false status releases both guards so a later scroll to the bottom
							// can retry; the offset is left unchanged.
							isAllNextLoaded = false;
							all_loadmore = false;
							progressDialogLayoutV0.setVisibility(View.GONE);
						}

					}
					} catch(Exception e) {
						
					}
				} else if (result.getAction() == ServiceAction.ActionGetFeedsPublicPullScroll) {
					final FeedsResult feed = (FeedsResult) result.getData();
					// A null payload stops the spinner and retries the full reload from 0 with the
					// current offset as the limit.
					if (feed == null) {
						gridViewAll.onRefreshComplete();
						getFeedsPublicPullScroll(authToken, Integer.toString(0),
								Integer.toString(startOffsetAll));
					} else {
						if (feed._status == true) {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									progressDialogLayoutV0
											.setVisibility(View.GONE);
									_list_feed_all.clear();
									for (int i = 0; i < feed._list.size(); i++) {
										_list_feed_all.add(feed._list.get(i));
									}
									
									updateLikingStatus(_list_feed_all);
									
									// A pull reload replaces the list contents and then builds a
									// new adapter over the same list. The field now points to the
									// new adapter, so later notify calls and the scroll listener's
									// setAdapter use it.
									_adapter_feed_all = new PACircleFeedAdapter(SwipeyPACircleActivity.this,
											getActivity(), getActivity(),
											_list_feed_all, "all");
									_adapter_feed_all.setServiceListenter(SwipeyPACircleActivity.this,
											authToken, user_id);
									gridViewAll.setAdapter(_adapter_feed_all);
									_adapter_feed_all.notifyDataSetChanged();
									gridViewAll.onRefreshComplete();
								}
							});
						} else {
							progressDialogLayoutV0.setVisibility(View.GONE);
							gridViewAll.onRefreshComplete();
						}
					}
				} else if (result.getAction() == ServiceAction.ActionDeleteFeed) {
					final GeneralResult deleteFeed = (GeneralResult) result
					.getData();
					if (deleteFeed == null) {
						Common.progressDialog.dismiss();
					} else {
						if (deleteFeed._status == true) {
							
							Common.progressDialog.dismiss();
							// After a delete, both feeds reload from 0 with their current
							// offsets as the limits.
							getFeedsPublicPullScroll(authToken, Integer.toString(0),
                                    Integer.toString(startOffsetAll));
                            getFeedsPullScroll(authToken, Integer.toString(0),
                                    Integer.toString(startOffsetMy));
						} else {
							Common.progressDialog.dismiss();
						}

					}
				} else if (result.getAction() == ServiceAction.ActionGetFeedDetails) {
					FeedDetailResult feedDetailResult = (FeedDetailResult) result
							.getData();
					if (feedDetailResult == null) {
						return;
					} else {
						if (feedDetailResult._status == true) {

						} else {

						}
					}
				} else if (result.getAction() == ServiceAction.ActionGetFeeds) {
					final FeedsResult feed = (FeedsResult) result.getData();
					if (feed == null) {
						getFeeds(authToken,
								Integer.toString(startOffsetMy),
								Integer.toString(limit));
					} else {
						if (feed._status == true) {

							// Same paging rule as the All tab: the offset advances by 30, the
							// guard is released, and my_loadmore chooses between appending and
							// replacing.
							startOffsetMy = startOffsetMy + 30;
							isCircleMyNextLoaded = false;
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									if(feed._list.size() == 0 || feed._list.size() < 30) {
						                footerViewMy.setVisibility(View.GONE);
						            }
									if(my_loadmore == false) {
		                                _list_feed_my.clear();
		                            }
									my_loadmore = false;
									for (int i = 0; i < feed._list.size(); i++) {
										_list_feed_my.add(feed._list.get(i));
									}
									updateLikingStatus(_list_feed_my);
									_adapter_feed_my.notifyDataSetChanged();
									gridViewMy.invalidate();
									progressDialogLayout.setVisibility(View.GONE);
								}
							});
						} else {
							progressDialogLayout.setVisibility(View.GONE);
						}
					}
				} else if (result.getAction() == ServiceAction.ActionGetFeedsPullScroll) {
					final FeedsResult feed = (FeedsResult) result.getData();
					// Same full reload handling as the All pull-scroll branch, for the My Circle
					// list and its adapter.
					if (feed == null) {
						gridViewMy.onRefreshComplete();
						getFeedsPullScroll(authToken, Integer.toString(0),
								Integer.toString(startOffsetMy));
					} else {
						if (feed._status == true) {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									progressDialogLayout
											.setVisibility(View.GONE);
									_list_feed_my.clear();
									for (int i = 0; i < feed._list.size(); i++) {
										_list_feed_my.add(feed._list.get(i));
									}
									
									updateLikingStatus(_list_feed_my);
									
									_adapter_feed_my = new PACircleFeedAdapter(SwipeyPACircleActivity.this,
											getActivity(), getActivity(),
											_list_feed_my, "my");
									_adapter_feed_my.setServiceListenter(SwipeyPACircleActivity.this,
											authToken, user_id);
									gridViewMy.setAdapter(_adapter_feed_my);
									_adapter_feed_my.notifyDataSetChanged();
									gridViewMy.onRefreshComplete();
								}
							});
						} else {
							progressDialogLayout.setVisibility(View.GONE);
							gridViewMy.onRefreshComplete();
						}
					}
				} else if (result.getAction() == ServiceAction.ActionGetBlackListWords) {
					BlackListWordsResult blackListResult = (BlackListWordsResult) result.getData();
					if (blackListResult == null) {
						getBlackListWords(authToken);
					} else {
						if (blackListResult._status == true) {
							// Words are appended to the shared blacklist that both post buttons
							// copy; a false status or a null payload requests the list again.
							for(int i = 0; i < blackListResult._list.size(); i++)
							{
								Common.black_list_words.add(blackListResult._list.get(i));
							}
						} else {
							getBlackListWords(authToken);
						}
					}
				} else if (result.getAction() == ServiceAction.ActionUpdateStatusAll) {
					final GeneralResult updateResult = (GeneralResult) result.getData();
					if (updateResult == null) {
						Common.progressDialog.dismiss();
						_mainApp.showError(getActivity(), getActivity(),
								"Failed to load data. Please make sure that the connection is OK, then try again.", null);
						return;
					}
					// Reply to a post from the All tab. On success, both refresh flags are set and
					// both tabs are reloaded at once; the flags stay set, so the next
					// refreshFeeds, for example on resume, reloads both tabs once more and then
					// clears them.
					if (updateResult._status == true) {
						
						Common.progressDialog.dismiss();
						
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Tracker easyTracker = EasyTracker.getInstance(getActivity());
								easyTracker.set("&cd", "Update status");
								easyTracker.send(MapBuilder.createAppView().build());
					            
								isRefreshFeedAll = true; 
								isRefreshFeedMy = true; 
								// The posted text is saved as the profile shout-out before the
								// field is cleared, because the saved value is read from the
								// field.
								prefs.edit()
								.putString(
										"normetec_profile_shout_out",
										post_edittextAll
										.getText().toString())
								.commit();
								post_edittextAll.setText("");
								
								InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
									      Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(post_edittextAll.getWindowToken(), 0);
								
								getFeedsPublicPullScroll(authToken, Integer.toString(0),
                                        Integer.toString(startOffsetAll));
                                getFeedsPullScroll(authToken, Integer.toString(0),
                                        Integer.toString(startOffsetMy));
							}
						});
					} else {
						
						Common.progressDialog.dismiss();
						_mainApp.showError(getActivity(), getActivity(), updateResult._message, "Error");
					}
				} else if (result.getAction() == ServiceAction.ActionUpdateStatus) {
					final GeneralResult updateResult = (GeneralResult) result
							.getData();
					if (updateResult == null) {
						Common.progressDialog.dismiss();
						_mainApp.showError(getActivity(), getActivity(),
								"Failed to load data. Please make sure that the connection is OK, then try again.", null);
						return;
					}
					// Reply to a post from the My Circle tab: only that tab's flag is set and only
					// that list is reloaded, from 0 with its current offset as the limit.
					if (updateResult._status == true) {
						
						Common.progressDialog.dismiss();
						
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Tracker easyTracker = EasyTracker.getInstance(getActivity());
								easyTracker.set("&cd", "Update status");
								easyTracker.send(MapBuilder.createAppView().build());
					            
								prefs.edit()
								.putString(
										"normetec_profile_shout_out",
										post_edittextMy
										.getText().toString())
										.commit();
								post_edittextMy.setText("");
								isRefreshFeedMy = true; 
								
								InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
										Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(post_edittextMy.getWindowToken(), 0);
										
								getFeedsPullScroll(authToken, Integer.toString(0),
										Integer.toString(startOffsetMy));

								
							}
						});
					} else {
						
						Common.progressDialog.dismiss();
						_mainApp.showError(getActivity(), getActivity(), updateResult._message, "Error");
					}

				} else if (result.getAction() == ServiceAction.ActionGetInboxMessageThreads) 
				{
					final InboxMessageThreadsResult messageThreadsReturned = (InboxMessageThreadsResult) result
																					.getData();
					if (messageThreadsReturned == null) 
					{
						getMessageThreads(authToken);
					} else 
					{
						if (messageThreadsReturned._status == true) 
						{
								getActivity().runOnUiThread(new Runnable() 
								{
									public void run() 
									{
										// Unread threads are those with is_read equal to 0; their
										// count starts the inbox total, and an empty string is
										// shown instead of 0.
										ArrayList<InboxMessageThread> unread = new ArrayList<InboxMessageThread>();

										for (int i = 0; i < messageThreadsReturned._list.size(); i++) 
										{
											if (messageThreadsReturned._list.get(i).is_read == 0) 
											{
												unread.add(messageThreadsReturned._list.get(i));
											}
										}
										pm_count = unread.size();
										overAll_inboxCount = pm_count;
										if (overAll_inboxCount == 0) 
										{
											SlidingMain.menuFragment.inbox_count.setText("");
										} 
										else 
										{
											SlidingMain.menuFragment.inbox_count.setText(String.valueOf(overAll_inboxCount));
										}

										// The alerts request goes out only after this step
										// finishes, and announcements go out after alerts, so each
										// step adds to the counts set before it.
										getAlerts(authToken);
									}
								});
							
						} else 
						{
							pm_count = 0;
							overAll_inboxCount = pm_count;
							if (overAll_inboxCount == 0) {
								SlidingMain.menuFragment.inbox_count.setText("");
							} else 
							{
								SlidingMain.menuFragment.inbox_count.setText(String.valueOf(overAll_inboxCount));
							}

							getAlerts(authToken);
						}
					}
				} else if (result.getAction() == ServiceAction.ActionGetInboxAlerts) 
				{
					AlertResult alertReturned = (AlertResult) result.getData();
					if (alertReturned == null) 
					{
						getAlerts(authToken);
					} else 
					{
						if (alertReturned._status == true) 
						{
							// Every alert in the list counts, with no read check. For example, 2
							// unread threads and 3 alerts show 5.
							notif_count = alertReturned._list.size();
							overAll_inboxCount = pm_count + notif_count;
							if (overAll_inboxCount == 0) 
							{
								SlidingMain.menuFragment.inbox_count.setText("");
							}
							else 
							{
								SlidingMain.menuFragment.inbox_count
									.setText(String.valueOf(overAll_inboxCount));
							}
							
							getAnnouncements(authToken);

						}
						else 
						{
							notif_count = 0;
							overAll_inboxCount = pm_count + notif_count;
							if (overAll_inboxCount == 0) 
							{
								SlidingMain.menuFragment.inbox_count.setText("");
							} 
							else 
							{
								SlidingMain.menuFragment.inbox_count
										.setText(String.valueOf(overAll_inboxCount));
							}
							getAnnouncements(authToken);
						}
					}
				} else if (result.getAction() == ServiceAction.ActionGetInboxAnnouncements) 
				{
					InboxAnnouncementsResult announcementsReturned = (InboxAnnouncementsResult) result
																					.getData();
					if (announcementsReturned == null) 
					{
						getAnnouncements(authToken);
					} 
					else 
					{
						if (announcementsReturned._status == true) 
						{	
							ArrayList<InboxAnnouncement> unread = new ArrayList<InboxAnnouncement>();

							for (int i = 0; i < announcementsReturned._list.size(); i++) 
							{
								if (announcementsReturned._list.get(i).is_read == 0) 
								{
									unread.add(announcementsReturned._list.get(i));
								}
							}
							update_count = unread.size();
							// Final inbox total. For example, 2 unread threads, 3 alerts and 1
							// unread announcement show "6" on the menu.
							overAll_inboxCount = pm_count + notif_count + update_count;
							overAll_inboxCount = pm_count + notif_count + update_count;
							if (overAll_inboxCount == 0) 
							{
								SlidingMain.menuFragment.inbox_count.setText("");
							}
							else 
							{
								SlidingMain.menuFragment.inbox_count.setText(String
										.valueOf(overAll_inboxCount));
							}
							
						} else 
						{
							update_count = 0;
							overAll_inboxCount = pm_count
									+ notif_count + update_count;
							if (overAll_inboxCount == 0) 
							{
								SlidingMain.menuFragment.inbox_count.setText("");
							}
							else 
							{
								SlidingMain.menuFragment.inbox_count.setText(String.valueOf(overAll_inboxCount));
							}

						}

					}
				}
			}
			catch(Exception e)
			{
				
			}

		}

	}

	/**
	 * Each request helper creates a fresh Service bound to this listener and stores it in its
	 * field, replacing any earlier instance.
	 */
	private void getPhotoAlbum(String auth_token) {
		_serviceGetPhotoAlbum = new Service(this);
		_serviceGetPhotoAlbum.getOwnerAlbum(auth_token);
	}

	private void getActionList(String auth_token) {
		_serviceGetActionList = new Service(this);
		_serviceGetActionList.getActionList(auth_token);
	}

	private void getProfile(String auth_token) {
		_serviceGetProfile = new Service(this);
		_serviceGetProfile.getProfile(auth_token);
	}

	private void getLevel(String auth_token) {
		_serviceGetLevels = new Service(this);
		_serviceGetLevels.getLevel(auth_token);
	}

	private void getBadges(String auth_token, String user_id) {
		_serviceGetBadge = new Service(this);
		_serviceGetBadge.getBadges(auth_token, user_id);
	}

	private void getFriends(String auth_token) {
		_serviceGetFriends = new Service(this);
		_serviceGetFriends.getFriends(auth_token);
	}

	private void getLatestVersion(String auth_token) {
		_serviceGetLatestVersion = new Service(this);
		_serviceGetLatestVersion.getLatestVersion(auth_token);
	}

	/**
	 * Pull refresh for the All tab: reloads from 0 with the current offset as the limit, so the
	 * list keeps its length. For example, an offset of 60 asks for items 0 to 60 in one call. The
	 * offset itself is not changed.
	 */
	private void setUpAllLayoutPullScroll() {

            progressDialogLayoutV0.setVisibility(View.GONE);
            if (Common.checkConnection(getActivity())) {
                getFeedsPublicPullScroll(authToken, Integer.toString(0),
                        Integer.toString(startOffsetAll));
            } else {
                _mainApp.showError(getActivity(), getActivity(),
                        "Failed to load data. Please make sure that the connection is OK, then try again.", null);
            }

	}

	private void setUpMyCircleLayoutPullScroll() {

            progressDialogLayout.setVisibility(View.GONE);
            if (Common.checkConnection(getActivity())) {
                getFeedsPullScroll(authToken, Integer.toString(0),
                        Integer.toString(startOffsetMy));
            } else {
                _mainApp.showError(getActivity(), getActivity(),
                        "Failed to load data. Please make sure that the connection is OK, then try again.", null);
            }

	}
	
	/**
	 * Sets _is_liked on each feed by looking for user_id among the ids in _like_user_ids. Feeds
	 * with a like count of 0 or less are marked not liked without parsing; a non-numeric
	 * _like_count throws, and in the reply handlers that exception is not caught inside their
	 * UI-thread runnables.
	 */
	private void updateLikingStatus(ArrayList<Feed> data)
	{
		for(int i = 0; i < data.size(); i++)
        {
            int likeCount = Integer.parseInt(data.get(i)._like_count);
            
            if(likeCount > 0)
            {
	            // Drops the first and last characters, then splits on commas. For example,
	            // {"x":"42","y":"7"} gives "x":"42" and "y":"7"; each piece then has its second
	            // ':' part trimmed and its outer quotes dropped, giving 42 and 7. A match stops
	            // the scan with _is_liked true. Without a match, _is_liked becomes false only when
	            // index likeCount - 1 is reached.
	            String[] likeIds = data.get(i)._like_user_ids.substring(1, data.get(i)._like_user_ids.length() - 1).split(",");
	            
	            for(int k = 0; k < likeIds.length; k++)
	            {
		            String temp = likeIds[k].split(":")[1].trim();
		            likeIds[k] = String.valueOf(temp).substring(1, temp.length() - 1);
		            
		            if(likeIds[k].equals(user_id))
		            {
		                data.get(i)._is_liked = true;
		                break;
		            }
		            else if(k == likeCount - 1)
		            {
		                data.get(i)._is_liked = false;
		            }
	            }
            }
            else
            {
            	data.get(i)._is_liked = false;
            }
        }
	}
	
	private void getMessageThreads(String auth_token) 
	{
		_serviceGetMessageThreads = new Service(this);
		_serviceGetMessageThreads.getMessageThreads(auth_token);
	}
	

	private void getAlerts(String auth_token) {
		_serviceGetAlerts = new Service(this);
		_serviceGetAlerts.getAlerts(auth_token);
	}

	private void getAnnouncements(String auth_token) {
		_serviceGetAnnouncements = new Service(this);
		_serviceGetAnnouncements.getAnnouncements(auth_token);
	}

	/**
	 * Paged My Circle request, which shows the loading overlay. The pull-scroll variant hides it
	 * instead, because the pull gesture shows its own spinner. The two store their Service in
	 * different fields.
	 */
	private void getFeeds(String auth_token, String startOffset, String limit) {
		progressDialogLayout.setVisibility(View.VISIBLE);
		_serviceGetFeedss = new Service(this);
		_serviceGetFeedss.getFeeds(auth_token, startOffset, limit);
	}
	
	private void getFeedsPullScroll(String auth_token, String startOffset, String limit) {
		progressDialogLayout.setVisibility(View.GONE);
		_serviceGetFeeds = new Service(this);
		_serviceGetFeeds.getFeedsPullScroll(auth_token, startOffset, limit);
	}
	
	private void getFeedsPublic(String auth_token, String startOffset, String limit) {
		progressDialogLayoutV0.setVisibility(View.VISIBLE);
		_serviceGetFeedsPublic = new Service(this);
		_serviceGetFeedsPublic.getFeedsPublic(auth_token, startOffset, limit);
	}

	/**
	 * Both public requests share _serviceGetFeedsPublic, so onDestroyView stops only whichever of
	 * the two was started last.
	 */
	private void getFeedsPublicPullScroll(String auth_token, String startOffset, String limit) {
		progressDialogLayoutV0.setVisibility(View.GONE);
		_serviceGetFeedsPublic = new Service(this);
		_serviceGetFeedsPublic.getFeedsPublicPullScroll(auth_token, startOffset, limit);
	}

	private void getBlackListWords(String auth_token) {
		_serviceGetBlackList = new Service(this);
		_serviceGetBlackList.getBlackListWords(auth_token);
	}

	/**
	 * Both post helpers show the shared progress dialog before sending. Every reply path for these
	 * requests, including a null result, dismisses it in onCompleted.
	 */
	private void updatePublicShoutOut(String auth_token, String string,
			String is_public) {
		Common.displayProgressDialog(getActivity(), false);
		_serviceupdateShoutOutPublic = new Service(this);
		_serviceupdateShoutOutPublic.updatePublicShoutOut(auth_token, string,
				is_public);
	}
	

	private void updateShoutOut(String auth_token, String string) {
		Common.displayProgressDialog(getActivity(), false);
		_serviceupdateShoutOut = new Service(this);
		_serviceupdateShoutOut.updateShoutOut(auth_token, string);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 111 is handled. Setting both flags makes refreshFeeds skip its
		// empty-list branch and reload both tabs with the pull-scroll requests.
		if (requestCode == 111) {

			isRefreshFeedAll = true;
			isRefreshFeedMy = true;
			refreshFeeds();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Each field holds only its latest Service, so only those instances are stopped. The view
		// is gone at this point, and replies that still arrived would update views that are no
		// longer shown.
		if (_serviceGetBlackList != null) {
			_serviceGetBlackList.stop();
		}
		if (_serviceGetFeeds != null) {
			_serviceGetFeeds.stop();
		}
		if (_serviceGetFeedss != null) {
			_serviceGetFeedss.stop();
		}
		if (_serviceGetFeedsPublic != null) {
			_serviceGetFeedsPublic.stop();
		}
		if (_serviceupdateShoutOut != null) {
			_serviceupdateShoutOut.stop();
		}
		if (_serviceupdateShoutOutPublic != null) {
			_serviceupdateShoutOutPublic.stop();
		}
		if (_serviceGetPhotoAlbum != null) {
			_serviceGetPhotoAlbum.stop();
		}
		if (_serviceGetActionList != null) {
			_serviceGetActionList.stop();
		}
		if (_serviceGetProfile != null) {
			_serviceGetProfile.stop();
		}
		if (_serviceGetBadge != null) {
			_serviceGetBadge.stop();
		}
		if (_serviceGetFriends != null) {
			_serviceGetFriends.stop();
		}
		if (_serviceGetLevels != null) {
			_serviceGetLevels.stop();
		}
		if (_serviceGetMessageThreads != null) {
			_serviceGetMessageThreads.stop();
		}
		if (_serviceGetAnnouncements != null) {
			_serviceGetAnnouncements.stop();
		}
		if (_serviceGetAlerts != null) {
			_serviceGetAlerts.stop();
		}
		if (_serviceGetLatestVersion != null) {
			_serviceGetLatestVersion.stop();
		}
		
		// Clears the image downloader's cache after the services are stopped.
		ImageDownloader imgdownloader = new ImageDownloader(getActivity());
        imgdownloader.clearCache();
	}

}
