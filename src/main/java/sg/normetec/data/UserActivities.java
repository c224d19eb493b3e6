/*
 * Holds one activity feed entry; the Actor and Target objects are created up front, and the like
 * and comment counts are strings.
 */
package sg.normetec.data;

public class UserActivities {
	
    public String _feed_id = ""; 
    public String _type = "";
    /**
     * An int flag that defaults to 0.
     */
    public int _comment_status = 0;
    public Actor _actor = new Actor();
    public Target _target = new Target();
    public String _say = "";
    public String _created = "";
    public String _like_count = "";
    public String _comment_count = "";
    public String _like_user_ids = "";
    public boolean _is_liked = false;
	
	/**
	 * Typed as Object and null by default, so any reader must cast it.
	 */
	public Object _commentAdapter = null;
	
	
	public UserActivities() {
		
	}
}
