/*
 * Describes one calendar event, with dates and times kept as strings, plus its invitees. The
 * constructor sets every string field to empty and creates an empty invitee list, so no field
 * starts null.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class CalendarEventDetail {
	public String event_id;
	public String type;
	public String title;
	public String description;
	public String location;
	public String date_start;
	public String date_end;
	public String time_start;
	public String time_end;
	public ArrayList<Invitee> invitees;
	
	public CalendarEventDetail() {
		event_id = "";
		type = "";
		title = "";
		description ="";
		location = "";
		date_start = "";
		date_end = "";
		time_start = "";
		time_end = "";
		invitees = new ArrayList<Invitee>();
	}
}
