/*
 * Wraps a status flag and a message around a list of ad details.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class AdResult {
	public boolean _status;
	public String _message;
	public ArrayList<AdDetails> _list;
}
