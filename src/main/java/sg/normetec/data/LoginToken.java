/*
 * Holds a login response: status, message and code, plus the session key, expiry and signature
 * strings.
 */
package sg.normetec.data;

public class LoginToken {
	public boolean _status;
	public String _message;
	public String code;
	
	public String _session_key;
	public String _expired_time;
	public String _signature;
}
