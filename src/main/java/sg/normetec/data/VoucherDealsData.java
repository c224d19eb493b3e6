/*
 * Holds one deal voucher's text, images, redemption period, prices, purchase record and merchant
 * fields. Strings start as "" except the merchant fields, which start null like categories.
 */
package sg.normetec.data;

import java.util.List;

public class VoucherDealsData {

	public String title = "";
	public String description = "";
	public String tnc = "";
	public List<String> categories;
	public String images_full = "";
	public String images_thumb = "";
	public String images_banner = "";
	public int images__thumb_width;
	public int images_thumb_height;
	public String redemption_peroid_start_date = "";
	public String redemption_peroid_start_time = "";
	public String redemption_peroid_end_date = "";
	public String redemption_peroid_end_time = "";
	public String original_price = "";
	public String savings = "";
	public String sale_price = "";
	public String currency = "";
	public String voucher_code = "";
	public String amount_paid = "";
	public String purchased_on = "";
	public String status = "";
	public String notice = "";
	
	public String merchant_images_full;
	public String merchant_images_thumb;
	public String merchant_name;
	public String merchant_id;
	
}
