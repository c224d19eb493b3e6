/*
 * Holds a user's action count, action id and points; the counts start at "0" and the ids start
 * empty.
 */
package sg.normetec.data;

public class GetUserAwardDetail {
	public String user_id;
	public String action_count;
	public String action_id;
	public String points;
	
	public GetUserAwardDetail(){
		user_id 	 = "";
		action_count = "0";
		action_id  	 = "";
		points 		 = "0";
	}
	
}
