/*
 * Describes one inbox participant: user_id defaults to 0, and the names and picture default to
 * null.
 */
package sg.normetec.data;

public class InboxUser {
	public int user_id = 0;
	public String first_name = null;
	public String last_name = null;
	public String display_name = null;
	public String picture = null;
}
