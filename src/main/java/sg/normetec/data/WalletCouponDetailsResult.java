/*
 * Holds the status, message and coupon detail of a detail response.
 */
package sg.normetec.data;

public class WalletCouponDetailsResult {
	public boolean _status = false;
	public String _message = null;
	public WalletCouponDetail data = null;
	
	/**
	 * Replaces the null defaults, so _message is "" and data is a non-null empty detail after
	 * construction.
	 */
	public WalletCouponDetailsResult(){
		_status = false;
		_message = "";
		data = new WalletCouponDetail();
	}
}
