/*
 * Status and message with an ExFeed created inline, so it starts non-null.
 */
package sg.normetec.data;

public class ExFeedResult {
	public boolean _status;
	public String _message;
	public ExFeed _exFeed = new ExFeed();
}
