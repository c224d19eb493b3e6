/*
 * Describes one deal in full: prices and savings as strings, and redemption and validity periods
 * split into date and time strings. It also holds merchant contact details and images, outlets,
 * categories, likes, remaining and terms. The constructor sets only images_banner, so every other
 * string and list stays null until filled in, while the int and boolean fields default to 0 and
 * false.
 */
package sg.normetec.data;

import java.util.List;

public class DealDetailData {
	
	public String id;
	public String title;
	public String description;
	public String currency;
	public String original_price;
	public String sale_price;
	public String savings;
	public String merchant_online_only;
	public String redemption_peroid_start_date;
	public String redemption_peroid_end_date;
	public String validity_peroid_start_date;
	public String validity_peroid_end_date;
	public String redemption_peroid_start_time;
	public String redemption_peroid_end_time;
	public String validity_peroid_start_time;
	public String validity_peroid_end_time;
	public String merchant_id;
	public String merchant_name;
	public String images_banner;

	public int images__thumb_width;
	public int images_thumb_height;
	public String images_full;
	public String images_thumb;
	
	public String merchant_email;
	public String merchant_contact;
	public String merchant_website;
	public boolean hot_deal;
	public int likes;
	public String remaining;
	public String tnc;
		
	public String merchant_images_thumb;
	public String merchant_images_full;
	public List<String> categories;
	public List<DealsOutletData> outlets;

	
	public DealDetailData() {
		images_banner = null;
	}
}
