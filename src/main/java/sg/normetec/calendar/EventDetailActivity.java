/*
 * Shows one calendar event and its invitees. onCreate swaps the included layout for the detail
 * view, reads the event id, read-only flag and timestamps from the intent extras, and wires the
 * edit button. onResume reads the auth token and asks a Service for the event detail; the Service
 * reports back through onCompleted. A successful reply fills the views on the UI thread, caches
 * the event fields and splits invitees into attending and pending lists. The edit button forwards
 * those cached fields to EventDetail, so before a successful load it sends nulls.
 */
package sg.normetec.calendar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import sg.normetec.Common;
import sg.normetec.MainActivity;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.CalendarEventDetailReturn;
import sg.normetec.util.DateTime;
import sg.normetec.util.adapter.ImageTextHorizontalAdapter;

/**
 * Implements ServiceListener so the Service built in getCalendarEventDetail can hand its reply to
 * onCompleted.
 */
public class EventDetailActivity extends MainActivity  implements ServiceListener  {

	/**
	 * Auth token reread from shared preferences on each resume; it is an empty string when none is
	 * stored, and is still sent.
	 */
	private String _au;
	/**
	 * Stays null when the intent has no "event_id" extra, and is then passed to the request as is.
	 */
	private String _event_id;
	/**
	 * Defaults to true and changes only when the intent carries "bReadOnly".
	 */
	private boolean _bReadOnly = true;
	private RelativeLayout layout;
	
	/**
	 * These event fields are set only by a successful load in onCompleted and are read by the edit
	 * button.
	 */
	private String _type;
	private String _title;
	private String _location;
	private String _start_date;
	private String _end_date;
	private String _start_time;
	private String _end_time;
	private String _description;
	/**
	 * Unlike the fields above, these three come from the intent extras, not from the server reply.
	 */
	private String _all_day;
	private String _created;
	private String _modified;
	
	private Button edit_event;
	
	private SharedPreferences prefs;
	private DateTime dateConverter = new DateTime();
	private ListView _listView_attending;
	private ListView _listView_pending;
	private MainApplication _mainApp;
	private TextView textAttending;
	private TextView textPending;
	/**
	 * Base label texts captured once in onCreate, so each reload appends counts to the original
	 * text rather than to text from an earlier load.
	 */
	private CharSequence labelAttending, labelPending;
	
	/**
	 * Parallel lists: index i of each images list matches index i of its names list.
	 */
	private ArrayList<String> _lstAttendingImages;
	private ArrayList<String> _lstAttendingNames;
	private ArrayList<String> _lstPendingImages;
	private ArrayList<String> _lstPendingNames;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_mainApp=MainApplication.getInstance();
		
		// Needs super.onCreate to have set a content view holding include_layout; its children are
		// cleared and replaced with the detail layout.
		layout = (RelativeLayout) findViewById(R.id.include_layout);
		layout.removeAllViews();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    layout.addView(LayoutInflater.from(this).inflate(R.layout.new_calendar_event_detail, null), params);
		
	    // These lookups must follow addView, because the views live in the layout just inflated.
	    _listView_attending = (ListView)findViewById(R.id.listview_attending);
	    _listView_pending = (ListView)findViewById(R.id.listview_pending);
	    
	    textAttending = (TextView)findViewById(R.id.new_edit_event_attending);
	    textPending = (TextView)findViewById(R.id.new_edit_event_pending);
	    labelAttending = textAttending.getText();
	    labelPending = textPending.getText();
	
	    // getString returns null for any missing key, so absent timestamps are forwarded as null
	    // when editing.
	    Bundle b = getIntent().getExtras();
        if(b!=null)
        {
        	if (b.containsKey("event_id"))
        		_event_id = b.getString("event_id");
        	if (b.containsKey("bReadOnly"))
        		_bReadOnly = b.getBoolean("bReadOnly");
        	_all_day = b.getString("all_day");
        	_created = b.getString("created");
        	_modified = b.getString("modified");
        }
		edit_event = (Button)findViewById(R.id.new_edit_event);
		edit_event.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The edit screen is a separate activity, EventDetail.
				Intent ii = new Intent(getApplicationContext(), EventDetail.class);
				
				//For editing
				ii.putExtra("isEditing", true);
				
				ii.putExtra("all_day",_all_day);
				ii.putExtra("created",_created);
				ii.putExtra("description",_description);
				ii.putExtra("end_date",_end_date);
				ii.putExtra("end_time",_end_time);
				
				ii.putExtra("event_id",_event_id);
				ii.putExtra("location",_location);
				ii.putExtra("modified",_modified);
				ii.putExtra("start_date",_start_date);
				ii.putExtra("start_time",_start_time);
				ii.putExtra("title",_title);
				ii.putExtra("type",_type);
				
		    	startActivity(ii);
			}
		});
	}
	
	@Override
	protected void onResume() {
		
		Common.displayProgressDialog(this, false);
		
		super.onResume();

		 prefs = getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
		 _au = prefs.getString("normetec_auth_token", "");
		 
		 
		 ((TextView)findViewById(R.id.new_header_main_text)).setText("Calendar");
  	   
		 // Reloading on every resume means coming back from the edit screen shows the server's
		 // current data.
		 getCalendarEventDetail(_au,_event_id);
	}
	
	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		
		// A null response gets a generic message and stops here.
		if(result==null)
		{
			_mainApp.showError(this, this, "Something went wrong!", "Error");
			return;
		}
		// Replies for any other action are ignored.
		if(result.getAction() == ServiceAction.ActionGetCalendarEventDetail){
			final CalendarEventDetailReturn eventReturned = (CalendarEventDetailReturn) result.getData();
			
			if (eventReturned==null)
			{
				// A null payload closes the progress dialog and gets a generic message because
				// there is no server message to show.
				Common.progressDialog.dismiss();
				_mainApp.showError(this, this, "Something went wrong!", "Error");
			}
			else
			{
				// A false status shows the server's own message instead of the details.
				if (eventReturned._status==true)
				{
					// View updates are posted with runOnUiThread, so they run on the UI thread
					// whichever thread calls onCompleted.
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							Common.progressDialog.dismiss();
							
							TextView tv = (TextView)findViewById(R.id.new_edit_event_title);
							tv.setText(eventReturned._event.title);
							_type = eventReturned._event.type;
							_title = eventReturned._event.title;
							
							tv = (TextView)findViewById(R.id.new_edit_event_location);
							tv.setText(eventReturned._event.location);
							_location = eventReturned._event.location;
							
							// Reformats the server date from pattern yyyy-MM-dd to "dd MMM yyyy,
							// EEE" for display only.
							String date = dateConverter.convertDateTime(eventReturned._event.date_start, "yyyy-MM-dd", "dd MMM yyyy, EEE");
							tv = (TextView)findViewById(R.id.new_edit_event_date);
							tv.setText(date);
							// Raw server strings are cached unformatted so the edit screen gets
							// them in the server's format.
							_start_date = eventReturned._event.date_start;
							_end_date = eventReturned._event.date_end;
							_start_time = eventReturned._event.time_start;
							_end_time = eventReturned._event.time_end;
							_description = eventReturned._event.description;
							tv = (TextView)findViewById(R.id.new_edit_event_time);
							tv.setText(Common.formatTime(eventReturned._event.time_start) + " - " + Common.formatTime(eventReturned._event.time_end));
							
							// New lists on each load, so repeated resumes do not pile up invitees
							// from earlier loads.
							_lstAttendingImages = new ArrayList<String>();
							_lstAttendingNames = new ArrayList<String>();
							_lstPendingImages = new ArrayList<String>();
							_lstPendingNames = new ArrayList<String>();
							
							int countAttend = 0;
							int countPending = 0;
							// Only a status of exactly "Accepted" counts as attending; every other
							// status goes to pending. With 5 invitees of which 3 are "Accepted",
							// attending holds 3 and pending 2.
							for (int i=0; i<eventReturned._event.invitees.size();i++){
								if (eventReturned._event.invitees.get(i).status.equals("Accepted")){
									_lstAttendingImages.add(eventReturned._event.invitees.get(i).image);
									_lstAttendingNames.add(eventReturned._event.invitees.get(i).first_name + " " + eventReturned._event.invitees.get(i).last_name);	
									countAttend++;
								} else {
									_lstPendingImages.add(eventReturned._event.invitees.get(i).image);
									_lstPendingNames.add(eventReturned._event.invitees.get(i).first_name + " " + eventReturned._event.invitees.get(i).last_name);	
									countPending++;
								}
								
							}
							
							// The counts follow the label's own text. With the numbers above the
							// labels end in " 3 of 5" and " 2 of 5".
							textAttending.setText(labelAttending + " " + countAttend + " of " + eventReturned._event.invitees.size());
							// Both labels divide by the total invitee count, so the two counts
							// always add up to it.
							textPending.setText(labelPending + " " + countPending + " of " + eventReturned._event.invitees.size());
							
							//Attending
							ImageTextHorizontalAdapter adapter = new ImageTextHorizontalAdapter(EventDetailActivity.this, EventDetailActivity.this, _lstAttendingImages, _lstAttendingNames);
				            _listView_attending.setAdapter(adapter);
				            
				            //Pending
				            adapter = new ImageTextHorizontalAdapter(EventDetailActivity.this, EventDetailActivity.this, _lstPendingImages, _lstPendingNames);
				            _listView_pending.setAdapter(adapter);
							
						}});
					
				}
				else
				{
					_mainApp.showError(this, this, eventReturned._message, "Error");
				}
				
			}
		}
	}
	
	/**
	 * Creates a new Service per call with this activity as listener; the reply arrives later in
	 * onCompleted.
	 */
	private void getCalendarEventDetail(String auth_token, String event_id)
	{
		Service ser = new Service(this);
		ser.getCalendarEventDetail(auth_token, event_id);
	}
}
