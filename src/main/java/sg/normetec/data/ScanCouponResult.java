/*
 * Holds a coupon scan outcome with ecoupon and evoucher ids; message is a field distinct from
 * _message.
 */
package sg.normetec.data;

public class ScanCouponResult {
	public boolean _status;
	public String _message;
	public String message = "";
	public String ecoupon_id = "";
	public String evoucher_id = "";
}
