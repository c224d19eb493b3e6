/*
 * Holds a profile response: a status flag and message, then the names, picture, id, email, mobile,
 * _nric, gender, birthday, shout-out, last login and additional info, all as strings that start
 * null.
 */
package sg.normetec.data;

public class UserProfile {
	public boolean _status;
	public String _message;
    public String _first_name;
    public String _last_name;
    public String _display_name;
    public String _picture;
    public String _user_id;
    public String _email;
    public String _mobile;
    public String _nric;
    public String _gender;
    public String _birthday;
    public String _shout_out;
    public String _last_login;
    public String _additional_info;
}
