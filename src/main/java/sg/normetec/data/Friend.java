/*
 * Holds one friend's id, names, picture, shout-out, gender, birthday and mobile as strings, plus
 * the _bMyFriend flag. The constructor empties each string and clears the flag.
 */
package sg.normetec.data;

public class Friend {
	public String _user_id;
	public String	_first_name;
	public String	_last_name;
	public String	_picture;
	public String	_shout_out;
	public String	_gender;	
	public String	_birthday;
	public String	_mobile;	
	public boolean _bMyFriend;
	
	public Friend() {
		this._user_id 			= "";
		this._first_name 		= "";
		this._last_name 		= "";
		this._picture 			= "";
		this._shout_out 		= "";
		this._gender 			= "";
		this._mobile			= "";
		this._birthday 			= "";
		this._bMyFriend			= false;
	}
}
