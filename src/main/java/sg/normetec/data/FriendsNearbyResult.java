/*
 * Status, message and nearby-friend list; the package-private constructor leaves _message null
 * rather than empty.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class FriendsNearbyResult {
	public boolean _status;
	public String _message;
	public ArrayList<FriendsNearby> _list;
	FriendsNearbyResult() {
		_list = new ArrayList<FriendsNearby>();
		_status = false;
		_message = null;
	}
}
