/*
 * Holds a user's level data; every field is a string that defaults to empty, including the values
 * that look numeric.
 */
package sg.normetec.data;

public class Level {
	public String _user_id = "";
	public String _first_name = "";
	public String _last_name = "";
	public String _level = "";
	public String _experience_points = "";
	public String _next_level_exp = "";
	
	public Level() {
		
	}
}
