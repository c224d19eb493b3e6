/*
 * Describes one deal as listed by DealsResult: prices and savings as strings, and redemption and
 * validity periods split into date and time strings. It also holds merchant id, name and images,
 * redeem method, thumbnail size, hot-deal flag, likes and categories. Its own status and message
 * start false and empty; every other object field starts null and the ints at 0.
 */
package sg.normetec.data;

import java.util.List;

public class DealsData {
		public boolean _status = false;
		public String _message = "";
		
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
		public String redeem_method;
		public int images__thumb_width;
		public int images_thumb_height;
		public String images_thumb;
		public boolean hot_deal;
		public int likes;

		public String merchant_images_thumb;
		public String merchant_images_full;
		public List<String> categories;
				
}
