/*
 * Holds a status flag, a message and the latest version string; they start as false and null.
 */
package sg.normetec.data;

public class LatestVersion {
	public boolean _status;
	public String _message;
	public String latest_version;
}
