/*
 * Groups one user's id, first and last name and picture as plain strings.
 */
package sg.normetec.data;

public class Actor {

	public String _user_id;
	public String _first_name;
	public String _last_name;
	public String _picture;	
}
