/*
 * Carries status, message, a badge total and the list of badges.
 */
package sg.normetec.data;

import java.util.List;

public class AllBadgesResult {
	public boolean _status;
	public String	_message;
	
	public int _total_badges;
	public List<AllBadge> _list; 
}
