/*
 * Receives JSONParser outcomes: a parsed reply with its action, or error text.
 */
package sg.normetec.calendar;

import org.codehaus.jackson.JsonNode;

public interface JsonListener {
	public void onSuccess(JsonNode result, RequestAction request_action);
	public void onError(String message);
}
