/*
 * Holds a session key, its expiry time and signature, a _got_session flag and a message.
 */
package sg.normetec.data;

public class Session {
	public String _session_key;
	public boolean _got_session;
	public String _message;
	public String _expired_time;
	public String _signature;
}
