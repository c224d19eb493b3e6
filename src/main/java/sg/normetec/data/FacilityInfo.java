/*
 * Describes one facility with ids, text, image, source URI and like state, plus its list of
 * FacilityItem entries. The constructor empties the strings, starts like_count at "0", isLiked
 * false and isNeedUpdate true, and creates an empty item list.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class FacilityInfo {	
	public String id;
	public String pa_id;
	public String feed_id;	
	public String title ;
	public String description;
	public String image;
	public String source_uri;
	public String like_count;	
	public boolean isLiked;	
	public boolean isNeedUpdate;
	public ArrayList<FacilityItem> items; 
	
	public FacilityInfo() {
		id = "";
		pa_id = "";
		feed_id = "";
		title ="";
		description = "";
		image = "";
		source_uri = "";
		like_count = "0";				
		isLiked = false;
		isNeedUpdate = true;
		items = new ArrayList<FacilityItem>();
	}
}
