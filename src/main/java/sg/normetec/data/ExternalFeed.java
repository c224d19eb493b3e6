/*
 * Holds the same five target strings as ExTarget but leaves them null.
 */
package sg.normetec.data;

public class ExternalFeed {
	public String _type ;
	public String _source_uri ;
	public String _image;
	public String _title ;
	public String _description;
}
