/*
 * Status, message and friend list, constructed as failed with an empty message and an empty list.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class FriendsResult {
	public boolean _status ;
	public String _message;
	public ArrayList<Friend> _list;
	  
	public FriendsResult() {
		_status = false;
		_message = "";
		_list = new ArrayList<Friend>(); 
	} 
}
