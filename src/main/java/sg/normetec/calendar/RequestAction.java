/*
 * Tags passed to JSONParser and handed back to onSuccess with the reply.
 */
package sg.normetec.calendar;

public enum RequestAction {
	CALENDAR_EVENT_INFO_MONTH,
	CALENDAR_EVENT_INFO_WEEK,
	CALENDAR_EVENT_INFO_DAY,
	ActionGetCourses	
}
