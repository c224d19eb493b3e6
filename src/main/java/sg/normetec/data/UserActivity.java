/*
 * Records one user action as strings: the user id, the action id, the target and the creation
 * time.
 */
package sg.normetec.data;

public class UserActivity {
	public String _user_id;	
	public String _action_id;
	public String _target;
	public String _created;
}
