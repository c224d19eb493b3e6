/*
 * Holds one feed entry with a target, comments and likers, initialised inline. _actor starts null,
 * while _target and both lists start non-null and empty, and _like_count starts at "0".
 */
package sg.normetec.data;

import java.util.ArrayList;

public class ExFeed {
	public String _feed_id = "";
	public String _type = "";
	public Actor _actor = null; 
	public ExTarget _target = new ExTarget();
	public String _say = "";
	public String _created = "";
	public String _like_count = "0";
	public String _comment_count = "";
	public String _like_user_ids = "";
	public ArrayList<Comment> _comment_list = new ArrayList<Comment>();
	public ArrayList<User> _like_list = new ArrayList<User>();
}
