/*
 * Holds one alert with its ids, type, content and date; the constructor sets every string to empty
 * and creates a blank User sender, so no field starts null.
 */
package sg.normetec.data;

public class Alert {
	public String alert_id;
	public String object_id;
	public String object_type;
	public String type;
	public String content;
	public String date;
	public User sender;
	public String request_title;

	public Alert() {
		alert_id	= "";
		object_id	= "";
		object_type	= "";
		type 		= "";
		content 	= "";
		date 		= "";
		sender		= new User();
		request_title = "";
	}
		
}
