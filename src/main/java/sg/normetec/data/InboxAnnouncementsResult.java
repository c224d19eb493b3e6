/*
 * Bundles a status flag and message with a list of announcements, which the constructor creates
 * empty, so the list does not start null.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class InboxAnnouncementsResult {
	/**
	 * Package-private, so only code in sg.normetec.data can construct it.
	 */
	InboxAnnouncementsResult() {
		_list = new ArrayList<InboxAnnouncement>();
	}
	public boolean _status = false;

	public String _message = null;

	public ArrayList<InboxAnnouncement> _list;
}
