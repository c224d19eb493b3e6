package sg.normetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Patterns;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The application: the login flag, the error dialog every screen uses, and small helpers for the
 * login forms.
 */
public class MainApplication extends Application {

	private static MainApplication instance;

	/** True while a user is logged in; set by the splash screen, the login and the logout. */
	public static boolean isLoggedIn = false;

	public static MainApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Screens dismiss Common.progressDialog also before any was shown; this one never shows.
		Common.progressDialog = new ProgressDialog(this);
	}

	/**
	 * Shows message in a dialog with an OK button, on the UI thread of activity. A null or empty
	 * title shows none.
	 */
	public void showError(final Activity activity, final Context context, final String message, final String title) {
		final Context owner = activity != null ? activity : context;
		if (owner == null || (activity != null && activity.isFinishing())) {
			return;
		}

		Runnable show = new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(owner);
				if (title != null && title.length() > 0) {
					builder.setTitle(title);
				}
				builder.setMessage(message);
				builder.setCancelable(true);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		};

		if (activity != null) {
			activity.runOnUiThread(show);
		} else {
			show.run();
		}
	}

	/**
	 * The MD5 digest of s (UTF-8) as 32 lower-case hex digits.
	 */
	public String MD5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * True when email is a non-empty, well-formed e-mail address.
	 */
	public boolean isEmailFormat(CharSequence email) {
		return email != null && email.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public boolean isEmailValid(String email) {
		return isEmailFormat(email);
	}
}
