/*
 * Carries a status flag, a message and a list of album descriptions.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class AlbumInfoResult {
	public boolean _status;
	public String _message;
	public ArrayList<AlbumInfo> _list;
}
