/*
 * Carries a status flag, a message and a list of word strings.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class BlackListWordsResult {
	public boolean _status;
	public String _message;
	public ArrayList<String> _list;
}
