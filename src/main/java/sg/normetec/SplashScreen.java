/*
 * Runs at app launch: it clears the in-memory and on-disk image caches and then decides whether
 * the stored login still holds before opening SlidingMain. When the saved login flag is set,
 * checkStatus asks the server about the token and onCompleted chooses the outcome; otherwise
 * nextAction(false) runs right away. nextAction stores the decision, waits one second on a worker
 * thread, starts SlidingMain, sets MainApplication.isLoggedIn and finishes the splash. Alongside
 * this, the Google Play services check obtains a GCM registration id, either from preferences or
 * through registerInBackground, and saves it under the pushnotify_id key.
 */
package sg.normetec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.Window;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.LogoutResult;
import sg.normetec.imageloader.FileCache;
import sg.normetec.imageloader.MemoryCache;

public class SplashScreen extends Activity implements ServiceListener {
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";

	/**
	 * The same key the id is written under below, and the key MenuFragment preserves across
	 * logout.
	 */
	public static final String PUSH_ID = "pushnotify_id";
	
	GoogleCloudMessaging gcm;
	String regid;
	Context context;
	SharedPreferences prefs;
	
	private String authToken, device_token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen_layout);
		
		MemoryCache memCache = new MemoryCache();
		FileCache fileCache = new FileCache(getApplicationContext());
		
		memCache.clear();
		fileCache.clear();
		
		prefs = getSharedPreferences("normetec_prefs",
				Context.MODE_PRIVATE);
		context = this;
		
		boolean login = prefs.getBoolean("normetec_login", false);
		authToken = prefs.getString("normetec_auth_token", "");
		device_token = Common.REG_ID;

		// Only a device that was logged in waits for the server check; the other path goes
		// straight to the timed launch.
		if (login == true) {
			checkStatus(authToken, device_token);
		} else {
			nextAction(false);
		}
	
		// Runs whichever login branch was taken, so push registration proceeds in parallel with
		// the status check and the launch timer.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
					regid = getRegistrationId(context);
					Log.e("SplashActivity", "RegID: " + regid);

					if (regid.isEmpty()) {
						registerInBackground();
					} else {
						prefs.edit().putString("pushnotify_id", regid).commit();
					}
				
			}
	}

	/**
	 * Writing the parameter back to preferences means a false outcome also clears the stored login
	 * flag for the next launch.
	 */
	private void nextAction(boolean login) {
		final SharedPreferences prefs = this.getSharedPreferences(
				"normetec_prefs", Context.MODE_PRIVATE);

		prefs.edit().putBoolean("normetec_login", login).commit();

		Thread timer = new Thread() {

			@Override
			public void run() {
				try {
					// The one-second delay keeps the splash visible; an interruption is ignored
					// and the finally block still launches the next screen.
					sleep(1000);
				} catch (InterruptedException e) {
				
				} finally {
					// Both branches open SlidingMain; the only difference is the value stored in
					// MainApplication.isLoggedIn.
					if (login == true) {
						Intent i = new Intent(SplashScreen.this, SlidingMain.class);
						startActivity(i);

						MainApplication.isLoggedIn = true;
					} else {
						Intent i = new Intent(SplashScreen.this, SlidingMain.class);
						startActivity(i);

						MainApplication.isLoggedIn = false;
					}
					// Finishing removes the splash from the back stack so Back does not return to
					// it.
					finish();
				}
			}

		};
		timer.start();
	}

	/**
	 * The request is asynchronous; its result arrives in onCompleted, which calls nextAction.
	 */
	private void checkStatus(String auth_token, String device_token){
		Service _serviceGetMessageThreads = new Service(this);
		_serviceGetMessageThreads.callCheckStatus(authToken, device_token);
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.splash_screen_layout, menu);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rechecked on each resume, so an unavailable Play services state can show the error
		// dialog again or close the activity.
		checkPlayServices();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		
		if (result == null) {
			// A null response keeps the stored login and moves on.
			nextAction(true);
		} else {
			try {
				// Only check-status replies are acted on; any other action leaves the splash
				// waiting.
				if (result.getAction() == ServiceAction.ActionCheckStatus) {
					LogoutResult messageThreadsReturned = (LogoutResult) result
							.getData();
					if (messageThreadsReturned == null) {
						nextAction(true);
					} else if (messageThreadsReturned._status) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								 nextAction(true);
							}
						});

					} else {
						// Only these four exact, case-sensitive server messages log the user out.
						// Example: "Token has expired." leads to nextAction(false), while any
						// other failure message keeps the login with nextAction(true).
						if (messageThreadsReturned._message.equals("Invalid user.") || messageThreadsReturned._message.equals("Invalid token.") || messageThreadsReturned._message.equals("Token has expired.") || messageThreadsReturned._message.equals("This account has been banned.")) {
							nextAction(false);
						} else {
							nextAction(true);
						}
					}
				}
			} catch (Exception e) {
				// Any exception, including a NullPointerException from a null _message or a failed
				// cast, ends in the logged-out path.
				nextAction(false);
			}
		}
	}

	/**
	 * Returns true only for SUCCESS. A recoverable error shows the Play services dialog, any other
	 * error finishes the activity, and both of those cases return false.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {

			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the stored registration ID for application on GCM service.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
		String registrationId = prefs.getString(PUSH_ID,
				"");
		if (registrationId.isEmpty()) {
			return "";
		}

		return registrationId;
	}

	/**
	 * Registration runs on an AsyncTask worker thread; onPostExecute only logs the success or
	 * error text returned by doInBackground.
	 */
	private void registerInBackground() {
		new AsyncTask() {
			@Override
			protected void onPostExecute(Object o) {
				Log.e("SplashActivity", o.toString());
			}

			@Override
			protected Object doInBackground(Object... params) {
				String msg = "";
				try {
					// The client is created lazily in case onCreate did not set it.
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					regid = gcm.register("YOUR_GCM_SENDER_ID");
					msg = "Device registered, registration ID=" + regid;

					// Once the id is saved, the next launch finds it through getRegistrationId and
					// skips registration.
					prefs.edit().putString("pushnotify_id", regid).commit();

				} catch (IOException ex) {
					// On failure nothing is stored, so registration is attempted again on the next
					// launch.
					msg = "Error :" + ex.getMessage();
					ex.printStackTrace();
				}
				return msg;
			}
		}.execute(null, null, null);
	}
}
