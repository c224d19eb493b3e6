/*
 * Holds the status, message and coupon list of a list response.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class WalletCouponsResult {
	public boolean _status = false;
	public String _message = null;
	public ArrayList<WalletCoupon> _list = null;
	
	/**
	 * Replaces the null defaults, so _message is "" and _list is an empty list after construction.
	 */
	public WalletCouponsResult(){
		_status = false;
		_message = "";
		_list = new ArrayList<WalletCoupon>();
	}
}
