/*
 * Holds a photo's feed id, its like and comment counts as strings, and a liked flag; the comment
 * and user lists are created empty, and the liker ids are kept in one string.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class PhotoDetail {
	public String _feed_id = "";
	public String like_count = "";
	public String comment_count = "";
	public boolean isLiked = false;
	public ArrayList<Comment> _comments = new ArrayList<Comment>();
	public ArrayList<User> _users = new ArrayList<User>();
	public String _like_user_ids = "";
	
	public PhotoDetail() {
		
	}
}
