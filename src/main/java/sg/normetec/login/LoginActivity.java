/*
 * Runs the login screen in three server steps that all report back through onCompleted, which
 * picks a branch by the response's action. On creation, if there is a connection, a session is
 * requested. A good session is stored in the "normetec_prefs" preferences and leads to a token
 * request. The token is stored there as well. The login button checks the fields and the session
 * and token flags in those preferences before it sends the user login. A successful login stores
 * the login state and closes the activity. Null session and login responses are retried until
 * three in a row have failed.
 */
package sg.normetec.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import sg.normetec.Common;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.WakeLocker;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.LoginToken;
import sg.normetec.data.Session;
import sg.normetec.data.Token;
import sg.normetec.settinglist.ChangePassword;

public class LoginActivity extends Activity implements ServiceListener
{
	private MainApplication mainApp;
	private EditText _email;
	private EditText _password;
	/**
	 * Each request builds a new Service. onCompleted tells the responses apart by their action,
	 * not by which of these fields made the call.
	 */
	private Service _serviceRequestSession;
	private Service _serviceRequestToken;
	private Service _serviceUserLogin;
	private SharedPreferences prefs;
	/**
	 * Counts null login responses in a row. It is reset to 0 on the third, so three null responses
	 * in a row show the connection error.
	 */
	private int _logginTry = 0;
	/**
	 * Counts null session responses in a row. This works the same way as _logginTry: the first
	 * request plus two retries, then the error.
	 */
	private int _sessionTry = 0;
	/**
	 * Read from the "pushnotify_id" preference on each login click. Login retries in onCompleted
	 * reuse the value read at the last click.
	 */
	private String regId = "";
	
	String device_type = "android";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		
		_email = (EditText)findViewById(R.id.login_layout_username);
		// Any edit clears the red border and hint that checkLoginFields sets on this field. The
		// same happens when that method calls setText itself.
		_email.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				_email.setBackgroundResource(R.drawable.rectangle_round_border_black_background_whitepure);
				_email.setHint("");
				_email.setHintTextColor(Color.BLACK);
			}		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			@Override
			public void afterTextChanged(Editable s){}
		});
		
		_password = (EditText)findViewById(R.id.login_layout_password);
		_password.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				_password.setBackgroundResource(R.drawable.rectangle_round_border_black_background_whitepure);
				_password.setHint("");
				_password.setHintTextColor(Color.BLACK);
			}		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			@Override
			public void afterTextChanged(Editable s){}
		});			
		
		mainApp = MainApplication.getInstance();
		prefs = getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
		
		// The session request starts here so the flags read in onClicked can be set before the
		// user taps login. Those flags live in preferences, so they may still hold values from an
		// earlier run.
		if(Common.checkConnection(this))
		{		
			requestSession();
		}
		else
		{
			mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Re-enables the fields when the user comes back from another screen, for example after
		// the change-password screen returns without success.
		enableEditFields();
	}
	
	/**
	 * The progress dialog opened here stays up through the token request. The token branch of
	 * onCompleted dismisses it, or the null-session branch does.
	 */
	private void requestSession()
  	{  		
  		Common.displayProgressDialog(this, false);
  		
    	_serviceRequestSession = new Service(this);
    	_serviceRequestSession.callRequestSession(); 
  	}
	
	private void requestToken(String session_key, String md5_auth_key)
  	{  		
    	_serviceRequestToken = new Service(this);
    	_serviceRequestToken.callRequestToken(session_key, md5_auth_key);  
  	}
	
	/**
	 * Dispatches on the clicked view's id. Cancel, register and forgot password each start another
	 * activity. Login goes through validation and the session and token gates first.
	 */
	public void onClicked(View view)
	{
		Intent intent;
		
		switch(view.getId())
		{
			case R.id.login_layout_cancel:
				Log.e("LOGIN CANCEL", "here!");
				intent = new Intent(getApplicationContext(), SlidingMain.class);
				startActivity(intent);
				break;
				
			case R.id.login_layout_login:
				regId = prefs.getString("pushnotify_id", "");
				if(checkLoginFields() == true)
				{
					SharedPreferences prefs = getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
					boolean gotSession = prefs.getBoolean("normetec_get_session", false);
					
					// Login needs both flags, and onCompleted writes them in order: first the
					// session flag, then the token flag. If either is false, a wait message is
					// shown and no request is sent.
					if(gotSession == false)
						mainApp.showError(this, this, "Please Wait. Getting session.", "Error");
					else
					{
						boolean gotToken = prefs.getBoolean("normetec_token_status", false);
						
						if(gotToken == false)
							mainApp.showError(this, this, "Please Wait. Getting token.", "Error");
						else
						{
							String auth_token = prefs.getString("normetec_auth_token", "");
							String username = _email.getText().toString().trim();
							String password = _password.getText().toString().trim();							
							
							if(!regId.equals("") || !regId.equals(null))
							{								
								if(!auth_token.equals("") || !auth_token.equals(null))
								{
									serviceUserLogin(auth_token, username, password, device_type, regId);
								}
							}
							Common.REG_ID = regId;
							// The fields stay disabled while the login request is in flight.
							// onCompleted enables them again after a failure.
							disableEditFields();
						}
					}
				}
				else
					enableEditFields();
				break;
				
			case R.id.login_layout_register:
				intent = new Intent(getApplicationContext(), RegisterActivity.class);
				startActivity(intent);
				break;
				
			case R.id.login_layout_forgot_password:
				intent = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
				startActivity(intent);
				break;
		}
	}
	
	/**
	 * Trims both fields in place, then checks in order: email empty, password empty, email format.
	 * Only the first failing check is marked. For example, if both fields are empty, only the
	 * email field turns red. Returns true only when all three checks pass.
	 */
	private boolean checkLoginFields()
	{
		boolean valid = false;
		
		// setText fires the TextWatcher, which resets each field to the normal style before the
		// checks run.
		_email.setText(_email.getText().toString().trim());
		_password.setText(_password.getText().toString().trim());
		
		if(_email.getText().toString().length() == 0)
		{
			_email.setBackgroundResource(R.drawable.rectangle_round_border_red_background_whitepure);
			_email.setHint("Please enter your email.");
			_email.setHintTextColor(Color.RED);
		}
		else if(_password.getText().toString().length() == 0)
		{
			_password.setBackgroundResource(R.drawable.rectangle_round_border_red_background_whitepure);
			_password.setHint("Please enter your password.");
			_password.setHintTextColor(Color.RED);
		}
		else if(mainApp.isEmailFormat(_email.getText()) == false)
		{
			// The text must be cleared before the red styling. Clearing fires the watcher, which
			// would otherwise overwrite the red background and hint. The empty field lets the
			// "Invalid email." hint show.
			_email.setText("");
			_email.setBackgroundResource(R.drawable.rectangle_round_border_red_background_whitepure);
			_email.setHint("Invalid email.");
			_email.setHintTextColor(Color.RED);
		}
		else
			valid = true;
		
		return valid;
	}
	
	private void serviceUserLogin(String auth_token, String username, String password, String device_type, String device_token)
  	{  		
  		Common.displayProgressDialog(this, true);
  		
    	_serviceUserLogin = new Service(this);    	
    	_serviceUserLogin.callUserLogin(auth_token, username, password, device_type, device_token);
  	}
	
	@Override
	public void onCompleted(Service service, ServiceResponse result)
	{
		// A null result is handled the same way for every action: dismiss the dialog, re-enable
		// the fields and show the connection error.
		if(result == null)
		{
			Common.progressDialog.dismiss();
			enableEditFields();
			mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);
		}
		else
		{
			if(result.getAction() == ServiceAction.ActionRequestSession)
			{
				Session session = (Session)result.getData();
				
				prefs = getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
								
				if(session == null)
				{
					Common.progressDialog.dismiss();
					_sessionTry++;
					// Trace: the first null response raises the count to 1 and retries, and the
					// second raises it to 2 and retries. The third raises it to 3, which resets it
					// and shows the error. The return skips the branches below.
					if(_sessionTry < 3)
						requestSession();
					else
					{
						_sessionTry = 0;
						mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);
					}
					return;
				}
				else
				{
					if(session._got_session == true)
					{
						// Stores the session and sets the flag that onClicked checks. The session
						// key then goes to requestToken.
						prefs.edit().putString("normetec_session_key", session._session_key).commit();
						prefs.edit().putString("normetec_expired_time", session._expired_time).commit();
						prefs.edit().putString("normetec_signature", session._signature).commit();
						prefs.edit().putBoolean("normetec_get_session", true).commit();
						
						// The auth key is the MD5 of the session key joined with a fixed suffix
						// string. It is sent together with the session key.
						String md5 = mainApp.MD5(session._session_key + "PRIVATE_KEY_PLACEHOLDER");
						
						requestToken(session._session_key, md5);
					}
					else
					{
						prefs.edit().putString("normetec_session_key", "").commit();
						prefs.edit().putString("normetec_expired_time", "").commit();
						prefs.edit().putString("normetec_signature", "").commit();
						prefs.edit().putBoolean("normetec_get_session", false).commit();
						
						mainApp.showError(this, this, "Could not get session!", "Error");
					}
				}
			}
			
			// This is a separate if, not an else-if. A session response still reaches here but
			// matches neither this action nor the login action, so nothing more runs for it.
			if(result.getAction() == ServiceAction.ActionRequestToken)
			{
				Token token = (Token)result.getData();
				prefs = getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
				
				if(token != null)
				{					
					if(token._status == true)
					{
						Common.progressDialog.dismiss();
						// Stores the auth token that onClicked and the login retries pass to
						// serviceUserLogin. It also sets the token flag that gates the login
						// button.
						prefs.edit().putString("normetec_auth_token", token._auth_token).commit();
						prefs.edit().putString("normetec_token_expired_time", token._expired_time).commit();
						prefs.edit().putString("normetec_token_signature", token._signature).commit();
						prefs.edit().putBoolean("normetec_token_status", true).commit();
					}
					else
					{
						Common.progressDialog.dismiss();
						// A refused token clears every stored token value, so the login button
						// reports that it is still waiting for a token.
						prefs.edit().putString("normetec_auth_token", "").commit();
						prefs.edit().putString("normetec_token_expired_time", "").commit();
						prefs.edit().putString("normetec_token_signature", "").commit();
						prefs.edit().putBoolean("normetec_token_status", false).commit();
						
						mainApp.showError(this, this, "Could not get token!", "Error");
					}
				}
				else
				{
					Common.progressDialog.dismiss();
					mainApp.showError(this, this, "Could not get token!", "Error");
				}
			}
			else 
			if(result.getAction() == ServiceAction.ActionUserLogin)
			{
				Common.progressDialog.dismiss();
				LoginToken login = (LoginToken)result.getData();
				
				SharedPreferences prefs = getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
				
				if(login == null)
				{
					// Same count as the session retry. The first two null responses resend the
					// login with the stored auth token and the current field text. The third shows
					// the error and re-enables the fields.
					_logginTry++;
					if(_logginTry >= 3)
					{
						_logginTry = 0;
						mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);
						enableEditFields();
					}
					else
					{
						String auth_token = prefs.getString("normetec_auth_token", "");
						String username = _email.getText().toString().trim();
						String password = _password.getText().toString().trim();
						
						disableEditFields();
						serviceUserLogin(auth_token, username, password, device_type, regId);
					}
				}
				else
				{
					if(login._status == true)
					{
						// On success, stores the login flag, the trimmed email and an MD5 of the
						// password, sets the shared isLoggedIn flag, and finishes.
						prefs.edit().putBoolean("normetec_login", true).commit();						
						prefs.edit().putString("normetec_email", _email.getText().toString().trim()).commit();
						prefs.edit().putString("normetec_password", mainApp.MD5(_password.getText().toString().trim())).commit();
						
						MainApplication.isLoggedIn = true;
						startDefaultWidget();
					}
					else
					{
						prefs.edit().putBoolean("normetec_login", false).commit();
						MainApplication.isLoggedIn = false;						
						// For response code "3021", the password hash is saved and ChangePassword
						// is started with the expire flag and the server message. Request code 777
						// is matched in onActivityResult.
						if (login.code.equals("3021"))
						{
							prefs.edit().putString("normetec_password", mainApp.MD5(_password.getText().toString().trim())).commit();
							Intent changepass = new Intent(this, ChangePassword.class);
							changepass.putExtra("expire", true);
							changepass.putExtra("error", login._message);
							startActivityForResult(changepass, 777);
						}
						else
						{
							mainApp.showError(LoginActivity.this, LoginActivity.this, login._message, "Error");
						}
						// The password is cleared in both failure cases. This fires its watcher,
						// so the field returns to the normal style.
						_password.setText("");
						enableEditFields();
					}
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("LoginActivity", requestCode+", "+resultCode);
		// Only RESULT_OK from request 777 counts as a login. The password hash was already stored
		// before ChangePassword was started, so only the flag and email are written here.
		if ((resultCode == RESULT_OK) && (requestCode==777))
		{
			prefs.edit().putBoolean("normetec_login", true).commit();						
			prefs.edit().putString("normetec_email", _email.getText().toString().trim()).commit();
			
			MainApplication.isLoggedIn = true;
			startDefaultWidget();
		}
	}
	
	private void disableEditFields()
	{
		if(_email != null)
			_email.setEnabled(false);
		if(_password != null)
			_password.setEnabled(false);
	}
	
	private void enableEditFields()
	{
		if(_email != null)
			_email.setEnabled(true);
		if(_password != null)
			_password.setEnabled(true);
	}
	
	/**
	 * Only finishes this activity, which returns the user to the activity below it in the back
	 * stack.
	 */
	private void startDefaultWidget()
	{		
		finish();
	}
	
	/**
	 * On any broadcast it acquires a wake lock through WakeLocker, releases it at once, and does
	 * nothing with the intent.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {            
            // Waking up mobile if it is sleeping
            WakeLocker.acquire(getApplicationContext());
            
            // Releasing wake lock
            WakeLocker.release();
        }
    };
}
