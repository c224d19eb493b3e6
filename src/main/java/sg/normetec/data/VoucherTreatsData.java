/*
 * Holds one treat voucher's text, images, redemption period, required points, acquire and redeem
 * record and merchant fields. Strings start as "" except the merchant fields, which start null
 * like categories.
 */
package sg.normetec.data;

import java.util.List;

public class VoucherTreatsData {

	public String title = "";
	public String description = "";
	public String tnc = "";
	public List<String> categories;
	public String images_full = "";
	public String images_thumb = "";
	public String images_banner = "";
	public String redemption_peroid_start_date = "";
	public String redemption_peroid_start_time = "";
	public String redemption_peroid_end_date = "";
	public String redemption_peroid_end_time = "";
	public int required_points = 0;
	public String voucher_code = "";
	public String acquired_on = "";
	public String redeemed_on = "";
	public String status = "";
	public String notice = "";
	
	public String merchant_images_full;
	public String merchant_images_thumb;
	public String merchant_name;
	public String merchant_id;
	

}
