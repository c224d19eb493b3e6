/*
 * Collects and validates a sign-up form and submits it to the registration service. Each time the
 * screen resumes, it requests a session. On success it stores the session in the "normetec_prefs"
 * preferences, derives an MD5 auth key from the session key and requests a token, whose auth_token
 * is stored in the same preferences. The submit button runs checkAllFields, then reads that stored
 * auth_token and sends the registration. All three Service calls report back through onCompleted,
 * which dispatches on the response action. A nested date-picker fragment fills the birthday field
 * in "MMM dd yyyy" form, which is converted to "yyyy-MM-dd" only on submit.
 */
package sg.normetec.login;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import sg.normetec.Common;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.configs.Configs;
import sg.normetec.data.RegisterResult;
import sg.normetec.data.Session;
import sg.normetec.data.Token;
import sg.normetec.util.DateTime;

/**
 * Acts as the ServiceListener for every Service it creates, so all network replies arrive in
 * onCompleted.
 */
public class RegisterActivity extends FragmentActivity implements ServiceListener {

	/**
	 * Service objects are kept in fields so onDestroy can stop any request still running. Each
	 * call creates a fresh instance, replacing the previous reference.
	 */
	Service _serviceRequestSession;
	Service _serviceRequestToken;
	private Service _serviceUserRegister;
	private EditText fullnameTextView;
	private EditText emailTextView;
	private EditText mobileTextView;
	private EditText nricTextView;
	private EditText passwordTextView;
	private EditText repasswordTextView;
	private TextView birthdayTextView;
	private TextView genderTextView;
	private Spinner genderSpinner;
	/**
	 * Shared with DatePickerFragment, which reads it through getActivity() to format the chosen
	 * date.
	 */
	private DateTime dateTool;

	/**
	 * Assigned in onCompleted. onRegisterClick reads the token through its own local preferences
	 * object instead.
	 */
	private SharedPreferences prefs;
	private MainApplication mainApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);

		mainApp = MainApplication.getInstance();
		dateTool = new DateTime();
		getViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A session is requested on every resume, not only on first creation, so returning to the
		// screen fetches a new session and token.
		requestSession();
	}

	private void requestSession() {
		// The progress dialog opened here is dismissed in onCompleted once the session reply or
		// the following token reply arrives.
		Common.displayProgressDialog(this, true);

		_serviceRequestSession = new Service(this);
		_serviceRequestSession.callRequestSession();
	}

	/**
	 * md5_auth_key is built in onCompleted from the session key, and the reply comes back there as
	 * ActionRequestToken.
	 */
	private void requestToken(String session_key, String md5_auth_key) {
		_serviceRequestToken = new Service(this);
		_serviceRequestToken.callRequestToken(session_key, md5_auth_key);
	}

	/**
	 * Click handler shared by the gender field, the birthday field and the submit and cancel
	 * buttons, dispatched on the clicked view's id.
	 */
	public void onRegisterClick(View v) {
		switch (v.getId()) {
		case R.id.register_layout_gender:
			// Resets any red error styling before the user picks a value.
			genderTextView.setBackgroundResource(R.drawable.rectangle_round_border_black_background_whitepure);
			genderTextView.setHintTextColor(Color.BLACK);
			// The adapter is rebuilt on each click. performClick then opens the spinner's
			// dropdown, and its selection listener copies the chosen entry into genderTextView.
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item, Configs.GENDER);
			genderSpinner.setAdapter(spinnerArrayAdapter);
			genderSpinner.performClick();
			break;
		case R.id.register_layout_birthday_text:
			birthdayTextView.setBackgroundResource(R.drawable.rectangle_round_border_black_background_whitepure);
			birthdayTextView.setHintTextColor(Color.BLACK);
			// The fragment reads the current birthday text to preset the picker and writes the
			// chosen date back into it.
			DialogFragment dialogFragment = new DatePickerFragment();
			if (!dialogFragment.isVisible())
				dialogFragment.show(getSupportFragmentManager(), "datePicker");
			break;
		case R.id.register_layout_submit:
			// Nothing is sent unless every field passes; checkAllFields has already marked the
			// first failing field.
			if (checkAllFields()) {
				String fullname = fullnameTextView.getText().toString().trim();
				// The first space-separated word becomes the first name and everything after it
				// the last name, so "Tan Ah Kow" gives first_name "Tan" and last_name "Ah Kow".
				String[] name_parts = fullname.split(" ");
				String first_name = name_parts[0];
				first_name = first_name.trim();
				String last_name = fullname.substring(first_name.length(), fullname.length());
				last_name = last_name.trim();
				String gender = genderTextView.getText().toString();
				String birthday = birthdayTextView.getText().toString().trim();
				// The field holds the picker's display form, for example "Mar 05 1990", which
				// becomes "1990-03-05" for the service.
				String date = dateTool.convertDateTime(birthday, "MMM dd yyyy", "yyyy-MM-dd");
				String email = emailTextView.getText().toString().trim();
				String mobile = mobileTextView.getText().toString().trim();
				// The mobile number is always sent with country code 65.
				String country_code = "65";
				String nric = nricTextView.getText().toString().trim();
				String password = passwordTextView.getText().toString().trim();

				/*
				 * Get auth_token
				 */
				SharedPreferences prefs = getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
				// This is the token stored by the ActionRequestToken branch of onCompleted. If
				// none has been stored, the default is an empty string.
				String auth_token = prefs.getString("normetec_auth_token", "");
				String additional_info = "";
				// The password is passed twice, as both password and confirmation; checkAllFields
				// has already ensured the two fields match.
				serviceUserRegister(auth_token, email, mobile, country_code, password, password, first_name, last_name,
						gender, date, nric, additional_info);
			}
			break;
		case R.id.register_layout_cancel:
			finish();
			break;
		}
	}

	/**
	 * Binds the form views and attaches watchers that clear a field's error styling as soon as the
	 * user edits it.
	 */
	private void getViews() {

		fullnameTextView = (EditText) findViewById(R.id.register_layout_fullname);
		fullnameTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing restores the black border and clears any error hint placed by
				// checkAllFields.
				fullnameTextView.setBackgroundResource(R.drawable.rectangle_round_border_black_background_whitepure);
				fullnameTextView.setHint("");
				fullnameTextView.setHintTextColor(Color.BLACK);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		emailTextView = (EditText) findViewById(R.id.register_layout_email);
		emailTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				emailTextView.setBackgroundResource(R.drawable.rectangle_round_border_black_background_whitepure);
				emailTextView.setHint("");
				emailTextView.setHintTextColor(Color.BLACK);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mobileTextView = (EditText) findViewById(R.id.register_layout_mobile);
		mobileTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mobileTextView.setBackgroundResource(R.drawable.rectangle_round_border_black_background_whitepure);
				mobileTextView.setHint("");
				mobileTextView.setHintTextColor(Color.BLACK);

				// Mobile and NRIC share error styling: editing either one resets both fields.
				nricTextView.setBackgroundResource(R.drawable.rectangle_round_border_black_background_whitepure);
				nricTextView.setHint("");
				nricTextView.setHintTextColor(Color.BLACK);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		nricTextView = (EditText) findViewById(R.id.register_layout_nric);
		nricTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				mobileTextView.setBackgroundResource(R.drawable.rectangle_round_border_black_background_whitepure);
				mobileTextView.setHint("");
				mobileTextView.setHintTextColor(Color.BLACK);

				nricTextView.setBackgroundResource(R.drawable.rectangle_round_border_black_background_whitepure);
				nricTextView.setHint("");
				nricTextView.setHintTextColor(Color.BLACK);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		passwordTextView = (EditText) findViewById(R.id.register_layout_password);
		passwordTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				passwordTextView.setBackgroundResource(R.drawable.rectangle_round_border_black_background_whitepure);
				passwordTextView.setHint("");
				passwordTextView.setHintTextColor(Color.BLACK);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		repasswordTextView = (EditText) findViewById(R.id.register_layout_password_again);
		repasswordTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				repasswordTextView.setBackgroundResource(R.drawable.rectangle_round_border_black_background_whitepure);
				repasswordTextView.setHint("");
				repasswordTextView.setHintTextColor(Color.BLACK);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		genderTextView = (TextView) findViewById(R.id.register_layout_gender);
		birthdayTextView = (TextView) findViewById(R.id.register_layout_birthday_text);
		genderSpinner = (Spinner) findViewById(R.id.register_layout_gender_spinner);
		genderSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// position indexes Configs.GENDER, the same array given to the adapter in
				// onRegisterClick, so the displayed text matches the chosen item.
				genderTextView.setText(Configs.GENDER[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/**
	 * Checks the fields in a fixed order: full name, email, mobile, NRIC, password, then
	 * confirmation. It stops at the first failure and marks only that field with a red border and
	 * a hint. Returns true only when every check passes. A blank required field falls through to
	 * the final false return, while format errors return early and also clear the field's text so
	 * the hint shows.
	 */
	private boolean checkAllFields() {
		boolean isComplete = false;
		/*
		 * Fullname
		 */
		if (fullnameTextView.getText().toString().trim().length() == 0) {
			fullnameTextView.setBackgroundResource(R.drawable.rectangle_round_border_red_background_whitepure);
			fullnameTextView.setHint("Please enter your full name.");
			fullnameTextView.setHintTextColor(Color.RED);
		} else {
			try {
				// Splitting up the name; without both a first and a last name
				// there is at most one part.
				String[] parts = fullnameTextView.getText().toString().trim().split(" ");
				// A single word such as "Tan" splits into one part and is rejected, while "Tan Ah
				// Kow" gives three parts and passes.
				if (parts.length <= 1) {
					fullnameTextView.setText("");
					fullnameTextView.setBackgroundResource(R.drawable.rectangle_round_border_red_background_whitepure);
					fullnameTextView.setHint("Please enter your first and last name.");
					fullnameTextView.setHintTextColor(Color.RED);
					return isComplete;
				}
			} catch (Exception e) {
				fullnameTextView.setText("");
				fullnameTextView.setBackgroundResource(R.drawable.rectangle_round_border_red_background_whitepure);
				fullnameTextView.setHint("Please enter your first and last name.");
				fullnameTextView.setHintTextColor(Color.RED);
				return isComplete;
			}
			/*
			 * If email is blank
			 */
			if (emailTextView.getText().toString().trim().length() == 0) {
				emailTextView.setBackgroundResource(R.drawable.rectangle_round_border_red_background_whitepure);
				emailTextView.setHint("Please enter your email.");
				emailTextView.setHintTextColor(Color.RED);
			} else if (false == mainApp.isEmailFormat(emailTextView.getText())) {// Email format checking
				emailTextView.setText("");
				emailTextView.setBackgroundResource(R.drawable.rectangle_round_border_red_background_whitepure);
				emailTextView.setHint("Invalid email.");
				emailTextView.setHintTextColor(Color.RED);
			} else {// Email format checking PASSED
				/*
				 * Checking for mobile number
				 */
				if ((mobileTextView.getText().toString().trim().length() > 0)) {
					if(mobileTextView.getText().toString().trim().length() == 8){
						if (mobileTextView.getText().toString().startsWith("8") || mobileTextView.getText().toString().startsWith("9") ) {

						} else {
							mobileTextView.setText("");
							mobileTextView.setBackgroundResource(R.drawable.rectangle_round_border_red_background_whitepure);
							mobileTextView.setHint("Invalid mobile number.");
							mobileTextView.setHintTextColor(Color.RED);
							return isComplete;
						}
					}else{

						mobileTextView.setText("");
						mobileTextView.setBackgroundResource(R.drawable.rectangle_round_border_red_background_whitepure);
						mobileTextView.setHint("Invalid mobile number.");
						mobileTextView.setHintTextColor(Color.RED);
						return isComplete;
					}
				}
				/*
				 * NRIC formatting checking
				 */
				if (0 == nricTextView.getText().toString().trim().length()) { // is NRIC blank or not?
					nricTextView.setBackgroundResource(R.drawable.rectangle_round_border_red_background_whitepure);
					nricTextView.setHint("Please enter your NRIC.");
					nricTextView.setHintTextColor(Color.RED);
				} else if (9 != nricTextView.getText().toString().trim().length()) { // NRIC length correct or not?
					nricTextView.setText("");
					nricTextView.setBackgroundResource(R.drawable.rectangle_round_border_red_background_whitepure);
					nricTextView.setHint("Invalid NRIC.");
					nricTextView.setHintTextColor(Color.RED);
				} else {// NRIC length is valid
					if (nricTextView.getText().toString().trim().length() == 9) {
						// Every pass re-checks the first and last characters. Indexes 1 to 7 are
						// also tested for a digit on their own pass, and any failure returns false
						// at once.
						for (int i = 0; i < nricTextView.getText().toString().trim().length(); i++) {
							// Checking the NRIC format (first character should be alphabet)
							if (true == Character.isLetter(nricTextView.getText().toString().trim().charAt(0))) {

								// Last character of NRIC should be alphabet
								if (true == Character.isLetter(nricTextView.getText().toString().trim().charAt(8))) {
								} else {
									nricTextView.setText("");
									nricTextView
											.setBackgroundResource(R.drawable.rectangle_round_border_red_background_whitepure);
									nricTextView.setHint("Invalid NRIC.");
									nricTextView.setHintTextColor(Color.RED);
									return isComplete;
								}

							} else {
								nricTextView.setText("");
								nricTextView.setBackgroundResource(R.drawable.rectangle_round_border_red_background_whitepure);
								nricTextView.setHint("Invalid NRIC.");
								nricTextView.setHintTextColor(Color.RED);
								return isComplete;
							}

							if (i == 1 || i == 2 || i == 3 || i == 4 || i == 5 || i == 6 || i == 7) {
								if (true == Character.isDigit(nricTextView.getText().toString().trim().charAt(i))) {
								} else {
									nricTextView.setText("");
									nricTextView
											.setBackgroundResource(R.drawable.rectangle_round_border_red_background_whitepure);
									nricTextView.setHint("Invalid NRIC.");
									nricTextView.setHintTextColor(Color.RED);
									return isComplete;
								}
							}
						}
					}
					/*
					 * If password is blank
					 */
					if (0 == passwordTextView.getText().toString().trim().length()) {
						passwordTextView.setBackgroundResource(R.drawable.rectangle_round_border_red_background_whitepure);
						passwordTextView.setHint("Please enter your password.");
						passwordTextView.setHintTextColor(Color.RED);
					} else if (passwordTextView.getText().toString().trim().length() < 8) { // password should have at least 8 characters

						passwordTextView.setText("");
						passwordTextView.setBackgroundResource(R.drawable.rectangle_round_border_red_background_whitepure);
						passwordTextView.setHint("Password shall consists of 8 characters.");
						passwordTextView.setHintTextColor(Color.RED);
					} else {
						/*
						 * If repassword is blank
						 */
						if (0 == repasswordTextView.getText().toString().trim().length()) {
							repasswordTextView
									.setBackgroundResource(R.drawable.rectangle_round_border_red_background_whitepure);
							repasswordTextView.setHint("Please confirm your password.");
							repasswordTextView.setHintTextColor(Color.RED);
						} else if (!passwordTextView.getText().toString().trim()
								.equals(repasswordTextView.getText().toString().trim())) { // do both passwords match?
							repasswordTextView.setText("");
							repasswordTextView
									.setBackgroundResource(R.drawable.rectangle_round_border_red_background_whitepure);
							repasswordTextView.setHint("Passwords do not match.");
							repasswordTextView.setHintTextColor(Color.RED);
						} else {
							// The only place isComplete becomes true.
							isComplete = true;// All fields are complete.
						}
					}
				}

			}
		}
		return isComplete;
	}

	/**
	 * Opens the progress dialog and starts the register call; the reply arrives in onCompleted as
	 * ActionUserRegister.
	 */
	private void serviceUserRegister(String auth_token, String email, String mobile, String country_code,
			String password, String confirm_password, String first_name, String last_name, String gender,
			String birthday, String nric, String additional_info) {
		/**
		 * Display the progress dialog
		 */
		Common.displayProgressDialog(this, true);
		_serviceUserRegister = new Service(this);
		_serviceUserRegister.callUserRegister(auth_token, email, mobile, country_code, password, confirm_password,
				first_name, last_name, gender, birthday, nric, additional_info);
	}

	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		if (result == null) {
			Common.progressDialog.dismiss();
			/*
			 * Show alert
			 */
			mainApp.showError(
					this,
					this,
					"Failed to load data. Please make sure that the connection is OK, then try again.",
					null);
		} else {
			if (result.getAction() == ServiceAction.ActionRequestSession) {
				final Session session = (Session) result.getData();
				prefs = this.getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
				// A null session restarts the session request, which reopens the progress dialog.
				if (session == null) {
					requestSession();
					return;
				}
				if (session._got_session) {
					/**
					 * Dismiss progress dialog
					 */
					Common.progressDialog.dismiss();
					// Each value is written with its own commit, synchronously.
					prefs.edit().putString("normetec_session_key", session._session_key).commit();
					prefs.edit().putString("normetec_expired_time", session._expired_time).commit();
					prefs.edit().putString("normetec_signature", session._signature).commit();
					prefs.edit().putBoolean("normetec_get_session", true).commit();
					String md5_appkey = "YOUR_APP_KEY";
					// The auth key is the MD5 of the session key concatenated with the app key
					// string, and it is sent with the session key to request a token.
					String md5_auth_key = mainApp.MD5(session._session_key + md5_appkey);
					/*
					 * Get auth_token
					 */
					requestToken(session._session_key, md5_auth_key);

				} else {
					/**
					 * Dismiss progress dialog
					 */
					Common.progressDialog.dismiss();
					// On failure the stored session values are blanked and the flag is set to
					// false.
					prefs.edit().putString("normetec_session_key", "").commit();
					prefs.edit().putString("normetec_expired_time", "").commit();
					prefs.edit().putString("normetec_signature", "").commit();
					prefs.edit().putBoolean("normetec_get_session", false).commit();
					mainApp.showError(this, this, "Could not get session.", "Error");
				}
			}
			// A session reply also reaches the else branch below, but its action does not match
			// ActionUserRegister, so nothing more happens.
			if (result.getAction() == ServiceAction.ActionRequestToken) {
				Token token = (Token) result.getData();
				prefs = this.getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
				if (token != null) {
					if (token._status) {
						/**
						 * Dismiss progress dialog
						 */
						Common.progressDialog.dismiss();
						// This auth_token is what onRegisterClick later reads under
						// "normetec_auth_token".
						prefs.edit().putString("normetec_auth_token", token._auth_token).commit();
						prefs.edit().putString("normetec_token_expired_time", token._expired_time).commit();
						prefs.edit().putString("normetec_token_signature", token._signature).commit();
						prefs.edit().putBoolean("normetec_token_status", true).commit();

					} else {
						/**
						 * Dismiss progress dialog
						 */
						Common.progressDialog.dismiss();
						// Clearing the token means a later submit sends an empty auth_token.
						prefs.edit().putString("normetec_auth_token", "").commit();
						prefs.edit().putString("normetec_token_expired_time", "").commit();
						prefs.edit().putString("normetec_token_signature", "").commit();
						prefs.edit().putBoolean("normetec_token_status", false).commit();
						mainApp.showError(this, this, "Could not get token!", "Error");
					}
				}
			} else {
				if (result.getAction() == ServiceAction.ActionUserRegister) {
					final RegisterResult register = (RegisterResult) result.getData();
					if (register == null) {
						/**
						 * Dismiss progress dialog
						 */
						Common.progressDialog.dismiss();
						mainApp.showError(
								this,
								this,
								"Failed to load data. Please make sure that the connection is OK, then try again.",
								null);
					} else {
						if (register._status) {
							/**
							 * Dismiss progress dialog
							 */
							Common.progressDialog.dismiss();
							// Uses this class's showMessage rather than mainApp.showError, so that
							// the OK button leads to the login screen.
							showMessage(this, this,
									"Registration successful. Please log in to your email to activate your account.",
									null);
						} else {
							/**
							 * Dismiss progress dialog
							 */
							Common.progressDialog.dismiss();
							// The server's message is shown as it arrives.
							mainApp.showError(this, this, register._message, "Error");
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the dialog inside runOnUiThread, so it is shown on the UI thread whichever thread
	 * calls this. The dialog cannot be cancelled, so the only way out is OK, which closes this
	 * activity and starts LoginActivity.
	 */
	public void showMessage(Activity ac, Context context, String message, String title) {
		final Context mContext = context;
		final String mTitle = title;
		final String mMessage = message;
		ac.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(mTitle).setMessage(mMessage).setCancelable(false)
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
								Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
								startActivity(i);
							}
						});
				AlertDialog alert = builder.create();
				alert.show();

			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Each request is stopped only if it was started, because the fields stay null until their
		// first call.
		if (_serviceRequestSession != null) {
			_serviceRequestSession.stop();
		}
		if (_serviceRequestToken != null) {
			_serviceRequestToken.stop();
		}

		if (_serviceUserRegister != null) {
			_serviceUserRegister.stop();
		}

	}

	/**
	 * Date picker dialog that preloads the birthday field's current value, or today's date when
	 * the field is empty. It writes the chosen date back in "MMM dd yyyy" form and rejects dates
	 * after today.
	 */
	@SuppressLint("SimpleDateFormat")
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		/**
		 * Captured when the fragment is created. It serves both as the default date and as "today"
		 * when checking the picked date.
		 */
		final Calendar calendar = Calendar.getInstance();
		int year = 0;
		int month = 0;
		int day = 0;

		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Reads the field directly from the host activity through a cast, so this fragment
			// relies on being hosted by RegisterActivity.
			TextView birthdayTextView = ((RegisterActivity) getActivity()).birthdayTextView;
			if (!(birthdayTextView.getText().toString().equals(""))
					&& !(birthdayTextView.getText().toString().equals(null))) {
				// Expects the "MMM dd yyyy" form written by onDateSet, so "Mar 05 1990" splits
				// into "Mar", "05" and "1990".
				String[] dateSeparation = birthdayTextView.getText().toString().split(" ");
				String mo = dateSeparation[0];
				String da = dateSeparation[1];
				String ye = dateSeparation[2];
				Calendar cal = Calendar.getInstance();
				try {
					// Parsing the month name alone gives a date in that month, and
					// cal.get(Calendar.MONTH) then yields its zero-based index, 2 for "Mar". If
					// parsing fails, cal keeps the current date and the month falls back to this
					// month.
					cal.setTime(new SimpleDateFormat("MMM").parse(mo));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				month = cal.get(Calendar.MONTH);
				day = Integer.parseInt(da);
				year = Integer.parseInt(ye);
			} else {
				// Calendar.MONTH is zero-based, as DatePickerDialog expects.
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);
			}
			DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
			return dialog;
		}

		@Override
		public void onDateSet(DatePicker view, int yy, int mm, int dd) {
			TextView birthdayTextView = ((RegisterActivity) getActivity()).birthdayTextView;
			DateTime dateTool = ((RegisterActivity) getActivity()).dateTool;
			// The picker gives a zero-based month, so 1 is added. Both parts are padded to two
			// digits, turning mm=2 and dd=5 into "03" and "05".
			String sMonth = (mm + 1) + "";
			String sDay = (dd) + "";
			if (sMonth.length() == 1) {
				sMonth = "0" + sMonth;
			}
			if (sDay.length() == 1) {
				sDay = "0" + sDay;
			}

			// Both dates are built with the same Date(int,int,int) constructor from year, month
			// and day with no time of day, so comparing their millisecond values orders them by
			// calendar day. Picking today is therefore accepted.
			Date current_date = new Date(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			Date date_set = new Date(yy, mm, dd);

			if (date_set.getTime() > current_date.getTime()) {

				// A future date empties the field and marks it red with a hint.
				birthdayTextView.setText("");
				birthdayTextView.setBackgroundResource(R.drawable.rectangle_round_border_red_background_whitepure);
				birthdayTextView.setHint("Invalid date of birth.");
				birthdayTextView.setHintTextColor(Color.RED);
			} else {

				// Stored in display form, so "1990-03-05" becomes "Mar 05 1990". onRegisterClick
				// converts it back on submit, and onCreateDialog parses it to preset the picker.
				String date = dateTool.convertDateTime(yy + "-" + sMonth + "-" + sDay, "yyyy-MM-dd", "MMM dd yyyy");
				birthdayTextView.setText(date);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Starts analytics tracking when the activity becomes visible; onStop ends it.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
	}
}
