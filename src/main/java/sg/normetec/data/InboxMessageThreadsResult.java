/*
 * Pairs a status flag and message with a list of threads, which the public constructor creates
 * empty.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class InboxMessageThreadsResult {
	public InboxMessageThreadsResult() {
		_list = new ArrayList<InboxMessageThread>();
	}
	public boolean _status = false;

	public String _message = null;

	public ArrayList<InboxMessageThread> _list;
}
