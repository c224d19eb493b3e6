/*
 * Holds a badge entry's type, image, name and description as strings.
 */
package sg.normetec.data;

public class BadgeFeed {
	public String _type;
	public String _image;
	public String _name;
	public String _description;
}
