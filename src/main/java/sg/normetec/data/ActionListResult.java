/*
 * Carries a status flag, a message and a list of user actions.
 */
package sg.normetec.data;

import java.util.List;

public class ActionListResult {
	public boolean _status;
	public String _message;
	public List<UserAction> _list;
}
