/*
 * Describes one feed entry with actor, target, text, counts kept as strings and a liked flag. The
 * constructor creates blank Actor and Target objects, empties the strings, and leaves
 * _commentAdapter null and _comment_status 0.
 */
package sg.normetec.data;

public class Feed {
	public String _feed_id;
	public String _type;
	public Actor _actor;
	public Target _target;
	public String _say;
	public String _created;
	public String _like_count;
	public String _comment_count;
	public String _like_user_ids;
	public boolean _is_liked;
	public int _comment_status;
	
	/**
	 * Typed as Object, so whatever is stored here has to be cast back by the code that reads it.
	 */
	public Object _commentAdapter;
		
	public Feed()
	{
		_feed_id	= "";
		_type 		= "";
		_actor 		= new Actor(); 
		_target		= new Target();
		_say		= "";
		_created	= "";
		_like_count = "";
		_comment_count = "";
		_like_user_ids = "";
		_is_liked	= false;
		_commentAdapter=null;
		_comment_status=0;
		
	}

}
