/*
 * Holds one treat as it appears in a list; its fields are a subset of those in TreatDetailData,
 * leaving out images_full, outlets, tnc and the merchant's email, website and contact, and every
 * field starts null or zero.
 */
package sg.normetec.data;

import java.util.List;

public class TreatsData{
	  public String id;
	  public String title;
	  public String images_thumb;
	  public String images_banner;
	  public String merchant_id;
	  public String merchant_name;
	  public String merchant_images_full;
	  public String merchant_images_thumb;
	  /**
	   * Periods are kept as separate start and end strings for the date and the time, in the same
	   * layout as TreatDetailData.
	   */
	  public String redemption_peroid_start_date;
	  public String redemption_peroid_start_time;
	  public String redemption_peroid_end_date;
	  public String redemption_peroid_end_time;
	  public String validity_peroid_start_date;
	  public String validity_peroid_start_time;
	  public String validity_peroid_end_date;
	  public String validity_peroid_end_time;
	  public int required_points;
	  public List<String> categories;
	  public int likes;
	  public String description;	  

}
