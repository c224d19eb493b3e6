/*
 * Status, message and deal list, constructed as failed with an empty message and an empty list.
 */
package sg.normetec.data;

import java.util.ArrayList;
import java.util.List;

public class DealsResult {
	public boolean _status;
	public String _message;
	public List<DealsData> _list;
	
	public DealsResult() {
		_status = false;
		_message = "";
		_list = new ArrayList<DealsData>();
	}
	
}
