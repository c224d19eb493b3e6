/*
 * Wraps one PhotoDetail, created at construction, with a status flag and an empty message.
 */
package sg.normetec.data;

public class PhotoDetailResult {
	
	public boolean _status = false;
	public String _message = "";
	public PhotoDetail _photoDetail = new PhotoDetail();
	
	public PhotoDetailResult() {
		
	}
}
