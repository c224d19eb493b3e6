/*
 * Holds a grab outcome: a voucher code, a status string separate from _status, and a timestamp.
 */
package sg.normetec.data;

public class TreatsGrabData {
	public boolean _status;
	public String _message;
	public String voucher_code;
	public String status;
	public String timestamp;
}
