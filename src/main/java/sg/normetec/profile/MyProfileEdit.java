/*
 * Edits the signed-in user's profile: full name, NRIC, gender, birthday and picture. Values start
 * from the constructor, and the birthday falls back to preferences when none is given. The gender
 * and date dialogs and the photo activities' results change the underscored working fields, while
 * the name and NRIC text is read only when saving; every edit enables the save button through
 * detectedChanges. Saving splits the name, checks the NRIC length and sends an update through a
 * Service whose reply arrives in onCompleted. On success the values go to shared preferences, the
 * side menu is refreshed, a message whose OK closes the screen is shown, and the full profile is
 * reloaded into preferences.
 */
package sg.normetec.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import sg.normetec.ClickListener;
import sg.normetec.Common;
import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.configs.Configs;
import sg.normetec.data.GeneralResult;
import sg.normetec.data.UserProfile;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.photo.BrowseProfilePhotoActivity;
import sg.normetec.photo.TakeProfilePhotoActivity;
import sg.normetec.util.DateTime;

public class MyProfileEdit extends Fragment implements ServiceListener, ClickListener
{
	
	/**
	 * Kept so that onDestroy can stop an update still running. It is set only when an update is
	 * actually sent.
	 */
	private Service _serviceUpdateProfile;
	
	/**
	 * Working values sent by saveProfile. The name parts are rebuilt from the text field at save
	 * time; the rest are changed by the dialogs and the photo results.
	 */
	private String _firstName;
	private String _lastName;
	private String _picture;
	private String _gender;
	private String _nric;
	private String _birthday;
	
	/**
	 * The trimmed full-name text read at the last save.
	 */
	private String _name;
	
	private EditText fullname, nric_edit;
	private Button save_button, _spinner_gender, _spinner_birthday;
	
	private Calendar calendar;
	private SharedPreferences prefs;
	/**
	 * Date the birthday picker opens at. The month is zero-based, as in Calendar.
	 */
	private int day;
	private int month;
	private int year;
	private DatePickerDialog dayPicker = null;
	private String authToken;
	/**
	 * Set after the first null profile reply so the reload is retried only once. Nothing here sets
	 * it back to false.
	 */
	private boolean _profileRetried = false;
	
	
	
	private ImageView _imageview_profile_pic;
	private View rootView;
	
	private ImageDownloader imageLoader;
	
	private MainApplication mainApp;
	
	/**
	 * Values handed to the six-argument constructor; onCreateView copies them into the underscored
	 * working fields.
	 */
	String picture;
	String nric;
	String gender;
	String birthday;
	
	/**
	 * With this constructor every profile value starts as null.
	 */
	public MyProfileEdit(){
		
	}
	
	/**
	 * The name parts go straight into the working fields, while picture, NRIC, gender and birthday
	 * wait in the plain fields until onCreateView copies them.
	 */
	public MyProfileEdit(String firstName, String lastName, String picture, String nric, String gender, String birthday){
		
		this._firstName = firstName;
        this._lastName = lastName;
        this.picture = picture;
        this.nric = nric;
        this.gender = gender;
        this.birthday = birthday;
        
		
	}
    
    /**
     * Builds the form, wires the listeners and fills the fields. It also marks ProfileEdit as the
     * current fragment and sets the shared header text to Profile.
     */
    @Override
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	SlidingMain.currentFragment = FragmentLocation.ProfileEdit;
    	
        SlidingMain.main.text_header.setText("Profile");
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.new_profile_edit_layout, container, false);
       
        mainApp = MainApplication.getInstance();
        
        this._imageview_profile_pic = (ImageView) rootView.findViewById(R.id.new_edit_profile_picture);
        
        this._spinner_gender = (Button) rootView.findViewById(R.id.new_edit_profile_gender);

        this._spinner_birthday = (Button) rootView.findViewById(R.id.new_edit_profile_birthday);
        
       
        // The auth token comes from the app's private preferences; an empty string is used if none
        // is stored.
        this.prefs = getActivity().getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
        this.authToken = this.prefs.getString("normetec_auth_token", "");
        
        SwipeyMyProfileActivity.isFromEdit = true;
        this.imageLoader = new ImageDownloader(getActivity());
        
        // Captured once. Today's date from here is both the picker's fallback and the upper bound
        // checked in onDateSet.
        this.calendar = Calendar.getInstance();
 
        final LayoutInflater systemService = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        save_button = (Button) rootView.findViewById(R.id.new_edit_profile_save);
        
        fullname = (EditText) rootView.findViewById(R.id.new_edit_profile_name);
        
       
        nric_edit = (EditText) rootView.findViewById(R.id.new_edit_profile_nric);
        
        //Get full name/ NRIC details
        fullname.setOnFocusChangeListener( new View.OnFocusChangeListener(){
        	@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// When the field gains focus the window pans instead of resizing, which keeps the
				// field above the soft keyboard.
				if (hasFocus){
					
					getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
					
				}
				
			}
		});
        
        fullname.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Any edit to the name only enables the save button. The text itself is read in
				// saveProfile.
				detectedChanges();
				
			}
		});
        
        nric_edit.setOnFocusChangeListener( new View.OnFocusChangeListener(){
        	@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if (hasFocus){
					
					getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
					
				}
				
			}
		});
        
        nric_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// As with the name field, an edit here only enables saving.
				detectedChanges();
				
			}
		});

        // These setText calls fire the watchers above, so the save button ends up enabled once the
        // form is filled. Example: first name Ana and last name Lim fill the field as "Ana Lim".
        fullname.setText(_firstName + " " + _lastName);
        // The stored picture path is appended to Configs.API_URL, and default_prof_pic is passed
        // as the fallback image.
        imageLoader.download(true, Configs.API_URL + this.picture, R.drawable.default_prof_pic, this._imageview_profile_pic);
        nric_edit.setText(this.nric);
        _spinner_gender.setText(this.gender);
        
        this._gender = gender;
        this._picture = picture;
        this._nric = nric;
        this._birthday = birthday;
        
        DateTime converter = new DateTime();

        // An empty birthday falls back to the one cached in preferences. Either way "1990-03-25"
        // becomes "25 03 1990", giving day 25, month 2 and year 1990. With no valid birthday at
        // all the picker opens at today.
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        // Only NumberFormatException is caught. Date parts that were not yet parsed keep today's
        // values.
        try {
        if (_birthday != null && _birthday.length() != 0) {
            String _bday = converter.convertDateTime(_birthday, "yyyy-MM-dd", "dd MMMM yyyy");
            _spinner_birthday.setText(_bday);
            String[] separateDate = converter.convertDateTime(_birthday, "yyyy-MM-dd", "dd MM yyyy").split(" ");
            day = Integer.parseInt(separateDate[0]);
            month = Integer.parseInt(separateDate[1]) - 1;
            year = Integer.parseInt(separateDate[2]);
        } else {
            // The preference value only fills the button text and the picker date. _birthday keeps
            // the empty or null value it came with until a date is picked.
            String _bday = converter.convertDateTime(prefs.getString("normetec_profile_birthday", ""), "yyyy-MM-dd", "dd MMMM yyyy");
            _spinner_birthday.setText(_bday);
            String[] separateDate = converter.convertDateTime(prefs.getString("normetec_profile_birthday", ""), "yyyy-MM-dd", "dd MM yyyy").split(" ");
            day = Integer.parseInt(separateDate[0]);
            month = Integer.parseInt(separateDate[1]) - 1;
            year = Integer.parseInt(separateDate[2]);
        }
        } catch (NumberFormatException e) {
        }
        
        return rootView;
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    }
    
    
    /**
     * Handles replies from both the update service and the profile-reload service, telling them
     * apart by their action. Any exception thrown inside is only printed.
     */
    @Override
	public void onCompleted(Service service, ServiceResponse result)
	{
    	try
    	{
    		// A null result gets the generic connection error.
    		if (result == null)
    		{
    			this.mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
    		}
    		else
			{
				if (result.getAction() == ServiceAction.ActionUpdateProfile)
				{
					// The update reply is a GeneralResult. Its _status marks success, and its
					// _message carries the server's error text.
					GeneralResult updateResult = (GeneralResult) result.getData();
					
					if (updateResult == null)
					{
						// Each update branch dismisses the progress dialog opened by
						// updateProfile.
						Common.progressDialog.dismiss();
						this.mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
					}
					
					else if (updateResult._status)
					{
						Common.progressDialog.dismiss();
						
						showMessage(getActivity(), "Profile Updated!", null);
						
						// Each value is committed on its own. The picture is not written here, so
						// the menu below uses the picture already stored.
						prefs.edit().putString("normetec_profile_first_name", _firstName).commit();
						prefs.edit().putString("normetec_profile_last_name", _lastName).commit();
						prefs.edit().putString("normetec_profile_gender", _gender).commit();
						prefs.edit().putString("normetec_profile_birthday", _birthday).commit();
						prefs.edit().putString("normetec_profile_nric", _nric).commit();
						
						String _user_image = this.prefs.getString("normetec_profile_picture", "");
						
						// The side menu name is rebuilt from the values just stored, for example
						// "Ana Lim".
						SlidingMain.menuFragment.profileName.setText(this.prefs.getString("normetec_profile_first_name", "") + " " + this.prefs.getString("normetec_profile_last_name", ""));
						ImageDownloader d = new ImageDownloader(getActivity());
				        // The menu picture is refreshed only when a non-empty URL is stored. It is
				        // passed as stored, without the API prefix.
				        if (_user_image != null && !_user_image.equals(""))
						{
				        	d.download(_user_image, SlidingMain.menuFragment.userProfilePic);
						
						}
				        	
						// Reloads the full profile so the other cached fields match the server.
						// Its reply comes back to this method under ActionGetProfile.
						getProfile(this.authToken);
						
					}
					else
					{
						Common.progressDialog.dismiss();
						this.mainApp.showError(getActivity(), getActivity(), updateResult._message, "Error");
					}
				
				}
				
				// This is not an else-if, but a result carries one action, so at most one of the
				// two blocks runs.
				if (result.getAction() == ServiceAction.ActionGetProfile)
				{
					UserProfile profile = (UserProfile) result.getData();
					
					// A null response is retried once; after that an error is shown.
					if (profile == null && !_profileRetried)
					{
						_profileRetried = true;
						this.getProfile(this.authToken);
					}
					else if (profile == null)
					{
						this.mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
					}
					else if (profile._status)
					{
						
						System.out.println("SwipeyMyProfileActivity.onCompleted() " + profile._picture);
						
						// On success every profile field, including the picture and mobile number,
						// replaces its cached copy in preferences. The form on screen is left as
						// it is.
						prefs.edit().putString("normetec_profile_birthday", profile._birthday).commit();
						prefs.edit().putString("normetec_profile_first_name", profile._first_name).commit();
						prefs.edit().putString("normetec_profile_gender", profile._gender).commit();
						prefs.edit().putString("normetec_profile_last_name", profile._last_name).commit();
						prefs.edit().putString("normetec_profile_picture", profile._picture).commit();
						prefs.edit().putString("normetec_profile_shout_out", profile._shout_out).commit();
						prefs.edit().putString("normetec_profile_nric", profile._nric).commit();
						prefs.edit().putString("normetec_profile_mobile", profile._mobile).commit();
						
						
					}
					else
					{
						// A reply whose _status is false shows the server's message under the
						// title Error.
						this.mainApp.showError(getActivity(), getActivity(), profile._message, "Error");
					}
					
				}
			}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
		
	}
    
    /**
     * Reads the form and sends the update only when the NRIC has exactly nine characters.
     */
    private void saveProfile()
	{
    	TextView tx = (TextView)rootView.findViewById(R.id.new_edit_profile_name);
		_name = tx.getText().toString();
		_name = _name.trim();
		// The first word becomes the first name and the rest the last name. Example: "Mary Ann
		// Tan" gives "Mary" and "Ann  Tan" with the inner spaces kept. A single word such as
		// "Mary" gives an empty last name, and an empty field gives two empty names.
		_firstName = _name.split(" ")[0];
		_firstName = _firstName.trim();
		_lastName = _name.substring((_firstName.length()), (_name.length()));
		_lastName = _lastName.trim();
    			
		TextView tx1 = (TextView)rootView.findViewById(R.id.new_edit_profile_nric);
		
		_nric = tx1.getText().toString();
		
		// Both tests reduce to a length of exactly nine. The content is not checked, so
		// "S1234567F" passes, and so does any other nine-character text.
		if (_nric.length() == 0  || _nric.length() != 9)
		{
			mainApp.showError(getActivity(), getActivity(), "NRIC field cannot be blank and must have the correct format (eg.S1234567F).", null);
		}
		else
		{
			updateProfile(this.authToken, _firstName, _lastName, _nric, _gender, _birthday);
		}
		
		// The button is disabled on either outcome. The next edit, dialog or photo result enables
		// it again through detectedChanges.
		save_button.setEnabled(false);
	
	}
    
    /**
     * Shows the shared progress dialog, which onCompleted dismisses, then starts the update on a
     * new Service that reports back to this fragment. The picture is not among the values sent.
     */
    private void updateProfile(String auth_token, String firstName, String lastName, String nric, String gender, String birthday)
	{
		
    	Common.displayProgressDialog(getActivity(), false);
    	
		System.out.println("MyProfileEdit.updateProfile()");
		
    	
		// Stored in a field so onDestroy can stop it. Each save replaces the previous reference.
		this._serviceUpdateProfile = new Service(this);
		
		System.out.print("first_name=" + firstName + 
                "&last_name=" + lastName + 
                "&gender=" + gender + 
                "&birthday=" + birthday);
		
		this._serviceUpdateProfile.updateProfile(auth_token, firstName, lastName, nric, gender, birthday);
	}
    
    /**
     * Starts a reload whose reply goes to onCompleted. This Service is not kept, so onDestroy does
     * not stop it.
     */
    private void getProfile(String auth_token) 
    {
        Service _serviceGetProfile = new Service(this);
        _serviceGetProfile.getProfile(auth_token);
    }
    
    /**
     * Enables the save button; when it is already enabled nothing changes.
     */
    private void detectedChanges()
    {
    	if (!save_button.isEnabled())
    	{
    		save_button.setEnabled(true);
    	}
    }
    
    //--- Get result from camera or browse
  	@Override
  	public void onActivityResult(int requestCode, int resultCode, Intent data)
  	{	
    	// Results from the take-photo activity (100) and the browse activity (101) are handled the
    	// same way. With RESULT_OK and a non-null bitmap extra, the bitmap is shown and the
    	// image_url extra becomes the picture; any other result is ignored.
    	if (resultCode == Activity.RESULT_OK)
    	{	
    		System.out.println("MyProfileEdit.onActivityResult() 1");
    		switch(requestCode)
    		{
    			case 100://take pic
    				if (data.hasExtra("bitmap")) {
    					Bundle bun=data.getExtras();
    					Bitmap b = (Bitmap) data.getExtras().get("bitmap");
    					System.out.println("MyProfileEdit.onActivityResult() take");
    					
    					if (b != null)
    					{
    						// Only _picture changes here. It is passed on to the next photo
    						// activity, but updateProfile does not send it.
    						_picture = bun.getString("image_url");
    						
    						_imageview_profile_pic.setImageBitmap(b);
    						
    						detectedChanges();
    						
    						
    					}
    				}
    				break;
    				
    			case 101: //browse pic
    				
    				if (data.hasExtra("bitmap")) {
    					Bundle bun=data.getExtras();
    					Bitmap b = (Bitmap) data.getExtras().get("bitmap");
    					System.out.println("MyProfileEdit.onActivityResult() browse");
    					
    					if (b != null)
    					{
    						_picture = bun.getString("image_url");
    						
    						
    						_imageview_profile_pic.setImageBitmap(b);
    						
    						System.out.println("MyProfileEdit.onActivityResult() 2 " + _picture);
    						
    						detectedChanges();
    						
    					}
    				}
    				
    				break;
    				
    		}
    	}
  		
  		
  	}
  	
    
    /**
     * Shows a non-cancelable message whose OK button closes this screen through SlidingMain. Here
     * it is used only for the successful update.
     */
    public void showMessage(final Context context, String message, String title)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
               .setMessage(message)
               .setCancelable(false)
               .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) 
                   {
                	   SlidingMain.main.finishFragment();
                   }
               });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Dispatches the form's clicks by view id: the photo source menu, the gender choice, the
     * birthday picker and the save button.
     */
    @Override
	public void onClicked(View v)
	{
    	switch (v.getId())
		{
    		case R.id.new_edit_profile_upload_photo:
    			
    			// Cancel has no case below, so choosing it only closes the menu.
    			final CharSequence[] itemss = { "Take Photo", "Choose Existing", "Cancel"};

                    AlertDialog.Builder builders = new AlertDialog.Builder(getActivity());
                    builders.setItems(itemss, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) 
                            {

                                    switch(item)
                                    {

                                            case 0:
                                                    // Both photo activities get the auth token and the
                                                    // current picture, with cropping requested. The
                                                    // request code decides which branch of
                                                    // onActivityResult handles the reply.
                                                    Intent i = new Intent(getActivity(), TakeProfilePhotoActivity.class);
                                                    i.putExtra("isNeedCropping", true);
                                                    i.putExtra("auth_token", authToken);
                                                    i.putExtra("picture", _picture);
                                                    
                                                    startActivityForResult(i, 100);
                                                    
                                                    break;
                                            case 1:
                                            		Intent browseIntent = new Intent(getActivity(), BrowseProfilePhotoActivity.class);
                                                    browseIntent.putExtra("isNeedCropping", true);
                                                    browseIntent.putExtra("auth_token", authToken);
                                                    browseIntent.putExtra("picture", _picture);
                                                    
                                                    startActivityForResult(browseIntent, 101);
                                            	
                                                    break;

                                    }
                            }
                    });

                    AlertDialog alerts = builders.create();
                    alerts.setTitle("Select Action");

                    alerts.setCanceledOnTouchOutside(true);

                    alerts.show();

                    break;
    		
    		
    			
    		case R.id.new_edit_profile_gender:
    			
    			// Items 0 and 1 map to Male and Female. Dismissing the dialog leaves the gender
    			// unchanged.
    			final CharSequence[] items = {"Male", "Female"};

	            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	            builder.setTitle("Select gender");
	            builder.setItems(items, new DialogInterface.OnClickListener() 
	            {
	                    public void onClick(DialogInterface dialog, int item) {
	                            if(item == 0) 
	                            {
	                            		_spinner_gender.setText("Male");
	                            		// The button text and the working value are changed
	                            		// together, so the save request sends what the button
	                            		// shows.
	                            		_gender = "Male";
	                            } 
	                            else if (item == 1)
	                            {
	                            		_spinner_gender.setText("Female");
	                            		_gender = "Female";
	                            }
	                    }
	            });

	            AlertDialog alert = builder.create();
	            alert.setCanceledOnTouchOutside(true);
	            alert.show();

	            // This runs as soon as the dialog opens, before any choice is made, so opening it
	            // alone enables saving.
	            detectedChanges();
    			
    			break;
    			
    		case R.id.new_edit_profile_birthday:
    			
    			// The picker opens at day, month and year, which hold the last picked or parsed
    			// date, or today's date.
    			dayPicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener(){
    	            @Override
    	            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) 
    	            {
    	                    int setYear = year;
    	                    int setMonth = month;
    	                    int setDay = dayOfMonth;
    	                    // The picker's month is zero-based and both parts are padded to two
    	                    // digits: year 1990, month 2, day 5 becomes "1990-03-05".
    	                    String sMonth = "" + (setMonth + 1);
    	                    String sDay = "" + setDay;

    	                    if (sMonth.length() == 1) sMonth = "0" + sMonth;
    	                    if (sDay.length() == 1) sDay = "0" + sDay;

    	                    // These are stored before the check, so the picker also reopens at a
    	                    // date that was rejected.
    	                    day = setDay;
    	                    MyProfileEdit.this.month = setMonth;
    	                    MyProfileEdit.this.year = setYear;

    	                    // Both dates use the same deprecated constructor, so its year offset
    	                    // cancels out. The bound is the date captured in onCreateView: that
    	                    // day itself is accepted and any later day is rejected.
    	                    Date current = new Date(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    	                    Date set = new Date(year, month, dayOfMonth);

    	                    if (set.getTime() > current.getTime())
    	                    {
    	                            mainApp.showError(getActivity(), getActivity(), "Invalid date of birth.", "Op!");
    	                    }
    	                    else
    	                    {
    	                    		String temp = year + "-" + sMonth + "-" + sDay;
    	                    		String _bday = new DateTime().convertDateTime(temp, "yyyy-MM-dd", "dd MMMM yyyy") ;
    	                    		
    	                    		_spinner_birthday.setText(_bday);
    	                    		// Only an accepted date updates _birthday, in yyyy-MM-dd form.
    	                    		_birthday = temp;
    	                    }
    	            }
    	   
    			}, year, month, day);
    			
    			dayPicker.show();
    			
    			// As with gender, saving is enabled when the picker opens, whatever is then
    			// picked.
    			detectedChanges();
    			
    			break;
    			
    		case R.id.new_edit_profile_save:
    			
    			saveProfile();
    			
    			break;
    				
				
		}
	}
    
    /**
     * Stops an update that is still running, clears the image downloader's cache and removes the
     * bitmap from the profile view.
     */
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	
    	if (this._serviceUpdateProfile != null)
    	{
    		this._serviceUpdateProfile.stop();
    	}
    	
    	ImageDownloader d = new ImageDownloader(getActivity());
    	d.clearCache();
    			
    	_imageview_profile_pic.setImageBitmap(null);
    	
    	
    }
}
