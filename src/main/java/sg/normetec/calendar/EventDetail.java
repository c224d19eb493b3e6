/*
 * Lets the user edit an existing calendar event: onCreate inflates the event form into
 * include_layout, binds its widgets and, when the intent says isEditing, fills them from the
 * extras. Two date-time pickers write a readable "date time" into the From/To labels and a request
 * form into strFrom and strTo. A tap on submit checks the fields in order and sends the update
 * through a Service created with this activity as listener. Service replies come back to
 * onCompleted, which branches on the action: the friends list feeds an autocomplete with removable
 * invite rows, and the update result shows a dialog that closes the screen.
 */
package sg.normetec.calendar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import sg.normetec.MainActivity;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.configs.Configs;
import sg.normetec.data.FriendsResult;
import sg.normetec.data.GeneralResult;
import sg.normetec.util.CustomDateTimePicker;

/**
 * Implements ServiceListener so that each Service built with this activity reports its response to
 * onCompleted.
 */
public class EventDetail extends MainActivity implements ServiceListener{

	private RelativeLayout 			layout;
	private Calendar 				calendar;
	private TextView 				from_text;
	private TextView 				to_text;
	private TextView 				type_text;
	private CheckBox 				_all_day;
	private SharedPreferences 		preferences;
	private Service 				_serviceGetFriends;
	private Service 				_submitEventUpdate;
	private String 					auth_token;
	/**
	 * Copies of the intent extras read in onCreate when editing; _event_id is the value passed
	 * with the update request.
	 */
	private String 					_event_id, _type, _allday, _title, _location, _start_date, _start_time, _end_date, _end_time, _description, _created, _modified;
	private AutoCompleteTextView 	auto_complete;
	/**
	 * Maps a display name to a user id for each friend currently shown as a row in friend_layout;
	 * a row's remove icon deletes its entry by the same name.
	 */
	private HashMap<String, String> _friend_invited;
	/**
	 * Maps "first last" names from the friends response to user ids; two friends with the same
	 * full name keep only the later id.
	 */
	private HashMap<String, String> _friend_list;
	private FriendsResult 			friendResult;
	private LinearLayout 			friend_layout;
	private LayoutInflater 			_inflater;
	private DatePickerDialog 		dayPicker = null;
	private CustomDateTimePicker 	custom_to;
	private CustomDateTimePicker 	custom_from;
	private Button 					_submit;
	private EditText 				title_text;
	private EditText 				location_text;
	private EditText 				addition_text;
	private boolean			is_editing = false;
	private MainApplication mainApp;
	/**
	 * Both hold "date time" separated by one space, taken from the extras when editing and
	 * overwritten by the pickers with the colons percent-encoded as %3A.
	 */
	private String 					strFrom;
	private String 					strTo;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        mainApp = MainApplication.getInstance();
        
        layout = (RelativeLayout) findViewById(R.id.include_layout);
        // The container is emptied before the form layout is inflated into it, so every
        // findViewById below resolves against the event form.
        layout.removeAllViews();
        LayoutInflater inflate = getLayoutInflater();
        layout.addView(inflate.inflate(R.layout.calendar_create_event, null));
        
        // Mode 0 is private access; an absent token reads as an empty string rather than null.
        preferences = getSharedPreferences("normetec_prefs", 0);
        auth_token = preferences.getString("normetec_auth_token", "");
        // Must run after the form is inflated and before the extras are applied, because the
        // prefill writes into the views it binds.
        getView();
        
        Bundle _bundle = getIntent().getExtras();
        if (_bundle!=null) {
        	// getBoolean returns false when the key is absent, so without isEditing the form stays
        	// blank.
        	is_editing = _bundle.getBoolean("isEditing");
			if (is_editing) {
				_allday = _bundle.getString("all_day");
				_created = _bundle.getString("created");
				_description = _bundle.getString("description");
				_end_date = _bundle.getString("end_date");
				_end_time = _bundle.getString("end_time");
				_event_id = _bundle.getString("event_id");
				_location = _bundle.getString("location");
				_modified = _bundle.getString("modified");
				_start_date = _bundle.getString("start_date");
				_start_time = _bundle.getString("start_time");
				_title = _bundle.getString("title");
				_type = _bundle.getString("type");
				
				
				type_text.setText(_type);
				title_text.setText(_title);
				location_text.setText(_location);
				from_text.setText(_start_date+" "+_start_time);
				to_text.setText(_end_date+" "+_end_time);
				// Seeded from the extras so that submit can split them even if neither picker is
				// opened.
				strFrom = _start_date+" "+_start_time;
				strTo = _end_date+" "+_end_time;
				System.out.print("ALLLL DAY RETURN: "+_allday);
				// Checked only for the exact string "1"; a missing extra gives null, which leaves
				// the box unchecked.
				_all_day.setChecked("1".equals(_allday));
				addition_text.setText(_description);
			}
        }
        
        
        
        
        // To Date & Time Picker.
        {
        	// Picker for the end time; onSet fires when the user confirms and updates both the To
        	// label and strTo.
        	custom_to = new CustomDateTimePicker(this, 
            		new CustomDateTimePicker.ICustomDateTimeListener() {
         
                @Override
                public void onSet(Dialog dialog, Calendar calendarSelected, 
                        Date dateSelected, int year, String monthFullName, 
                        String monthShortName, int monthNumber, int date, 
                        String weekDayFullName, String weekDayShortName, 
                        int hour24, int hour12, int min, int sec, String AM_PM) {
                	
                	// monthNumber is treated as zero-based, so 1 is added and single digits
                	// padded: monthNumber 2, day 5, hour 9, min 7 give "03", "05", "09", "07",
                	// shown as year-03-05 09:07:00 and stored as year-03-05 09%3A07%3A00.
                	String sMonth = ""+(monthNumber+1);
                	// The day comes from calendarSelected rather than from the date parameter.
                	String sDay = ""+calendarSelected.get(Calendar.DAY_OF_MONTH);
                	if (sMonth.length()==1) sMonth = "0"+sMonth;
                	if (sDay.length()==1) sDay = "0"+sDay;
                	
                	// hour24 gives 0 to 23, so no AM/PM handling is needed.
                	String sHour = ""+hour24;
                	String sMinute = ""+min;
                	if (sHour.length()==1) sHour = "0"+sHour;
                	if (sMinute.length()==1) sMinute = "0"+sMinute;
                	
                	// URL-encoded form used for the request
                	strTo = year
                			+ "-" + sMonth
                			+ "-" + sDay
                			+ " " + sHour
                			+ "%3A" + sMinute + "%3A00";
                	
                    ((TextView) findViewById(R.id.calendar_creation_to)).setText(
                            year
                            + "-" + sMonth
                            + "-" + sDay
                            + " " + sHour
                            + ":" + sMinute + ":00" );
                }
         
                @Override
                public void onCancel() {
                    
                }
            });
            // Opens at the current moment; strTo keeps its earlier value until onSet runs.
            custom_to.setDate(Calendar.getInstance());
        }
        
        { //From
        	// Picker for the start time, built exactly like the To picker but writing strFrom and
        	// the From label.
        	custom_from = new CustomDateTimePicker(this, 
            		new CustomDateTimePicker.ICustomDateTimeListener() {
         
                @Override
                public void onSet(Dialog dialog, Calendar calendarSelected, 
                        Date dateSelected, int year, String monthFullName, 
                        String monthShortName, int monthNumber, int date, 
                        String weekDayFullName, String weekDayShortName, 
                        int hour24, int hour12, int min, int sec, String AM_PM) {
                	
                	String sMonth = ""+(monthNumber+1);
                	String sDay = ""+calendarSelected.get(Calendar.DAY_OF_MONTH);
                	if (sMonth.length()==1) sMonth = "0"+sMonth;
                	if (sDay.length()==1) sDay = "0"+sDay;
                	
                	String sHour = ""+hour24;
                	String sMinute = ""+min;
                	if (sHour.length()==1) sHour = "0"+sHour;
                	if (sMinute.length()==1) sMinute = "0"+sMinute;
                	
                	strFrom = year
                			+ "-" + sMonth
                			+ "-" + sDay
                			+ " " + sHour
                			+ "%3A" + sMinute + "%3A00";
                	
                    ((TextView) findViewById(R.id.calendar_creation_from)).setText(
                            year
                            + "-" + sMonth
                            + "-" + sDay
                            + " " + sHour
                            + ":" + sMinute + ":00" );
                }
         
                @Override
                public void onCancel() {
                    
                }
            });
            custom_from.setDate(Calendar.getInstance());
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	((TextView) findViewById(R.id.new_header_main_text)).setText("Calendar");
    }
    
    /**
     * A new Service is made on every submit, and its reply arrives in onCompleted as
     * ActionUpdateEvent; the arguments are positional, so their order must match
     * Service.submitEventUpdate.
     */
    private void submitEventUpdate (String auth_token, String event_id, String type, String title, 
    		String description, String location, String all_day, String start_time, String end_time) {        
        _submitEventUpdate = new Service(this);
        _submitEventUpdate.submitEventUpdate(auth_token, event_id, type, title, description, location, all_day, start_time, end_time);        
    }
	
    /**
     * Dispatches on the tapped view's id: the type image opens a spinner, the two picker images
     * open their dialogs, and submit validates and sends.
     */
    public void onCalendarCreationClicked (View v) {
    	switch (v.getId()) {
    		case R.id.calendar_creation_type_image :{
    			// The adapter is rebuilt from Configs.EVENT_TYPE on each tap, and performClick
    			// opens the dropdown at once; the listener then copies the chosen entry's name
    			// into type_text.
    			Spinner spinner = (Spinner)findViewById(R.id.type_spinner);  
    			ArrayAdapter<String> spinnerType = new ArrayAdapter<String>(  
    					this, android.R.layout.simple_spinner_dropdown_item,Configs.EVENT_TYPE);
				spinner.setAdapter(spinnerType);
				spinner.performClick();
					
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						type_text.setText(Configs.EVENT_TYPE[position]);
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
								
					}
				});					
    			}
    			break;
    		case R.id.calendar_creation_from_image :{
           		custom_from.showDialog();
    		}
    			break;
    		case R.id.calendar_creation_to_image :{
    			custom_to.showDialog();
    		}
    			break;
    		// Type, title, location, From and To are checked in that order; the first empty one
    		// shows an error and break leaves the switch with nothing sent.
    		case R.id.submit : {    			
    			String sType=type_text.getText().toString();    			
    			if (sType.equals("")) {
    				showError(this, "Data were missing", "Error");
    				break;
    			}    			
    			String sTitle=title_text.getText().toString();
    			if (sTitle.equals("")) {
    				showError(this, "Data were missing", "Error");
    				break;
    			}    			
    			String sLocation=location_text.getText().toString();
    			if (sLocation.equals("")) {
    				showError(this, "Data were missing", "Error");
    				break;
    			}    			
    			String sFromText = from_text.getText().toString();
    			if (sFromText.equals("")) {
    				showError(this, "Data were missing", "Error");
    				break;
    			}
    			// strFrom holds the event's own start until the From picker sets it. Splitting on
    			// the single space gives the date at index 0 and the time at index 1.
    			String[] sFrom = strFrom.split(" ");
    			System.out.print("sFrom[0]" + sFrom[0]);
    			System.out.print("sFrom[1]" + sFrom[1]);
    			String sToText = to_text.getText().toString();
    			if (sToText.equals("")) {
    				showError(this, "Data were missing", "Error");
    				break;
    			} 
    			// When strTo was set by the picker, index 1 is "HH%3Amm%3A00"; when it came from
    			// the extras, index 1 is the raw end_time.
    			String[] sTo = strTo.split(" ");
    			if (sTo.length<1) {
    				System.out.println("B");
    				showError(this, "Data were missing", "Error");
    				break;
    			}  
    			String sAddition=addition_text.getText().toString();
    			// Index 1 of each split is the time part, and only that part is passed on as
    			// start_time and end_time.
    			boolean sAllday= _all_day.isChecked();
    			String sHourFrom = sFrom[1];
    			String sHourTo = sTo[1];
    			
    			// Joins the invited ids with a leading comma and then strips it: ids 12 and 40
    			// give ",12,40" and then "12,40"; with no invitees the string stays empty.
    			String user_ids = "";
    			for (String value : _friend_invited.values()) {
    				user_ids += "," + value;
    			}    		
    			
    			if (user_ids.length()!=0) {
    				user_ids = user_ids.substring(1, user_ids.length());
    			}
    			
    			// All-day events send "1" with the fixed span 00:00:00 to 23:59:59 whatever the
    			// pickers hold; otherwise "0" is sent with the two picked times.
    			if (sAllday) {
        			submitEventUpdate(auth_token, _event_id,
        					sType,
        					sTitle,
        					sAddition,
        					sLocation,
        					"1", "00:00:00", "23:59:59");
        			System.out.print("***"+_event_id+sType+sTitle+sAddition+sLocation+"1"+"00:00:00"+"23:59:59");
    			} else {
        			submitEventUpdate(auth_token, _event_id,
        					sType,
        					sTitle,
        					sAddition,
        					sLocation,
        					"0", sHourFrom, sHourTo);
        			System.out.print("***"+_event_id+sType+sTitle+sAddition+sLocation+"0"+sHourFrom+sHourTo);
    			}
    		}
    			break;
    		default: {}
    	}
    }
    
    /**
     * Binds the form widgets and starts both friend maps empty; the calendar field is set to the
     * current time.
     */
    private void getView () {
    	calendar 		= Calendar.getInstance();
    	type_text 		= (TextView) findViewById(R.id.calendar_creation_type);
    	from_text 		= (TextView) findViewById(R.id.calendar_creation_from);
    	to_text 		= (TextView) findViewById(R.id.calendar_creation_to);
    	auto_complete	= (AutoCompleteTextView) findViewById(R.id.calendar_creation_search_friend);
    	friend_layout	= (LinearLayout) findViewById(R.id.friend_layout);
    	_all_day		= (CheckBox) findViewById(R.id.event_creation_checkbox_all_day);
    	_submit			= (Button) findViewById(R.id.submit);
    	title_text 		= (EditText) findViewById(R.id.event_creation_title);
    	location_text 	= (EditText) findViewById(R.id.event_creation_location);
    	addition_text 	= (EditText) findViewById(R.id.event_creation_addition);
    	_friend_invited	= new HashMap<String, String>();
    	_friend_list	= new HashMap<String, String>();
    }
  
	/**
	 * Same pattern as the update call: the response comes back to onCompleted as ActionGetFriends.
	 */
	private void getFriends (String auth_token) {	
		_serviceGetFriends = new Service(this);
		_serviceGetFriends.getFriends(auth_token);
	}
    
    @Override
	public void onCompleted(Service service, ServiceResponse result) {
    	// A null response shows a generic error through the application object; otherwise the
    	// handling depends on the response action.
    	if (result == null) {
    		mainApp.showError(this, this, "Something went wrong!", "Error");
    	} else if (result.getAction() == ServiceAction.ActionGetFriends) {			
			// This local variable shadows the friendResult field, which stays unset; null data
			// ends the callback silently.
			FriendsResult friendResult = (FriendsResult) result.getData();	
			if (friendResult == null) return;
			if (friendResult._status) {	
				final List<String> temp = new ArrayList<String>();		
				// temp and _friend_list are filled in the same pass, so the name shown at index i
				// maps to that friend's user id.
				for(int i = 0; i < friendResult._list.size(); i++) {
			    	String _name = (friendResult._list.get(i)._first_name + " " + friendResult._list.get(i)._last_name);
			    	temp.add(_name);
			    	_friend_list.put(_name, friendResult._list.get(i)._user_id);
			    	System.out.println(temp.get(i));
			    }		       
			    auto_complete.addTextChangedListener(new TextWatcher(){

					@Override
					public void afterTextChanged(Editable s) {
						
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					}
			    });
			    // The adapter filters these names as the user types, and choosing one triggers the
			    // item click below.
			    auto_complete.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,temp));	   
				auto_complete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The field text at click time is the chosen name and serves as the key; a
						// name already invited only clears the field, so the same friend cannot be
						// added twice.
						if (!_friend_invited.containsKey(auto_complete.getText().toString())) {
							// Each invitee gets its own user_bar row, and its image removes both
							// the row and the map entry keyed by the row's text.
							final View v = _inflater.inflate(R.layout.user_bar, null);
							final TextView tv = (TextView) v.findViewById(R.id.user_bar_text);
							ImageView iv = (ImageView) v.findViewById(R.id.user_bar_image);
							
							iv.setOnClickListener(new View.OnClickListener () {
								@Override
								public void onClick(View clicked) {
									friend_layout.removeView(v);
									_friend_invited.remove(tv.getText().toString());
								}
								
							});
							
							v.setLayoutParams(new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT, 
									ViewGroup.LayoutParams.WRAP_CONTENT));
							
							tv.setText(auto_complete.getText().toString());
							// The id is looked up by name in _friend_list; a name not in that map
							// is stored with a null id.
							_friend_invited.put(tv.getText().toString(), _friend_list.get(tv.getText().toString()));
							auto_complete.setText("");
							friend_layout.addView(v);
						} else {
							auto_complete.setText("");
						}
					}
				});							
			} else {
				mainApp.showError(this, this, "Something went wrong!", "Error");
			}
    	} else if (result.getAction() == ServiceAction.ActionUpdateEvent) {
    		GeneralResult eventCreationResult = new GeneralResult();
    		// The fresh GeneralResult is replaced by the response data at once; null data returns
    		// without any dialog.
    		eventCreationResult = (GeneralResult) result.getData();
    		if (eventCreationResult == null) return;
    		    		
    		if (eventCreationResult._status) {
    			// Both success and failure go through showMessage, whose OK button closes this
    			// screen.
    			showMessage(this, "Activity Updated in your Calendar", null);
    		} else {
    			showMessage(this, eventCreationResult._message, "Error");
    		}    		
    	}

	}
	
	/**
	 * Non-cancelable dialog whose only button finishes the activity, so the user must leave the
	 * form to dismiss it.
	 */
	public void showMessage(Context context, String message, String title) {

		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// 2. Chain together various setter methods to set the dialog
		// characteristics
		builder.setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								EventDetail.this.finish();
							}
						});

		// 3. Get the AlertDialog from create()
		AlertDialog alert = builder.create();
		alert.show();

	}
	
	/**
	 * Same non-cancelable dialog, but OK just dismisses it and keeps the form open for correction.
	 */
	public void showError(Context context, String message, String title) {

		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// 2. Chain together various setter methods to set the dialog
		// characteristics
		builder.setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});

		// 3. Get the AlertDialog from create()
		AlertDialog alert = builder.create();
		alert.show();

	}
}
