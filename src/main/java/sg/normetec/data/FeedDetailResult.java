/*
 * Status, message and one feed detail, created blank rather than null.
 */
package sg.normetec.data;

public class FeedDetailResult {
	public boolean _status;
	public String _message;
	public FeedDetail _feedDetail;
	
	public FeedDetailResult() {
		_status = false;
		_message = "";
		_feedDetail = new FeedDetail();
	}
}
