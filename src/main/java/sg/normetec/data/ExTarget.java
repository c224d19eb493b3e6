/*
 * Holds a feed target's type, source URI, image, title and description, all starting empty.
 */
package sg.normetec.data;

public class ExTarget {
	public String _type;
	public String _source_uri;
	public String _image;	
	public String _title;
	public String _description;
	
	public ExTarget() {
		_type 			= "";
		_source_uri 	= "";
		_image 			= "";
		_title 			= "";
		_description 	= "";
	}
}
