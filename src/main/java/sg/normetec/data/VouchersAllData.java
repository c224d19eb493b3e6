/*
 * Groups the coupon, deal and treat lists into one object.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class VouchersAllData {

	public ArrayList<WalletCoupon> coupon;
	public ArrayList<VoucherDealsData> voucherDeals;
	public ArrayList<VoucherTreatsData> voucherTreats;
	
	/**
	 * Stores the given list references as they are, so later changes to those lists show through
	 * this object.
	 */
	public VouchersAllData(ArrayList<WalletCoupon> coupon, ArrayList<VoucherDealsData> voucherDeals, ArrayList<VoucherTreatsData> voucherTreats) {
		this.coupon = coupon;
		this.voucherDeals = voucherDeals;
		this.voucherTreats = voucherTreats;		
	}
}
