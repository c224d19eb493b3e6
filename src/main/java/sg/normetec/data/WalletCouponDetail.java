/*
 * Holds the full detail of one wallet coupon, adding description, terms and full image to the
 * fields of the list entry. Every string starts as "" and categories as an empty list, so no field
 * is null by default.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class WalletCouponDetail {

	public String ecoupon_id = "";
	public String title = "";
	public String description = "";
	public String tnc = "";
	public String provider = "";
	public String type = "";
	public String img_full = "";
	public String img_thumb = "";
	public String validity_period_start_date = "";
	public String validity_period_start_time = "";
	public String validity_period_end_date = "";
	public String validity_period_end_time = "";
	public String evoucher_id = "";
	public String evoucher_status = "";
	public String evoucher_redemption_timpestamp = "";
	
	public ArrayList<String> categories = new ArrayList<String>();
}
