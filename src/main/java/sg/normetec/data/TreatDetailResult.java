/*
 * Pairs a status flag and message with one TreatDetailData, which starts null.
 */
package sg.normetec.data;

public class TreatDetailResult {
	public boolean _status = false;
	public String _message = "";
	public TreatDetailData details;
}
