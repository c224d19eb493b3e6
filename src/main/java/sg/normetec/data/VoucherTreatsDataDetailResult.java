/*
 * Holds the status, message and single treat voucher of a detail response, with a non-null empty
 * voucher by default.
 */
package sg.normetec.data;

public class VoucherTreatsDataDetailResult {
	public boolean _status = false;
	public String _message = "";
	
	public VoucherTreatsData treatsData = new VoucherTreatsData();
}
