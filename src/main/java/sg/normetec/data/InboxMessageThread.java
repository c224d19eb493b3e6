/*
 * Holds a summary of one message thread, including its last sender, last message and read state;
 * the constructor gives last_sender and thread_users empty objects so neither starts null.
 */
package sg.normetec.data;

import org.json.JSONObject;

public class InboxMessageThread {

	public int thread_id = 0;
	/**
	 * Participants are kept as a raw org.json object rather than as typed fields.
	 */
	public JSONObject thread_users = null;
	public String last_user_id = "";
	public InboxUser last_sender = null;
	public String last_message = "";
	public String modified = "";
	
	public int is_read = 0;

	
	public boolean isSelectedForDelete = false;
	
	
	public InboxMessageThread() {
		last_sender = new InboxUser();
		thread_users = new JSONObject();
	}
}
