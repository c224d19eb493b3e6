/*
 * Shows one user's stats for the user id handed to the constructor, on three swiping pages:
 * activities, badges and a leaderboard ranking. onCreateView inflates the three page layouts once
 * and gives them to a fixed pager adapter. It then reads the auth token and stored profile id from
 * shared preferences and fires six service requests, whose answers all come back through
 * onCompleted. onCompleted branches on the response's action, re-requests when data is missing,
 * and fills the pages on the UI thread; it also rewrites the shared badge and friend lists in
 * Common, the stored level and the side menu's level widgets. onDestroyView stops every request
 * still held in the six service fields.
 */
package sg.normetec.achievement;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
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
import sg.normetec.data.AllBadge;
import sg.normetec.data.AllBadgesResult;
import sg.normetec.data.BadgeDone;
import sg.normetec.data.BadgesResult;
import sg.normetec.data.FriendsResult;
import sg.normetec.data.LeaderBoard;
import sg.normetec.data.LeaderBoardResult;
import sg.normetec.data.LevelResult;
import sg.normetec.data.UserActivityResult;
import sg.normetec.imageloader.ImageDownloader;

public class SwipeyAchievementsActivity extends Fragment implements ServiceListener {

	/**
	 * One field per request type, so that each re-request replaces only its own entry and
	 * onDestroyView can stop whichever is still running.
	 */
	Service _serviceGetActivities;
	Service _serviceGetBadge;
	Service _serviceGetLeaderBoard;
	Service _serviceGetLevels;
	Service _serviceGetAllBadge;
	Service _serviceGetFriends;

	/**
	 * Views found inside the three page layouts in onCreateView; the get* helpers and onCompleted
	 * toggle their visibility, so they must be bound before any request is sent.
	 */
	private TextView rank_details;
	private LinearLayout leaderboard_listView;
	private LinearLayout achievement_listView;
	private LinearLayout ranking_listView;
	private LinearLayout activity_listview;
	private TextView achievement_details;
	private LinearLayout your_rank_layout;
	private BadgeDoneAdapter badgeDoneAdapter;
	private BadgeOngoingAdapter badgeOngoingAdapter;
	private BadgeNotPlayingAdapter badgeNotPlayingAdapter;
	private ImageDownloader imageDownloader;
	private MainApplication _mainApp;
	/**
	 * The auth token and _user_id are read from these preferences; _user_id is compared with
	 * user_id to choose between "You" and the viewed user's first name.
	 */
	private SharedPreferences prefs = null;
	private String authToken = null;
	private String _user_id = null;
	/**
	 * Profile of the user being viewed, set only by the constructor; picture and firstName are
	 * also passed to the activity rows.
	 */
	private String user_id;
	private String picture;
	private String firstName;
	private String lastName;
	private RelativeLayout progressDialogLayoutV1;
	private RelativeLayout progressDialogLayoutV2;
	private RelativeLayout progressDialogLayoutV0;
	/**
	 * Baseline screen size in pixels; width and height hold the ratio of the real screen to it,
	 * used to scale dialog windows.
	 */
	private double screenWidth = 480;
	private double screenHeight = 800;
	private double width = 0;
	private double height = 0;
	// for the viewpager
	FragmentPagerAdapter adapter;
	ViewPager pager;
	TabPageIndicator indicator;
	/**
	 * Tab titles for the three pages, in pager order: activities, achievements, ranking.
	 */
	private static final String[] CONTENT = new String[] { "Activities","Achievements", "Ranking"};
	private View mainView;
	/**
	 * Page roots inflated once and reused by the pager adapter every time a page is instantiated.
	 */
	View activitiesView;
	View achievementsView;
	View rankingView;

	/**
	 * Only copies the viewed user's details; no views or requests exist until onCreateView runs.
	 */
	public SwipeyAchievementsActivity(String _friend_user_id,String _friend_picture,String _friend_first_name, String _friend_last_name) {
		this.user_id = _friend_user_id;
		this.picture = _friend_picture;
		this.firstName = _friend_first_name;
		this.lastName = _friend_last_name;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only the shown transition needs work; hiding leaves the shared header to whichever
		// fragment takes over.
		if (hidden) return;

		// When shown again, this resets the shared header.
		SlidingMain.currentFragment = FragmentLocation.Achievements;
		SlidingMain.main.text_header.setText("Achievements");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the pager and its three pages, then fires all six requests; the order matters because
	 * the helpers touch views that are bound earlier in this method.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		SlidingMain.currentFragment = FragmentLocation.Achievements;
		SlidingMain.main.text_header.setText("Achievements");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Scale factors against the 480x800 baseline, e.g. a 720x1280 screen gives width 1.5 and
		// height 1.6, so a 440x460 dialog becomes 660x736 pixels.
		height = displaymetrics.heightPixels / screenHeight;
		width = displaymetrics.widthPixels / screenWidth;

		getActivity().setTheme(R.style.StyledIndicators);
		mainView  = inflater.inflate(R.layout.swipey_achievement_main, container, false);
		imageDownloader = new ImageDownloader(getActivity());
		SwipeyCourseDetailPageAdapter adapter = new SwipeyCourseDetailPageAdapter();
		pager = (ViewPager) mainView.findViewById(R.id.achievements_viewpager);
		pager.setAdapter(adapter);

		// set default page to be 1
		final Handler handler = new Handler();
		// Posting defers the switch to the achievements page until this callback has finished and
		// the pager has been returned to its container.
		handler.post(new Runnable() {
			@Override
			public void run() {
				pager.setCurrentItem(1);
			}
		});

		indicator = (TabPageIndicator) mainView.findViewById(R.id.achievements_indicator);
		indicator.setViewPager(pager);

		// track the selected page and only let the sliding menu open from full screen on the first page
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

	
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Reports the page as a screen view under the "&cd" key, sets the sliding menu's touch
			// mode and keeps the tab indicator in step; position 2 and any higher value fall to
			// the ranking branch.
			@Override
			public void onPageSelected(int position) {
				
				switch (position) {
				case 0:
					Tracker t0 = EasyTracker.getInstance(getActivity());
					t0.set("&cd", "Activities");
					t0.send(MapBuilder.createAppView().build());
					SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					indicator.setCurrentItem(0);
					break;
				case 1:
					Tracker t1 = EasyTracker.getInstance(getActivity());
					t1.set("&cd", "Achievements");
					t1.send(MapBuilder.createAppView().build());
					SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					indicator.setCurrentItem(1);
					break;
				default:
					Tracker t2 = EasyTracker.getInstance(getActivity());
					t2.set("&cd", "Ranking");
					t2.send(MapBuilder.createAppView().build());
					SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					indicator.setCurrentItem(2);
					break;
				}
			}
		});
		
		//for the activitiesView
		_mainApp = MainApplication.getInstance();
		// Inflated with no parent because the pager adapter adds these roots to the pager itself
		// when a page is instantiated.
		activitiesView = getActivity().getLayoutInflater()
				.inflate(R.layout.swipey_achievement_activities, null);
		activity_listview = (LinearLayout) activitiesView
				.findViewById(R.id.s_new_achievement_activities_listview);
		progressDialogLayoutV0 = (RelativeLayout) activitiesView
				.findViewById(R.id.s_activities_progress_dialog_layout);
		//for the achievementsView
		achievementsView = getActivity().getLayoutInflater()
				.inflate(R.layout.swipey_achievement_achievements, null);
		achievement_listView = (LinearLayout) achievementsView
				.findViewById(R.id.s_new_achievement_achievements_listview);
		achievement_details = (TextView) achievementsView
				.findViewById(R.id.s_new_achievement_layout_achievement_header);
		progressDialogLayoutV1 = (RelativeLayout) achievementsView
				.findViewById(R.id.s_achievements_progress_dialog_layout);
		//for the rankingView
		rankingView = getActivity().getLayoutInflater().inflate(
				R.layout.swipey_achievement_ranking, null);
		rank_details = (TextView) rankingView
				.findViewById(R.id.s_new_achievement_text_rank);
		ranking_listView = (LinearLayout) rankingView
				.findViewById(R.id.s_new_achievement_your_rank_listview);
		leaderboard_listView = (LinearLayout) rankingView
				.findViewById(R.id.s_new_achievement_leaderboard_listview);
		your_rank_layout = (LinearLayout) rankingView
				.findViewById(R.id.s_neww_achievement_your_rank);
		progressDialogLayoutV2 = (RelativeLayout) rankingView
				.findViewById(R.id.s_ranking_progress_dialog_layout);
		
		// The token and profile id fall back to an empty string when nothing is stored.
		prefs = getActivity().getSharedPreferences("normetec_prefs",
				Context.MODE_PRIVATE);
		authToken = prefs.getString("normetec_auth_token", "");
		_user_id = prefs.getString("normetec_profile_user_id", "");

		// Only badges and activities are fetched for the viewed user; the leaderboard, level,
		// all-badges and friends requests use the token alone.
		getBadges(authToken, this.user_id);
		getActivities(authToken, this.user_id);
		getLeaderBoard(authToken);
		getLevel(authToken);
		getAllBadges(authToken);
		getFriends(authToken);

		return mainView;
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
	 * The action on the response selects exactly one branch below; when the payload is missing,
	 * the same request is sent again, and the status flag decides whether the page is filled or
	 * merely revealed.
	 */
	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		// A null response dismisses the shared progress dialog in Common and shows a connection
		// error; no request is retried in this case.
		if (result == null) {

			Common.progressDialog.dismiss();
			_mainApp.showError(getActivity(), getActivity(),
					"Failed to load data. Please make sure that the connection is OK, then try again.",
					null);

		} else {

			
			if (result.getAction() == ServiceAction.ActionGetLeaderBoard) {
				final LeaderBoardResult leader = (LeaderBoardResult) result.getData();

				if (leader == null) {
					getLeaderBoard(authToken);
					return;
				}

				if (leader._status) {
					// View changes are posted with runOnUiThread; the full leaderboard goes into
					// one list and a five-row window around the viewed user into the other.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int i;

							// show leader board
							RankingAdapter adapter = new RankingAdapter(getActivity(),getActivity(), leader._list, user_id);
	
							// Rows are built with no recycled view and appended to a plain
							// LinearLayout, so old rows are removed first to avoid duplicates on a
							// repeated answer.
							if (leaderboard_listView.getChildCount() > 0) leaderboard_listView.removeAllViews();
	
							for (i = 0; i < adapter.getCount(); i++) {
								View item = adapter.getView(i, null, null);
								leaderboard_listView.addView(item);
							}
	
							// form your rank
							ArrayList<LeaderBoard> res = new ArrayList<LeaderBoard>();
							// Builds a five-entry window around the viewed user's position,
							// shifted inward at either end so it never runs past the list. With 50
							// entries: index 0 or 1 gives 0–4, index 10 gives 8–12, index 48 or 49
							// gives 45–49. A shorter list is shown whole. If the id appears more
							// than once, a window is appended for each match.
							for (i = 0; i < leader._list.size(); i++) {
	
								// When the id matches more than once, each match rewrites the rank
								// text, so the last match decides it.
								if (user_id.equals(leader._list.get(i)._user_id)) {
	
									// show details
									if (user_id.equals(_user_id)) {
										// Own profile gives "You rank #3 in the community."; for a
										// friend the first name replaces "You".
										rank_details.setText("You rank #"
												+ String.valueOf(leader._list
														.get(i)._ranking)
												+ " in the community.");
									} else {
										rank_details
												.setText(firstName
														+ " rank #"
														+ String.valueOf(leader._list
																.get(i)._ranking)
														+ " in the community.");
									}
	
									// add list
									int from = Math.max(0, Math.min(i - 2, leader._list.size() - 5));
									for (int k = from; k < Math.min(leader._list.size(), from + 5); k++)
										res.add(leader._list.get(k));
								}
							}
	
							// show your rank
							if (res.size() != 0) {
	
								RankingAdapter rankAdapter = new RankingAdapter(getActivity(),getActivity(), res, user_id);
	
								if (ranking_listView.getChildCount() > 0) ranking_listView.removeAllViews();
	
								for (i = 0; i < rankAdapter.getCount(); i++) {
									View item = rankAdapter.getView(i, null, null);
									ranking_listView.addView(item);
								}
								your_rank_layout.setVisibility(View.VISIBLE);
	
							} else {
	
								// No match leaves res empty, so the rank window is hidden and only
								// the text remains.
								if (user_id.equals(_user_id)) {
									your_rank_layout.setVisibility(View.GONE);
									rank_details.setText("You did not make it to Top 50.");
								} else {
									your_rank_layout.setVisibility(View.GONE);
									rank_details.setText(firstName + "  did not make it to Top 50.");
								}
							}
	
							rank_details.setVisibility(View.VISIBLE);
							ranking_listView.setVisibility(View.VISIBLE);
							leaderboard_listView.setVisibility(View.VISIBLE);
							progressDialogLayoutV2.setVisibility(View.GONE);					
	
						}
					});
				} else {
					// A false status still hides the spinner and reveals the ranking page, with
					// the rank window kept hidden.
					rank_details.setVisibility(View.VISIBLE);
					ranking_listView.setVisibility(View.VISIBLE);
					leaderboard_listView.setVisibility(View.VISIBLE);
					your_rank_layout.setVisibility(View.GONE);
					progressDialogLayoutV2.setVisibility(View.GONE);
				}

			} else if (result.getAction() == ServiceAction.ActionGetBadges) {
				// Fills the achievements page in three groups and, on the viewer's own profile,
				// pops a dialog for each badge missing from the list stored in Common.
				final BadgesResult badges = (BadgesResult) result.getData();

				if (badges == null) {
					getBadges(authToken, this.user_id);
					return;
				}


				// The header counts only earned badges, e.g. three earned gives "You have obtained
				// 3 badges".
				if (badges._status) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int i, q;

							if (user_id.equals(_user_id)) {
								achievement_details.setText("You have obtained "
										+ badges._listDone.size() + " badges");
							} else {
								achievement_details.setText(firstName
										+ " have obtained "
										+ badges._listDone.size() + " badges");
							}

							// clear all views
							if (achievement_listView.getChildCount() > 0) achievement_listView.removeAllViews();
							
							// show badge earned popup
							if (badges._listDone.size() != Common.badge_done
									.size()
									&& user_id.equals(_user_id)) {

								// A badge is new when its award id matches none of the stored ids;
								// if the stored list is empty the inner loop never runs and isNew
								// stays false, so no popup appears. The popup step runs only when
								// the two list sizes differ, so equal sizes with different ids
								// show none.
								ArrayList<BadgeDone> doneList = new ArrayList<BadgeDone>();
								for (q = 0; q < badges._listDone.size(); q++) {
									doneList.add(badges._listDone.get(q));
								}

								List<BadgeDone> newBadges = new ArrayList<BadgeDone>();
								boolean isNew = false;
								// Example: stored ids a and b, server returns a, b and c; sizes 2
								// and 3 differ, c matches nothing, so one popup is shown for c.
								for (i = 0; i < doneList.size(); i++) {
									for (int j = 0; j < Common.badge_done.size(); j++) {
										if (doneList.get(i)._award_id
												.equals(Common.badge_done
														.get(j))) {
											isNew = false;
											break;
										} else {
											isNew = true;
										}
									}
									if (isNew) {
										newBadges.add(doneList.get(i));
									}
								}

								for (i = 0; i < newBadges.size(); i++) {

									// custom dialog
									final Dialog dialog = new Dialog(getActivity());
									dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									dialog.setContentView(R.layout.achievement_badge_popup);

									// The image is picked by the first keyword found in the
									// next-level title, tested in the order written, so a title
									// holding both "Explorer" and "Star" gets the explorer image;
									// with no keyword the badge image is downloaded, with the app
									// icon shown meanwhile.
									ImageView im = (ImageView) dialog.findViewById(R.id.popup_img);
									TextView tv_title = (TextView) dialog.findViewById(R.id.popup_title);
									tv_title.setText(newBadges.get(i)._next_lvl_title);

									// set the custom dialog components - text and image
									if (newBadges.get(i)._next_lvl_title.contains("Energiser"))
									{
										im.setImageResource(R.drawable.energiser);
									}
									else if (newBadges.get(i)._next_lvl_title.contains("Commentator"))
									{
										im.setImageResource(R.drawable.commentator);
									}
									else if (newBadges.get(i)._next_lvl_title.contains("PhotoGuru"))
									{
										im.setImageResource(R.drawable.photo_guru);
									}
									else if (newBadges.get(i)._next_lvl_title.contains("Magnet"))
									{
										im.setImageResource(R.drawable.social_magnet);
									}
									else if (newBadges.get(i)._next_lvl_title.contains("Conqueror"))
									{
										im.setImageResource(R.drawable.conqueror);
									}
									else if (newBadges.get(i)._next_lvl_title.contains("Explorer"))
									{
										im.setImageResource(R.drawable.explorer);
									}
									else if (newBadges.get(i)._next_lvl_title.contains("Adventurer"))
									{
										im.setImageResource(R.drawable.adventurer);
									}
									else if (newBadges.get(i)._next_lvl_title.contains("Star"))
									{
										im.setImageResource(R.drawable.star);
									}
									
									else imageDownloader.download(newBadges.get(i)._image, R.drawable.icon_app, im);

									TextView tv_description = (TextView) dialog.findViewById(R.id.popup_description);
									tv_description.setText("Next level: " + newBadges.get(i)._next_lvl_description);

									// set the size of the dialog
									dialog.getWindow().setLayout((int)(440 * width), (int)(460 * height));
									// One dialog per new badge, so several new badges open several
									// dialogs, each sized from the 440x460 baseline by the screen
									// scale factors.
									dialog.show();
								}

								// The stored ids are replaced by the server's earned list, so the
								// same badges do not pop up again on the next load.
								Common.badge_done.clear();
								for (q = 0; q < badges._listDone.size(); q++) {
									Common.badge_done.add(badges._listDone.get(q)._award_id);
								}
							}

							// show badges - done
							badgeDoneAdapter = new BadgeDoneAdapter(getActivity(),getActivity(), badges._listDone);

							// Earned, ongoing and not-playing rows are appended in that order
							// after the list was cleared above.
							for (i = 0; i < badgeDoneAdapter.getCount(); i++) {
								View item = badgeDoneAdapter.getView(i, null,null);
								achievement_listView.addView(item);
							}

							// show badges - ongoing
							badgeOngoingAdapter = new BadgeOngoingAdapter(getActivity(),getActivity(), badges._listOngoing);

							for (i = 0; i < badgeOngoingAdapter.getCount(); i++) {
								View item = badgeOngoingAdapter.getView(i, null,null);
								achievement_listView.addView(item);
							}

							// show badges - not playing
							badgeNotPlayingAdapter = new BadgeNotPlayingAdapter(getActivity(),getActivity(), badges._listNoPlaying);

							for (i = 0; i < badgeNotPlayingAdapter.getCount(); i++) {
								View item = badgeNotPlayingAdapter.getView(i, null, null);
								achievement_listView.addView(item);
							}
														
							progressDialogLayoutV1.setVisibility(View.GONE);
							achievement_details.setVisibility(View.VISIBLE);
							achievement_listView.setVisibility(View.VISIBLE);
							
						}
					});
				}
				else {
					// A false status only hides the spinner and reveals the header and the list as
					// they are.
					progressDialogLayoutV1.setVisibility(View.GONE);
					achievement_details.setVisibility(View.VISIBLE);
					achievement_listView.setVisibility(View.VISIBLE);
				}
			}
			// Friend ids are copied into the shared list in Common for other screens; nothing on
			// these pages changes.
			if (result.getAction() == ServiceAction.ActionGetFriends)
			{
				final FriendsResult fr = (FriendsResult) result.getData();

				if(fr == null)
				{
					getFriends(authToken);
					return;
				}

				// A false status re-requests the friends list; the first clears and rebuilds the
				// shared list on the UI thread.
				if (fr._status) {

					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// update global background storage
							Common.friends_user_ids.clear();
							for (int i = 0; i < fr._list.size(); i++) {
								Common.friends_user_ids.add(fr._list.get(i)._user_id);
							}

						}
					});
				}
				else
				{
					getFriends(authToken);
				}

			}
			// Keeps only badges whose title contains "Starter" and appends them to the
			// achievements list without clearing it, so they follow whatever rows are already
			// there.
			if (result.getAction() == ServiceAction.ActionGetAllBadges)
			{
				final AllBadgesResult badges = (AllBadgesResult) result.getData();

				if(badges == null)
				{
					getAllBadges(authToken);
					return;
				}

				if (badges._status) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {

							ArrayList<AllBadge> allBadge = new ArrayList<AllBadge>();
							for (int i = 0; i < badges._list.size(); i++) {
								if (badges._list.get(i)._title.contains("Starter")) {
									allBadge.add(badges._list.get(i));
								}
							}

							AllBadgeAdapter adapter = new AllBadgeAdapter(getActivity(),getActivity(), allBadge);

							for (int i = 0; i < adapter.getCount(); i++) {
								View item = adapter.getView(i, null, null);
								achievement_listView.addView(item);
							}
							progressDialogLayoutV1.setVisibility(View.GONE);
							achievement_details.setVisibility(View.VISIBLE);
							achievement_listView.setVisibility(View.VISIBLE);
						}
					});
				}
				else
				{
					// As with the badges branch, a false status just reveals the achievements
					// page.
					progressDialogLayoutV1.setVisibility(View.GONE);
					achievement_details.setVisibility(View.VISIBLE);
					achievement_listView.setVisibility(View.VISIBLE);
				}
			}
			else if (result.getAction() == ServiceAction.ActionGetActivities) {
				// Fills the activities page; the spinner is hidden before rows are built.
				final UserActivityResult activity = (UserActivityResult) result.getData();

				if (activity == null) {
					getActivities(authToken, this.user_id);
					return;
				}
			
				if (activity._status) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialogLayoutV0.setVisibility(View.GONE);
							activity_listview.setVisibility(View.VISIBLE);
							
							// The viewed user's first name and picture go to the adapter along
							// with the activity entries.
							ActionAdapter adapter = new ActionAdapter(getActivity(),getActivity(), activity._list,firstName, picture);

							// clear all views
							if (activity_listview.getChildCount() > 0) activity_listview.removeAllViews();
							
							// Walks from the last index down to 0, so rows are added in reverse
							// order.
							for (int i = adapter.getCount() - 1; i >= 0; i--) {
								View item = adapter.getView(i, null, null);
								activity_listview.addView(item);
							}													
						}
					});
				} else {
					progressDialogLayoutV0.setVisibility(View.GONE);
					activity_listview.setVisibility(View.VISIBLE);
				}
			}
			// Unlike the other branches, this one runs without runOnUiThread and retries both on
			// missing data and on a false status.
			if (result.getAction() == ServiceAction.ActionGetLevel) {
				final LevelResult levelResult = (LevelResult) result.getData();
				if (levelResult == null) {
					getLevel(authToken);
					return;
				}

				if (levelResult._status) {

						// With no stored level, the server level counts as the previous one, so
						// no dialog is shown.
						String saved_level = prefs.getString("normetec_my_level", "");
						int prev_level = saved_level.length() == 0 ? Integer.valueOf(levelResult._data._level) : Integer.valueOf(saved_level);
						// A dialog is shown only when the server level is strictly greater than
						// the stored one, e.g. stored 4 and server 5; equal or lower shows
						// nothing.
						if(Integer.valueOf(levelResult._data._level) > prev_level)
						{
							// custom dialog
							final Dialog dialog = new Dialog(getActivity());
							// Its close button is the only dismiss action set up here.
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.level_up_badge);
							
							// set the custom dialog components - button
							Button close_btn = (Button) dialog.findViewById(R.id.level_up_badge_close_btn);
							
							// if button is clicked, close the custom dialog
							close_btn.setOnClickListener(new View.OnClickListener() {
					            @Override
					            public void onClick(View v) {
					                dialog.dismiss();
					            }
					        });
							
							// set the size of the dialog
							dialog.getWindow().setLayout((int)(440 * width), (int)(460 * height));
							dialog.show();
						}					
					
						// The server level is stored on every successful answer, so the next
						// comparison is made against it.
						prefs.edit().putString("normetec_my_level",levelResult._data._level).commit();
						
						// These widgets live in the sliding menu of the hosting activity, not in
						// this fragment's pages.
						TextView tv_lvl = (TextView) SlidingMain.main.findViewById(R.id.new_side_menu_layout_level_text);
						tv_lvl.setText(levelResult._data._level);

						try{
							int lvl = Integer.parseInt(levelResult._data._experience_points);
							int nxt_lvl = Integer.parseInt(levelResult._data._next_level_exp);

							// Percent of the way to the next level, e.g. 150 points of 200 gives
							// 75.0, shown as "75%" with the bar set to 75; a number that fails to
							// parse skips the update, leaving the old text and bar.
							double progress = (double)lvl/nxt_lvl*100.0;

							TextView tv_progress = (TextView) SlidingMain.main.findViewById(R.id.new_side_menu_layout_level_progress_text);
							tv_progress.setText(String.valueOf((int)progress) + "%");

							ProgressBar prog_bar = (ProgressBar) SlidingMain.main.findViewById(R.id.new_side_menu_layout_level_progressbar);
							prog_bar.setProgress((int)progress);
						}
						catch(Exception e){}
				}
				else {
					getLevel(authToken);
					return;
				}
			}
		}
	}

	/**
	 * Each helper makes a new Service with this fragment as listener and overwrites its field, so
	 * only the latest request per type can be stopped.
	 */
	private void getLevel(String auth_token)
	{
		_serviceGetLevels = new Service(this);
		_serviceGetLevels.getLevel(auth_token);
	}

	private void getAllBadges(String auth_token)
	{
		_serviceGetAllBadge = new Service(this);
		_serviceGetAllBadge.getAllBadges(auth_token);
	}
	/**
	 * Hides the ranking page's content and shows its spinner until onCompleted reveals it again.
	 */
	private void getLeaderBoard(String auth_token) {
		rank_details.setVisibility(View.GONE);
		ranking_listView.setVisibility(View.GONE);
		leaderboard_listView.setVisibility(View.GONE);
		your_rank_layout.setVisibility(View.GONE);
		progressDialogLayoutV2.setVisibility(View.VISIBLE);
		_serviceGetLeaderBoard = new Service(this);
		_serviceGetLeaderBoard.getLeaderBoard(auth_token);
	}

	/**
	 * Shows the achievements spinner; both the badges and the all-badges answers hide it.
	 */
	private void getBadges(String auth_token, String user_id) {
		progressDialogLayoutV1.setVisibility(View.VISIBLE);
		achievement_details.setVisibility(View.GONE);
		achievement_listView.setVisibility(View.GONE);
		_serviceGetBadge = new Service(this);
		_serviceGetBadge.getBadges(auth_token, user_id);
	}

	/**
	 * Shows the activities spinner while the viewed user's activities load.
	 */
	private void getActivities(String auth_token, String user_id) {
		progressDialogLayoutV0.setVisibility(View.VISIBLE);
		activity_listview.setVisibility(View.GONE);
		_serviceGetActivities = new Service(this);
		_serviceGetActivities.getActivities(auth_token, user_id);
		System.out.print("user_id=" + user_id);
	}

	/**
	 * No view changes here; the answer only refreshes the shared friend id list.
	 */
	private void getFriends(String auth_token)
	{
		_serviceGetFriends = new Service(this);
		_serviceGetFriends.getFriends(auth_token);
	}

	/**
	 * Stops every request still held so that none calls back into views that are gone, then clears
	 * the image cache.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (_serviceGetActivities != null) {
			_serviceGetActivities.stop();
		}
		if (_serviceGetBadge != null) {
			_serviceGetBadge.stop();
		}
		if (_serviceGetLeaderBoard != null) {
			_serviceGetLeaderBoard.stop();
		}
		if (_serviceGetAllBadge != null) {
			_serviceGetAllBadge.stop();
	
		}
		if (_serviceGetFriends != null) {
			_serviceGetFriends.stop();
		}
		
		if (_serviceGetLevels != null) {
			_serviceGetLevels.stop();
		}

		// clear image cache
		ImageDownloader imgdownloader = new ImageDownloader(getActivity());
		// The cache is cleared through a new downloader built on the hosting activity.
		imgdownloader.clearCache();
	}
	
	/**
	 * Serves a fixed set of three pages backed by the views inflated in onCreateView instead of
	 * creating new ones.
	 */
	public class SwipeyCourseDetailPageAdapter extends PagerAdapter {


			@Override
			public int getCount() {
				// Always three pages, matching the CONTENT titles.
				return 3;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				// The modulo keeps the index inside the title array for any non-negative position.
				return CONTENT[position % CONTENT.length];
			}

			@Override
			public Object instantiateItem(View container, int position) {
				// Adds the ready-made page root for the position and returns that same view as the
				// page key; positions above 1 get the ranking page.
				if (position == 0) {
					((ViewPager) container).addView(activitiesView);
					return activitiesView;
				} else if (position == 1) {
					((ViewPager) container).addView(achievementsView);
					return achievementsView;
				} else {
					((ViewPager) container).addView(rankingView);
					
					return rankingView;
				}
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Identity check, since each page key is the view itself.
				return arg0 == (View) arg1;
			}

			/**
			 * Removes the view from the pager but the field keeps it, so the same root can be
			 * added again when the page comes back.
			 */
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}

			@Override
			public Parcelable saveState() {
				// No pager state is saved.
				return null;
			}
	}
	
}
