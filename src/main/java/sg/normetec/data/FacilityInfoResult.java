/*
 * Status, message and facility list, constructed as failed with an empty message and an empty
 * list.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class FacilityInfoResult {
	public boolean _status;
	public String _message;
	public ArrayList<FacilityInfo> _list;
	
	public FacilityInfoResult() {
		_status = false;
		_message = "";
		_list = new ArrayList<FacilityInfo>(); 
	}
}
