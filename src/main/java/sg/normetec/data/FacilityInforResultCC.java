/*
 * Status, message and a list of FacilityItem entries held directly, starting failed, with an empty
 * message and an empty, non-null list.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class FacilityInforResultCC {
	public boolean _status;
	public String _message;
	public ArrayList<FacilityItem> _list;
	
	public FacilityInforResultCC() {
		_status = false;
		_message = "";
		_list = new ArrayList<FacilityItem>(); 
	}
}
