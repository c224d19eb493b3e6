/*
 * Carries a status flag, a message and a thread id string, which defaults to empty.
 */
package sg.normetec.data;

public class InboxThreadInfo {
	
	public boolean _status = false;
	public String _message = null;
	public String _threadId = "";
	
	public InboxThreadInfo() {
		
	}
	
	
}
