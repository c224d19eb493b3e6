/*
 * Holds one outlet's id, name, phone, address and coordinates as strings.
 */
package sg.normetec.data;

public class DealsOutletData {
	public String id;
	public String name;
	public String phone;
	public String address;
	public String city;
	public String postal_code;
	public String lat;
	public String lng;
}
