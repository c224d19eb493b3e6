/*
 * Holds the status, message and voucher of a redeem response, with a non-null empty voucher by
 * default.
 */
package sg.normetec.data;

public class WalletRedeemResult {
	public boolean _status = false;
	public String _message = "";
	
	public WalletVoucher evoucher = new WalletVoucher();
}
