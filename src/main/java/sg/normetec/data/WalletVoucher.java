/*
 * Holds an e-voucher's id, status and redemption timestamp as text, each "" by default.
 */
package sg.normetec.data;

public class WalletVoucher {
	public String evoucher_id = "";
	public String status = "";
	public String redemption_timestamp = "";

}
