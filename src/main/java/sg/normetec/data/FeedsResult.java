/*
 * Carries status, message and a feed list, which starts null.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class FeedsResult {
	public boolean _status;
	public String _message;
	public ArrayList<Feed> _list;
}
