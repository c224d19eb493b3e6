/*
 * Holds a feed entry's user id, type, names and picture, all strings that start null.
 */
package sg.normetec.data;

public class UserFeed {
    public String _user_id;
    public String _type;
    public String _first_name;
    public String _last_name;
    public String _picture;
}
