/*
 * Holds the status, message and list of deal vouchers of a list response; the list starts empty,
 * never null.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class VoucherDealsDataResult {
	public boolean _status = false;
	public String _message = "";
	
	public ArrayList<VoucherDealsData> _list = new ArrayList<VoucherDealsData>();
}
