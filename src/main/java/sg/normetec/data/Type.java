/*
 * Pairs a display name with a keyword; both are set by the only constructor.
 */
package sg.normetec.data;

public class Type {
	public String name = "";
	public String keyword = "";
	public Type(String pname, String pkeyword) {
		name = pname;
		keyword = pkeyword;
	}

}
