/*
 * Lets a signed-in user change the account email. The user retypes the current email and enters a
 * new one, and the input is checked locally against the email saved in the app's private
 * preferences. Only then is a change request sent through the shared Service, whose result arrives
 * in onCompleted. On success the new address is written back to preferences, and a dialog closes
 * the screen once acknowledged. A progress dialog covers each request.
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
import sg.normetec.data.ChangeEmailResult;

public class ChangeEmail extends Activity implements ServiceListener  {
	private SharedPreferences p;
	private EditText current_email;
	private EditText new_email;
	private String au;
	private String curEmail;
	private MainApplication mainApp;
	private Service _serviceUserResetEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_email_layout);
		this.mainApp = MainApplication.getInstance();
		this.current_email = (EditText) findViewById(R.id.current_email);
		this.new_email = (EditText) findViewById(R.id.change_email_new_email);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The token and stored email are read in onResume rather than onCreate, so they stay
		// current if preferences changed while this screen was paused. Both checkEmails and the
		// submit path depend on these values.
		p = getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
		this.au = p.getString("normetec_auth_token", "");
		this.curEmail = p.getString("normetec_email", "");
		
	}
	
	public void onCompleted(Service service, ServiceResponse result) {
		// The progress dialog opened by userResetEmail is dismissed first, so it never stays up
		// whichever branch follows.
		Common.progressDialog.dismiss();
		if (result == null) {
			mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);
		} else {
			if (result.getAction() == ServiceAction.ActionUserChangeEmail) {
				ChangeEmailResult change = (ChangeEmailResult) result.getData();
				if (change == null) {
					mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);
				} else if(change._status == true){
					// The new address is re-read from the field here, so the field must still hold
					// the submitted text when the response arrives. It is cleared only after
					// saving.
					p.edit().putString("normetec_email", this.new_email.getText().toString().trim()).commit();
					showMessage(this, "Email successfully changed. Please check your email to verify.", null);
					this.new_email.setText("");
					this.current_email.setText("");
				}else{
					mainApp.showError(this, this, change._message, "Error");
					this.new_email.setText("");
				}
			}
		}
	}

	public void onChangeEmail(View v) {
		switch (v.getId()) {
		case R.id.change_email_layout_cancel:
			this.new_email.setText("");
			this.current_email.setText("");
			finish();
			break;
		case R.id.change_email_layout_submit:
			boolean isValid = checkEmails();
			if (isValid == true) {
				// The request uses the token loaded in onResume; an empty string is sent if no
				// token was stored.
				userResetEmail(this.au, this.new_email.getText().toString().trim());
				
			} else {
				this.new_email.setText("");
				this.current_email.setText("");
			}
			break;
		case R.id.change_email_close:
			finish();
		default:
			break;
		}
	}

	private boolean checkEmails() {
		boolean result = false;

		String old_email = this.current_email.getText().toString().trim();
		String newEmail = this.new_email.getText().toString().trim();

		// The comparison is exact and case-sensitive after trimming. A stored email differing only
		// in letter case fails here, before the format check runs.
		if (old_email.equals(this.curEmail) == false) {
			mainApp.showError(this, this, "Old email did not match.", null);
		} else if (mainApp.isEmailValid(newEmail) == false) {
			mainApp.showError(this, this, "Incorrect email format.", null);
		} else {
			result = true;
		}

		return result;
	}
	
	private void userResetEmail(String auth_token, String new_email){
		Common.displayProgressDialog(this, true);
		_serviceUserResetEmail = new Service(this);
		_serviceUserResetEmail.callUserResetEmail(auth_token, new_email);
	}

	public void showMessage(Context context, String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The dialog is not cancelable, so pressing OK is the only way out, and doing so ends the
		// activity.
		builder.setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
