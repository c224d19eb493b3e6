/*
 * Part of the replacement of the app's server (stubs/server, see README.md there): the share of a
 * course, event, facility or interest group page to PA Circle (shareExFeed, an envelope-only
 * reply). Each share is a new public element of section feeds by the token's user, of type
 * external_share, whose target holds the page's source_uri, source_title, source_image and
 * source_description as sent (and, under the names the feed lists' FEED block reads, type
 * "external", title, image and description); feed/list and feed/list_public list it.
 */
package sg.normetec.stubserver;

import java.util.Map;

import org.codehaus.jackson.node.ObjectNode;

public class Shares {
	public static void register(Map<String, Handler> handlers) {
		handlers.put("exfeed/share", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				if (request.get("source_uri").isEmpty())
					return Reply.fail("Nothing to share.");
				String feedId = store.nextId("feeds", "feed_id");
				ObjectNode feed = store.sectionForWrite("feeds").addObject();
				feed.put("feed_id", feedId);
				feed.put("user_id", store.user(authToken).user_id);
				feed.put("type", "external_share");
				feed.put("say", "");
				feed.put("created", Store.now().replace(' ', 'T'));
				feed.put("is_public", true);
				ObjectNode target = feed.putObject("target");
				for (String name : new String[] { "source_uri", "source_title", "source_image", "source_description" })
					target.put(name, request.get(name));
				// The keys the FEED block of feed/list reads for an external feed.
				target.put("type", "external");
				target.put("title", request.get("source_title"));
				target.put("image", request.get("source_image"));
				target.put("description", request.get("source_description"));
				feed.putArray("likes");
				feed.putArray("comments");
				return Reply.ok("Feed shared.");
			}
		});
	}
}
