/*
 * Shows the events of one day. onCreate swaps the included layout for the calendar list layout,
 * reads year, month and day from the launching intent, and requests that day's events from the
 * Service. The reply arrives in onCompleted, which wraps the event list in a DayEventAdapter and
 * binds it to the list view.
 */
package sg.normetec.calendar;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;

import sg.normetec.MainActivity;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.CalendarEventInfoResult;

public class DayEventList extends MainActivity implements ServiceListener{
	private int _year, _month, _day;
	private ListView listview;
	private DayEventAdapter adapter;
	private Service _serviceGetDayEvents;
	private SharedPreferences prefs;
	private RelativeLayout layout;
	private MainApplication mainApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mainApp = MainApplication.getInstance();
		
		prefs = getSharedPreferences("normetec_prefs", 0);
		
		layout = (RelativeLayout) findViewById(R.id.include_layout);
        layout.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        layout.addView(inflater.inflate(R.layout.new_calendar_layout, null));
        
        listview = (ListView) findViewById(R.id.event_listview);
        
        Bundle b = getIntent().getExtras();
		// Without extras no request is made and the list stays empty.
		if(b != null){
			_year = b.getInt("year");
			_month = b.getInt("month");
			_day = b.getInt("day");
			
			dayEvent(_year, _month, _day);
		}	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void dayEvent(int year, int month, int day){
		String _month, _day;
		
		// month arrives 0-based, as Calendar.MONTH gives it, so 1 is added; month 2 and day 5
		// become -03-05 in the yyyy-MM-dd string.
		_month = ""+(month+1);
		if(_month.length() == 1)
			_month = "0"+_month;
			
		_day = ""+day;
		if(_day.length() == 1)
			_day = "0"+_day;
		
		String date = ""+year+"-"+_month+"-"+_day;
		System.out.println(date);
		
		String auth_token = prefs.getString("normetec_auth_token", "");
		_serviceGetDayEvents = new Service(this);
		// Results come back through onCompleted, since this activity is passed to Service as its
		// listener.
		_serviceGetDayEvents.getCalendarEventInfoDay(auth_token, date, "day");		
	}

	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		if(result == null){
    		mainApp.showError(this, this, "Something went wrong!", "Error");
    	}else{    		
    		if(result.getAction()==ServiceAction.ActionGetCalendarEventInfoDay){
    			CalendarEventInfoResult _return = (CalendarEventInfoResult) result.getData();
    			// A null response shows an error, but a response with a false status or no data
    			// leaves the list unchanged without any message.
    			if(_return != null && _return._status == true){
    				adapter = new DayEventAdapter(this, this, _return._listEvent);
    				listview.setAdapter(adapter);
    			}
    		}
    	}		
	}
}
