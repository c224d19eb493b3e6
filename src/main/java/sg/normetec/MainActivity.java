/*
 * Drives the landing screen: a header that switches between a title bar and a search bar, and a
 * side menu that slides the page aside to show navigation, profile, level and settings entries.
 * onCreate binds views and records the screen size. onResume refreshes the header and menu from
 * the login flag and the profile values stored in normetec_prefs. onWindowFocusChanged builds the
 * SlideMenu and its click handlers, so every use of slideMenu depends on a focus change having
 * happened first. Most menu rows hand a new fragment to SlidingMain.main and finish this activity,
 * settings rows start separate activities, and edge flings open or close the menu while logged in.
 */
package sg.normetec;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import sg.normetec.achievement.SwipeyAchievementsActivity;
import sg.normetec.community.CommunityActivity;
import sg.normetec.configs.Configs;
import sg.normetec.course.ASwipeyyCourseMainActivity;
import sg.normetec.event.ASwipeyEventMainActivity;
import sg.normetec.facility.ASwipeyFacilityMainActivity;
import sg.normetec.friends.SwipeyMyFriendsActivity;
import sg.normetec.igs.ASwipeyInterestGroupMainActivity;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.inbox.SwipeyInboxMainActivity;
import sg.normetec.login.LoginActivity;
import sg.normetec.login.RegisterActivity;
import sg.normetec.nearby.NearbyLoggedinActivity;
import sg.normetec.others.FeedBackActivity;
import sg.normetec.outlet.OutletMainActivity;
import sg.normetec.pacircle.SwipeyPACircleActivity;
import sg.normetec.photo.PhotoActivity;
import sg.normetec.profile.SwipeyMyProfileActivity;
import sg.normetec.scan.ScanMainActivity;
import sg.normetec.search.SideMenuSearchResultsActivity;
import sg.normetec.settinglist.ChangeEmail;
import sg.normetec.settinglist.ChangeMobile;
import sg.normetec.settinglist.ChangePassword;
import sg.normetec.settinglist.SettingList;
import sg.normetec.settinglist.TakeATourActivity;
import sg.normetec.util.SlideMenu;

@TargetApi(11)
public class MainActivity extends FragmentActivity {

	private ImageView login_btn, register_btn, search_btn, normeTec_icon_btn;
	private View sideMenuButton;

	private EditText search_edittext;
	private LinearLayout searchHeaderLayout, settings_arrowDown;
	private RelativeLayout mainHeaderLayout, overAllLayout;

	public static final int MAIN_OTHER_SELECTION = 0;
	public static final int MAIN_PA_SELECTION = 1;
	public static final int MAIN_MYCOMMUNITY_SELECTION = 2;
	public static final int MAIN_NEARBY_SELECTION = 3;

	/**
	 * Passed as the setting_type extra when the logout row opens SettingList.
	 */
	public static final int SETTING_LOG_OUT = 0;

	public TextView text_header;

	private SlideMenu slideMenu;
	private View sideMenuView;

	private MainApplication _mainApp;

	protected ProgressBar _progressBar_level;
	protected TextView _textView_level;
	protected TextView _textView_level_progress;

	private String _user_image;
	private String _user_name;
	private String _user_achievement_count;

	private SharedPreferences preferences;

	/**
	 * True while the settings sub-list under the arrow is expanded; the arrow click handler
	 * toggles it, and each logged-in onResume resets it to false.
	 */
	private boolean isDisplayed = false;
	
	/**
	 * Full display size in pixels, captured once in onCreate and later used to size the SlideMenu
	 * and place its open position.
	 */
	int windowWidth = 0;
	int windowHeight = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The screen size is read up front so it is ready when the menu is built after the first
		// focus change.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		windowWidth = displaymetrics.widthPixels;
		windowHeight = displaymetrics.heightPixels;

		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Keeps the soft keyboard hidden on entry even though the layout holds a search field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		_mainApp = MainApplication.getInstance();
		preferences = getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
		// Empty string when no token has been stored.
		authToken = preferences.getString("normetec_auth_token", "");

		setContentView(R.layout.new_main_layout);

		overAllLayout = (RelativeLayout) findViewById(R.id.overall_layout);

		/*
		 * Header
		 */
		sideMenuButton = findViewById(R.id.new_header_main_loggedin_layout_side_menu_button);
		normeTec_icon_btn = (ImageView) findViewById(R.id.new_header_main_normetec_icon);

		login_btn = (ImageView) findViewById(R.id.new_header_main_login_btn);
		register_btn = (ImageView) findViewById(R.id.new_header_main_register_btn);
		search_btn = (ImageView) findViewById(R.id.new_header_main_search_btn);
		search_edittext = (EditText) findViewById(R.id.new_header_main_search_edittext);
		
		// On the keyboard's Done action with non-empty text, shows search results through
		// SlidingMain and closes this screen; empty text does nothing. Returning false leaves the
		// editor's default Done handling in place.
		search_edittext.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (search_edittext.getText().toString().length() != 0) {
						SlidingMain.main.switchContentDetails(new SideMenuSearchResultsActivity(search_edittext.getText().toString()));
						finish();
					}
				}
				return false;
			}
		});

		searchHeaderLayout = (LinearLayout) findViewById(R.id.search_layout1);
		mainHeaderLayout = (RelativeLayout) findViewById(R.id.main_rel);

		text_header = (TextView) findViewById(R.id.new_header_main_text);
		settings_arrowDown = (LinearLayout) findViewById(R.id.new_settings_arrow_down_layout);

		sideMenuView = findViewById(R.id.new_main_activity_layout_side_menu);
		_textView_level = (TextView) findViewById(R.id.new_side_menu_layout_level_text);
		_textView_level_progress = (TextView) findViewById(R.id.new_side_menu_layout_level_progress_text);
		_progressBar_level = (ProgressBar) findViewById(R.id.new_side_menu_layout_level_progressbar);

		// Starts in title mode; only the header search button reveals the search bar.
		mainHeaderLayout.setVisibility(View.VISIBLE);
		searchHeaderLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Views receive every event first and the gesture detector also sees it, so edge flings
		// are caught even over clickable children; the detector's result is returned, not the
		// views' result.
		super.dispatchTouchEvent(event);
		return myGestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resets to title mode each time the screen returns, so a search bar left open earlier is
		// not shown again.
		mainHeaderLayout.setVisibility(View.VISIBLE);
		searchHeaderLayout.setVisibility(View.INVISIBLE);

		SharedPreferences preferences = getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);

		// Cached in fields for the achievements row, which passes them to
		// SwipeyAchievementsActivity.
		user_id = preferences.getString("normetec_profile_user_id", "");
		picture = preferences.getString("normetec_profile_picture", "");
		firstName = preferences.getString("normetec_profile_first_name", "");
		lastName = preferences.getString("normetec_profile_last_name", "");

		// Logged in: menu button and member sections shown, login and register hidden, header
		// reads PA Circle, settings sub-list collapsed. Logged out: the reverse, with the header
		// reading NormeTec.
		if (MainApplication.isLoggedIn) {
			sideMenuButton.setVisibility(View.VISIBLE);
			login_btn.setVisibility(View.GONE);
			register_btn.setVisibility(View.GONE);
			text_header.setText("PA Circle");
			findViewById(R.id.new_side_menu_layout_profile_container).setVisibility(View.VISIBLE);
			findViewById(R.id.new_side_menu_layout_community_container).setVisibility(View.VISIBLE);
			findViewById(R.id.new_side_menu_layout_setting_container).setVisibility(View.VISIBLE);
			findViewById(R.id.side_menu_settings).setVisibility(View.GONE);
			isDisplayed = false;
		} else {
			sideMenuButton.setVisibility(View.GONE);
			login_btn.setVisibility(View.VISIBLE);
			register_btn.setVisibility(View.VISIBLE);
			text_header.setText("NormeTec");
			findViewById(R.id.new_side_menu_layout_profile_container).setVisibility(View.GONE);
			findViewById(R.id.new_side_menu_layout_community_container).setVisibility(View.GONE);
			findViewById(R.id.new_side_menu_layout_setting_container).setVisibility(View.GONE);
		}

		_user_image = preferences.getString("normetec_profile_picture", "");
		// Joined with a space, so a profile with no stored names shows a single space.
		_user_name = preferences.getString("normetec_profile_first_name", "") + " "
				+ preferences.getString("normetec_profile_last_name", "");
		_user_achievement_count = preferences.getString("normetec_achievement_count", "");

		TextView userNameText = (TextView) this.findViewById(R.id.new_side_menu_layout_user_name);
		userNameText.setText(_user_name);
		
		ImageView userImage = (ImageView) this.findViewById(R.id.new_side_menu_layout_user_image);
		ImageDownloader imageDownloader = new ImageDownloader(getApplicationContext());
		// Only a non-empty stored path is fetched, appended to Configs.API_URL; otherwise the
		// image view keeps its layout default.
		if (_user_image != null && !"".equals(_user_image))
		imageDownloader.download(Configs.API_URL + _user_image, userImage);
		
		Button achievement = (Button) this.findViewById(R.id.new_side_menu_layout_achievements_btn);
		// For example, a stored count of 5 shows as "        [5]", and no stored count shows "
		// []".
		String achievementStr = "        [" + _user_achievement_count + "]";
		achievement.setText(achievementStr);

		// Matches the arrow to the collapsed state the settings sub-list is in at this point.
		findViewById(R.id.new_settings_arrow_down).setBackgroundResource(R.drawable.icon_arrow_down);

		updateValue();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus gain or loss, so each call replaces the SlideMenu with a fresh one.
		// The button width is read here rather than in onCreate because views have measured sizes
		// only after layout.
		super.onWindowFocusChanged(hasFocus);
		slideMenu = new SlideMenu((RelativeLayout) findViewById(R.id.new_main_layout_page), 0, 0, 0, 0);
		slideMenu.setContext(MainActivity.this);
		
		slideMenu.setMovingLayoutHeight(windowHeight);
		slideMenu.setMovingLayoutWidth(windowWidth);
		slideMenu.setXFrom(0);
		// The open position leaves the menu button plus 10 px visible; for example, a 720 px wide
		// screen and a 60 px button give 650.
		slideMenu.setXTo(windowWidth - sideMenuButton.getWidth() - 10);
		sideMenuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slideMenu.activateAnimation();
			}
		});

		settings_arrowDown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the settings sub-list and swaps the arrow between down and up to match.
				if (isDisplayed) {
					findViewById(R.id.new_settings_arrow_down).setBackgroundResource(R.drawable.icon_arrow_down);
					findViewById(R.id.side_menu_settings).setVisibility(View.GONE);
					isDisplayed = false;
				} else {
					findViewById(R.id.new_settings_arrow_down).setBackgroundResource(R.drawable.icon_arrow_up);
					findViewById(R.id.side_menu_settings).setVisibility(View.VISIBLE);
					isDisplayed = true;
				}

				// Posted so the scroll runs after the visibility change has been laid out,
				// bringing the newly expanded list into view.
				final ScrollView sv = (ScrollView) findViewById(R.id.new_side_menu_layout_scoll_view);
				sv.post(new Runnable() {
					public void run() {
						sv.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back closes an open menu instead of leaving the activity.
		if (slideMenu.isOpened()) {
			slideMenu.activateAnimation();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Click hook with no handled ids; every view routed here is ignored.
	 */
	public void onMainClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	/**
	 * Routes header clicks. Login and register open activities and keep this screen open, while
	 * the search buttons only swap which header bar is visible.
	 */
	public void onMainHeaderClick(View v) {
		switch (v.getId()) {
		// Header
		case R.id.new_header_main_normetec_icon: {

			// The icon toggles the menu for members; for guests it shows the community fragment
			// and closes this screen.
			if (MainApplication.isLoggedIn) {
				slideMenu.activateAnimation();
			} else {
				show(new CommunityActivity());
			}
			break;
		}
		case R.id.new_header_main_login_btn: {

			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.new_header_main_register_btn: {

			Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.new_header_main_search_btn: {
			mainHeaderLayout.setVisibility(View.INVISIBLE);
			searchHeaderLayout.setVisibility(View.VISIBLE);
			break;
		}
		case R.id.side_menu_layout_search_btn: {
			mainHeaderLayout.setVisibility(View.VISIBLE);
			searchHeaderLayout.setVisibility(View.INVISIBLE);
			break;
		}
		// Same rule as the keyboard Done action: empty text is ignored.
		case R.id.search_btn: {
			if (search_edittext.getText().toString().length() != 0) {
				SlidingMain.main.switchContentDetails(new SideMenuSearchResultsActivity(search_edittext.getText().toString()));
				finish();
			}
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Hands the screen to SlidingMain's menu, which shows the fragment, and closes this activity.
	 */
	private void show(Fragment fragment) {
		SlidingMain.main.switchContent(fragment);
		finish();
	}

	/**
	 * Fills the side menu's level block from preferences; called at the end of each onResume.
	 */
	protected void updateValue() {
		SharedPreferences preferences = getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);

		String level = preferences.getString("normetec_my_level", "");
		_textView_level.setText(level);

		// Defaults to 0. The stored value must be an integer string, since Integer.parseInt throws
		// NumberFormatException otherwise; for example, 45 fills the bar to 45 and shows 45%.
		String progress = preferences.getString("normetec_my_progress", "0");

		_progressBar_level.setProgress(Integer.parseInt(progress));
		_textView_level_progress.setText(progress + "%");
	}

	/**
	 * Routes side menu clicks. Content rows replace this screen with a fragment through show(),
	 * and settings rows start activities.
	 */
	public void onSideMenuClick(View v) {
		switch (v.getId()) {
		case R.id.new_side_menu_layout_user_image: {

			show(new SwipeyMyProfileActivity());
			break;
		}

		case R.id.new_side_menu_name_container: {
			show(new SwipeyMyProfileActivity());
			break;
		}
		case R.id.new_side_menu_layout_achievements_btn: {
			show(new SwipeyAchievementsActivity(user_id, picture, firstName, lastName));
			break;
		}
		case R.id.new_menu_side_layout_pacircle_row: {

			show(new SwipeyPACircleActivity());
			break;
		}
		case R.id.new_menu_side_layout_courses_row: {

			show(new ASwipeyyCourseMainActivity());
			break;
		}
		case R.id.new_menu_side_layout_events_row: {

			show(new ASwipeyEventMainActivity());
			break;
		}
		case R.id.new_menu_side_layout_igs_row: {

			show(new ASwipeyInterestGroupMainActivity());
			break;
		}
		case R.id.new_menu_side_layout_facilities_row: {

			show(new ASwipeyFacilityMainActivity());
			break;
		}
		case R.id.new_menu_side_layout_outlets_row: {

			show(new OutletMainActivity());
			break;
		}
		case R.id.new_menu_side_layout_friend_row: {

			show(new SwipeyMyFriendsActivity());
			break;
		}
		case R.id.new_menu_side_layout_inbox_row: {

			show(new sg.normetec.inbox.SwipeyInboxMainActivity());
			break;
		}
		case R.id.new_menu_side_layout_photo_row: {

			show(new PhotoActivity());
			break;
		}
		// Nearby opens only for members; a guest's tap shows nothing, but the menu still toggles
		// below.
		case R.id.new_menu_side_layout_nearby_row: {
			if (MainApplication.isLoggedIn) {
				show(new NearbyLoggedinActivity());
			}
			break;
		}
		case R.id.new_menu_side_layout_scan_row: {

			show(new ScanMainActivity());
			break;
		}
		case R.id.new_menu_side_layout_take_a_tour : {
			show(new TakeATourActivity());
			
			break;
		}
		case R.id.new_menu_side_layout_feedback : {
			show(new FeedBackActivity());
			break;
		}
		/* Setting */
		case R.id.new_menu_side_layout_change_password_row: {
			// Settings rows start their own activities and leave this screen running, unlike the
			// fragment rows above.
			Intent changePasswordIntent = new Intent(getApplicationContext(), ChangePassword.class);
			startActivity(changePasswordIntent);
			break;
		}
		case R.id.new_menu_side_layout_change_email_row: {
			Intent changeEmailIntent = new Intent(getApplicationContext(), ChangeEmail.class);
			startActivity(changeEmailIntent);
			break;
		}
		case R.id.new_menu_side_layout_change_mobile_row: {
			Intent changeMobileIntent = new Intent(getApplicationContext(), ChangeMobile.class);
			startActivity(changeMobileIntent);
			break;
		}
		case R.id.new_menu_side_layout_logout_row: {

			// Logout is handled by SettingList, selected through the SETTING_LOG_OUT extra.
			Intent intent = new Intent(getApplicationContext(), SettingList.class);
			intent.putExtra("setting_type", SETTING_LOG_OUT);
			startActivity(intent);

			break;
		}

		default:
			break;
		}
		// Reached by every id, matched or not, so the menu toggles after each side menu click.
		slideMenu.activateAnimation();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home finishes the activity and reports the key as consumed; every other key gets the
		// default handling.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			finish();

			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;

	}

	/**
	 * Read from preferences in onCreate; empty when no token is stored.
	 */
	private String authToken;

	/**
	 * Profile values refreshed in each onResume and passed on by the achievements row.
	 */
	private String picture;

	private String firstName;

	private String lastName;

	private String user_id;

	private static final int MIN_FLING = 200;

	private static final int MIN_VELOCITY = 400;

	// Edge swipes open or close the side menu while logged in
	SimpleOnGestureListener mySimpleGestureListener = new SimpleOnGestureListener() {
		@Override
		public boolean onDoubleTap(MotionEvent ev) {
			return super.onDoubleTap(ev);
		}

		@Override
		public boolean onFling(MotionEvent start, MotionEvent finish, float velocityX, float velocityY) {
			// Coordinates are raw pixels and velocity is in pixels per second. A fling starting
			// within 30 px of the left edge, ending before x 150 and faster than 50 horizontally
			// opens a closed menu; for example, start 10 and end 120 qualifies. A fling starting
			// past x 650 and ending past 500 closes an open menu. Guests get no menu gestures.
			if (MainApplication.isLoggedIn) {
				int startX = (int) start.getX();
				int startY = (int) start.getY();
				int finishX = (int) finish.getX();
				int finishY = (int) finish.getY();

				if (start.getX() < 30 && finish.getX() < 150 && (start.getX() - finish.getX()) < 30 && Math.abs(velocityX) > 50) {
					if (!slideMenu.isOpened()) {
						slideMenu.activateAnimation();
					}

				} else if (start.getX() > 650 && finish.getX() > 500 && (finish.getX() - start.getX()) < 30 && Math.abs(velocityX) > 50) {
					if (slideMenu.isOpened()) {
						slideMenu.activateAnimation();
					}
				}

			}
			// Returns the base listener's result, so the fling is not reported as consumed.
			return super.onFling(start, finish, velocityX, velocityY);
		}

		@Override
		public void onLongPress(MotionEvent ev) {
			super.onLongPress(ev);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent ev) {

			return super.onSingleTapConfirmed(ev);
		}

	};

	/**
	 * Built at field initialization with the listener above and fed every event from
	 * dispatchTouchEvent.
	 */
	GestureDetector myGestureDetector = new GestureDetector(mySimpleGestureListener);

	/**
	 * When set as a view's touch listener, routes that view's touches to the same gesture
	 * detector.
	 */
	OnTouchListener mOnListTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			return myGestureDetector.onTouchEvent(event);
		}
	};

}
