/*
 * Holds the status, message and list of treat vouchers of a list response; the list starts empty,
 * never null.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class VoucherTreatsDataResult {

	public boolean _status = false;
	public String _message = "";
	
	public ArrayList<VoucherTreatsData> _list = new ArrayList<VoucherTreatsData>();
}
