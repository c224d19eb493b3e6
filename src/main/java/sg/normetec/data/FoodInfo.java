/*
 * Holds one food listing's id, title, description, hours, phone and image, all starting empty.
 */
package sg.normetec.data;

public class FoodInfo {
	public String id;
	public String title;
	public String description;
	public String operation_hours;
	public String phone;
	public String image;
	
	public FoodInfo() {
		id = "";
		title = "";
		description = "";
		operation_hours = "";
		phone = "";
		image = "";
	}
}
