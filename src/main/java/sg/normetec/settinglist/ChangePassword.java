/*
 * Lets a user change the password. checkPasswords compares the MD5 hash of the typed old password
 * with the hash kept in preferences and enforces length and content rules on the new one. It also
 * loads the auth token into a field that the submit path then passes to the Service call. When
 * opened with an "expire" extra, the screen first shows the supplied error, and on success reports
 * RESULT_OK to its caller before closing. A successful response stores the hash of the new
 * password back into preferences.
 */
package sg.normetec.settinglist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import sg.normetec.Common;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.ChangePasswordResult;

public class ChangePassword extends Activity implements ServiceListener {
	private SharedPreferences p;
	private EditText old_password;
	private EditText new_password;
	private EditText confirm_new_password;
	/**
	 * Minimum length of the new password; the same value appears in the error shown when the new
	 * password is too short.
	 */
	private final int LENGTH = 8;
	private String old_pw;
	private String au;
	private MainApplication mainApp;
	private Service _serviceChangePassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_layout);
		p = getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
		this.old_password = (EditText) findViewById(R.id.old_password);
		this.new_password = (EditText) findViewById(R.id.change_password_new_password);
		this.confirm_new_password = (EditText) findViewById(R.id.change_password_confirm_new_password);
		mainApp = MainApplication.getInstance();
		// The "expire" flag marks that this screen was started to force a password change. Its
		// "error" extra is shown at once, and the same flag later decides whether RESULT_OK is
		// set.
		if(getIntent().getBooleanExtra("expire", false)){
			mainApp.showError(this, this, getIntent().getStringExtra("error"), "");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onChangePassword(View v) {
		switch (v.getId()) {
		case R.id.change_password_layout_cancel:
			old_password.setText("");
			new_password.setText("");
			confirm_new_password.setText("");
			finish();
			break;
		case R.id.change_password_layout_submit:
			boolean isValid = checkPasswords();
			if (isValid) {
				// this.au is filled in only by checkPasswords, so validation must run before this
				// call or an empty token would be sent.
				changePassword(this.au, this.old_password.getText().toString().trim(), this.new_password.getText().toString().trim(), this.confirm_new_password.getText().toString().trim());
				
			} else {
				this.old_password.setText("");
				this.new_password.setText("");
				this.confirm_new_password.setText("");
			}
			break;
		case R.id.change_password_close:
			finish();
		default:
			break;
		}
	}

	private boolean checkPasswords() {
		boolean result = false;
		String oldP = old_password.getText().toString().trim();
		String newP = new_password.getText().toString().trim();
		String confirmP = confirm_new_password.getText().toString().trim();
		// The token and stored hash are read on every check, so preference changes made after
		// onCreate are picked up.
		this.au = this.p.getString("normetec_auth_token", "");
		this.old_pw = this.p.getString("normetec_password", "");
		
		// Preferences keep only the hash, so the typed old password is hashed before the
		// comparison.
		if (!mainApp.MD5(oldP).equals(this.old_pw)) {
			mainApp.showError(this, this, "Old password did not match.", null);
		} else if (newP.length() < LENGTH) {
			mainApp.showError(this, this, "Password shall consists of " + LENGTH + " alphanumeric characters.", null);
		} else if (newP.equals(confirmP)) {

			boolean haveLetter = false;
			boolean haveDigit = false;

			// Scans characters until both a letter and a digit have been seen, then sets i to the
			// length to end the loop early. Other characters, such as symbols, are allowed but
			// count toward neither. For example, "abcdefgh" has no digit and fails, while
			// "abcdefg1" passes.
			for (int i = 0; i < newP.length(); i++) {
				if (Character.isLetter(newP.charAt(i))) {
					haveLetter = true;
				} else if (Character.isDigit(newP.charAt(i))) {
					haveDigit = true;
				}
				if (haveDigit && haveLetter) {
					i = newP.length();
				}
			}
			if (haveDigit && haveLetter) {
				result = true;
			} else {
				mainApp.showError(this, this, "New password must contain at least one letter and one numeral.", null);
			}
		} else {
			mainApp.showError(this, this, "New password did not match with confirm password.", null);
		}
		
		
		return result;
	}
	
	private void changePassword(String auth_token, String old_password, String new_password, String confirm_password){
		Common.displayProgressDialog(this, true);
		_serviceChangePassword = new Service(this);
		_serviceChangePassword.callChangePassword(auth_token, old_password, new_password, confirm_password);
	}
	
	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		
		// Dismissed before any branch, so the spinner from changePassword never outlives the
		// response.
		Common.progressDialog.dismiss();
		if (result == null) {
			mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);
		} else {
			
			if (result.getAction() == ServiceAction.ActionUserChangePassword) {
				ChangePasswordResult change = (ChangePasswordResult) result.getData();
				if(change != null){
					if(change._status == true){
						// The new hash comes from the field at response time, so the field must
						// still hold the submitted password; it is cleared only afterwards. This
						// keeps the stored hash in step for the next old-password check.
						p.edit().putString("normetec_password", mainApp.MD5(this.new_password.getText().toString().trim())).commit();
						showMessage(this, "Password successfully changed.", null);
						old_password.setText("");
						new_password.setText("");
						confirm_new_password.setText("");
					}else{
						mainApp.showError(this, this, change._message, "Error");
					}
				}else{
					mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);
				}
			}
		}
	}

	public void showMessage(Context context, String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only callers that started this screen for an expired password receive
						// RESULT_OK; any other caller just sees the screen close.
						if(getIntent().getBooleanExtra("expire", false)){
							setResult(RESULT_OK);
						}
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
