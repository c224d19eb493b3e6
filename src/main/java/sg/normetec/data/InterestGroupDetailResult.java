/*
 * Pairs a status flag and message with a list of interest group entries; the list is created empty
 * when the field is declared.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class InterestGroupDetailResult {

	public boolean _status = false;
	public String _message = "";
	public ArrayList<InterestGroupInfo> _list = new ArrayList<InterestGroupInfo>();
	
	public InterestGroupDetailResult() {
		
	}
}
