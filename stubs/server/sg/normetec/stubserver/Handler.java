/*
 * Part of the replacement of the app's server (stubs/server, see README.md there): the answer to
 * one path, computed from the request and the store.
 */
package sg.normetec.stubserver;

import org.codehaus.jackson.node.ObjectNode;

public interface Handler {
	ObjectNode handle(Request request, Store store);
}
