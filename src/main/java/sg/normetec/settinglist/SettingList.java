/*
 * Runs the logout flow as a title-less activity. When resumed with a "setting_type" extra of 0, it
 * asks for confirmation: OK calls the logout service with the auth token and push registration id,
 * and Cancel closes the screen. A successful response resets login state in preferences, static
 * flags and the file cache, keeps only the push registration id in preferences, and finishes.
 * Failures dismiss the progress dialog and show an error while the activity stays open.
 */
package sg.normetec.settinglist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import sg.normetec.Common;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.LogoutResult;
import sg.normetec.imageloader.FileCache;

public class SettingList extends Activity implements ServiceListener {

	private SharedPreferences p;
	private Bundle _bundle;
	private String _au;
	private MainApplication mainApp;
	private Service _serviceUserLogout;

	/**
	 * Stays 0, the logout case, when the extras lack "setting_type"; any other value shows no
	 * dialog.
	 */
	private int _SettingType = 0; /* LOGOUT */
	/**
	 * onResume runs again each time the activity returns to the foreground, so this flag keeps the
	 * confirmation dialog from being shown a second time.
	 */
	private boolean _confirmShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainApp = MainApplication.getInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();

		p = getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
		this._au = p.getString("normetec_auth_token", "");

		_bundle = getIntent().getExtras();

		// With no extras at all, no dialog is shown.
		if (_bundle != null) {
			if (_bundle.containsKey("setting_type")) {
				_SettingType = _bundle.getInt("setting_type");
			}

			switch (_SettingType) {
			case 0:
				if (!_confirmShown) {
					_confirmShown = true;
					showMessage("Do you want to log out?", "Confirmation:");
				}
				break;
			}
		}
	}
	
	public void showMessage(String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The token is read again from preferences when OK is pressed, not taken
						// from _au.
						String auth_token = p.getString("normetec_auth_token", "");
						String device_token = Common.REG_ID;
						callUserLogout(auth_token, device_token);
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		if (result == null) {
			Common.progressDialog.dismiss();
			mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);
		} else {

			Log.e("SettingList", "onCompleted");
			if (result.getAction() == ServiceAction.ActionUserLogout) {
				LogoutResult change = (LogoutResult) result.getData();
				if(change == null){
					Common.progressDialog.dismiss();
					mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);
				}else if(change._status == true){
					Log.e("SettingList", "fasdasdasdasdasd");
					System.out.println("SettingList.onCompleted() "+change._status+" "+change._message);
					p.edit().putBoolean("normetec_login", false).commit();
					p.edit().putString("normetec_password", "").commit();
					p.edit().putString("normetec_auth_token", "").commit();
					MainApplication.isLoggedIn = false;
					FileCache fileCache = new FileCache(getApplicationContext());
					fileCache.clear();
					p.edit().remove("normetec_my_level").commit();
					// clear() removes every key, including those written just above. The push
					// registration id must therefore be written back after it, or it would be lost
					// from preferences.
					p.edit().clear().commit();

					Log.e("SettingList.onCompleted()", "regID: "+Common.REG_ID);
					p.edit().putString("pushnotify_id", Common.REG_ID).commit();
					// The in-memory registration id is emptied only after being saved, since it is
					// the value written on the line above.
					Common.REG_ID = "";
					SlidingMain.isLoginAlready = false;
					
					Common.progressDialog.dismiss();
					finish();
				}else{
					Common.progressDialog.dismiss();
					mainApp.showError(this, this, "Failed to log out. Please try again.", null);
				}
			}
		}
	}
	
	/** Call API Functions */


	private void callUserLogout(String auth_token, String device_token) {
		// Shows the shared progress dialog before starting the request; every branch of
		// onCompleted dismisses it.
		Common.displayProgressDialog(this, true);
		_serviceUserLogout = new Service(this);
		_serviceUserLogout.callUserLogout(auth_token, device_token);
	}


}
