/*
 * Pairs a feed id with its comments and users, both lists starting empty.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class FeedDetail {
	public String _feed_id;
	public ArrayList<Comment> _comments;
	public ArrayList<User> _users;
	
	public FeedDetail() {
		_feed_id = "";
		_comments = new ArrayList<Comment>();
		_users = new ArrayList<User>();
	}
}
