/*
 * Holds one photo comment: the commenter's names and picture, the creation time and the text, plus
 * a boolean like flag.
 */
package sg.normetec.data;

public class PhotoCommentType {
    public String _comment_id;
    public String _first_name;
    public String _last_name;
    public String _display_name;
    public String _picture;
    public String _created;
    public String _comment;
    public boolean _is_like;
}
