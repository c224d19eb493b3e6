/*
 * Describes an awarded badge, with current points, the next level's title, description and points,
 * and the previous level's points, all kept as strings.
 */
package sg.normetec.data;

public class BadgeDone {
	public String _award_id;
	public String _title;
	public String _description;
	public String _type;
	public String _image;
	public String _current_points;
	public String _next_lvl_title;
	public String _next_lvl_description;
	public String _next_lvl_points;
	public String _prev_lvl_points;
	public String _awarded_on;
}
