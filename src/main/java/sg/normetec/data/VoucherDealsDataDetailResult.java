/*
 * Holds the status, message and single deal voucher of a detail response, with a non-null empty
 * voucher by default.
 */
package sg.normetec.data;

public class VoucherDealsDataDetailResult {
	public boolean _status = false;
	public String _message = "";
	
	public VoucherDealsData treatsData = new VoucherDealsData();
}
