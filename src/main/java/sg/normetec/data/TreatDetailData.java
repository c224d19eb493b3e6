/*
 * Holds the full detail of one treat: first the merchant strings, which default to empty, then the
 * treat's own fields, which start null or zero.
 */
package sg.normetec.data;

import java.util.List;

public class TreatDetailData {
	//company info
	public String merchant_id = "";
	public String merchant_name= "";
	public String merchant_images_full= "";
	public String merchant_images_thumb= "";
	public String merchant_email= "";
	public String merchant_website= "";
	public String merchant_contact= "";	 
	
	/**
	 * categories is a plain list of strings, while outlets holds DealsOutletData entries; both
	 * start null.
	 */
	public List<String> categories;
	public String description;
	public String id;
	public String images_banner;
	public String images_full;
	public String images_thumb;
	public int likes;
	public List<DealsOutletData> outlets;
	/**
	 * The redemption period and the validity period are each split into separate start and end
	 * strings for the date and for the time.
	 */
	public String redemption_peroid_end_date;
	public String redemption_peroid_end_time;
	public String redemption_peroid_start_date;
	public String redemption_peroid_start_time;
	/**
	 * required_points and likes are ints and default to 0.
	 */
	public int required_points;
	public String title;
	public String tnc;
	public String validity_peroid_end_date;
	public String validity_peroid_end_time;
	public String validity_peroid_start_date;
	public String validity_peroid_start_time;


}
