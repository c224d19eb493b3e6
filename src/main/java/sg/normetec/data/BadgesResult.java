/*
 * Splits one user's badges into ongoing, done and not-playing lists beside status, message and
 * total.
 */
package sg.normetec.data;

import java.util.List;

public class BadgesResult {
	public boolean _status;
	public String _user_id;
	public String	_message;
	
	public int _total_badges;
	public List<BadgeOngoing> _listOngoing;
	public List<BadgeDone> _listDone;
	public List<BadgeNotPlaying> _listNoPlaying; 
}
