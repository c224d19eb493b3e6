/*
 * Describes a badge with its id, text, creation time, image and points.
 */
package sg.normetec.data;

public class BadgeNotPlaying {
	public String award_id;
	public String title;
	public String description;
	public String created;
	public String image;
	public String points;
}
