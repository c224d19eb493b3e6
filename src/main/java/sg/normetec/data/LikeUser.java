/*
 * Identifies one user by first name, last name and id, all as strings.
 */
package sg.normetec.data;

public class LikeUser {
	public String _first_name;
	public String _last_name;
	public String _user_id;
}
