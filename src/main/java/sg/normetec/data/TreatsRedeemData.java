/*
 * Holds a redemption outcome with the voucher code and the redemption timestamp string.
 */
package sg.normetec.data;

public class TreatsRedeemData {
	public boolean _status;
	public String _message;
	public String voucher_code;
	public String redemption_timestamp;
}
