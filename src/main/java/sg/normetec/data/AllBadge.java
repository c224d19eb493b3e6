/*
 * Describes one award with a numeric id, text fields and an image.
 */
package sg.normetec.data;

public class AllBadge {
	public int _award_id;
	public String _title;
	public String _description;
	public String _created;
	public String _modified;
	public String _image;
}
