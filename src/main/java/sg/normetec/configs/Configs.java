package sg.normetec.configs;

/**
 * App-wide settings: the server base URL and the option lists of two spinners.
 */
public class Configs {

	/**
	 * Base URL of the server, ending in "/": paths such as "calendar/week" and relative picture
	 * paths are appended to it. Set by the system property normetec.api.url.
	 */
	public static String API_URL = System.getProperty("normetec.api.url", "http://localhost:8080/");

	/** The gender spinner of the registration form; the chosen text is sent as the gender. */
	public static String[] GENDER = { "Male", "Female" };

	/** The type spinner of the calendar event forms; the chosen text is sent as the event type. */
	public static String[] EVENT_TYPE = { "Personal", "Course", "Event", "Facility", "Interest Group" };
}
