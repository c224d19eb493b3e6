/*
 * Groups a status flag and message with three separate lists of FoodItem, CCItem and EventItem;
 * each list is created empty at declaration, so callers can add to it without a null check.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class NearbyListResult {
	public boolean _status = false;
	public String _message = "";
	public ArrayList<FoodItem> _food_list = new ArrayList<FoodItem>();
	public ArrayList<CCItem> _CC_list = new ArrayList<CCItem>();
	public ArrayList<EventItem> _event_list = new ArrayList<EventItem>();
	
	public NearbyListResult() {
		
	}
}
