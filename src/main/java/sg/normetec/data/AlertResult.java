/*
 * Status, message and alert list; the constructor starts unsuccessful with an empty, non-null
 * list.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class AlertResult {
	public boolean _status;
	public String _message;
	public ArrayList<Alert> _list;
	
	public AlertResult() {
		_status = false;
		_message = "";
		_list = new ArrayList<Alert>(); 
	}
}
