/*
 * Status and message start false and empty; details starts null.
 */
package sg.normetec.data;

public class DealDetailResult{    
	public boolean _status;
	public String _message;	
	public DealDetailData details;	
	
	public DealDetailResult() {
		_status = false;
		_message = "";
	}
}
