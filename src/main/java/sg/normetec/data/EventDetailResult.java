/*
 * Status, message and one event, which the constructor creates blank rather than null.
 */
package sg.normetec.data;

public class EventDetailResult {
	public boolean _status;
	public String _message;
	public EventInfo _event;
	
	public EventDetailResult() {
		_status = false;
		_message = "";
		_event = new EventInfo();
	}
}
