/*
 * Holds one wallet coupon, or wraps a deal or treat voucher so the three kinds can share one list
 * type.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class WalletCoupon {
	public String ecoupon_id;
	public String title;
	public String provider;
	public String type;
	public String img_thumb;
	public String validity_period_start_date;
	public String validity_period_start_time;
	public String validity_period_end_date;
	public String validity_period_end_time;
	public String evoucher_id;
	public String evoucher_status;
	public String evoucher_redemption_timpestamp;
	
	public ArrayList<String> categories;
	
	/**
	 * An int tag defaulting to 0 that no constructor here sets.
	 */
	public int _dataSource = 0;
	
	public VoucherDealsData voucher_deals;
	public VoucherTreatsData voucher_treats;

	/**
	 * Sets every string to "" and categories to an empty list, so a coupon built this way has no
	 * null fields except the two wrapped vouchers.
	 */
	public WalletCoupon(){
		ecoupon_id = "";
		title = "";
		provider = "";
		type = "";
		img_thumb = "";
		validity_period_start_date = "";
		validity_period_start_time = "";
		validity_period_end_date = "";
		validity_period_end_time = "";
		evoucher_id = "";
		evoucher_status = "";
		evoucher_redemption_timpestamp = "";
		categories = new ArrayList<String>();
	}
	
	/**
	 * Sets only the wrapped deal, leaving every string field and categories null.
	 */
	public WalletCoupon(VoucherDealsData voucher_deals) {
		this.voucher_deals = voucher_deals;		
	}
	
	/**
	 * Sets only the wrapped treat, leaving every string field and categories null.
	 */
	public WalletCoupon(VoucherTreatsData voucher_treats) {
		this.voucher_treats = voucher_treats;		
	}
}
