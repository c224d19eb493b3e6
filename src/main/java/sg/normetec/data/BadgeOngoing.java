/*
 * Describes a badge in progress, pairing current_points with points and an action id.
 */
package sg.normetec.data;

public class BadgeOngoing {
	public String award_id;
	public String title;
	public String description;
	public String type;
	public String image;
	public String current_points;
	public String points;
	public String action_id;
}
