/*
 * Pairs a status flag and message with a list of Feed entries, which starts null.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class UserActivitiesResult {
	public boolean _status;
    public String _message;
    public ArrayList<Feed> _list;
}
