/*
 * Shows the calendar events of the user whose auth token is stored in preferences, in a two-page
 * swipe view: a week page with an event list and a month page with a date grid. getEvent posts
 * that token and a yyyy-MM-dd date to the week, month or day endpoint, and jsonListener routes
 * each reply by its RequestAction to parseWeek, parseMonth or parseDay, which rebuild the list or
 * grid adapters. Prev and Next buttons move _week_calendar or calendar for the titles, while the
 * date sent to the server comes from the running offsets countWeek and countMonth added to today.
 * The last month reply is held in the static temp_jsonNode so a grid click can be answered without
 * a new request. The header views of the hosting SlidingMain are set whenever the fragment is
 * created or shown again.
 */
package sg.normetec.calendar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;

import sg.normetec.ClickListener;
import sg.normetec.Common;
import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.configs.Configs;
import sg.normetec.data.CalendarEventInfo;
import sg.normetec.data.CalendarEventInfoResult;

public class CalendarActivity extends Fragment implements ServiceListener, ClickListener, AdapterView.OnItemClickListener{
	/**
	 * Opened in onCreateView; getEvent reads the auth token from it on every request, so it must
	 * be set before any getEvent call.
	 */
	private SharedPreferences preferences = null;
	private String authToken = null;
	private String user_id = null;
	private CalendarAdapter calendar_adapter = null;
	private RelativeLayout layout;
	private GridView gridView_v1;
	private Calendar calendar;
	private Button prev_button_v0;
	private Button next_button_v0;
	private Button prev_button_v1;
	private Button next_button_v1;
	private TextView calendar_title_v0;
	private TextView calendar_title_v1;
	private boolean event_view=false;
	private LinearLayout calendar_event_details;
	private LinearLayout calendar_header;
	private LinearLayout calendar_details;
	/**
	 * True while the week page's list is the active display; parseWeek sets it, parseMonth and
	 * parseDay clear it.
	 */
	private boolean in_week;
	/**
	 * Tracks the week shown on the week page; only its WEEK_OF_YEAR and YEAR feed the title, not
	 * the date sent to the server.
	 */
	private Calendar _week_calendar;
	private int year;
	private int week;
	private ListView event_listview;
	private Button create_event_button;
	/**
	 * Events listed on the week page, rebuilt by parseWeek as one flat list across all date keys
	 * of the reply.
	 */
	private List<CalendarEventInfo>list = null;
	private DayEventAdapter event_adapter;
	private MainApplication _mainApp;
	JSONParser jsonParser;
	ArrayList<String> list_dateEvent;
	List<temp> listEvents;
	String currentDate = "";
	/**
	 * Selector values for getEvent; any value other than WEEKLY or MONTHLY, such as DAILY, goes to
	 * the day endpoint.
	 */
	private static final int WEEKLY = 0;
	private static final int MONTHLY = 1;
	private static final int DAILY = 2;
	public static JsonNode temp_jsonNode;
	FragmentPagerAdapter adapter;
	/**
	 * Tab titles for the indicator, indexed by pager position.
	 */
	private static final String[] CONTENT = new String[] { "Week","Month" };
	ViewPager pager;
    TabPageIndicator indicator;
    View mainView;
    View weekView;
    View monthView;
		
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Nothing is done on hide; on show the shared header is set back to this screen's title
		// and search button, as onCreateView does.
		if (hidden) return;
		SlidingMain.currentFragment = FragmentLocation.Calendar;
		SlidingMain.main.text_header.setText("Calendar");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance_data) {
		super.onCreateView(inflater, container, savedInstance_data);
		SlidingMain.currentFragment = FragmentLocation.Calendar;
		SlidingMain.main.text_header.setText("Calendar");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
		this.mainView = inflater.inflate(R.layout.swipey_calendar_main, container, false);		
		// Preferences are opened before the getEvent calls below, which read the token from this
		// field.
		preferences = getActivity().getSharedPreferences("normetec_prefs",0);
		authToken = preferences.getString("normetec_auth_token", "");
		
		SwipeyCourseDetailPageAdapter adapter = new SwipeyCourseDetailPageAdapter();
		pager = (ViewPager)mainView.findViewById(R.id.calendar_viewpager);
		indicator = (TabPageIndicator)mainView.findViewById(R.id.calendar_indicator);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// Page 0 lets the sliding menu take swipes from anywhere on screen; any other page
			// limits it to the edge margin so horizontal swipes reach the pager. The indicator is
			// moved to the matching tab.
			@Override public void onPageSelected(int arg0) {
				switch (arg0) {
					case 0:
						// Unlock the SlidingMenu when in the first 'page'
						SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
						indicator.setCurrentItem(0);
						break;
					default:
						// Lock the SlidingMenu when in the second 'page'
						SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
						indicator.setCurrentItem(1);
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});

		_mainApp = MainApplication.getInstance();
		
		// Both pages are inflated once here and kept in fields; the pager adapter attaches these
		// same views instead of inflating new ones.
		weekView = getActivity().getLayoutInflater().inflate(R.layout.swipey_calendar_week, null);
		calendar_title_v0 = (TextView) weekView.findViewById(R.id.day_month_display);
		calendar_header = (LinearLayout)weekView.findViewById(R.id.new_calendar_days);
		calendar_details = (LinearLayout)weekView.findViewById(R.id.new_calendar_details);
		in_week = true;
		// The week page starts with the day header hidden; parseMonth and parseDay show it again.
		calendar_header.setVisibility(View.GONE);
		
		create_event_button = (Button) weekView.findViewById(R.id.calendar_create_event_button);
		prev_button_v0 = (Button) weekView.findViewById(R.id.s_calendar_prev_button);
		prev_button_v0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkWeek(false);
			}
		});
		next_button_v0 = (Button) weekView.findViewById(R.id.s_calendar_next_button);
		next_button_v0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkWeek(true);
			}
		});
		
		event_listview = (ListView) weekView.findViewById(R.id.event_listview);
		
		monthView = getActivity().getLayoutInflater().inflate(R.layout.swipey_calendar_month, null);
		calendar_title_v1 = (TextView) monthView.findViewById(R.id.day_month_display);
		gridView_v1 = (GridView) monthView.findViewById(R.id.new_calendar_gridview);
		prev_button_v1 = (Button) monthView.findViewById(R.id.s_calendar_prev_button);
		prev_button_v1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkMonth(false);
			}
		});
		next_button_v1 = (Button) monthView.findViewById(R.id.s_calendar_next_button);
		next_button_v1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkMonth(true);
			}
		});
		
		
		// calendar drives the month page and _week_calendar the week page; both start at now.
		calendar = Calendar.getInstance();
		_week_calendar = Calendar.getInstance();
		year = _week_calendar.get(Calendar.YEAR);
		week = _week_calendar.get(Calendar.WEEK_OF_YEAR);
		// WEEK_OF_YEAR can already be 1 in the last days of December when that week belongs to the
		// next year, so the year is raised to match; without this the title would show week 1 of
		// the current year, almost a year back.
		if (week == 1 && _week_calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
			year = year + 1;
		}
		
		// The title is set first, then week and month requests are both sent for today's date.
		displayWeeklyText(week,year);
		getEvent(WEEKLY,getCurrentDate());
		getEvent(MONTHLY,getCurrentDate());
		
		list_monthEvent = new ArrayList<EventMonth>();
		
		list = new ArrayList<CalendarEventInfo>();
		event_listview.setScrollingCacheEnabled(false);
		event_adapter = new DayEventAdapter(getActivity(),getActivity(),list);
		event_listview.setAdapter(event_adapter);
		
		return mainView;
	}
	
	private void refreshCalendar() {
		calendar_adapter.refreshDays();
		calendar_adapter.notifyDataSetChanged();
		calendar_title_v1.setText(android.text.format.DateFormat.format("MMMM yyyy", calendar));
	}
	
	/**
	 * The token is read from preferences on each call rather than from authToken. The progress
	 * dialog shown here is closed by the reply handlers or by onError.
	 */
	public void getEvent(int key,String date) {
		String auth_token = preferences.getString("normetec_auth_token", "");
		Common.displayProgressDialog(getActivity(), true);
		List<NameValuePair> params = new ArrayList<NameValuePair>();		
        params.add(new BasicNameValuePair("auth_token", auth_token));
        params.add(new BasicNameValuePair("view_date", date));
		if(key==WEEKLY){
			jsonParser = new JSONParser(Configs.API_URL+"calendar/week", params, jsonListener,RequestAction.CALENDAR_EVENT_INFO_WEEK);
            // Logs the request URL with the token masked.
            System.out.print(Configs.API_URL+"calendar/week"+ "?auth_token=***" + "&view_date=" + date);
		}else if(key==MONTHLY){
			jsonParser = new JSONParser(Configs.API_URL+"calendar/month", params, jsonListener,RequestAction.CALENDAR_EVENT_INFO_MONTH);
	        System.out.print(Configs.API_URL+"calendar/month"+ "?auth_token=***" + "&view_date=" + date);
		}
		else{
			jsonParser = new JSONParser(Configs.API_URL+"calendar/day", params, jsonListener,RequestAction.CALENDAR_EVENT_INFO_DAY);
			System.out.print(Configs.API_URL+"calendar/day"+ "?auth_token=***" + "&view_date=" + date);
		}
		// jsonParser is replaced on every call, so it only refers to the latest request.
		jsonParser.makeHttpRequest();
	}
			
	@SuppressLint("SimpleDateFormat")
	private void displayWeeklyText(int enterWeek,int enterYear){
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.WEEK_OF_YEAR, enterWeek);
		calendar.set(Calendar.YEAR, enterYear);
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
		Date startDate = calendar.getTime();
		String startDateInStr = formatter.format(startDate);
		calendar.add(Calendar.DATE, 6);
		Date enddate = calendar.getTime();
		
		String endDaString = formatter.format(enddate);
		enddate.getYear();
		enddate.getMonth();
		enddate.getDay();
		
		String _title = startDateInStr+" - "+endDaString;
		calendar_title_v0.setText(_title);
	}

	private void parseWeek(JsonNode rootNode) {
  		// response.data is read as an object whose keys each hold an array of events; keys are
  		// walked in reply order and each becomes one EventMonth.
  		JsonNode jsonNode = rootNode.path("response").path("data");
  		Iterator<String> itr = jsonNode.getFieldNames();
  		
  		list_monthEvent = new ArrayList<EventMonth>();
  		while(itr.hasNext()){
  			String element = itr.next();
  			CalendarEventInfoResult result = new CalendarEventInfoResult();		
  			result._listEvent = new ArrayList<CalendarEventInfo>();
  			// The loop bound is the array size for this key, so get(j) stays inside the array.
  			for(int j=0; j<jsonNode.path(element).size(); j++){
  				JsonNode jsonDate = jsonNode.path(element);
  				CalendarEventInfo detail = new CalendarEventInfo();
  				// Each field is read in its own try so a failure on one field leaves only that
  				// field unset and the rest of the event still loads.
  				try{
  					detail._all_day = jsonDate.get(j).path("all_day").asText();
  				}
  				catch(Exception e){
  					e.printStackTrace();
  				}
  				
  				try{
  					detail._created = jsonDate.get(j).path("created").asText();
  				}
  				catch(Exception e){
  					e.printStackTrace();
  				}
  				
  				try{
  					detail._description = jsonDate.get(j).path("description").asText();
  				}
  				catch(Exception e){
  					e.printStackTrace();
  				}
  				
  				try{
  					detail._end_date = jsonDate.get(j).path("end_date").asText();
  				}
  				catch(Exception e){
  					e.printStackTrace();
  				}
  				
  				try{
  					detail._end_time = jsonDate.get(j).path("end_time").asText();
  				}
  				catch(Exception e){
  					e.printStackTrace();
  				}
  				
  				try{
  					detail._event_id = jsonDate.get(j).path("event_id").asText();
  				}
  				
  				catch(Exception e){
  					e.printStackTrace();
  				}
  				
  				try{
  					detail._location = jsonDate.get(j).path("location").asText();
  				}
  				catch(Exception e){
  					e.printStackTrace();
  				}
  				try{
  					detail._start_date = jsonDate.get(j).path("start_date").asText();
  				}
  				
  				catch(Exception e){
  					e.printStackTrace();
  				}
  				
  				try{
  					detail._modified = jsonDate.get(j).path("modified").asText();
  				}
  				catch(Exception e){
  					e.printStackTrace();
  				}
  				
  				try{
  					detail._start_time = jsonDate.get(j).path("start_time").asText();
  				}
  				catch(Exception e){
  					e.printStackTrace();
  				}
  				
  				try{
  					detail._title = jsonDate.get(j).path("title").asText();
  				}
  				catch(Exception e){
  					e.printStackTrace();
  				}
  				
  				try{
  					detail._type = jsonDate.get(j).path("type").asText();
  				}
  				catch(Exception e){
  					e.printStackTrace();
  				}
  				
				result._listEvent.add(detail);
  			}
  			
  			list_monthEvent.add(new EventMonth(element,result._listEvent));
  		}
  	
  		
  		// Flattens the per-key arrays into one list in key order; keys holding 2 and 3 events give
  		// a list of 5.
  		list = new ArrayList<CalendarEventInfo>();
		list.clear();		
		
  		for(int i=0;i<list_monthEvent.size();i++){
  			for(int j=0;j<list_monthEvent.get(i).event_list.size();j++){
  				list.add(list_monthEvent.get(i).event_list.get(j));
  			}
  		}
  		
  		// A new adapter is built on each reply instead of updating the old one.
  		event_adapter = new DayEventAdapter(getActivity(),getActivity(),list);
		event_listview.setAdapter(event_adapter);
		Common.progressDialog.dismiss();
		
		// Marks the week list as active and hides the day header used by the month view.
		in_week = true;
		calendar_header.setVisibility(View.GONE);
		event_listview.setVisibility(View.VISIBLE);
		Common.progressDialog.dismiss();
  	} 
		
	/**
	 * Expects an array of event objects, as parseMonth passes for one date key. path() never
	 * returns null, so a missing index or field does not throw here.
	 */
	public void parseDay(JsonNode dayNode){
		List<CalendarEventInfo> list_dayEvent = new ArrayList<CalendarEventInfo>();
		CalendarEventInfoResult result = new CalendarEventInfoResult();		
		result._listEvent = new ArrayList<CalendarEventInfo>();
		for(int j=0; j<dayNode.size(); j++){
			JsonNode jsonDate = dayNode;
			CalendarEventInfo detail = new CalendarEventInfo();
			
			try{
				detail._all_day = jsonDate.path(j).path("all_day").asText();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				detail._created = jsonDate.path(j).path("created").asText();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				detail._description = jsonDate.path(j).path("description").asText();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				detail._end_date = jsonDate.path(j).path("end_date").asText();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				detail._end_time = jsonDate.path(j).path("end_time").asText();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				detail._event_id = jsonDate.path(j).path("event_id").asText();
			}
			
			catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				detail._location = jsonDate.path(j).path("location").asText();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			try{
				detail._start_date = jsonDate.path(j).path("start_date").asText();
			}
			
			catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				detail._modified = jsonDate.path(j).path("modified").asText();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				detail._start_time = jsonDate.path(j).path("start_time").asText();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				detail._title = jsonDate.path(j).path("title").asText();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				detail._type = jsonDate.path(j).path("type").asText();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			list_dayEvent.add(detail);
		}
		
		// Replaces the list adapter with only this day's events, dropping the week list built by
		// parseWeek.
		event_adapter = new DayEventAdapter(getActivity(),getActivity(),list_dayEvent);
		event_listview.setAdapter(event_adapter);
		
		// Leaves the screen in month state: title from calendar, in_week false, header and grid
		// shown.
		calendar_title_v1.setText(android.text.format.DateFormat.format("MMMM yyyy", calendar));
        in_week = false;
        calendar_header.setVisibility(View.VISIBLE);
        gridView_v1.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * The last month response is kept in temp_jsonNode. onItemClick parses it again as month data
	 * when a grid cell is clicked.
	 */
	JsonListener jsonListener = new JsonListener() {
		@Override
		public void onSuccess(JsonNode jsonNode, RequestAction action) {
			// Each reply is sent to its parser by the action given when getEvent built the
			// request.
			if (action.equals(RequestAction.CALENDAR_EVENT_INFO_WEEK)) {
				parseWeek(jsonNode);
			}
			else if (action.equals(RequestAction.CALENDAR_EVENT_INFO_MONTH)) {
				// Stored before parsing so onItemClick can parse the same reply again with a
				// clicked date.
				temp_jsonNode = jsonNode;
				// Parsed with today's date and isItemClicked false, so the adapter gets an empty
				// selected date.
				parseMonth(jsonNode, getCurrentDate(),false);
			}
			
			else if(action.equals(RequestAction.CALENDAR_EVENT_INFO_DAY)){
				parseDay(jsonNode);
			}
		}

		@Override
		public void onError(String message) {
			// Shows the error text and closes the dialog opened by getEvent.
			Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			Common.progressDialog.dismiss();		
		}
	};
	
	/**
	 * The keys of data are the dates that have events, and the adapter uses them to mark cells.
	 * On a clicked cell, date must match a key exactly (zero-padded yyyy-MM-dd) to list that day's
	 * events in the week page's list; otherwise the list is emptied. A month reply alone leaves the
	 * week's list as it is.
	 */
	public void parseMonth(JsonNode rootNode, String date,boolean isItemClicked){
  		// Only the keys of data are used to mark the grid; a key's events are read only for a
  		// clicked date.
  		JsonNode jsonNode = rootNode.path("response").path("data");
  		Iterator<String> itr = jsonNode.getFieldNames();
  		
  		list_dateEvent = new ArrayList<String>();
  		while(itr.hasNext()){
  			String element = itr.next();
  			list_dateEvent.add(element);
  		}
  		// With no click the adapter gets an empty selected date; after a click it gets the clicked
  		// yyyy-MM-dd.
  		if(!isItemClicked){
  			calendar_adapter = new CalendarAdapter(getActivity(),getActivity(),calendar,list_dateEvent,"");	
  		}
		else{
			calendar_adapter = new CalendarAdapter(getActivity(),getActivity(),calendar,list_dateEvent,date);
		}
		gridView_v1.setAdapter(calendar_adapter);
		// Grid clicks come back to onItemClick on this fragment.
		gridView_v1.setOnItemClickListener(this);
		
		calendar_title_v1.setText(android.text.format.DateFormat.format("MMMM yyyy", calendar));
        in_week = false;
        calendar_header.setVisibility(View.VISIBLE);
        gridView_v1.setVisibility(View.VISIBLE);
        
		// Runs after the new adapter is attached, since refreshCalendar works on calendar_adapter.
		refreshCalendar();
		
		Common.progressDialog.dismiss();
		
		// The keys are walked again for an exact string match; isItemClicked is part of the test,
		// so with it false parseDay is never reached.
		boolean isCurrentDate = false;
		Iterator<String> itr1 = jsonNode.getFieldNames();
  		while(itr1.hasNext()){
  			String element = itr1.next();
  			if(element.equals(date) && isItemClicked){
  				isCurrentDate = true;
  				parseDay(jsonNode.path(date));
  				break;
  			}
  		}
  		
  		// A clicked date with no key of its own gets an empty list adapter.
  		if(!isCurrentDate && isItemClicked){
  			list = new ArrayList<CalendarEventInfo>();
  	  		list.clear();		
  	  		event_adapter = new DayEventAdapter(getActivity(),getActivity(),list);
  	  		event_listview.setAdapter(event_adapter);
  		}
  		
	} 
	
	/**
	 * Moves _week_calendar one week for the title and, separately, shifts the request date by 7
	 * days through getDateNextWeek.
	 */
	private void checkWeek(boolean clickedNext) {
		if (clickedNext) {
			// Wrap to the first week of the next year
			if (_week_calendar.get(Calendar.WEEK_OF_YEAR) == _week_calendar.getMaximum(Calendar.WEEK_OF_YEAR)) {
	            _week_calendar.set(Calendar.WEEK_OF_YEAR, _week_calendar.getMinimum(Calendar.WEEK_OF_YEAR));
	            _week_calendar.set(Calendar.YEAR, (_week_calendar.get(Calendar.YEAR) + 1));
	        } else {
	            _week_calendar.set(Calendar.WEEK_OF_YEAR, (_week_calendar.get(Calendar.WEEK_OF_YEAR) + 1));
	        }
			
			displayWeeklyText(_week_calendar.get(Calendar.WEEK_OF_YEAR),_week_calendar.get(Calendar.YEAR));
			// getDateNextWeek adds 7 to the running countWeek and returns today plus countWeek
			// days; after two Next presses the date is 14 days ahead.
			getEvent(WEEKLY,getDateNextWeek(7));
			 
		} else {
			// Going back from the actual first week jumps to the actual last week and lowers the
			// year by one.
			if (_week_calendar.get(Calendar.WEEK_OF_YEAR) == _week_calendar.getActualMinimum(Calendar.WEEK_OF_YEAR)) {
	            _week_calendar.set(Calendar.WEEK_OF_YEAR, _week_calendar.getActualMaximum(Calendar.WEEK_OF_YEAR));
	            _week_calendar.set(Calendar.YEAR, (_week_calendar.get(Calendar.YEAR) - 1));
	        } else {
	            _week_calendar.set(Calendar.WEEK_OF_YEAR, (_week_calendar.get(Calendar.WEEK_OF_YEAR) - 1));
	        }
			displayWeeklyText(_week_calendar.get(Calendar.WEEK_OF_YEAR),_week_calendar.get(Calendar.YEAR));
			getEvent(WEEKLY,getDateNextWeek(-7));
		}
	}
	
	/**
	 * Moves calendar one month for the grid and title; the request date comes from countMonth
	 * through getDateNextMonth, not from calendar.
	 */
	private void checkMonth(boolean clickedNext) {
		if (!clickedNext) {
			// Wrap month & year at the year boundary
			if (calendar.get(Calendar.MONTH) == calendar.getActualMinimum(Calendar.MONTH)) {
				// From the first month, Prev sets the last month of the previous year with day 1;
				// January goes to December of the year before.
				calendar.set(calendar.get(Calendar.YEAR) - 1, calendar.getActualMaximum(Calendar.MONTH), 1);
			} else {
				// Calendar.add keeps the year in step and clamps the day when the target month is
				// shorter.
				calendar.add(Calendar.MONTH, -1);
			}
			getEvent(MONTHLY,getDateNextMonth(-1));
		} else {
			if (calendar.get(Calendar.MONTH) == calendar.getActualMaximum(Calendar.MONTH)) {
				calendar.set((calendar.get(Calendar.YEAR) + 1), calendar.getActualMinimum(Calendar.MONTH), 1);
			} else {
				calendar.add(Calendar.MONTH, 1);
			}
			getEvent(MONTHLY,getDateNextMonth(1));
		}
	}
	

	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		
		
	}

	@Override
	public void onClicked(View view) {
		// Handles clicks passed in through ClickListener, chosen by view id.
		Intent i = null;
		switch (view.getId()) {
		case R.id.week_tab:
			// Recomputes week and year with the same December rule as onCreateView; the request
			// date is today, not the week shown.
			year = _week_calendar.get(Calendar.YEAR);
			week = _week_calendar.get(Calendar.WEEK_OF_YEAR);
			if (week == 1 && _week_calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
				year = year + 1;
			}
			displayWeeklyText(week,year); 
			getEvent(WEEKLY,getCurrentDate());
			
			break;
		case R.id.month_tab:
			getEvent(MONTHLY,getCurrentDate());
			break;
		case R.id.calendar_create_event_button:
			// Opens the event creation screen as a separate activity.
			i = new Intent(getActivity(), EventCreation.class);
            startActivity(i);
            break;
		}
	}
	
	int countWeek = 0;
	/**
	 * Offsets add up in countWeek across calls and are applied to today, not to the last date
	 * sent; +7, +7, -7 leaves countWeek at 7 and gives today plus one week. On a parse failure it
	 * returns an empty string, with countWeek already changed.
	 */
	private String getDateNextWeek(int week){
		String s = "";
		try{
			countWeek = countWeek+week;
			String dt = getCurrentDate();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			c.setTime(sdf1.parse(dt));
			c.add(Calendar.DATE, countWeek);
			s = sdf1.format(c.getTime());
			System.out.println("tryaa.main() date " + s);
	  
		}
		
		catch (ParseException e1) {
		e1.printStackTrace();
		}
		return s;
	}
	
	int countMonth = 0;
	/**
	 * Same scheme in months: after Next, Next, Prev countMonth is 1, so the date is one month from
	 * today; Calendar.add clamps the day when that month is shorter.
	 */
	private String getDateNextMonth(int month){
		String s= "";
		try{
			countMonth = countMonth+month;
			String dt = getCurrentDate();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			c.setTime(sdf1.parse(dt));
			c.add(Calendar.MONTH, countMonth);
			s = sdf1.format(c.getTime());
				                    
		}
		
		catch (ParseException e1) {
	        e1.printStackTrace();
		}
		return s;
	}
	
	
	/**
	 * Formats now with the fixed pattern it is parsed with, to get yyyy-MM-dd. If that parse fails,
	 * this returns an empty string.
	 */
	private String getCurrentDate(){
		// Both formatters use the default locale, so the parse reads the same text the format
		// wrote.
		String mydate=new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aa").format(Calendar.getInstance().getTime());
		String s ="";
		try {
				SimpleDateFormat birthday_format = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aa");
				Date d = sdf.parse(mydate);
				s = birthday_format.format(d);
				
		       }
		       catch (ParseException e) {
		    	   e.printStackTrace();
		       }
		return s;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String month = null;
		// MONTH is zero-based, so 1 is added; MONTH 2 gives "3", padded to "03".
		if(Integer.toString(calendar.get(Calendar.MONTH)+1).length()==1){
			month = "0"+(calendar.get(Calendar.MONTH)+1);
		}
		else{
			month = ""+(calendar.get(Calendar.MONTH)+1);
		}
		
		String day = null;
		// The day text is taken from CalendarAdapter.days at the clicked position and padded the
		// same way, "7" to "07".
		if(CalendarAdapter.days[position].length()==1){
			day = "0"+CalendarAdapter.days[position];
		}
		else{
			day = ""+CalendarAdapter.days[position];
		}
		
		String selectedDate = calendar.get(Calendar.YEAR)+"-"+month+"-"+day;
		
		
		// Parses the stored month reply again rather than sending a request, so temp_jsonNode must
		// already hold a month reply.
		parseMonth(temp_jsonNode, selectedDate,true);	
	} 
	/**
	 * Serves the two prebuilt page views to the pager; position 0 is the week page and any other
	 * position the month page.
	 */
	public class SwipeyCourseDetailPageAdapter extends PagerAdapter {

		@Override public int getCount() {
			return 2;
		}

		@Override public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT for any position.
			return CalendarActivity.CONTENT[position % CalendarActivity.CONTENT.length];
		}

		/**
		 * The same view objects are added each time, so a page must be removed by destroyItem
		 * before it can be added again.
		 */
		@Override public Object instantiateItem(View container, int position) {
			
			View page;
			if (position == 0) {
				((ViewPager) container).addView(weekView);
				page = weekView;
			} else {
				((ViewPager) container).addView(monthView);
				page = monthView;
			}
			return page;
		}

		@Override public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override public boolean isViewFromObject(View view, Object object) {
			// A page matches its key because instantiateItem returns the view itself as the key.
			return view == ((View) object);
		}

		/**
		 * Returns no saved state, so the pager restores nothing for these pages.
		 */
		@Override public Parcelable saveState() {
			return null;
		}
	}
		
	/**
	 * Pairs one date key from the week reply with its events; parseWeek uses the two-argument
	 * constructor.
	 */
	public class EventMonth{
		public String date;
		public List<CalendarEventInfo> event_list;
		
		public EventMonth(String date,List<CalendarEventInfo> event_list){
			this.date = date;
			this.event_list = event_list;
		}
		
		public EventMonth(List<CalendarEventInfo> event_list){
			this.event_list = event_list;
		}
		
		public EventMonth(String date){
			this.date = date;
		}
	}
	
	/**
	 * Rebuilt from scratch by parseWeek on each week reply.
	 */
	List<EventMonth> list_monthEvent;
	/**
	 * Holds one static list shared by all instances; each construction replaces it with the list
	 * passed in.
	 */
	public static class temp {
		public static List<CalendarEventInfo> listEvents = new ArrayList<CalendarEventInfo>();
	    public temp(List<CalendarEventInfo> listEvents2){
	    	temp.listEvents = listEvents2;
	    }
	}
	

}
