/*
 * Pairs a status flag and message with a message list that the constructor creates empty.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class InboxMessagesResult {
	public InboxMessagesResult() {
		_list = new ArrayList<InboxMessage>();
	}
	public boolean _status = false;

	public String _message = null;

	public ArrayList<InboxMessage> _list;
}
