package sg.normetec;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import sg.normetec.configs.Configs;
import sg.normetec.stubserver.Store;
import sg.normetec.stubserver.StubServer;

/** Runs the app as its host does: the launcher activity from the manifest, then each activity it starts. */
public final class AppRunner {

	private AppRunner() {
	}

	/** The message the app shows when a request gets no reply. */
	public static final String FAILED = "Failed to load data. Please make sure that the connection is OK, then try again.";

	/** Stores a login as LoginActivity leaves it, with a token the server has bound to the user. */
	public static String storeLogin(StubServer server, String email) {
		Store.Grant grant = server.store().newToken();
		grant.user_id = server.store().userByEmail(email).user_id;
		storeLogin(grant.key, email);
		return grant.key;
	}

	/**
	 * A new user of the test's own, made on the server and logged in as LoginActivity leaves it, for
	 * a test that changes a user's state (tests share one server). Friends, if any, are befriended.
	 */
	public static Store.User newLogin(StubServer server, String... friendIds) {
		Store.User user = new Store.User();
		user.email = "user" + System.nanoTime() + "@example.com";
		user.password = "secret123";
		user.country_code = "65";
		user.mobile = "";
		user.first_name = "Test";
		user.last_name = "User";
		user.gender = "Female";
		user.birthday = "1995-05-05";
		user.nric = "S9555555D";
		user.additional_info = user.picture = user.shout_out = user.last_login = "";
		server.store().addUser(user);
		for (String friend : friendIds)
			server.store().befriend(user.user_id, friend);
		storeLogin(server, user.email);
		return user;
	}

	public static void storeLogin(String token, String email) {
		RuntimeEnvironment.getApplication().getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE).edit()
				.putBoolean("normetec_login", true).putString("normetec_auth_token", token)
				.putString("normetec_email", email).commit();
	}

	/** Starts the app as its host does (the launcher, SplashScreen) and gives the SlidingMain it starts. */
	public static SlidingMain startMain() {
		Activity splash = launch();
		if (!(splash instanceof SplashScreen))
			throw new AssertionError("the launcher is " + splash);
		Activity next = next(splash, 10000);
		if (!(next instanceof SlidingMain))
			throw new AssertionError("SplashScreen started " + next);
		return (SlidingMain) next;
	}

	/** Taps the view (its android:onClick or listener), then lets replies reach the screen for a while. */
	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (view == null)
			throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
		view.performClick();
		idleUntil(() -> false, 300);
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The message of the latest dialog once it shows the expected one (else the one it shows, or null). */
	public static String dialogMessage(String expected) {
		idleUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && expected.equals(String.valueOf(shadowOf(dialog).getMessage()));
		}, 10000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	public static Activity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return start(launch);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity that the given one starts next, started in turn; null if it starts none in time. */
	public static Activity next(Activity activity, long millis) {
		final Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, millis);
		return next[0] == null ? null : start(next[0]);
	}

	/**
	 * Runs the steps once the replies in flight have come, with the server out of reach (its URL on
	 * a closed port) as on a lost connection; the steps wait for the failed replies themselves.
	 */
	public static void offline(Runnable steps) {
		idleUntil(() -> AppServer.get().quietFor(200), 5000);
		String url = Configs.API_URL;
		try (ServerSocket socket = new ServerSocket(0)) {
			Configs.API_URL = "http://localhost:" + socket.getLocalPort() + "/";
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		try {
			steps.run();
		} finally {
			Configs.API_URL = url;
		}
	}

	/** Idles the main looper, letting background replies reach it, until the condition holds. */
	public static boolean idleUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}
}
