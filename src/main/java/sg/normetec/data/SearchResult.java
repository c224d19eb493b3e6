/*
 * Pairs a status flag and message with a list of SearchDetail hits, which starts null.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class SearchResult {
	public boolean _status;
	public String _message;
	public ArrayList<SearchDetail> _list;
}
