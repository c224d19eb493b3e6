/*
 * Holds one inbox message with the sender's picture and names, plus an is_selectedForDelete flag
 * that starts false beside the message fields.
 */
package sg.normetec.data;

public class InboxMessage {
	public int message_id;
	public int user_id;
	public int sender_user_id;
	public String content;
	public int is_read;
	public String created;
	
	//boolean
	public boolean is_selectedForDelete = false;
	public String sender_picture;
	public String sender_first_name;
	public String sender_last_name;
}
