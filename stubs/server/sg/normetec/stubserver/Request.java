/*
 * Part of the replacement of the app's server (stubs/server, see README.md there): the form
 * parameters of one POST as a handler sees them.
 */
package sg.normetec.stubserver;

import java.util.Map;

public class Request {
	private final Map<String, String> params;
	private final String base;

	public Request(Map<String, String> params, String base) {
		this.params = params;
		this.base = base;
	}

	/** The form parameter, trimmed; "" when it was not sent. */
	public String get(String name) {
		String value = params.get(name);
		return value == null ? "" : value.trim();
	}

	/** The address the request came to ("http://host:port/"), for answers that need a full URL. */
	public String base() {
		return base;
	}
}
