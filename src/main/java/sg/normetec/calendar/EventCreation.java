/*
 * Builds a form for creating a calendar event, fills a friend picker from a server request, and
 * sends the filled-in event back to the server. onCreate inflates the form, caches its views,
 * starts the friend request and sets up two date-time pickers that write both the visible From/To
 * labels and the strFrom/strTo request values. Taps are routed through onCalendarCreationClicked,
 * which checks the required fields and calls submitEventCreation. Both server replies come back
 * through onCompleted, told apart by their action, and the outcome is reported in a dialog.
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

import sg.normetec.Common;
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
 * Activity that is also the ServiceListener for both of its requests, so onCompleted receives the
 * friend list as well as the submit result.
 */
public class EventCreation extends MainActivity implements ServiceListener{
	private RelativeLayout layout;
	private SharedPreferences preferences;
	private DatePickerDialog dayPicker = null;
	private TextView type_text,from_text, to_text;
	private EditText title_text, location_text,addition_text;
	private AutoCompleteTextView auto_complete;
	private Service _serviceGetFriends, _submitEventCreation;
	private Calendar calendar;
	private CheckBox _all_day;
	private LayoutInflater _inflater;
	private LinearLayout friend_layout;
	/**
	 * Both maps are keyed by a friend's display name ("first last") and hold that friend's user
	 * id; _friend_list has every friend returned, _friend_invited only those picked.
	 */
	private HashMap<String,String> _friend_invited,_friend_list;
	private Button _submit;
	private String auth_token;
	private FriendsResult friendResult;
	private MainApplication mainApp;
	private CustomDateTimePicker custom_from, custom_to;
	/**
	 * Date-time in "yyyy-MM-dd HH%3Amm%3A00" form (colons percent-encoded), split on the space at
	 * submit into a date half and a time half; null until a picker is set.
	 */
	String strFrom, strTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainApp = MainApplication.getInstance();
       
        //Display View
        layout = (RelativeLayout) findViewById(R.id.include_layout);
        // Clears the shared container before the event form is inflated into it, so findViewById
        // in getView resolves to this form's views.
        layout.removeAllViews();
		LayoutInflater inflater = this.getLayoutInflater();
		_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout.addView(inflater.inflate(R.layout.calendar_create_event, null));
        
        preferences = getSharedPreferences("normetec_prefs", 0);
        // An empty string is used as the token when none has been stored.
        auth_token = preferences.getString("normetec_auth_token","");
        
        // getView must run before getFriends, since the friend reply writes into _friend_list,
        // which getView creates.
        getView();
        getFriends(auth_token);
		//set date
        custom_to = new CustomDateTimePicker(this, new CustomDateTimePicker.ICustomDateTimeListener() {
			@Override
			public void onSet(Dialog dialog, Calendar calendarSelected,
					Date dateSelected, int year, String monthFullName,
					String monthShortName, int monthNumber, int date,
					String weekDayFullName, String weekDayShortName,
					int hour24, int hour12, int min, int sec, String AM_PM) {
				// monthNumber gets +1, so a zero-based month 2 becomes "3", and each part is then
				// padded to two digits, e.g. hour 9 and minute 5 give "09%3A05%3A00" for the
				// request and "09:05:00" for the label.
				String sMonth = ""+(monthNumber+1), sDay = ""+calendarSelected.get(Calendar.DAY_OF_MONTH), sHour = ""+hour24, sMinute = ""+min;
				if(sMonth.length()==1)sMonth="0"+sMonth;
				if(sDay.length()==1)sDay="0"+sDay;
				if(sHour.length()==1)sHour="0"+sHour;
				if(sMinute.length()==1)sMinute="0"+sMinute;
				strTo = year+"-"+sMonth+"-"+sDay+" "+sHour+"%3A"+sMinute+"%3A00";
				((TextView)findViewById(R.id.calendar_creation_to)).setText(year+"-"+sMonth+"-"+sDay+" "+sHour+":"+sMinute+":00");
			}
			@Override
			public void onCancel() {
			}
        });
        // The picker is preset to now, but the To label and strTo stay empty until the user
        // confirms a value in onSet.
        custom_to.setDate(Calendar.getInstance());

        custom_from = new CustomDateTimePicker(this, new CustomDateTimePicker.ICustomDateTimeListener() {
			@Override
			public void onSet(Dialog dialog, Calendar calendarSelected,
					Date dateSelected, int year, String monthFullName,
					String monthShortName, int monthNumber, int date,
					String weekDayFullName, String weekDayShortName,
					int hour24, int hour12, int min, int sec, String AM_PM) {
				// Same formatting as the To picker, writing strFrom and the From label instead.
				String sMonth = ""+(monthNumber+1), sDay = ""+calendarSelected.get(Calendar.DAY_OF_MONTH), sHour = ""+hour24, sMinute = ""+min;
				if(sMonth.length()==1)sMonth="0"+sMonth;
				if(sDay.length()==1)sDay="0"+sDay;
				if(sHour.length()==1)sHour="0"+sHour;
				if(sMinute.length()==1)sMinute="0"+sMinute;
				strFrom=year+"-"+sMonth+"-"+sDay+" "+sHour+"%3A"+sMinute+"%3A00";
				((TextView)findViewById(R.id.calendar_creation_from)).setText(year+"-"+sMonth+"-"+sDay+" "+sHour+":"+sMinute+":00");
			}
			@Override
			public void onCancel() {
			}
        });
        custom_from.setDate(Calendar.getInstance());
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		((TextView) findViewById(R.id.new_header_main_text)).setText("Calendar");
	}
	
    /**
     * Single click handler for the form's images and submit button, dispatched by view id; ids not
     * listed do nothing.
     */
    public void onCalendarCreationClicked(View v) {
    	switch(v.getId()){
    	case R.id.calendar_creation_type_image:
    		//Type of activity
    		final Spinner spinner = (Spinner) findViewById(R.id.type_spinner);
            // The adapter is rebuilt on every tap, and performClick opens the dropdown right away;
            // the chosen position indexes Configs.EVENT_TYPE to fill the type label.
            ArrayAdapter<String> spinnerType = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_dropdown_item, Configs.EVENT_TYPE);
            spinner.setAdapter(spinnerType);
            spinner.performClick();
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					type_text.setText(Configs.EVENT_TYPE[arg2]);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
            });    		
    		break;
    	case R.id.calendar_creation_from_image:
        	custom_from.showDialog();
    		break;
    	case R.id.calendar_creation_to_image:
    		custom_to.showDialog();
    		break;
    	case R.id.submit:
    		// Required fields are checked in order, and the first empty one shows an error; break
    		// leaves the switch so nothing is sent. The description field may be empty.
    		String sType = type_text.getText().toString();
    		if(sType.equals("")){
    			showError(this, "Data were missing", "Error");
    			break;
    		}
    		String sTitle = title_text.getText().toString();
    		if(sTitle.equals("")){
    			showError(this, "Data were missing", "Error");
    			break;
    		}
    		String sLocation = location_text.getText().toString();
    		if(sLocation.equals("")){
    			showError(this, "Data were missing", "Error");
    			break;
    		}
    		
    		/************* date from&to ***************/
    		if(from_text.getText().toString().equals("")){
    			showError(this, "Data were missing", "Error");
    			break;
    		}
    		// sFrom[0] is the date and sFrom[1] the encoded time.
    		String[] sFrom = strFrom.split(" ");
    		// strTo is set only with the To label, so an empty label counts as a missing end.
    		String[] sTo = to_text.getText().toString().equals("") ? new String[0] : strTo.split(" ");
    		// Splitting a non-empty string gives at least one element, so this test is true only
    		// for the empty array chosen when the To label is blank.
    		if(sTo.length < 1){
    			System.out.println("B");
    			showError(this, "Data were missing", "Error");
    			break;
    		}
    		String sAddition = addition_text.getText().toString();
    		boolean sAllday = _all_day.isChecked();
    		if(!sAllday){
    			String s1 = sFrom[1];
    			String s2 = sTo[1];
    		}
    		String user_ids = "";
    		
    		// Joins the invited ids as ",id1,id2"; with ids 12 and 34 this gives ",12,34", which
    		// the substring below trims to "12,34". HashMap gives no fixed order for the ids.
    		for(String value : _friend_invited.values()) {
	    		user_ids += (","+value);
		    }
    		if(user_ids.length() == 0){
    			user_ids = "";
    		}else{
    			user_ids = user_ids.substring(1, user_ids.length());
    		}
    		
    		// All-day events send only the date halves with all_day "1" and fixed times 00:00:00
    		// and 23:59:59; otherwise the picked, encoded times are sent with "0".
    		if(sAllday){
    			submitEventCreation(auth_token, sType, sTitle, sAddition, sLocation, sFrom[0], sTo[0], "1", "00:00:00", "23:59:59", user_ids);
	    		System.out.print("auth_token=***&type="+sType+"&title="+sTitle+"&description="+sAddition+"&location="+sLocation+"&start_date="+sFrom[0]+"&end_date="+sTo[0]+"&all_day=1&start_time=00:00:00&end_time=23:59:59&user_ids="+user_ids);
	    	
    		}else{
    			submitEventCreation(auth_token, sType, sTitle, sAddition, sLocation, sFrom[0], sTo[0], "0", sFrom[1], sTo[1], user_ids);
	    		System.out.print("auth_token=***&type="+sType+"&title="+sTitle+"&description="+sAddition+"&location="+sLocation+"&start_date="+sFrom[0]+"&end_date="+sTo[0]+"&all_day=0&start_time="+sFrom[1]+"&end_time="+sTo[1]+"&user_ids="+user_ids);
	    	
    		}
    		
    		break;
    	default:
    		break;
    	}	
    }
    
    private void getView(){
        calendar = Calendar.getInstance();
        type_text = (TextView) findViewById(R.id.calendar_creation_type);
        from_text = (TextView) findViewById(R.id.calendar_creation_from);
        to_text = (TextView) findViewById(R.id.calendar_creation_to);
        auto_complete = (AutoCompleteTextView) findViewById(R.id.calendar_creation_search_friend);
        friend_layout = (LinearLayout) findViewById(R.id.friend_layout);
        _all_day = (CheckBox) findViewById(R.id.event_creation_checkbox_all_day);
        _submit = (Button) findViewById(R.id.submit);
        title_text = (EditText) findViewById(R.id.event_creation_title);
        location_text = (EditText) findViewById(R.id.event_creation_location);
        addition_text = (EditText) findViewById(R.id.event_creation_addition);
        
        _friend_invited = new HashMap<String,String>();
        _friend_list = new HashMap<String,String>();
    }
    
    private void getFriends(String auth_token){
    	_serviceGetFriends = new Service(this);
    	_serviceGetFriends.getFriends(auth_token);
    }
    
    /**
     * Opens the shared progress dialog, which each branch of the ActionCreationEvent reply in
     * onCompleted closes, then sends the event through a new Service that reports to this
     * activity.
     */
    private void submitEventCreation(String auth_token, String type, String title, String description, String location, String start_date, String end_date, String all_day, String start_time, String end_time, String user_ids){
    	Common.displayProgressDialog(this, false);
    	
    	_submitEventCreation = new Service (this);
    	_submitEventCreation.submitEventCreation(auth_token, type, title, description, location, start_date, end_date, all_day, start_time, end_time, user_ids);
    }
    
	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		// A null result closes any open progress dialog and gets a generic error.
		if(result == null){
			// The dialog is checked before dismissing because a null result may come from the
			// friend request, which never opens it.
			if(Common.progressDialog != null && Common.progressDialog.isShowing()){
				Common.progressDialog.dismiss();
			}
			mainApp.showError(this, this, "Something went wrong!", "Error");
		}else{
			if(result.getAction() == ServiceAction.ActionGetFriends){
				FriendsResult friendResult = (FriendsResult) result.getData();
				if(friendResult != null){
					if(friendResult._status == true){
						String _name;
						List<String> temp = new ArrayList<String>();
						// Two friends with the same display name map to one key, so the later user
						// id replaces the earlier one in _friend_list.
						for(int i = 0 ; i<friendResult._list.size(); i++){
		    				_name = friendResult._list.get(i)._first_name+" "+friendResult._list.get(i)._last_name;
		    				temp.add(_name);
		    				_friend_list.put(_name, friendResult._list.get(i)._user_id);
		    				System.out.println(temp.get(i));
		    				
		    			}
		    		
		    			auto_complete.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
								
							}

							@Override
							public void afterTextChanged(Editable s) {
							}
		    				
		    			});
		    			auto_complete.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, temp));
		    			auto_complete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    			@Override
			    			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			    				// The picked name is the text the dropdown just put in the field;
			    				// if it is already invited the field is only cleared, so no
			    				// duplicate chip is added.
			    				if(_friend_invited.containsKey(auto_complete.getText().toString())){
			    					auto_complete.setText("");
			    				} else {
			    					// Each invited friend gets a chip whose image removes both the
			    					// chip and its _friend_invited entry, using the chip's own
			    					// text as the key.
			    					final View v1 = _inflater.inflate(R.layout.user_bar, null);
			    					final TextView tv = (TextView) v1.findViewById(R.id.user_bar_text);
			    					ImageView iv = (ImageView) v1.findViewById(R.id.user_bar_image);
			    					iv.setOnClickListener(new View.OnClickListener() { 
			    						@Override
			    						public void onClick(View v) {
			    							friend_layout.removeView(v1);
			    							_friend_invited.remove(tv.getText().toString());
			    						}
			    					});
			    					v1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			    					tv.setText(auto_complete.getText().toString());
			    					// The id is looked up by the same display name, so invited
			    					// entries hold the ids gathered in the friend reply.
			    					_friend_invited.put(tv.getText().toString(), _friend_list.get(tv.getText().toString()));
			    					auto_complete.setText("");
			    					friend_layout.addView(v1);
			    				}
			    			}
		    			});
					}else{
						mainApp.showError(this, this, "Something went wrong!", "Error");
					}
				}
			}else if(result.getAction() == ServiceAction.ActionCreationEvent){
				GeneralResult eventCreationResult = new GeneralResult();
				eventCreationResult = (GeneralResult) result.getData();
				if(eventCreationResult == null){
					// Each outcome closes the progress dialog before reporting, and showMessage
					// then ends the activity.
					Common.progressDialog.dismiss();
					showMessage(this, "Please Try Again.", "Error");
				}else if(eventCreationResult._status){
					Common.progressDialog.dismiss();
					showMessage(this, "Activity Added in your Calendar", null);
				}else{
					Common.progressDialog.dismiss();
					showMessage(this, eventCreationResult._message, "Error");
				}
			}
		}
		
	}
	
	/**
	 * Non-cancelable dialog whose OK button finishes the activity, so the user leaves the form
	 * after success and after a failed submit alike.
	 */
	public void showMessage(Context context, String message, String title){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						EventCreation.this.finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Non-cancelable dialog whose OK button only closes it, keeping the form open so missing
	 * fields can be filled in.
	 */
	public void showError(Context context, String message, String title){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
}
