/*
 * Part of the replacement of the app's server (stubs/server, see README.md there): the reply
 * envelope the app's DataParser reads, {"status":..,"message":..[,"response":{"data":..}]}.
 * Payloads are real nested JSON, which DataParser reads both where it calls getJSONObject and
 * where it calls getString and parses the text again.
 */
package sg.normetec.stubserver;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

public class Reply {
	public static final String OK = "1000";
	public static final String FAIL = "1001";
	/** Login of a user whose password has expired (LoginActivity opens the change-password screen). */
	public static final String PASSWORD_EXPIRED = "3021";

	static final ObjectMapper MAPPER = new ObjectMapper();

	public static ObjectNode envelope(String status, String message) {
		ObjectNode root = MAPPER.createObjectNode();
		root.put("status", status);
		root.put("message", message);
		return root;
	}

	public static ObjectNode ok(String message) {
		return envelope(OK, message);
	}

	public static ObjectNode fail(String message) {
		return envelope(FAIL, message);
	}

	/** A 302 to the location (the app's ResultCode.MovedTemp): StubServer sends no body. */
	public static ObjectNode redirect(String location) {
		ObjectNode root = MAPPER.createObjectNode();
		root.put(REDIRECT, location);
		return root;
	}

	static final String REDIRECT = "redirect_to";

	/** Success with {"response":{"data":data}}. */
	public static ObjectNode ok(String message, JsonNode data) {
		ObjectNode root = ok(message);
		root.putObject("response").put("data", data);
		return root;
	}
}
