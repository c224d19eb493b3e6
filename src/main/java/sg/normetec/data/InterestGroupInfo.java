/*
 * Holds one interest group entry as string fields that all default to empty, so none of them
 * starts null.
 */
package sg.normetec.data;

public class InterestGroupInfo {

	public String id = "";
	public String ccid = "";
	public String paid = "";
	public String igid = "";
	public String feed_id = "";
	public String post_title = "";
	public String title = "";
	public String content = "";
	public String image = "";
	public String date_from = "";
	public String date_to = "";
	public String cc_name = "";
	public String source_uri = "";

	// feed
	public boolean isLiked = false;
	public String like_count = "0";
	
	public InterestGroupInfo() {
		
	}
}
