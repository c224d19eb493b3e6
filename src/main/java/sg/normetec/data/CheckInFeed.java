/*
 * Holds a check-in's type, coordinates kept as strings, and a name.
 */
package sg.normetec.data;

public class CheckInFeed {
	public String _type;
	public String _checkin_type;
	public String _lat;
	public String _lng;
	public String _name;
}
