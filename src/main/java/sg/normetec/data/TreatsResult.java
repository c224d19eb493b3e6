/*
 * Pairs a status flag and message with a list of TreatsData, which is created empty at
 * declaration.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class TreatsResult{

	public boolean _status = false;
	public String _message = "";
	public ArrayList<TreatsData> _list = new ArrayList<TreatsData>();
	
	public TreatsResult() {
	}
}
