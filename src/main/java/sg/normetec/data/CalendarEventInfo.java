/*
 * Summarises one calendar event, including an all-day flag stored as a string and a list of owners
 * as Actor entries. The constructor empties all twelve string fields and creates an empty owner
 * list, so none starts null.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class CalendarEventInfo {
	public String _event_id;
	public String _type;
	public String _title;
	public String _description;
	public String _location;
	public String _start_date;
	public String _end_date;
	public String _all_day;
	public String _start_time;
	public String _end_time;
	public String _modified;
	public String _created;
	public ArrayList<Actor> _listOwner;
		
  	public CalendarEventInfo() {
		_event_id = "";
		_type = "";
		_title = "";
		_description = "";
		_location = "";
		_start_date = "";
		_end_date = "";
		_all_day = "";
		_start_time = "";
		_end_time = "";
		_modified = "";
		_created = "";
		_listOwner = new ArrayList<Actor> ();
	}
}
