/*
 * Holds only the status flag and message of a photo scan.
 */
package sg.normetec.data;

public class ScanPhotoResult {
	public boolean _status;
	public String _message;
}
