/*
 * Carries status, message, an event list and a list of date strings.
 */
package sg.normetec.data;

import java.util.List;

public class CalendarEventInfoResult {
	public boolean _status;
	public String _message;
	public List<CalendarEventInfo> _listEvent;
	public List<String> _date;
}
