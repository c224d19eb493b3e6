/*
 * Shows a friend's profile as a fragment: avatar, name, shout-out, an achievements button, a
 * private-message icon and a three-tab pager for albums, friends and activities. onCreateView
 * reads the auth token and the viewer's own user id from shared preferences and inflates all three
 * tab pages up front. It then starts four service requests, and every response comes back through
 * onCompleted, which dispatches on the action. For each result it fills that page's grid, swaps
 * the page's progress layout for the grid and rewrites the tab titles that the pager adapter reads
 * from friends_text and activities_text. A null payload re-issues the same request, and
 * onDestroyView stops every service handle that was created.
 */
package sg.normetec.friends;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.handmark.pulltorefresh.library.views.StaggeredGridView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import sg.normetec.Common;
import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.achievement.SwipeyAchievementsActivity;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.AlbumInfoResult;
import sg.normetec.data.BadgesResult;
import sg.normetec.data.Feed;
import sg.normetec.data.FriendsResult;
import sg.normetec.data.GeneralResult;
import sg.normetec.data.LevelResult;
import sg.normetec.data.UserActivitiesResult;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.inbox.InboxNewPMActivity;
import sg.normetec.pacircle.PACircleFeedAdapter;

/**
 * Registered as the listener on every Service it creates and on the feed adapter, so all responses
 * funnel into onCompleted.
 */
public class SwipeyFriendProfileActivity extends Fragment implements
		ServiceListener {

	// stored preferences: auth token, user id and level
	private SharedPreferences p;
	// this is the header token of auth-code
	private String au;
	/**
	 * The signed-in viewer's own id, used only to decide which activity items they have liked; the
	 * profile being shown is _friend_user_id.
	 */
	private String user_id;
	/**
	 * Title of the third tab, rewritten when activities arrive, e.g. "Activities [12]" or
	 * "Activities [50+]".
	 */
	private String activities_text = "Activities [0]";
	/**
	 * Title of the second tab; it keeps the plain "Friends" unless at least one friend is
	 * returned.
	 */
	private String friends_text = "Friends";

	private View v;
	private GridView friend_view_albums;
	private GridView friend_view_friends;
	private UserAlbumAdapter adapter_albums;
	private SecondaryFriendsAdapter adapter_friends;

	private PullToRefreshStaggeredGridView stag_myCircle;
	/**
	 * Backing list shared with _adapter_feed; it is cleared and refilled in place, so the adapter
	 * shows new items after notifyDataSetChanged without being rebuilt.
	 */
	private ArrayList<Feed> _list_feed;
	private PACircleFeedAdapter _adapter_feed;
	/**
	 * One progress layout per tab page (v0, v1, v2), shown while that page's request is pending
	 * and hidden when its response is handled.
	 */
	private RelativeLayout progressDialogLayoutV0, progressDialogLayoutV1,
			progressDialogLayoutV2;

	/**
	 * Handles are kept so onDestroyView can stop them; each fetch replaces the handle with a new
	 * Service.
	 */
	Service _serviceGetUserFriends;
	Service _serviceGetUserAlbumInfo;
	Service _serviceGetUserActivities;
	Service _serviceGetBadge;
	Service _serviceGetLevels; // to get the level of user from server

	private ImageView iv_avatar;
	private TextView tv_name;
	private Button friend_achievements_tab;

	/**
	 * Default to empty strings, so the no-argument constructor yields a blank name and picture.
	 */
	private String _friend_user_id = "", _friend_first_name = "",
			_friend_last_name = "", _friend_picture = "";

	FragmentPagerAdapter adapter;
	ViewPager pager;
	TabPageIndicator indicator;
	/**
	 * Only "Albums" is read, for position 0; getPageTitle returns friends_text and activities_text
	 * for positions 1 and 2.
	 */
	private static final String[] CONTENT = new String[] { "Albums", "Friends",
			"Activities" };
	/**
	 * Static, so shared by every instance; passed as strings, giving "0" and "50". The 50 here
	 * matches the size check in onCompleted that appends "+".
	 */
	private static int startOffset = 0;
	private static int limit = 50;

	/**
	 * First visible position from the previous scroll callback, compared against the next one to
	 * detect a return to the top.
	 */
	private int tempPos = 0;
	private TextView tv_shout_out;

	public SwipeyFriendProfileActivity() {
	}

	public SwipeyFriendProfileActivity(String id, String first_name,
			String last_name, String image) {

		_friend_user_id = id;
		_friend_first_name = first_name;
		_friend_last_name = last_name;
		_friend_picture = image;

	}

	/**
	 * Only the id, names, picture and shout-out are stored; the birthday, mobile and gender
	 * arguments are not kept.
	 */
	public SwipeyFriendProfileActivity(String _user_id, String _first_name,
			String _last_name, String _picture, String _shout_out,
			String _birthday, String _mobile, String _gender) {
		_friend_user_id = _user_id;
		_friend_first_name = _first_name;
		_friend_last_name = _last_name;
		_friend_picture = _picture;
		shout = _shout_out;
	}

	private MainApplication _mainApp;
	String shout = "";
	/**
	 * Baseline design size in pixels; width and height become the device's ratio to it and scale
	 * the level-up dialog.
	 */
	private double screenWidth = 480;
	private double screenHeight = 800;
	private double width = 0;
	private double height = 0;

	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);
		// On becoming visible again, restores the shared header that other fragments change while
		// this one is hidden.
		if (hidden) return;

		SlidingMain.currentFragment = FragmentLocation.FriendsProfile;
		SlidingMain.main.text_header.setText("Profile");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This is for sending GA about the current activity screen.
		// We need to track our screen.
		trackFragment();
		super.onCreateView(inflater, container, savedInstanceState);

		SlidingMain.currentFragment = FragmentLocation.FriendsProfile;
		SlidingMain.main.text_header.setText("Profile");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);

		// Example: a 720x1280 screen gives width 1.5 and height 1.6, so the 440x460 level-up
		// dialog becomes 660x736.
		height = (double) displaymetrics.heightPixels / (double) screenHeight;
		width = (double) displaymetrics.widthPixels / (double) screenWidth;

		p = getActivity().getSharedPreferences("normetec_prefs",
				Context.MODE_PRIVATE);
		// A blank token is sent if none is stored.
		au = p.getString("normetec_auth_token", "");
		user_id = p.getString("normetec_profile_user_id", "");

		// Set before inflating so the tab indicator in the layout picks up the styled tabs.
		getActivity().setTheme(R.style.StyledIndicatorsFourTabs);
		v = inflater.inflate(R.layout.swipey_friend_profile_main, container,
				false);

		// for avatar view
		iv_avatar = (ImageView) v
				.findViewById(R.id.s_new_friend_profile_picture);

		tv_shout_out = (TextView) v
				.findViewById(R.id.s_new_friend_profile_layout_shoutOut);

		// Implementation of shoutout
		if (shout.equals("null") || shout.length() == 0) {
			tv_shout_out.setText("");
		} else {
			tv_shout_out.setText("\"" + shout + "\"");
		}

		// for name view
		tv_name = (TextView) v
				.findViewById(R.id.s_new_friend_profile_layout_name);

		// for achievements tab
		friend_achievements_tab = (Button) v
				.findViewById(R.id.new_friend_profile_achieves_tab);
		friend_achievements_tab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// to switch SwipeyAchievementsActivity
				SlidingMain.main
						.switchContentDetails(new SwipeyAchievementsActivity(
								_friend_user_id, _friend_picture,
								_friend_first_name, _friend_last_name));
			}
		});
		// The message icon opens a new private message addressed by the friend's full name.
		v.findViewById(R.id.s_new_friend_profile_layout_pm_image)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SlidingMain.main
								.switchContentDetails(new InboxNewPMActivity(
										_friend_first_name + " "
												+ _friend_last_name));
					}
				});
		// Image downloader object
		downloader = new ImageDownloader(getActivity());

		// to set adapter for viewPager, this will create tab title also.
		SwipeyCourseDetailPageAdapter adapter = new SwipeyCourseDetailPageAdapter();

		pager = (ViewPager) v.findViewById(R.id.friend_profile_viewpager);
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator) v.findViewById(R.id.friend_profile_indicator);
		// Bound after the pager has its adapter so the indicator can read the page titles.
		indicator.setViewPager(pager);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// the sliding menu touch mode depends on the selected tab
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
		});

		_mainApp = MainApplication.getInstance();

		// The three pages are inflated once and held in v0, v1 and v2; the pager adds and removes
		// these same views, so results can fill a page even while it is not attached.
		v0 = getActivity().getLayoutInflater().inflate(
				R.layout.swipey_friend_profile_albums, null);

		progressDialogLayoutV0 = (RelativeLayout) v0
				.findViewById(R.id.s_friend_albums_progress_dialog_layout);

		friend_view_albums = (GridView) v0
				.findViewById(R.id.s_friend_albums_gridview);

		v1 = getActivity().getLayoutInflater().inflate(
				R.layout.swipey_friend_profile_friends, null);
		progressDialogLayoutV1 = (RelativeLayout) v1
				.findViewById(R.id.s_friend_friends_progress_dialog_layout);
		friend_view_friends = (GridView) v1
				.findViewById(R.id.s_friend_friends_gridview);

		v2 = getActivity().getLayoutInflater().inflate(
				R.layout.swipey_friend_profile_activities, null);
		progressDialogLayoutV2 = (RelativeLayout) v2
				.findViewById(R.id.s_friend_activities_progress_dialog_layout);
		_list_feed = new ArrayList<Feed>();
		stag_myCircle = (PullToRefreshStaggeredGridView) v2
				.findViewById(R.id.profileFriendCircle);
		// Pull-to-refresh is turned off; activities reload only through getActivities.
		stag_myCircle.setMode(PullToRefreshBase.Mode.DISABLED);

		_adapter_feed = new PACircleFeedAdapter(this, getActivity(),
				getActivity(), _list_feed, "mycircle");
		// The feed adapter's own requests, such as deleting a feed item, report to this fragment
		// and are handled in onCompleted.
		_adapter_feed.setServiceListenter(this, au, user_id);
		stag_myCircle.setAdapter(_adapter_feed);

		_adapter_feed.notifyDataSetChanged();
		stag_myCircle.getRefreshableView().setOnScrollListener(
				new StaggeredGridView.OnScrollListener() {

					@Override
					public void onScrollListener(int value, int position,
							int count, int value1) {

						// When the list scrolls back from beyond position 2 into the top three,
						// the adapter is set again to rebuild the grid; e.g. tempPos 5 then
						// position 1 triggers it, 1 then 0 does not.
						if (tempPos > 2 && position <= 2) {

							stag_myCircle.setAdapter(_adapter_feed);
						}

						tempPos = position;

					}
				});

		tv_name.setText(_friend_first_name + " " + _friend_last_name);
		downloader.download(true, _friend_picture,
				R.drawable.default_prof_pic, iv_avatar);

		// Four requests run at once; their responses may arrive in any order and are told apart by
		// action in onCompleted.
		getUserAlbumInfo(au, _friend_user_id);
		getUserFriends(au, _friend_user_id);
		getBadges(au, _friend_user_id);
		getActivities(au, Integer.toString(startOffset),
				Integer.toString(limit));

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();

		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	/**
	 * Sets the screen name field and sends one app-view hit under it.
	 */
	public void trackFragment() {
		Tracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "Friend Profile");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	/**
	 * Only called from the level branch of onCompleted, which re-requests when the result is null
	 * or failed.
	 */
	private void getLevel(String auth_token) {
		_serviceGetLevels = new Service(this);
		_serviceGetLevels.getLevel(auth_token);
	}

	private void getUserFriends(String auth_token, String user_id) {

		// Shows the spinner and hides the grid first; the same call is the retry path when a
		// payload comes back null.
		progressDialogLayoutV1.setVisibility(View.VISIBLE);
		friend_view_friends.setVisibility(View.GONE);
		_serviceGetUserFriends = new Service(this);
		_serviceGetUserFriends.getUserFriends(auth_token, user_id);
	}

	private void getUserAlbumInfo(String auth_token, String user_id) {
		progressDialogLayoutV0.setVisibility(View.VISIBLE);
		friend_view_albums.setVisibility(View.GONE);
		_serviceGetUserAlbumInfo = new Service(this);
		_serviceGetUserAlbumInfo.getUserAlbumInfo(auth_token, user_id);
	}

	private void getActivities(String auth_token) {

		_serviceGetUserActivities = new Service(this);
		_serviceGetUserActivities.getUserActivites(_friend_user_id, auth_token,
				"0", "50");
	}

	private void getBadges(String auth_token, String user_id) {
		_serviceGetBadge = new Service(this);
		_serviceGetBadge.getBadges(auth_token, user_id);
	}

	/**
	 * Shows the activities spinner, then fetches the friend's activities with the given offset and
	 * count.
	 */
	private void getActivities(String auth_token, String startOffset,
			String limit) {
		progressDialogLayoutV2.setVisibility(View.VISIBLE);
		stag_myCircle.setVisibility(View.GONE);

		_serviceGetUserActivities = new Service(this);
		_serviceGetUserActivities.getUserActivites(_friend_user_id, auth_token,
				startOffset, limit);
	}

	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		// A null response is treated as a connection failure and only shows an error; no retry is
		// made in this case.
		if (result == null) {
			_mainApp.showError(
					getActivity(),
					getActivity(),
					"Failed to load data. Please make sure that the connection is OK, then try again.",
					null);
		} else {
			if (result.getAction() == ServiceAction.ActionGetUserFriends) {

				final FriendsResult friendResult = (FriendsResult) result
						.getData();

				if (friendResult == null) {
					// A null payload re-issues the same request and skips the rest; other actions
					// follow this pattern.
					getUserFriends(au, _friend_user_id);
					return;
				}
				if (friendResult._status == true) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							try {

								// add friends if found any in server
								if (friendResult._list.size() > 99) {
									friends_text = "Friends [99+]";
									indicator.notifyDataSetChanged();
								} else if (friendResult._list.size() != 0) {
									friends_text = "Friends ["
											+ friendResult._list.size() + "]";
									indicator.notifyDataSetChanged();
								}
								adapter_friends = new SecondaryFriendsAdapter(
										getActivity(), getActivity(),
										friendResult._list,
										Common.friends_user_ids);

								friend_view_friends
										.setAdapter(adapter_friends);
							} catch (Exception e1) {
							}
							progressDialogLayoutV1.setVisibility(View.GONE);
							friend_view_friends.setVisibility(View.VISIBLE);
						}
					});
				} else {
					progressDialogLayoutV1.setVisibility(View.GONE);
					friend_view_friends.setVisibility(View.VISIBLE);
					_mainApp.showError(getActivity(), getActivity(),
							friendResult._message, "Error");
				}
			}
			if (result.getAction() == ServiceAction.ActionGetUserAlbumInfo) {

				final AlbumInfoResult albumResult = (AlbumInfoResult) result
						.getData();

				if (albumResult == null) {
					getUserAlbumInfo(au, _friend_user_id);
					return;
				}
				if (albumResult._status == true) {

					getActivity().runOnUiThread(new Runnable() {
						public void run() {

							adapter_albums = new UserAlbumAdapter(
									getActivity(), getActivity(),
									albumResult._list);
							// The adapter is told whose albums these are, not the viewer's id.
							adapter_albums.setCurrentUserId(_friend_user_id);
							friend_view_albums.setAdapter(adapter_albums);
							progressDialogLayoutV0.setVisibility(View.GONE);
							friend_view_albums.setVisibility(View.VISIBLE);

						}

					});

				} else {
					progressDialogLayoutV0.setVisibility(View.GONE);
					friend_view_albums.setVisibility(View.VISIBLE);
					_mainApp.showError(getActivity(), getActivity(),
							albumResult._message, "Error");
				}
			}
			if (result.getAction() == ServiceAction.ActionGetBadges) {

				BadgesResult badges = (BadgesResult) result.getData();

				if (badges == null) {
					getBadges(au, _friend_user_id);
					return;
				}
				if (badges._status == true) {
					// The leading spaces pad the count inside the button, e.g. 3 completed badges
					// gives "      [3]".
					friend_achievements_tab.setText("      "
							+ "[" + badges._listDone.size() + "]");
				}
			}
			if (result.getAction() == ServiceAction.ActionUserActivities) {

				final UserActivitiesResult activity = (UserActivitiesResult) result
						.getData();

				if (activity == null) {
					getActivities(au, Integer.toString(startOffset),
							Integer.toString(limit));
					return;
				}
				if (activity._status == true) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Exactly 50 items, a full page at the current limit, gets a "+": 50
							// gives "Activities [50+]", 7 gives "Activities [7]".
							if (activity._list.size() == 50) {
								activities_text = "Activities ["
										+ activity._list.size() + "+]";
								indicator.notifyDataSetChanged();
							} else {
								activities_text = "Activities ["
										+ activity._list.size() + "]";
								indicator.notifyDataSetChanged();
							}
							_list_feed.clear(); // clear first the list
							for (int i = 0; i < activity._list.size(); i++) {
								_list_feed.add(activity._list.get(i));
							}
							// Runs before notifyDataSetChanged so the adapter draws each item with
							// its like flag already set.
							updateLikingStatus(_list_feed);
							_adapter_feed.notifyDataSetChanged();
							stag_myCircle.invalidate();
							progressDialogLayoutV2.setVisibility(View.GONE);
							stag_myCircle.setVisibility(View.VISIBLE);
						}
					});
				} else {
					// On a failed status the grid is shown with whatever it held before and no
					// error is displayed.
					progressDialogLayoutV2.setVisibility(View.GONE);
					stag_myCircle.setVisibility(View.VISIBLE);
				}
			}
			if (result.getAction() == ServiceAction.ActionDeleteFeed) {

				final GeneralResult deleteFeed = (GeneralResult) result
						.getData();

				if (deleteFeed == null) {
					return;
				}
				// After a successful delete, the activities page is reloaded from the start
				// offset.
				if (deleteFeed._status == true) {
					getActivities(au, Integer.toString(startOffset),
							Integer.toString(limit));
				}
			}
			if (result.getAction() == ServiceAction.ActionGetLevel) {

				final LevelResult levelResult = (LevelResult) result.getData();

				if (levelResult == null) {
					getLevel(au);
				} else {
					if (levelResult._status == false) {
						getLevel(au);
					} else {

						// The stored level is compared with the server's; e.g. stored "3" and
						// returned "4" shows the level-up dialog, while an equal or lower level
						// does not.
						int prev_level = Integer.valueOf(p.getString(
								"normetec_my_level", ""));
						int returned_level = Integer.valueOf(
								levelResult._data._level).intValue();

						if (returned_level > prev_level) {

							final Dialog dialog = new Dialog(getActivity());
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.level_up_badge);
							Button close_btn = (Button) dialog
									.findViewById(R.id.level_up_badge_close_btn);
							close_btn
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											dialog.dismiss();
										}
									});

							dialog.getWindow().setLayout(
									(int) (440 * width),
									(int) (460 * height));

							dialog.show();
						}

						// The new level is saved so the next comparison starts from it, and the
						// side menu's level text is updated.
						p.edit()
								.putString("normetec_my_level",
										levelResult._data._level).commit();
						TextView tv_lvl = (TextView) SlidingMain.main
								.findViewById(R.id.new_side_menu_layout_level_text);
						tv_lvl.setText(levelResult._data._level);

						try {
							int lvl = Integer
									.parseInt(levelResult._data._experience_points);
							int nxt_lvl = Integer
									.parseInt(levelResult._data._next_level_exp);
							// Example: 150 experience points of 200 needed gives 75.0, shown as
							// "75%"; any parse or lookup exception leaves the progress views
							// unchanged.
							double progress = ((((double) lvl) / nxt_lvl) * 100.0);

							TextView tv_progress = (TextView) SlidingMain.main
									.findViewById(R.id.new_side_menu_layout_level_progress_text);
							tv_progress
									.setText(((int) progress) + "%");
							ProgressBar prog_bar = (ProgressBar) SlidingMain.main
									.findViewById(R.id.new_side_menu_layout_level_progressbar);
							prog_bar.setProgress((int) progress);
						} catch (Exception e) {

						}

					}
				}
			}

		}
	}

	/**
	 * Sets _is_liked on each feed item by looking for user_id in _like_user_ids. Traced example:
	 * {"a":"7","b":"9"} loses its outer characters, splits on commas, takes the part after ":" and
	 * strips its quotes, giving 7 and 9.
	 */
	private void updateLikingStatus(ArrayList<Feed> data) {
		for (int i = 0; i < data.size(); i++) {
			int likeCount = Integer.parseInt(data.get(i)._like_count);
			if (likeCount > 0) {
				// Split the string to determine whether the current user has
				// liked or not
				String[] likeIds = data.get(i)._like_user_ids.substring(1,
						data.get(i)._like_user_ids.length() - 1).split(",");
				for (int k = 0; k < likeIds.length; k++) {
					// Each entry must contain a ':' and a value wrapped in one character on each
					// side, otherwise this line throws.
					String temp = likeIds[k].split(":")[1].trim();
					likeIds[k] = String.valueOf(temp).substring(1,
							temp.length() - 1);
					// Compare the like id
					if (likeIds[k].equals(user_id)) {
						data.get(i)._is_liked = true;
						break;
					}
					// The flag is set false only once index likeCount - 1 is reached without a
					// match; a match breaks out first with true.
					if (k == likeCount - 1) {
						data.get(i)._is_liked = false;
					}
				}
			} else {
				// Items with zero likes skip parsing and are simply marked not liked.
				data.get(i)._is_liked = false;
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Each service that was created is stopped, then the image cache is cleared and the avatar
		// bitmap released.
		if (_serviceGetBadge != null) {
			_serviceGetBadge.stop();
		}
		if (_serviceGetUserActivities != null) {
			_serviceGetUserActivities.stop();
		}
		if (_serviceGetUserAlbumInfo != null) {
			_serviceGetUserAlbumInfo.stop();
		}
		if (_serviceGetUserFriends != null) {
			_serviceGetUserFriends.stop();
		}
		if (_serviceGetLevels != null) {
			_serviceGetLevels.stop();
		}

		downloader.clearCache();
		iv_avatar.setImageBitmap(null);
	}

	/**
	 * Pager adapter over the three pre-inflated pages; titles are read from the fragment's current
	 * text fields.
	 */
	public class SwipeyCourseDetailPageAdapter extends PagerAdapter {

		public int getCount() {
			return 3;
		}

		public CharSequence getPageTitle(int position) {
			// Example: position 0 gives "Albums", 1 the current friends_text, 2 the current
			// activities_text.
			return position == 1 ? friends_text : position == 2 ? activities_text
					: CONTENT[position % CONTENT.length];
		}

		/**
		 * Adds the pre-built page view for the position and returns that view as the page key,
		 * which isViewFromObject then matches by identity. The local v0 shadows the field, so the
		 * field is reached through the outer instance.
		 */
		public Object instantiateItem(View collection, int position) {

			View v0 = null;
			if (position == 0) {
				((ViewPager) collection).addView(SwipeyFriendProfileActivity.this.v0);
				v0 = SwipeyFriendProfileActivity.this.v0;
			}

			else if (position == 1) {
				((ViewPager) collection).addView(v1);
				v0 = v1;
			}

			else if (position == 2) {
				((ViewPager) collection).addView(v2);
				v0 = v2;
			}

			return v0;
		}

		/**
		 * Only detaches the page from the pager; the view stays in its field and is added again
		 * when the page returns.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == ((View) arg1);
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved; pages come back from the held views.
			return null;
		}

	}

	/**
	 * Tab page roots, assigned in onCreateView before any request is started.
	 */
	View v0;
	View v1;
	View v2;
	private ImageDownloader downloader;
}
