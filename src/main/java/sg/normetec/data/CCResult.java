/*
 * Status, message and CC list; the constructor ends with an empty, non-null list.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class CCResult {
	public boolean _status ;
	public String _message;
	public ArrayList<CC> _list;
	  
	public CCResult() {
		_status = false;
		_message = "";
		_list = null;
		_list = new ArrayList<CC>(); 
	} 
}
