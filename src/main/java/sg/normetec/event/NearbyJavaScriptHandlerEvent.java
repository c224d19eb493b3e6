/*
 * Passes setResults' four strings unchanged to the given event detail screen's onFinishJavaScript.
 */
package sg.normetec.event;

public class NearbyJavaScriptHandlerEvent {
	
	
	SwipeyEventDetailActivity parentActivity = null;

	public NearbyJavaScriptHandlerEvent(SwipeyEventDetailActivity _ac) {
		parentActivity = _ac;
	}
	
	public void setResults(String from, String to, String duration, String sum) {
		parentActivity.onFinishJavaScript(from, to, duration, sum);
	}	

}
