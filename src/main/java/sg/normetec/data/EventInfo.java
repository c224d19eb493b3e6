/*
 * Describes one event with ids, image, name, organiser, date and time range, and venue coordinates
 * kept as strings. It also holds timestamps, outlet name, source URI, a liked flag and a like
 * count.
 */
package sg.normetec.data;

public class EventInfo {
	public String pa_id ;
	public String activity_id;
	public String feed_id;
	public String ccid;
	public String enquiring_id;
	public String event_level_id;
	public String image ;
	public String name;
	public String description;
	public String main_organiser;
	public String date_from;
	public String date_to;
	public String time_from;
	public String time_to;
	public String external_venue;
	public String venue_lng;
	public String venue_lat;
	public String created_date;
	public String last_update_date;
	public String outlet_name;
	public String source_uri;
	public boolean isLiked;
	public String like_count;
	
	public EventInfo() {
		pa_id = "";
		activity_id ="";
		feed_id ="";
		ccid = "";
		enquiring_id = "";
		event_level_id = "";
		image = "";
		name = "";
		description  ="";
		main_organiser = "";
		date_from = "";
		date_to = "";
		time_from = "";
		time_to = "";
		external_venue = "";
		venue_lng = "";
		venue_lat = "";
		created_date = "";
		last_update_date = "";
		outlet_name = "";
		source_uri = "";
		isLiked = false;
		// like_count alone starts at "0" instead of empty, so a fresh event reads as unliked with
		// zero likes and no null strings.
		like_count = "0";
	}
}
