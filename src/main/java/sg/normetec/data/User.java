/*
 * Holds a user's id, names and image as strings, all empty by default.
 */
package sg.normetec.data;

public class User {
	public String id = "";
	public String first_name = "";
	public String last_name = "";
	public String image = "";
	
	
	public User() {
	}
}
