/*
 * Holds just a status flag and a message.
 */
package sg.normetec.data;

public class ChangePasswordResult {
	public boolean _status;
	public String _message;
}
