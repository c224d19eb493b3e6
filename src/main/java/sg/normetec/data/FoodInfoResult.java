/*
 * Status, message and one FoodInfo, created blank rather than null.
 */
package sg.normetec.data;

public class FoodInfoResult {    
	public boolean _status;
	public String _message;	
	public FoodInfo foodInfo;
	
	public FoodInfoResult() {
		_status = false;
		_message = "";
		foodInfo = new FoodInfo();
	}
	
}
