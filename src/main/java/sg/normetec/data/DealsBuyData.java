/*
 * Holds status fields, a payment URL, a reference id, a timestamp and an expiry time.
 */
package sg.normetec.data;

public class DealsBuyData {

	public boolean _status;
	public String _message;
	public String status;
	public String payment_url;
	public String ref_id;
	public String timestamp;
	public String expiry_time;
	
}
