/*
 * Status, message and one event detail, which the constructor creates blank rather than null.
 */
package sg.normetec.data;

public class CalendarEventDetailReturn {
	public boolean _status; 
	public String _message; 
	public CalendarEventDetail _event;
	
	public CalendarEventDetailReturn() {
		_status = false;
		_message = "";
		_event = new CalendarEventDetail();
	}
}
