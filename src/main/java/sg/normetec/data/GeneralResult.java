/*
 * Carries only a status flag and a message.
 */
package sg.normetec.data;

public class GeneralResult {
	public boolean _status;
	public String _message;
}
