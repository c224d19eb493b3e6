/*
 * Tests the side-menu jobs of a logged-in SlidingMain and the screens of the logged-out community
 * home. It runs against the stub server and the app's normetec_prefs shared preferences.
 * startAsNewUser makes a fresh server user, stores that user's password digest in the prefs, and
 * starts the app. Each change test then checks both the server's Store.User fields and the prefs.
 * Tests that only need a logged-in or logged-out screen use storeLogin with a fixed email, or
 * fetch the server without making a user.
 */
package sg.normetec.settinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.AppTest;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.community.CommunityActivity;
import sg.normetec.pacircle.SwipeyPACircleActivity;
import sg.normetec.stubserver.Store;

/**
 * The three changes, log out, About us / Terms of use, the tour: from the side menu of a
 * logged-in start; the logged-out community home and its About us / Terms of use.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuJobsTest extends AppTest {

	/**
	 * The same preferences file the app reads and writes. Tests use it both to seed values and to
	 * check them.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
	}

	/** A new user logged in as LoginActivity leaves it (its password's digest too), and the app started. */
	private static SlidingMain startAsNewUser(Store.User[] made) {
		Store.User user = AppRunner.newLogin(AppServer.get());
		// The digest comes from the app's own MD5 and is stored under normetec_password. The
		// password test later expects this key to hold the new password's digest.
		prefs().edit().putString("normetec_password", MainApplication.getInstance().MD5(user.password)).commit();
		made[0] = user;
		return AppRunner.startMain();
	}

	@Test
	public void changePasswordFromTheSideMenu() {
		Store.User[] user = new Store.User[1];
		SlidingMain main = startAsNewUser(user);
		AppRunner.click(main, R.id.new_menu_side_layout_change_password_row);
		// Waits up to 5000 ms for the activity the menu row starts.
		Activity change = AppRunner.next(main, 5000);
		assertTrue(change instanceof ChangePassword);
		// secret123 is the new user's password, as the wrong-old-password test shows by expecting
		// it unchanged.
		AppRunner.type(change, R.id.old_password, "secret123");
		AppRunner.type(change, R.id.change_password_new_password, "newpass99");
		AppRunner.type(change, R.id.change_password_confirm_new_password, "newpass99");
		AppRunner.click(change, R.id.change_password_layout_submit);
		assertEquals("Password successfully changed.", AppRunner.dialogMessage("Password successfully changed."));
		// A success updates both the server's user record and the digest in the prefs.
		assertEquals("newpass99", user[0].password);
		assertEquals(MainApplication.getInstance().MD5("newpass99"), prefs().getString("normetec_password", ""));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the dialog finishes the change-password activity within 2000 ms.
		assertTrue(AppRunner.idleUntil(change::isFinishing, 2000));
	}

	@Test
	public void changePasswordWithAWrongOldOneIsRefused() {
		Store.User[] user = new Store.User[1];
		SlidingMain main = startAsNewUser(user);
		AppRunner.click(main, R.id.new_menu_side_layout_change_password_row);
		Activity change = AppRunner.next(main, 5000);
		AppRunner.type(change, R.id.old_password, "notmine11");
		AppRunner.type(change, R.id.change_password_new_password, "newpass99");
		AppRunner.type(change, R.id.change_password_confirm_new_password, "newpass99");
		AppRunner.click(change, R.id.change_password_layout_submit);
		assertEquals("Old password did not match.", AppRunner.dialogMessage("Old password did not match."));
		// After a refused change, the server still holds the original password.
		assertEquals("secret123", user[0].password);
	}

	@Test
	public void changeEmailFromTheSideMenu() {
		Store.User[] user = new Store.User[1];
		SlidingMain main = startAsNewUser(user);
		String old = user[0].email;
		// nanoTime makes the new address differ from those of earlier runs and tests.
		String email = "new" + System.nanoTime() + "@example.com";
		AppRunner.click(main, R.id.new_menu_side_layout_change_email_row);
		Activity change = AppRunner.next(main, 5000);
		assertTrue(change instanceof ChangeEmail);
		AppRunner.type(change, R.id.current_email, old);
		AppRunner.type(change, R.id.change_email_new_email, email);
		AppRunner.click(change, R.id.change_email_layout_submit);
		String done = "Email successfully changed. Please check your email to verify.";
		assertEquals(done, AppRunner.dialogMessage(done));
		assertEquals(email, user[0].email);
		assertEquals(email, prefs().getString("normetec_email", ""));
	}

	@Test
	public void changeMobileFromTheSideMenu() {
		Store.User[] user = new Store.User[1];
		SlidingMain main = startAsNewUser(user);
		// Builds an eight-digit number starting with 8 from the first seven digits of nanoTime.
		// For example, 123456789012 gives 81234567.
		String mobile = "8" + String.valueOf(System.nanoTime()).substring(0, 7);
		AppRunner.click(main, R.id.new_menu_side_layout_change_mobile_row);
		Activity change = AppRunner.next(main, 5000);
		assertTrue(change instanceof ChangeMobile);
		AppRunner.type(change, R.id.change_mobile_new_mobile, mobile);
		AppRunner.click(change, R.id.change_mobile_layout_submit);
		assertEquals("An SMS has been sent to your mobile.", AppRunner.dialogMessage("An SMS has been sent to your mobile."));
		assertEquals(mobile, user[0].mobile);
	}

	@Test
	public void logoutFromTheSideMenuReturnsToTheCommunityHome() {
		Store.User[] user = new Store.User[1];
		SlidingMain main = startAsNewUser(user);
		// The token is read before logout so the test can check afterwards that the server has
		// dropped it.
		String token = prefs().getString("normetec_auth_token", "");
		// pushnotify_id is seeded here so the test can show that logout keeps it while clearing
		// the login and email keys.
		prefs().edit().putString("pushnotify_id", "device-1").commit();
		AppRunner.click(main, R.id.new_menu_side_layout_logout_row);
		assertEquals("Do you want to log out?", AppRunner.dialogMessage("Do you want to log out?"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppRunner.idleUntil(() -> main.mContent instanceof CommunityActivity, 10000));
		assertFalse(MainApplication.isLoggedIn);
		assertEquals("NormeTec", main.text_header.getText().toString());
		assertEquals(View.VISIBLE, main.login_btn.getVisibility());
		assertEquals(View.GONE, main.sideMenuButton.getVisibility());
		assertFalse(prefs().getBoolean("normetec_login", false));
		assertEquals("", prefs().getString("normetec_email", ""));
		assertEquals("device-1", prefs().getString("pushnotify_id", ""));
		// After logout, the server's store no longer resolves the old token.
		assertNull(AppServer.get().store().token(token));
	}

	@Test
	public void communityHomeShowsTheAdsAndAnAdOpensItsLink() {
		AppServer.get();
		SlidingMain main = AppRunner.startMain();
		View banner = main.findViewById(R.id.adbanner_layout);
		// The ads load asynchronously, so the test waits for the banner to become visible.
		assertTrue(AppRunner.idleUntil(() -> banner.getVisibility() == View.VISIBLE, 10000));
		ViewGroup flipper = (ViewGroup) main.findViewById(R.id.ads_viewflipper);
		// The flipper has one child for each ad in the server's ads section.
		assertEquals(AppServer.get().store().section("ads").size(), flipper.getChildCount());
		// The second ad's click opens a VIEW intent for that ad's image_link.
		flipper.getChildAt(1).performClick();
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(AppServer.get().store().section("ads").get(1).path("image_link").asText(), browser.getDataString());
		// The normetec_token_status flag is expected to become true on the logged-out start as
		// well.
		assertTrue(AppRunner.idleUntil(() -> prefs().getBoolean("normetec_token_status", false), 10000));
	}

	@Test
	public void aboutUsFromTheSideMenuOpensTheFacebookPage() {
		// storeLogin logs in a fixed seeded user, since these menu screens need no fresh account.
		AppRunner.storeLogin(AppServer.get(), "alice@example.com");
		SlidingMain main = AppRunner.startMain();
		AppRunner.click(main, R.id.new_menu_side_layout_aboutus);
		assertTrue(main.mContent instanceof AboutUs);
		assertEquals("About", main.text_header.getText().toString());
		AppRunner.click(main, R.id.aboutus_fb);
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The button opens the page's address with ACTION_VIEW.
		assertEquals("http://www.facebook.com/SampleNeighbourhood", browser.getDataString());
	}

	@Test
	public void termsOfUseFromTheLoggedOutCommunityHome() {
		AppServer.get();
		SlidingMain main = AppRunner.startMain();
		AppRunner.click(main, R.id.my_community_terms);
		assertTrue(main.mContent instanceof TermsOfUse);
		assertEquals("Terms of Use", main.text_header.getText().toString());
	}

	@Test
	public void tourFromTheSideMenuShowsSevenPagesAndSkipOpensPACircle() {
		AppRunner.storeLogin(AppServer.get(), "alice@example.com");
		SlidingMain main = AppRunner.startMain();
		AppRunner.click(main, R.id.new_menu_side_layout_take_a_tour);
		assertTrue(main.mContent instanceof TakeATourActivity);
		assertEquals("Take A Tour", main.text_header.getText().toString());
		// The tour pager's adapter has seven pages.
		assertEquals(7, ((TakeATourActivity) main.mContent).pager.getAdapter().getCount());
		View skip = main.findViewById(R.id.new_header_main_skip_btn);
		assertTrue(skip.isShown());
		AppRunner.click(main, R.id.new_header_main_skip_btn);
		assertTrue(main.mContent instanceof SwipeyPACircleActivity);
		// After skip, the PA circle screen is the content and the skip button is hidden with GONE.
		assertEquals(View.GONE, skip.getVisibility());
	}
}
