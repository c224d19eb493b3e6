/*
 * Holds one ad's image link, image and interval, each starting as an empty string.
 */
package sg.normetec.data;

public class AdDetails {
	public String image_link;
	public String image;
	public String interval;
	
	public AdDetails(){
		image_link="";
		image="";
		interval ="";
	}
	
}
