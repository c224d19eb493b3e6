/*
 * Holds one contact's id, phone, names and a friend flag kept as a string, all starting empty.
 */
package sg.normetec.data;

public class Contact {
	public String _user_id;
	public String	_phone_number;
	public String	_first_name;
	public String	_last_name;
	public String	_are_friend;
	
	public Contact() {
		_user_id 		= "";
		_phone_number 	= "";
		_first_name 	= "";
		_last_name 		= "";
		_are_friend	= "";
	}
}
