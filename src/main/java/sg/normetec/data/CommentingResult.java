/*
 * Status, message and feed id, which are false or empty when constructed.
 */
package sg.normetec.data;

public class CommentingResult {
	public boolean _status;
	public String _message;
	public String _feed_id;
	
	public CommentingResult() {
		_status = false;
		_message = "";
		_feed_id = "";
	}
}
