/*
 * Runs the app's main screen: a content frame on top, a sliding side menu behind it, and a header
 * with login, register and search controls. Content fragments are tracked twice, in the
 * FragmentManager and in the static mFragmentStack of their toString tags, kept in the same order
 * so that the top tag is the visible fragment. onCreate picks the start fragment from the login
 * state. onResume reads public flags and Common's notification fields to choose a follow-up
 * fragment, then refreshes the header and side menu from shared preferences. The three switch
 * methods and the back handling push, replace, pop or rebuild the fragments, and onClicked
 * forwards clicks to the current fragment.
 */
package sg.normetec;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.Stack;

import sg.normetec.calendar.CalendarActivity;
import sg.normetec.community.CommunityActivity;
import sg.normetec.configs.Configs;
import sg.normetec.course.SwipeyCourseDetailActivity;
import sg.normetec.event.SwipeyEventDetailActivity;
import sg.normetec.facility.FacilityItemDetailActivity;
import sg.normetec.friends.StrangerProfileActivity;
import sg.normetec.friends.SwipeyFriendProfileActivity;
import sg.normetec.igs.InterestGroupDetailActivity;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.inbox.InboxNewPMActivity;
import sg.normetec.inbox.InboxShowPMContentActivity;
import sg.normetec.inbox.SwipeyInboxMainActivity;
import sg.normetec.login.LoginActivity;
import sg.normetec.login.RegisterActivity;
import sg.normetec.nearby.NearbyLoggedinActivity;
import sg.normetec.nearby.SwipeyNearbyEventDetails;
import sg.normetec.others.ShareActivity;
import sg.normetec.outlet.OutletMainActivity;
import sg.normetec.pacircle.SwipeyPACircleActivity;
import sg.normetec.photo.AlbumViewActivity;
import sg.normetec.profile.MyProfileEdit;
import sg.normetec.profile.SwipeyMyProfileActivity;
import sg.normetec.search.SideMenuSearchResultsActivity;
import sg.normetec.treatanddeals.DealsDetail;
import sg.normetec.treatanddeals.DealsListing;
import sg.normetec.treatanddeals.DealsPayment;
import sg.normetec.treatanddeals.TreatAndDeals;
import sg.normetec.treatanddeals.TreatsDetail;
import sg.normetec.treatanddeals.TreatsListing;
import sg.normetec.wallet.SwipeyWalletMainActivity;
import sg.normetec.wallet.WalletCouponDetailsActivity;
import sg.normetec.wallet.WalletDealsDetailsActivity;
import sg.normetec.wallet.WalletTreatsDetailsActivity;

public class SlidingMain extends SlidingFragmentActivity implements ClickListener,
		ActivityResultListener {

	/**
	 * Static handle to the most recently created instance, set in onCreate; the search listener
	 * and onResume call back through it.
	 */
	public static SlidingMain main;
	public ImageDownloader imageDownloader;
	public ImageView normeTec_icon_btn, login_btn, register_btn,
			search_btn;
	/**
	 * Reloaded from shared preferences on every onResume to fill in the side menu's profile area.
	 */
	private String _user_image,_user_name,_user_achievement_count;
	public EditText search_edittext;
	public TextView text_header,profileName;
	public  RelativeLayout overAllLayout,mainHeaderLayout;
	public View sideMenuButton;
	/**
	 * When isFromDetail is set and the user is logged in but isLoginAlready is false, onResume
	 * opens TreatsDetail if isTreat is true, otherwise DealsDetail, for id. onBackPressed also
	 * reads isFromDetail.
	 */
	public boolean isFromDetail = false, isTreat=false;
	public String id = null;
	/**
	 * True only from onCreate until the end of the next onResume, so that first resume never runs
	 * the after-login rebuild over the start fragment.
	 */
	private boolean fromOnCreate = false;
	public boolean isFromPhoto = false;
	/**
	 * Read only when isFromPhoto is set: own profile first, then a friend's profile, otherwise a
	 * stranger's profile built from the profile_ fields.
	 */
	public boolean goToMyProfile = false, goToMyFriendProfile = false;
	public String profile_id=null, profile_first_name=null, profile_last_name=null, profile_image=null ;
	public LinearLayout searchHeaderLayout;
	/**
	 * Static, so it outlives a single instance; it is set true once a logged-in state has been
	 * handled and is never reset here.
	 */
	public static boolean isLoginAlready = false;
	/**
	 * Read by switchContent, onClicked and onBackPressed to decide how to switch, dispatch or go
	 * back; it must match the type of mContent.
	 */
	public static FragmentLocation currentFragment;
	public static MenuFragment menuFragment;
	/**
	 * The fragment most recently switched to; onClicked casts it to the type named by
	 * currentFragment.
	 */
	public Fragment mContent;
	public FragmentManager fragmentManager;
	public FragmentTransaction ft;
	public SlidingMenu sm;
	/**
	 * Holds content fragment tags from fragment.toString(), pushed in the same order the fragments
	 * are added to content_frame. Finding a fragment by tag relies on toString returning the same
	 * value as when it was added.
	 */
	public static Stack<String> mFragmentStack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passing null instead of savedInstanceState keeps FragmentActivity from restoring old
		// fragments; the saved state is only logged.
		super.onCreate(null);
		if (savedInstanceState != null) {
			Log.e("SlidingMain", "savedInstanceState: "
					+ savedInstanceState.toString());
		}
		trackFragment();
		main = this;
		// without title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title feature is requested and the keyboard hidden before setContentView, because
		// window features cannot be requested once content is set.
		getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		imageDownloader = new ImageDownloader(getApplicationContext());

		fragmentManager = getSupportFragmentManager();
		fromOnCreate = true;

		// Logged-in users start on the PA circle and anyone else on the community screen. Setting
		// isLoginAlready here stops onResume from switching to the PA circle a second time.
		if (mContent == null) {
			if (MainApplication.isLoggedIn) {
				isLoginAlready = true;
				mContent = new SwipeyPACircleActivity();
			} else {
				mContent = new CommunityActivity();
			}
		}

		// Each onCreate starts a new stack, so tags left by an earlier instance are dropped.
		mFragmentStack = new Stack<String>();

		// set the Above View

		setContentView(R.layout.content_frame);
		// The start fragment is the bottom entry of both stacks; onBackPressed finishes the
		// activity when this fragment is on top.
		ft = fragmentManager.beginTransaction();
		mFragmentStack.add(mContent.toString());
		ft.add(R.id.content_frame, mContent, mContent.toString());
		ft.addToBackStack(mContent.toString());
		ft.commit();

		// set the Behind View
		menuFragment = new MenuFragment();
		// onResume and updateValue write to views held by menuFragment, so those fields must be
		// set before onResume runs.
		setBehindContentView(R.layout.menu_frame);
		fragmentManager.beginTransaction()
				.replace(R.id.menu_frame, menuFragment).commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// Dims the behind view by 0.35 while it slides, and lets a swipe anywhere on the content
		// open the menu.
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		overAllLayout = (RelativeLayout) findViewById(R.id.overall_layout);
		sideMenuButton = findViewById(R.id.new_header_main_loggedin_layout_side_menu_button);
		normeTec_icon_btn = (ImageView) findViewById(R.id.new_header_main_normetec_icon);
		login_btn = (ImageView) findViewById(R.id.new_header_main_login_btn);
		register_btn = (ImageView) findViewById(R.id.new_header_main_register_btn);
		search_btn = (ImageView) findViewById(R.id.new_header_main_search_btn);
		search_edittext = (EditText) findViewById(R.id.new_header_main_search_edittext);
		search_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The Done action with non-empty text pushes a results fragment over the current
				// one. Returning false lets the system's default handling of the action still run.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if(search_edittext.getText().toString().length() != 0) {
						main.switchContentDetails(new SideMenuSearchResultsActivity(search_edittext.getText().toString()));
					}
				}

				return false;
			}
		});
		text_header = (TextView) findViewById(R.id.new_header_main_text);

		searchHeaderLayout = (LinearLayout) findViewById(R.id.search_layout1);
		mainHeaderLayout = (RelativeLayout) findViewById(R.id.main_rel);
		// The normal header starts visible with the search bar hidden; onResume and the header
		// handlers swap the two.
		mainHeaderLayout.setVisibility(View.VISIBLE);
		searchHeaderLayout.setVisibility(View.INVISIBLE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("SlidingMain.onResume()");
		// The branches are checked in order and only the first that matches switches content. For
		// example, with isFromPhoto set and a pending notification thread, the profile opens and
		// the notification is left for a later resume.
		if (MainApplication.isLoggedIn) {
			getSlidingMenu().setSlidingEnabled(true);
			if (isFromDetail && !isLoginAlready) {
				// Only the resume right after the login opens the detail; isFromDetail stays
				// set for onBackPressed.
				isLoginAlready = true;
				// The chosen detail goes through switchContent, which pushes it when only the
				// start fragment is showing and otherwise replaces the top fragment.
				if (isTreat) {
					mContent = new TreatsDetail(id);
					switchContent(mContent);
				} else {
					mContent = new DealsDetail(id);
					switchContent(mContent);
				}
			} else if (isFromPhoto) {
				// Each photo flag is cleared before use so the next resume does not reopen the
				// same profile.
				isFromPhoto = false;
				if (goToMyProfile) {
					goToMyProfile = false;
					mContent = new SwipeyMyProfileActivity();
					switchContent(mContent);
				} else if (goToMyFriendProfile) {
					goToMyFriendProfile = false;
					mContent = new SwipeyFriendProfileActivity(profile_id, profile_first_name, profile_last_name, profile_image);
					switchContent(mContent);
				} else {
					mContent = new StrangerProfileActivity(profile_id, profile_first_name, profile_last_name,profile_image);
					switchContent(mContent);
				}
			} else if (Common.notificationThreadId.length() != 0) {
				mContent = new InboxShowPMContentActivity();
				switchContent(mContent);
			} else if (Common.notificationCurrentTab.length() != 0){
				mContent = new SwipeyInboxMainActivity();
				switchContent(mContent);
			} else if (!isLoginAlready && !fromOnCreate) {
				mContent = new SwipeyPACircleActivity();
				isLoginAlready = true;
				switchAfterLoginOrLogout(mContent);
			}
		}
		// Cleared after the first resume, so from then on the after-login branch can run.
		fromOnCreate = false;
		mainHeaderLayout.setVisibility(View.VISIBLE);
		searchHeaderLayout.setVisibility(View.INVISIBLE);

		SharedPreferences prefs = getSharedPreferences(
				"normetec_prefs",
				MODE_PRIVATE);
		
		// Logged in shows the side menu button and the profile, community and settings sections.
		// Logged out hides them and shows login and register. Sliding is only ever turned on here,
		// never off.
		if (MainApplication.isLoggedIn) {
			sideMenuButton.setVisibility(View.VISIBLE);
			login_btn.setVisibility(View.GONE);
			register_btn.setVisibility(View.GONE);
			findViewById(R.id.new_side_menu_layout_profile_container)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.new_side_menu_layout_community_container)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.new_side_menu_layout_setting_container)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.side_menu_settings).setVisibility(View.GONE);
			
		} else {
			sideMenuButton.setVisibility(View.GONE);
			login_btn.setVisibility(View.VISIBLE);
			register_btn.setVisibility(View.VISIBLE);
			findViewById(R.id.new_side_menu_layout_profile_container)
					.setVisibility(View.GONE);
			findViewById(R.id.new_side_menu_layout_community_container)
					.setVisibility(View.GONE);
			findViewById(R.id.new_side_menu_layout_setting_container)
					.setVisibility(View.GONE);
			main.findViewById(R.id.new_header_main_skip_btn).setVisibility(View.GONE);
		}
		
		_user_image = prefs.getString("normetec_profile_picture", "");
		// With both name parts missing this gives a single space, which is what the menu then
		// shows.
		_user_name = prefs.getString("normetec_profile_first_name", "") + " " + prefs.getString("normetec_profile_last_name", "");
		_user_achievement_count = prefs.getString("normetec_achievement_count", "");
		
		menuFragment.profileName.setText(_user_name);
		ImageView iv = (ImageView) findViewById(R.id.new_side_menu_layout_user_image);
		// The stored picture is a path appended to Configs.API_URL, and it is downloaded only when
		// the path is non-empty.
		if(_user_image != null && !_user_image.isEmpty()) {
			String link = Configs.API_URL + _user_image;
			imageDownloader.download(link, iv);
		}
		
		Button achievement = (Button) findViewById(R.id.new_side_menu_layout_achievements_btn);
		// The count is shown in brackets after leading padding; a missing count shows as "[]".
		achievement.setText("        [" + _user_achievement_count + "]");
		findViewById(R.id.new_settings_arrow_down).setBackgroundResource(R.drawable.icon_arrow_down);
		updateValue(prefs);
	}

	/**
	 * Handles the header's click targets by view id. The icon opens the menu for logged-in users
	 * and otherwise pushes the community screen. The search button swaps in the search bar with
	 * empty text, and search_btn submits the same way the keyboard's Done action does.
	 */
	public void onMainHeaderClick(View v) {
		switch (v.getId()) {
		case R.id.new_header_main_loggedin_layout_side_menu_button:
			if (MainApplication.isLoggedIn) {
				getSlidingMenu().toggle();
			}
			break;

		case R.id.new_header_main_normetec_icon:
			if(MainApplication.isLoggedIn){
				getSlidingMenu().toggle();
			}else{
				main.switchContentDetails(new CommunityActivity());
			}
			break;
			
		case R.id.new_header_main_login_btn:

			Intent loginIntent = new Intent(getApplicationContext(),
					LoginActivity.class);

			startActivity(loginIntent);

			break;

		case R.id.new_header_main_register_btn:

			Intent registerIntent = new Intent(getApplicationContext(),
					RegisterActivity.class);
			startActivity(registerIntent);
			break;

		case R.id.new_header_main_search_btn:
			mainHeaderLayout.setVisibility(View.INVISIBLE);
			searchHeaderLayout.setVisibility(View.VISIBLE);
			search_edittext.setText("");

			break;
			
		case R.id.side_menu_layout_search_btn:
			mainHeaderLayout.setVisibility(View.VISIBLE);
			searchHeaderLayout.setVisibility(View.INVISIBLE);
			break;
			
		case R.id.search_btn:
			if(search_edittext.getText().toString().length() != 0) {
				main.switchContentDetails(new SideMenuSearchResultsActivity(search_edittext.getText().toString()));
			}
			break;
		}
	}

	public void switchAfterLoginOrLogout(Fragment fragment) {
		mContent = fragment;

		// Removes the old content fragments and clears the tag stack, so the new fragment becomes
		// the one entry that back handling and switchContent see.
		ft = fragmentManager.beginTransaction();
		// Fragments whose tag no longer resolves are skipped. All removals and the new add go into
		// one transaction, so the new screen never appears beside the old ones.
		for (String tag : mFragmentStack) {
			Fragment oldFragment = fragmentManager.findFragmentByTag(tag);
			if (oldFragment != null) {
				ft.remove(oldFragment);
			}
		}
		mFragmentStack.clear();
		mFragmentStack.add(mContent.toString());
		ft.add(R.id.content_frame, mContent, mContent.toString());
		ft.addToBackStack(mContent.toString());
		ft.commit();
	}

	public void switchContent(Fragment fragment) {
		mContent = fragment;

		// When only the start fragment is on the stack and it is the PA circle or community, the
		// new fragment is pushed over it so back can return there. Otherwise the top is replaced:
		// [PACircle, Events] becomes [PACircle, X]. currentFragment must be non-null whenever the
		// stack has one entry, since equals is called on it.
		if (mFragmentStack.size() == 1
				&& (currentFragment.equals(FragmentLocation.PACircle) || currentFragment
						.equals(FragmentLocation.Community))) {
			switchContentDetails(fragment);
		} else {
			ft = fragmentManager.beginTransaction();
			Fragment currentFragment = fragmentManager
					.findFragmentByTag(mFragmentStack.peek());
			ft.remove(currentFragment);
			mFragmentStack.pop();
			mFragmentStack.add(fragment.toString());
			ft.add(R.id.content_frame, fragment, fragment.toString());
			ft.addToBackStack(fragment.toString());
			ft.commit();
			// Closes the side menu so the new content is visible.
			getSlidingMenu().showContent();
		}
	}

	public void switchContentDetails(Fragment fragment) {
		mContent = fragment;
		// The top fragment is hidden, not removed, so it keeps its state and finishFragment can
		// show it again. The stack grows by one and must not be empty, because peek throws on an
		// empty Stack.
		ft = fragmentManager.beginTransaction();
		Fragment currentFragment = fragmentManager
				.findFragmentByTag(mFragmentStack.peek());
		ft.hide(currentFragment);
		mFragmentStack.add(fragment.toString());
		ft.add(R.id.content_frame, fragment, fragment.toString());
		ft.addToBackStack(fragment.toString());
		ft.commit();
		getSlidingMenu().showContent();
	}
	
	public void onSideMenuClick(View v) {
		// Side menu clicks are handled by MenuFragment itself.
		menuFragment.onSideMenuClick(v);
	}
	
	public void updateValue(SharedPreferences prefs) {
		//Update Level
		String level = prefs.getString("normetec_my_level", "");
		menuFragment._textView_level.setText(level);
		
		//Update Progress
		String progress = prefs.getString("normetec_my_progress", "0");
		// The stored progress must be an integer string; "45" sets the bar to 45 and the label to
		// "45%", while non-numeric text throws NumberFormatException.
		menuFragment._progressBar_level.setProgress(Integer.parseInt(progress));
		menuFragment._textView_level_progress.setText(Integer.parseInt(progress) + "%");
	}

	@Override
	public void onClicked(View v) {
		// Each listed location casts mContent to its fragment type, so a mismatch throws
		// ClassCastException. Unlisted locations ignore the click, and a null currentFragment
		// throws when the switch reads it.
		switch (currentFragment) {
		case CourseDetail:
			((SwipeyCourseDetailActivity) mContent).onClicked(v);
			break;
		case EventDetail:
			((SwipeyEventDetailActivity) mContent).onClicked(v);
			break;
		case FacilityDetailItem:
			((FacilityItemDetailActivity) mContent).onClicked(v);
			break;
		case ProfileEdit:
			((MyProfileEdit) mContent).onClicked(v);
			break;
		case InterestGroupDetail:
			((InterestGroupDetailActivity) mContent).onClicked(v);
			break;
		case Outlet:
			((OutletMainActivity)mContent).onClicked(v);
			break;
		case TreatsNDeals:
			((TreatAndDeals)mContent).onClicked(v);
			break;
		case TreatsNDealsPayment:
			((DealsPayment)mContent).onClicked(v);
			break;
		case DealsListing:
			((DealsListing)mContent).onClicked(v);
			break;
		case TreatsListing:
			((TreatsListing)mContent).onClicked(v);
			break;
		case TreatsDetail:
			((TreatsDetail) mContent).onClicked(v);
			break;
		case DealsDetail:
			((DealsDetail) mContent).onClicked(v);
			break;
		case Calendar:
			((CalendarActivity) mContent).onClicked(v);
			break;
		case InboxNewPM:
			((InboxNewPMActivity) mContent).onClicked(v);
			break;
		case InboxShowPMContent:
			((InboxShowPMContentActivity) mContent).onClicked(v);
			break;
		case Wallet:
			((SwipeyWalletMainActivity) mContent).onClicked(v);
			break;
		case Nearby:
			((NearbyLoggedinActivity) mContent).onClicked(v);
			break;
		case NearbyEventDetails:
			((SwipeyNearbyEventDetails) mContent).onClicked(v);
			break;
		case StrangerProfile:
			((StrangerProfileActivity) mContent).onClicked(v);
			break;
		case AlbumView:
			((AlbumViewActivity) mContent).onClicked(v);
			break;
		case WalletCouponDetails:
			((WalletCouponDetailsActivity) mContent).onClicked(v);
			break;
		case WalletDealsDetails:
			((WalletDealsDetailsActivity) mContent).onClicked(v);
			break;
		case WalletTreatsDetails:
			((WalletTreatsDetailsActivity) mContent).onClicked(v);
			break;
		case Share:
			((ShareActivity) mContent).onClicked(v);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		
		Fragment current = fragmentManager.findFragmentByTag(mFragmentStack
				.peek());
		// Back leaves the app from the start fragment, and otherwise pops one screen unless
		// isFromDetail is set. From a detail launch, a location other than a deal or treat detail
		// pops two entries and pushes a new PA circle, which needs at least two entries. A deal or
		// treat detail pops one and pushes TreatAndDeals, and isFromDetail stays set.
		if (current instanceof SwipeyPACircleActivity
				|| current instanceof CommunityActivity) {
			finish();
		} else if (!isFromDetail) {
			finishFragment();
		} else if (currentFragment != FragmentLocation.DealsDetail
				&& currentFragment != FragmentLocation.TreatsDetail) { 
			isFromDetail = false;
			ft = fragmentManager.beginTransaction();
			ft.remove(fragmentManager.findFragmentByTag(mFragmentStack.peek()));
			mFragmentStack.pop();

			ft.commit();

			ft = fragmentManager.beginTransaction();
			ft.remove(fragmentManager.findFragmentByTag(mFragmentStack.peek()));
			mFragmentStack.pop();

			ft.commit();

			mContent = new SwipeyPACircleActivity();
			ft = fragmentManager.beginTransaction();
			mFragmentStack.add(mContent.toString());
			ft.add(R.id.content_frame, mContent, mContent.toString());
			ft.addToBackStack(mContent.toString());
			ft.commit();
			getSlidingMenu().showContent();
		} else {
			ft = fragmentManager.beginTransaction();
			ft.remove(fragmentManager.findFragmentByTag(mFragmentStack.peek()));
			mFragmentStack.pop();
			ft.commit();
			mContent = new TreatAndDeals();
			ft = fragmentManager.beginTransaction();
			mFragmentStack.add(mContent.toString());
			ft.add(R.id.content_frame, mContent, mContent.toString());
			ft.addToBackStack(mContent.toString());
			ft.commit();
			getSlidingMenu().showContent();
		}
	}

	@Override
	public void onActivityResultFragment(int requestCode, int resultCode,
			Intent data) {
	}
	
	// remove the top fragment and show the one below it
	public void finishFragment() {
		// Shows the fragment hidden beneath by switchContentDetails and makes it mContent. At
		// least two entries are needed, because the second peek runs before commit.
		try {
			ft = fragmentManager.beginTransaction();
			ft.remove(fragmentManager.findFragmentByTag(mFragmentStack.peek()));
			mFragmentStack.pop();
			Fragment lastFragment = fragmentManager
					.findFragmentByTag(mFragmentStack.peek());
			ft.show(lastFragment);
			ft.commit();
			mContent = lastFragment;
		} catch (Exception e) {
			// errors such as an empty stack are ignored
		}
	}

	/** Start Tracker */
	@Override
	public void onStart() {
		super.onStart();
		// activityStart here and activityStop in onStop bracket the visible time for EasyTracker's
		// analytics session.
		EasyTracker.getInstance(this).activityStart(this);
	}

	/** End Tracker */
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	public void trackFragment() {
		//Tracker Settings.. 
		Tracker easyTracker = EasyTracker.getInstance(this);

		// Sends one app view hit under the screen name "Main"; onCreate calls this once for each
		// new instance.
		easyTracker.set(Fields.SCREEN_NAME, "Main");
		easyTracker.send(MapBuilder
			  .createAppView().build()
			  );
	}
}
