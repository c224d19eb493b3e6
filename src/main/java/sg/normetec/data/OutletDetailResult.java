/*
 * Wraps one OutletDetail, created at construction, with a status flag and a message.
 */
package sg.normetec.data;

public class OutletDetailResult {
	public boolean _status;
	public String _message;
	public OutletDetail _outlet = new OutletDetail();
}
