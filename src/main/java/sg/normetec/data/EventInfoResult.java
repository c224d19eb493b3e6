/*
 * Status, message and event list, constructed as failed with an empty message and an empty list.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class EventInfoResult {
	public boolean _status;
	public String _message;
	public ArrayList<EventInfo> _list;
	
	public EventInfoResult() {
		_status = false;
		_message = "";
		_list = new ArrayList<EventInfo>(); 
	}
}
