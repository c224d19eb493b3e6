/*
 * Part of the replacement of the app's server (stubs/server, see README.md there): the caller's
 * inbox as the side menu counts it (getInboxMessageThreads, getInboxAlerts,
 * getInboxAnnouncements) and the words posts may not hold (getBlackListWords). A thread or an
 * announcement is read by the users in its "read_by"; a thread whose last message is the
 * caller's own is read too. Threads in a user's "hidden_for" and announcements in a user's
 * "deleted_by" are left out for that user (InboxActions).
 */
package sg.normetec.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class Inbox {
	public static void register(Map<String, Handler> handlers) {
		handlers.put("inbox/blacklist_words", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String refusal = store.refusal(request.get("auth_token"), false);
				if (refusal != null)
					return Reply.fail(refusal);
				return Reply.ok("OK", store.section("blacklist_words"));
			}
		});
		// Newest first; thread_users holds every member, the caller too (the app skips the caller).
		handlers.put("inbox/threads", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				String me = store.user(authToken).user_id;
				List<JsonNode> items = new ArrayList<JsonNode>();
				for (JsonNode thread : store.section("threads")) {
					JsonNode messages = thread.path("messages");
					if (!contains(thread.path("user_ids"), me) || contains(thread.path("hidden_for"), me) || messages.size() == 0)
						continue;
					JsonNode last = messages.get(messages.size() - 1);
					Store.User sender = store.userById(last.path("user_id").asText());
					ObjectNode item = Reply.MAPPER.createObjectNode();
					item.put("thread_id", thread.path("thread_id").asInt());
					item.put("last_user_id", sender.user_id);
					item.put("last_message", last.path("content").asText());
					item.put("modified", last.path("created").asText());
					item.put("is_read", sender.user_id.equals(me) || contains(thread.path("read_by"), me) ? 1 : 0);
					ObjectNode users = item.putObject("thread_users");
					for (JsonNode id : thread.path("user_ids")) {
						Store.User member = store.userById(id.asText());
						ObjectNode user = users.putObject(member.user_id);
						user.put("first_name", member.first_name);
						user.put("last_name", member.last_name);
						user.put("picture", member.picture);
					}
					ObjectNode lastSender = item.putObject("last_sender");
					lastSender.put("user_id", Integer.parseInt(sender.user_id));
					lastSender.put("first_name", sender.first_name);
					lastSender.put("last_name", sender.last_name);
					lastSender.put("display_name", sender.first_name + " " + sender.last_name);
					lastSender.put("picture", sender.picture);
					items.add(item);
				}
				Collections.sort(items, new Comparator<JsonNode>() {
					public int compare(JsonNode a, JsonNode b) {
						return b.path("modified").asText().compareTo(a.path("modified").asText());
					}
				});
				ArrayNode data = Reply.MAPPER.createArrayNode();
				data.addAll(items);
				return Reply.ok("OK", data);
			}
		});
		// The alerts addressed to the caller (section "alerts", "user_id"), the sender from its record.
		handlers.put("inbox/alerts", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				String me = store.user(authToken).user_id;
				ArrayNode data = Reply.MAPPER.createArrayNode();
				for (JsonNode alert : store.section("alerts")) {
					if (!alert.path("user_id").asText().equals(me))
						continue;
					ObjectNode item = data.addObject();
					item.put("alert_id", alert.path("alert_id").asText());
					item.put("request_type", alert.path("request_type").asText());
					item.put("content", alert.path("content").asText());
					item.put("created", alert.path("created").asText());
					item.put("sender", Profiles.person(store.userById(alert.path("sender_id").asText())));
					item.put("request", alert.path("request").isObject() ? alert.path("request") : Reply.MAPPER.createObjectNode());
				}
				return Reply.ok("OK", data);
			}
		});
		handlers.put("inbox/announcements", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				String me = store.user(authToken).user_id;
				ArrayNode data = Reply.MAPPER.createArrayNode();
				for (JsonNode announcement : store.section("announcements")) {
					if (contains(announcement.path("deleted_by"), me))
						continue;
					ObjectNode item = data.addObject();
					item.put("announcement_id", announcement.path("announcement_id").asText());
					item.put("sender", announcement.path("sender").asText());
					item.put("content", announcement.path("content").asText());
					item.put("created", announcement.path("created").asText());
					item.put("is_read", contains(announcement.path("read_by"), me) ? 1 : 0);
				}
				return Reply.ok("OK", data);
			}
		});
		InboxActions.register(handlers);
	}

	private static boolean contains(JsonNode ids, String id) {
		for (JsonNode node : ids)
			if (node.asText().equals(id))
				return true;
		return false;
	}
}
