/*
 * Holds a scan outcome with an arphoto_id and an img string, both defaulting to empty.
 */
package sg.normetec.data;

public class ScanARPhotoResult {
	public boolean _status;
	public String _message;
	public String arphoto_id = "";
	public String img = "";
}
