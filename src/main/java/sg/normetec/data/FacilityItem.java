/*
 * Describes one facility item with fee, operating time, outlet name, source URI and like state.
 * The constructor empties every string except like_count, which starts at "0", and clears isLiked,
 * so no field starts null.
 */
package sg.normetec.data;

public class FacilityItem {	
	public String id;
	public String feed_id;	
	public String title ;
	public String content;
	public String image;
	public String fee;
	public String operatingTime;
	public String outletName;
	public String source_uri;
	public boolean isLiked;
	public String like_count;	
	public String pa_id;
	
	public FacilityItem() {
		pa_id = "";
		feed_id = "";
		id = "";
		title ="";
		content = "";
		image = "";
		source_uri = "";
		fee = "";
		operatingTime = "";		
		isLiked = false;
		like_count = "0";		
		outletName = "";
	}
}
