/*
 * Holds one outlet's name and image, its address split into block, street, building, floor, unit
 * and postal code, its phone, fax and email, its operation and payment hours, and its web address;
 * every field is a string that defaults to empty.
 */
package sg.normetec.data;

public class OutletDetail {

	public String ccid = "";
	public String name = "";
	public String image = "";
	public String block = "";
	public String street_name = "";
	public String building_name = "";
	public String floor = "";
	public String unit = "";
	public String postalCode = "";
	public String phone = "";
	public String fax = "";
	public String operationHours = "";
	public String paymentHours = "";
	public String email = "";
	public String webUrl = "";

	public OutletDetail() {

	}

}
