/*
 * Status, message and contact list, constructed as failed with an empty message and an empty list.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class AllContactsReturn {
	public boolean _status;
	public String _message;
	public ArrayList<Contact> _list;
	
	public AllContactsReturn() {
		_status = false;
		_message = "";
		_list = new ArrayList<Contact>(); 
	}
}
