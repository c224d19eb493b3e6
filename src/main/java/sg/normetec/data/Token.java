/*
 * Holds an auth token with its expiry time and signature, plus a status flag and a message.
 */
package sg.normetec.data;

public class Token {
    public boolean _status;
    public String _message;
    public String _auth_token;
    public String _expired_time;
    public String _signature;
}
