/*
 * Drives the login, registration and password-reset screens through Robolectric against the stub
 * server, starting each flow from the logged-out header of the main screen. Each test calls
 * AppServer.get() before starting the main screen, opens the next screen with AppRunner.next, and
 * then waits for normetec_token_status to turn true in the shared preferences before it types
 * anything. Results are read from three places: the preferences the app writes, the stub server's
 * Store, and the latest dialog message or field hint. prefs and openLogin are the helpers the
 * tests share.
 */
package sg.normetec.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.AppTest;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.pacircle.SwipeyPACircleActivity;
import sg.normetec.stubserver.Store;

/** Log in, register, reset a forgotten password: from the logged-out header of the start. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AppTest {

	/**
	 * Opens the same private "normetec_prefs" file the app writes, so the tests read keys such as
	 * normetec_login, normetec_email and normetec_token_status straight from the application under
	 * test.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
	}

	/** The login screen from the header, once its session and token have come. */
	private static LoginActivity openLogin(SlidingMain main) {
		AppRunner.click(main, R.id.new_header_main_login_btn);
		// AppRunner.next waits up to 5000 ms for the activity that the header button started.
		Activity login = AppRunner.next(main, 5000);
		assertTrue(login instanceof LoginActivity);
		// The login screen is returned only after the token flag turns true within 10 s; if it
		// doesn't, the assertion fails before any field is typed.
		assertTrue(AppRunner.idleUntil(() -> prefs().getBoolean("normetec_token_status", false), 10000));
		return (LoginActivity) login;
	}

	@Test
	public void loginFromTheHeaderClosesTheScreenAndOpensPACircle() {
		SlidingMain.isLoginAlready = false; // as in a fresh process
		AppServer.get();
		SlidingMain main = AppRunner.startMain();
		// The fragment shown before login is kept so the test can later check that it was taken
		// off the screen.
		Fragment community = main.mContent;
		LoginActivity login = openLogin(main);
		AppRunner.type(login, R.id.login_layout_username, "alice@example.com");
		AppRunner.type(login, R.id.login_layout_password, "alice2024");
		AppRunner.click(login, R.id.login_layout_login);
		// A successful login is recognised by the login screen finishing within 10 s.
		assertTrue(AppRunner.idleUntil(login::isFinishing, 10000));
		assertTrue(prefs().getBoolean("normetec_login", false));
		assertEquals("alice@example.com", prefs().getString("normetec_email", ""));
		// The stored password is compared with the MD5 that MainApplication computes for the typed
		// text, not with the plain text.
		assertEquals(MainApplication.getInstance().MD5("alice2024"), prefs().getString("normetec_password", ""));
		// Pausing and resuming main brings it back to the front after the login screen has closed;
		// the header and content are checked only after this.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		// A condition that is never true makes idleUntil simply run the loopers for the full 300
		// ms.
		AppRunner.idleUntil(() -> false, 300);
		assertTrue(MainApplication.isLoggedIn);
		assertTrue(main.mContent instanceof SwipeyPACircleActivity);
		assertFalse(community.isAdded());
		assertEquals(View.VISIBLE, main.sideMenuButton.getVisibility());
		assertEquals(View.GONE, main.login_btn.getVisibility());
		assertEquals(View.GONE, main.register_btn.getVisibility());
	}

	@Test
	public void refusedLoginShowsTheServersMessage() {
		AppServer.get();
		LoginActivity login = openLogin(AppRunner.startMain());
		AppRunner.type(login, R.id.login_layout_username, "alice@example.com");
		AppRunner.type(login, R.id.login_layout_password, "wrongpass1");
		AppRunner.click(login, R.id.login_layout_login);
		// A refused login shows the server's text in a dialog, leaves the screen open and writes
		// no login flag.
		assertEquals("Invalid email or password.", AppRunner.dialogMessage("Invalid email or password."));
		assertFalse(login.isFinishing());
		assertFalse(prefs().getBoolean("normetec_login", false));
	}

	@Test
	public void registerFromTheHeaderMakesTheUserAndLeadsToLogin() {
		AppServer.get();
		SlidingMain main = AppRunner.startMain();
		AppRunner.click(main, R.id.new_header_main_register_btn);
		Activity register = AppRunner.next(main, 5000);
		assertTrue(register instanceof RegisterActivity);
		assertTrue(AppRunner.idleUntil(() -> prefs().getBoolean("normetec_token_status", false), 10000));
		// System.nanoTime makes the address new on each run, so the Store cannot already hold a
		// user with it.
		String email = "reg" + System.nanoTime() + "@example.com";
		AppRunner.type(register, R.id.register_layout_fullname, "Rita Lim");
		AppRunner.type(register, R.id.register_layout_email, email);
		// The mobile field is left empty; registration still succeeds, so the field is optional.
		AppRunner.type(register, R.id.register_layout_mobile, "");
		AppRunner.type(register, R.id.register_layout_nric, "S1234567A");
		AppRunner.type(register, R.id.register_layout_password, "rita2024x");
		AppRunner.type(register, R.id.register_layout_password_again, "rita2024x");
		// The birthday is typed in its display form; the check below shows it reaching the server
		// as "1995-05-05".
		AppRunner.type(register, R.id.register_layout_birthday_text, "May 05 1995");
		AppRunner.click(register, R.id.register_layout_submit);
		assertEquals("Registration successful. Please log in to your email to activate your account.",
				AppRunner.dialogMessage("Registration successful. Please log in to your email to activate your account."));
		Store.User user = AppServer.get().store().userByEmail(email);
		assertNotNull(user);
		// The full name is split at the space into first and last name.
		assertEquals("Rita", user.first_name);
		assertEquals("Lim", user.last_name);
		assertEquals("1995-05-05", user.birthday);
		// Pressing OK on the success dialog finishes the register screen and starts the login
		// screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppRunner.idleUntil(register::isFinishing, 2000));
		assertTrue(AppRunner.next(register, 2000) instanceof LoginActivity);
	}

	/** The birthday picker, open while the register screen is made again as on a rotation, comes back and fills in the birthday. */
	@Test
	public void birthdayPickerOpenWhenTheRegisterScreenIsMadeAgainStillSetsTheBirthday() {
		AppServer.get();
		SlidingMain main = AppRunner.startMain();
		AppRunner.click(main, R.id.new_header_main_register_btn);
		// The register screen is built from the intent main started, so that the test holds its
		// ActivityController and can recreate it.
		ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		AppRunner.click(register.get(), R.id.register_layout_birthday_text);
		// Recreating destroys and rebuilds the activity; the picker is then found again by its
		// "datePicker" tag in the new activity's fragment manager.
		register.recreate();
		DialogFragment picker = (DialogFragment) register.get().getSupportFragmentManager().findFragmentByTag("datePicker");
		DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
		// DatePicker months count from zero, so 4 is May, and the field is expected to show "May
		// 05 1995".
		dialog.updateDate(1995, 4, 5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the date callback run before the field is read.
		ShadowLooper.idleMainLooper();
		assertEquals("May 05 1995", ((TextView) register.get().findViewById(R.id.register_layout_birthday_text)).getText().toString());
	}

	@Test
	public void registerWithAnEmptyNameAsksForIt() {
		AppServer.get();
		SlidingMain main = AppRunner.startMain();
		AppRunner.click(main, R.id.new_header_main_register_btn);
		Activity register = AppRunner.next(main, 5000);
		AppRunner.idleUntil(() -> prefs().getBoolean("normetec_token_status", false), 10000);
		// Only the email is filled in, so the submit meets an empty full name.
		AppRunner.type(register, R.id.register_layout_email, "nobody@example.com");
		AppRunner.click(register, R.id.register_layout_submit);
		EditText name = (EditText) register.findViewById(R.id.register_layout_fullname);
		// The empty name is reported as the name field's hint, not in a dialog, and the screen
		// stays open.
		assertEquals("Please enter your full name.", name.getHint().toString());
		assertFalse(register.isFinishing());
	}

	@Test
	public void resetFromTheLoginScreenConfirmsTheRequest() {
		AppServer.get();
		LoginActivity login = openLogin(AppRunner.startMain());
		AppRunner.click(login, R.id.login_layout_forgot_password);
		Activity forgot = AppRunner.next(login, 5000);
		assertTrue(forgot instanceof ForgotPasswordActivity);
		AppRunner.type(forgot, R.id.forgot_password_layout_password, "dina@example.com");
		AppRunner.click(forgot, R.id.forgot_password_layout_reset);
		// The address typed above must be one the Store already knows; an unknown address gets the
		// message checked in the next test.
		String done = "Your password reset request has been submitted. Please check your email to complete resetting your password.";
		assertEquals(done, AppRunner.dialogMessage(done));
	}

	@Test
	public void resetOfAnUnknownEmailSaysItIsNotRegistered() {
		AppServer.get();
		LoginActivity login = openLogin(AppRunner.startMain());
		AppRunner.click(login, R.id.login_layout_forgot_password);
		Activity forgot = AppRunner.next(login, 5000);
		// The nanoTime suffix makes sure the address was never registered.
		AppRunner.type(forgot, R.id.forgot_password_layout_password, "nobody" + System.nanoTime() + "@example.com");
		AppRunner.click(forgot, R.id.forgot_password_layout_reset);
		assertEquals("This email is not registered.", AppRunner.dialogMessage("This email is not registered."));
	}
}
