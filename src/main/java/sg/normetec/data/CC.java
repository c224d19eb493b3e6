/*
 * Holds a ccid and a name, both starting as empty strings.
 */
package sg.normetec.data;

public class CC {
	public String ccid;
	public String name;

	public CC() {
		ccid	= "";
		name 	= "";
	}

}
