/*
 * Carries a status flag, a message and a list of PhotoCommentType entries.
 */
package sg.normetec.data;

import java.util.List;

public class CommentReturn {
	public boolean _status;
	public String _message;
	public List<PhotoCommentType> _list;
}
