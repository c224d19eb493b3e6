/*
 * Holds the status flag and message returned by a registration.
 */
package sg.normetec.data;

public class RegisterResult {
	public boolean _status;
	public String _message;
}
