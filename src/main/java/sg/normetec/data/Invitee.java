/*
 * Adds a status string, empty by default, to the id, name and image fields inherited from User.
 */
package sg.normetec.data;

public class Invitee  extends User{
	public String status = "";
	
	public Invitee() {
	}
}
