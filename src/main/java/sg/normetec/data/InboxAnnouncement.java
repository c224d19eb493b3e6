/*
 * Holds one inbox announcement as public fields, with is_read kept as an int rather than a
 * boolean.
 */
package sg.normetec.data;

public class InboxAnnouncement {
	public String announcement_id = null;
	public String sender = null;
	public String content = null;
	public int is_read = 0;
	public String created = null;
}
