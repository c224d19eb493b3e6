/*
 * Lets a user submit a new mobile number. The stored number is loaded once in onCreate with its
 * "+65" prefix removed, and the typed number is validated locally against it. A valid number is
 * sent through the shared Service together with a fixed country code. The response arrives in
 * onCompleted, which dismisses the progress dialog and either confirms that an SMS was sent or
 * shows the server's message. Unlike the email and password screens, the stored number is not
 * updated here.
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
import sg.normetec.data.ChangeMobileResult;

public class ChangeMobile extends Activity implements ServiceListener {
	private EditText new_mobile;
	private Service _serviceUserChangeMobile;

	private MainApplication mainApp;
	private SharedPreferences p;
	private String old_mobile;
	/**
	 * Sent as a separate argument alongside the eight-digit local number, so the number field
	 * itself never carries a prefix.
	 */
	private static String COUNTRY_CODE = "65";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_mobile_layout);
		this.new_mobile = (EditText) findViewById(R.id.change_mobile_new_mobile);
		mainApp = MainApplication.getInstance();
		p = getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
		old_mobile = p.getString("normetec_profile_mobile", "").trim();
		
		// Stripping the prefix lets the stored value be compared directly with the local number
		// typed in checkMobile. A stored value made of the prefix plus eight digits becomes just
		// those eight digits.
		if(old_mobile.contains("+65")){
			old_mobile = old_mobile.replace("+65", "");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onChangeMobileClick(View v) {
		switch (v.getId()) {
		case R.id.change_mobile_layout_cancel:
			this.new_mobile.setText("");
			finish();
			break;
		case R.id.change_mobile_layout_submit:
			boolean isValid = checkMobile();
			if (isValid) {
				// The auth token is read fresh from preferences at submit time rather than kept in
				// a field.
				SharedPreferences p = getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
				String auth_token = p.getString("normetec_auth_token", "");
				callUserChangeMobile(auth_token, this.new_mobile.getText().toString().trim());
			} 
			break;
		case R.id.change_mobile_close:
			finish();
			break;
		default:
			break;
		}
	}

	private boolean checkMobile() {
		boolean result = false;
		// Checks run in order: empty, length other than eight, same as the stored number, then
		// first digit not 8 or 9. Every failure except the empty case clears the field before
		// showing its error. For example, a trimmed seven-digit entry fails on length, and an
		// eight-digit entry starting with 7 fails on its first digit.
		if(this.new_mobile.getText().toString().trim().length() == 0){
			mainApp.showError(this, this, "Enter mobile number first.", null);
		}else if(this.new_mobile.getText().toString().trim().length() > 0){
			if(this.new_mobile.getText().toString().trim().length() != 8){
				this.new_mobile.setText("");
				mainApp.showError(this, this, "Invalid mobile number.", null);
			}else if(this.new_mobile.getText().toString().trim().equals(old_mobile)){
				this.new_mobile.setText("");
				mainApp.showError(this, this, "The number has been used. Please use another number.", null);
			}else if(!(this.new_mobile.getText().toString().startsWith("8") || this.new_mobile.getText().toString().startsWith("9"))){
				this.new_mobile.setText("");
				mainApp.showError(this, this, "Invalid mobile number.", null);
			}else{
				result = true;
			}
		}else{
			result = true;	
		}
		return result;
	}
	
	private void callUserChangeMobile(String auth_token, String mobile){
		Common.displayProgressDialog(this, true);
		_serviceUserChangeMobile = new Service(this);
		_serviceUserChangeMobile.callChangeMobile(auth_token, COUNTRY_CODE, mobile);
	}
	
	public void onCompleted(Service service, ServiceResponse result) {
		System.out.println("ChangeMobile.onCompleted() "+result);
		if (result == null) {
			Common.progressDialog.dismiss();
			mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);
		} else {
			if(result.getAction() == ServiceAction.ActionUserChangeMobile){
				ChangeMobileResult change = (ChangeMobileResult) result.getData();
				// If the response carries no result object, reading _status throws
				// NullPointerException. That exception is caught below and reported with the
				// number-already-used message. The progress dialog is dismissed on every path.
				try{
					Common.progressDialog.dismiss();
					if(change._status == true){
						showMessage(this, this, "An SMS has been sent to your mobile.", null);
					}else{
						new_mobile.setText("");
						mainApp.showError(this, this, change._message, "Error");
					}
				}catch(NullPointerException e){
					Common.progressDialog.dismiss();
					mainApp.showError(this, this, "The number has been used. Please use another number.", "Error");
				}
			}
		}
	}
	
	public void showMessage(Activity ac, Context context, String message, String title) {
		final Context con = context;
		final String mes = message;
		final String t = title;
		// The dialog is built and shown inside runOnUiThread, so showMessage works even when
		// called from a callback on another thread. The arguments are copied into final locals so
		// the anonymous Runnable can use them.
		ac.runOnUiThread(new Runnable()
		{
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(con);
				builder.setTitle(t).setMessage(mes).setCancelable(false)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Acknowledging the SMS confirmation closes the screen.
						finish();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	
}
