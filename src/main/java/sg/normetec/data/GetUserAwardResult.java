/*
 * Uses status and message without underscores, plus a detail created blank, not null.
 */
package sg.normetec.data;

public class GetUserAwardResult {
	public boolean status;
	public String message;
	public GetUserAwardDetail data;
	
	public GetUserAwardResult(){
		status = false;
		message = "";
		data = new GetUserAwardDetail();
	}
}
