/*
 * Holds an invite outcome; _status here is a String, not the boolean the other results use.
 */
package sg.normetec.data;

public class InviteFriendResult {
	public String _status;
	public String _message;
}
