/*
 * Status, message and one facility, which the constructor creates blank rather than null.
 */
package sg.normetec.data;

public class FacilityDetailResult {
	public boolean _status;
	public String _message;
	public FacilityInfo _facility;
	
	public FacilityDetailResult() {
		_status = false;
		_message =  "";
		_facility = new FacilityInfo();
	}
}
