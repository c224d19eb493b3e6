/*
 * Holds a status flag, a message and a user id; both strings default to empty.
 */
package sg.normetec.data;

public class MyContactDetailReturn {
	
	public boolean _status = false;
	public String _message = "";
	public String _user_id = "";
	public MyContactDetailReturn() {
		
	}
	
}
