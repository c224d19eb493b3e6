/*
 * Runs the app's slide-out side menu: onCreateView inflates the menu layout, binds its views and
 * shows the installed version, and onSideMenuClick maps the tapped view's id to a content
 * fragment, a separate activity, a settings-panel toggle or a logout prompt. Fragment choices are
 * recorded in selectedFragment and compared with SlidingMain.currentFragment, so the menu just
 * closes when the user picks the screen already shown; otherwise the host swaps content through
 * switchFragment. Logout goes from showMessage to callUserLogout to a Service request whose reply
 * reaches onCompleted, which on success wipes stored credentials, caches and static state and puts
 * SlidingMain back into its logged-out layout. The host activity must be SlidingMain, because both
 * switchFragment and the logout handling rely on it.
 */
package sg.normetec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import sg.normetec.achievement.SwipeyAchievementsActivity;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.calendar.CalendarActivity;
import sg.normetec.community.CommunityActivity;
import sg.normetec.course.ASwipeyyCourseMainActivity;
import sg.normetec.data.LogoutResult;
import sg.normetec.event.ASwipeyEventMainActivity;
import sg.normetec.facility.ASwipeyFacilityMainActivity;
import sg.normetec.friends.SwipeyMyFriendsActivity;
import sg.normetec.igs.ASwipeyInterestGroupMainActivity;
import sg.normetec.imageloader.FileCache;
import sg.normetec.inbox.SwipeyInboxMainActivity;
import sg.normetec.nearby.NearbyLoggedinActivity;
import sg.normetec.others.FeedBackActivity;
import sg.normetec.outlet.OutletMainActivity;
import sg.normetec.pacircle.SwipeyPACircleActivity;
import sg.normetec.photo.PhotoActivity;
import sg.normetec.profile.SwipeyMyProfileActivity;
import sg.normetec.scan.ScanMainActivity;
import sg.normetec.settinglist.AboutUs;
import sg.normetec.settinglist.ChangeEmail;
import sg.normetec.settinglist.ChangeMobile;
import sg.normetec.settinglist.ChangePassword;
import sg.normetec.settinglist.TakeATourActivity;
import sg.normetec.settinglist.TermsOfUse;
import sg.normetec.wallet.SwipeyWalletMainActivity;

/**
 * Implementing ServiceListener lets the Service created in callUserLogout report back through
 * onCompleted; the ClickListener method onClicked does nothing here.
 */
public class MenuFragment extends Fragment implements ClickListener, ServiceListener{

	private SharedPreferences prefs;
	private String authToken;
	public View v;

	public TextView profileName, inbox_count, _textView_level, _textView_level_progress;
	public ImageView userProfilePic;
	public ProgressBar _progressBar_level;
	public LinearLayout settings;
	public ScrollView sv;
	private Service _serviceUserLogout;
	public final static int SETTING_LOG_OUT = 0;

	private MainApplication mainApp;
	/**
	 * Last destination chosen from the menu. Clicks that pick no fragment (settings toggle,
	 * account-change rows, logout) leave it holding the previous choice, which onSideMenuClick
	 * still compares with SlidingMain.currentFragment.
	 */
	FragmentLocation selectedFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same preferences instance is read again at logout time and cleared in onCompleted.
		prefs = getActivity().getSharedPreferences("normetec_prefs",
				Context.MODE_PRIVATE);
		authToken = prefs.getString("normetec_auth_token", "");
		mainApp = (MainApplication) getActivity().getApplication();

		v = inflater.inflate(R.layout.new_main_side_menu_layout,
				container, false);

		profileName = (TextView) v
				.findViewById(R.id.new_side_menu_layout_user_name);
		userProfilePic = (ImageView) v
				.findViewById(R.id.new_side_menu_layout_user_image);
		_textView_level = (TextView) v
				.findViewById(R.id.new_side_menu_layout_level_text);
		_textView_level_progress = (TextView) v
				.findViewById(R.id.new_side_menu_layout_level_progress_text);
		_progressBar_level = (ProgressBar) v
				.findViewById(R.id.new_side_menu_layout_level_progressbar);
		settings = (LinearLayout) v
				.findViewById(R.id.side_menu_settings);
		sv = (ScrollView) v.findViewById(R.id.new_side_menu_layout_scoll_view);
		inbox_count = (TextView)v.findViewById(R.id.new_menu_side_inbox_count);
		
		// If the package lookup throws NameNotFoundException, the stack trace is printed and the
		// label keeps whatever text the layout gives it.
		TextView version = (TextView)v.findViewById(R.id.menu_side_layout_tv_version);
		try {
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
		    version.setText("Version " + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return v;
	}

	/**
	 * Returns quietly when the fragment is detached and getActivity() is null; otherwise the host
	 * is cast to SlidingMain, which throws ClassCastException for any other host.
	 */
	private void switchFragment(final Fragment fragment) {

		if (getActivity() == null)
			return;

		SlidingMain slidingMain = (SlidingMain) getActivity();
		slidingMain.switchContent(fragment);
	}

	public void onSideMenuClick(View view) {

		Fragment newContent = null;

		switch (view.getId()) {
		// The name area and the profile picture both open the profile screen.
		case R.id.new_side_menu_name_container:
		case R.id.new_side_menu_layout_user_image:
			selectedFragment = FragmentLocation.Profile;
			newContent = new SwipeyMyProfileActivity();
			break;
			
		case R.id.new_side_menu_layout_achievements_btn:
			selectedFragment = FragmentLocation.Achievements;
			// Achievements is built from the profile fields cached in preferences; any missing
			// field is passed as an empty string.
			SharedPreferences prefs = getActivity().getSharedPreferences("normetec_prefs",
					Context.MODE_PRIVATE);
			String user_id = prefs.getString("normetec_profile_user_id", "");
			String picture = prefs.getString("normetec_profile_picture", "");
			String firstName = prefs.getString("normetec_profile_first_name", "");
			String lastName = prefs.getString("normetec_profile_last_name", "");
			newContent = new SwipeyAchievementsActivity(user_id, picture, firstName, lastName);
			break;
			
		case R.id.new_menu_side_layout_pacircle_row:
			selectedFragment = FragmentLocation.PACircle;
			newContent = new SwipeyPACircleActivity();
			break;
		case R.id.new_menu_side_layout_courses_row:
			selectedFragment = FragmentLocation.Course;
			newContent = new ASwipeyyCourseMainActivity();
			break;
		case R.id.new_menu_side_layout_events_row:
			selectedFragment = FragmentLocation.Event;
			newContent = new ASwipeyEventMainActivity();
			break;
		case R.id.new_menu_side_layout_igs_row:
			selectedFragment = FragmentLocation.InterestGroup;
			newContent = new ASwipeyInterestGroupMainActivity();
			break;
		case R.id.new_menu_side_layout_facilities_row:
			selectedFragment = FragmentLocation.Facility;
			newContent = new ASwipeyFacilityMainActivity();
			break;
		case R.id.new_menu_side_layout_outlets_row:
			selectedFragment = FragmentLocation.Outlet;
			newContent = new OutletMainActivity();
			break;
		case R.id.new_menu_side_layout_calendar_row:
			selectedFragment = FragmentLocation.Calendar;
			newContent = new CalendarActivity();
			break;
			
		case R.id.new_menu_side_layout_friend_row:
			selectedFragment = FragmentLocation.Friends;
			newContent = new SwipeyMyFriendsActivity();
			break;
		case R.id.new_menu_side_layout_inbox_row:
			selectedFragment = FragmentLocation.Inbox;
			newContent = new SwipeyInboxMainActivity();
			break;
		case R.id.new_menu_side_layout_photo_row:
			selectedFragment = FragmentLocation.Photos;
			newContent = new PhotoActivity();
			break;
		case R.id.new_menu_side_layout_wallet_row:
			selectedFragment = FragmentLocation.Wallet;
			newContent = new SwipeyWalletMainActivity();
			break;
		case R.id.new_menu_side_layout_nearby_row:
			selectedFragment = FragmentLocation.Nearby;
			newContent = new NearbyLoggedinActivity();
			break;
		case R.id.new_menu_side_layout_scan_row:
			selectedFragment = FragmentLocation.Scan;
			newContent = new ScanMainActivity();
			break;
		// Only expands or collapses the settings panel and leaves newContent null, so no screen
		// switch follows.
		case R.id.new_settings_arrow_down_layout:
			if (settings.getVisibility() == LinearLayout.VISIBLE){
				settings.setVisibility(LinearLayout.GONE);
			} else {
				settings.setVisibility(LinearLayout.VISIBLE);
			}
			// Posting defers the scroll until the visibility change has been laid out, so
			// fullScroll reaches the new bottom and brings the expanded settings into view.
			sv.post(new Runnable() {                
			    @Override
			    public void run() {
			        sv.fullScroll(ScrollView.FOCUS_DOWN);
			    }
			});
			break;
		case R.id.new_menu_side_layout_take_a_tour:
			selectedFragment = FragmentLocation.Tour;
			newContent = new TakeATourActivity();
			break;
		case R.id.new_menu_side_layout_feedback:
			selectedFragment = FragmentLocation.Feedback;
			newContent = new FeedBackActivity();
			break;
		// The three account rows open standalone activities over the host instead of replacing the
		// content fragment.
		case R.id.new_menu_side_layout_change_password_row:
			Intent changePasswordIntent = new Intent(getActivity(),
					ChangePassword.class);
			startActivity(changePasswordIntent);
			break;
		case R.id.new_menu_side_layout_change_email_row:
			Intent changeEmailIntent = new Intent(getActivity(),
					ChangeEmail.class);
			startActivity(changeEmailIntent);
			break;
		case R.id.new_menu_side_layout_change_mobile_row:
			Intent changeMobileIntent = new Intent(getActivity(),
					ChangeMobile.class);
			startActivity(changeMobileIntent);
			break;
		case R.id.new_menu_side_layout_aboutus:
			selectedFragment = FragmentLocation.AboutUs;
			newContent = new AboutUs();
			break;
		case R.id.new_menu_side_layout_terms_of_use:
			selectedFragment = FragmentLocation.TermsOfUse;
			newContent = new TermsOfUse();
			break;
		case R.id.new_menu_side_layout_logout_row:
			// The menu is closed before the confirmation dialog opens, which is why the logout id
			// is excluded from the second toggle further down.
			SlidingMain.main.getSlidingMenu().toggle();
			showMessage("Do you want to log out?", "Confirmation:");
			break;
		default:
			break;
		}

		// Example: with Inbox already showing, tapping the inbox row sets selectedFragment to
		// Inbox, the two match, and the menu simply closes while the new fragment is dropped. The
		// settings toggle and logout ids skip this toggle so the menu stays open or is not
		// reopened.
		if (SlidingMain.currentFragment== selectedFragment){
			if (view.getId() != R.id.new_settings_arrow_down_layout
					&& view.getId() != R.id.new_menu_side_layout_logout_row){
				SlidingMain.main.getSlidingMenu().toggle();		
			}
		}else if (newContent != null) {
			// Reached only when a fragment was built; activity rows and the settings toggle fall
			// through with null.
			switchFragment(newContent);
		}
	}

	/**
	 * Intentionally empty; all menu clicks are handled in onSideMenuClick.
	 */
	@Override
	public void onClicked(View view) {

	}
	
	/**
	 * Shows a non-cancelable confirmation. Only the positive button starts the logout request; the
	 * negative button just lets the dialog close.
	 */
	public void showMessage(String message, String title) {
		
		AlertDialog.Builder dialog_builder = new AlertDialog.Builder(getActivity());
		
		dialog_builder.setTitle(title)
					  .setMessage(message)
					  .setCancelable(false)
					  
					  .setPositiveButton(getString(R.string.ok),
							  new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									// The token is read at the moment of confirmation rather than
									// taken from the authToken field captured in onCreateView.
									String auth_token = prefs.getString("normetec_auth_token", "");
									String device_token = Common.REG_ID;
									
									callUserLogout(auth_token, device_token);
								
								}								
							});
		dialog_builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
		
		AlertDialog alert = dialog_builder.create();
		alert.show();
	}
	
	/**
	 * Every outcome of a logout reply dismisses the progress dialog opened in callUserLogout,
	 * either before showing an error or after the logout steps finish.
	 */
	@Override
	public void onCompleted(Service service, ServiceResponse result) {

		if (result == null) {
			Common.progressDialog.dismiss();
			mainApp
					.showError(
							getActivity(),
							getActivity(),
							"Failed to load data. Please make sure that the connection is OK, then try again.",
							null);
		} else if (result.getAction() == ServiceAction.ActionUserLogout) {
			LogoutResult change = (LogoutResult) result.getData();
			// An empty payload closes the dialog and shows the connection error, as no reply does.
			if (change == null) {
				Common.progressDialog.dismiss();
				mainApp.showError(getActivity(), getActivity(),
						"Failed to load data. Please make sure that the connection is OK, then try again.", null);
			} else {
				// A true status means the server accepted the logout, so local session data is
				// removed next.
				if (change._status) {
					// Clears the login flag, stored password and auth token, each with its own
					// synchronous commit.
					prefs.edit()
							.putBoolean("normetec_login", false).commit();
					prefs.edit()
					.putString("normetec_password", "").commit();
					prefs.edit()
							.putString("normetec_auth_token", "").commit();
					
					MainApplication.isLoggedIn = false;

					// Deletes cached files tied to the session so nothing from it remains on disk.
					FileCache fileCache = new FileCache(getActivity());
					fileCache.clear();
					// The push registration id is saved before the full clear and written back
					// afterwards, so the device stays registered for notifications after logout.
					String regID = prefs.getString("pushnotify_id", "");
					prefs.edit().clear().commit();
					prefs.edit().putString("pushnotify_id", regID).commit();

					Common.REG_ID = "";
					
					// These static collections in Common live as long as the process, so they are
					// emptied to keep one account's ids from carrying over to the next login.
					Common.album_ids.clear();
					Common.friends_user_ids.clear();
					Common.badge_done.clear();

					// Resets the host to its logged-out state: the side menu button is hidden,
					// login and register are shown, the header text is reset, and the profile,
					// community and settings sections of the menu are hidden.
					SlidingMain.isLoginAlready= false;
					SlidingMain.main.sideMenuButton.setVisibility(View.GONE);
					SlidingMain.main.login_btn.setVisibility(View.VISIBLE);
					SlidingMain.main.register_btn.setVisibility(View.VISIBLE);
					SlidingMain.main.text_header.setText("NormeTec");
					SlidingMain.main.findViewById(R.id.new_side_menu_layout_profile_container).setVisibility(View.GONE);
					SlidingMain.main.findViewById(R.id.new_side_menu_layout_community_container).setVisibility(View.GONE);
					SlidingMain.main.findViewById(R.id.new_side_menu_layout_setting_container).setVisibility(View.GONE);
					
					// Replaces the content with the community screen through the host's dedicated
					// login/logout switch.
					SlidingMain.main.switchAfterLoginOrLogout(new CommunityActivity());
					
					Common.progressDialog.dismiss();
				} else {
					// A false status keeps the session intact and only reports the failure.
					Common.progressDialog.dismiss();
					mainApp.showError(getActivity(), getActivity(),
							"Failed to log out. Please try again.", null);
				}
			}
		}
	}
	
	/**
	 * The progress dialog is shown before the request is sent; onCompleted is responsible for
	 * dismissing it, and the field keeps a reference to the Service for the duration of the call.
	 */
	private void callUserLogout(String auth_token, String device_token) {
		Common.displayProgressDialog(getActivity(), true);
		
		_serviceUserLogout = new Service(this);
		_serviceUserLogout.callUserLogout(auth_token, device_token);
	}
}
