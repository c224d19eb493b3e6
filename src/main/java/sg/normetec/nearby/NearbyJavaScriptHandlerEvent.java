/*
 * Bridges a page script callback to the event details screen, passing the route's from, to,
 * duration and summary strings to onFinishJavaScript.
 */
package sg.normetec.nearby;

public class NearbyJavaScriptHandlerEvent 
{
	SwipeyNearbyEventDetails parentActivity = null;
	public NearbyJavaScriptHandlerEvent( SwipeyNearbyEventDetails activity )
	{
		parentActivity = activity;
	}
	
	public void setResults(String from, String to, String duration, String sum)
	{
		parentActivity.onFinishJavaScript( from, to, duration, sum );
	}
}
