/*
 * Screen that asks the server to send a password reset mail for a typed email address. The reset
 * button checks that the field is not empty and that the trimmed text looks like an email. It then
 * calls userResetPassword, which opens a progress dialog and starts a Service call with this
 * activity as listener. onCompleted closes the dialog and either shows a confirmation whose OK
 * finishes the activity or reports the address as not registered. Cancel clears the field and
 * finishes, and onDestroy stops a call that is still held.
 */
package sg.normetec.login;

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
import sg.normetec.data.ResetPasswordResult;

public class ForgotPasswordActivity extends Activity implements
		ServiceListener {

	private EditText email;
	private MainApplication mainApp;
	
	private SharedPreferences prefs;
	private String authToken;
	
	private Service _serviceUserResetPassword = null;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_layout);
		mainApp = MainApplication.getInstance();
		email = (EditText) findViewById(R.id.forgot_password_layout_password);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The token is read again on each resume and is "" when none is stored; it goes with the
		// reset request as is.
		prefs = getSharedPreferences("normetec_prefs", MODE_PRIVATE);
		authToken = prefs.getString("normetec_auth_token", "");
	}

	/**
	 * Handles both buttons, told apart by view id.
	 */
	public void onClicked(View view) {
		switch (view.getId()) {
		case R.id.forgot_password_layout_cancel: {
			email.setText("");
			finish();
			break;
		}
		case R.id.forgot_password_layout_reset: {

			// The length check uses the untrimmed text, so input of only spaces passes here and is
			// then rejected by the format check on the trimmed text.
			if (email.getText().toString().length() == 0) {
				mainApp.showError(this, this, "No email entered.", "Op!");
				email.setText("");
				break;
			}

			if (mainApp.isEmailFormat(email.getText().toString().trim())) {
				userResetPassword(authToken, email.getText().toString().trim());
			} else {
				mainApp.showError(this, this, "Invalid Email.", "Op!");
				email.setText("");
			}
			break;
		}
		}
	}

	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		if (result == null) {
			mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);
		} else {
			
			if (result.getAction() == ServiceAction.ActionUserResetPassword) {
				ResetPasswordResult reset = (ResetPasswordResult) result.getData();
				// The dialog is closed before the result is inspected, so both outcomes below
				// start with it gone.
				Common.progressDialog.dismiss();

				if (reset._status) {
					email.setText("");
					message(this, "Your password reset request has been submitted. Please check your email to complete resetting your password.", null);
				} else {
					email.setText("");
					mainApp.showError(
							this, this, "This email is not registered.", "Error");
				}
			}
		}
	}
	
	 private void userResetPassword(String auth_token, String email) {
		Common.displayProgressDialog(this, true);

		_serviceUserResetPassword = new Service(this);
		_serviceUserResetPassword.callUserResetPassword(auth_token, email);
	}
	
	 public void message(Context context, String message, String title) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// Not cancelable, so the only way out is OK, which also finishes the activity.
			builder.setTitle(title).setMessage(message).setCancelable(false)
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	 
	 @Override
	    public void onDestroy() {
		 
	        super.onDestroy();
	        
	        // The field stays null until a reset request has been sent, so leaving without one
	        // skips stop().
	        if (_serviceUserResetPassword != null) {
	        	_serviceUserResetPassword.stop();
	        }
	    }

}
