/*
 * Part of the replacement of the app's server (stubs/server, see README.md there): what a user
 * does in the inbox. Conversations (section "threads": "user_ids", "read_by", "messages",
 * "hidden_for" the members who deleted the conversation; a message's "deleted_by" the members who
 * deleted it) are read, replied to, started and deleted; alerts (section "alerts") are accepted
 * or rejected (a friend request accepted makes the two friends, an event invitation sets the
 * invitee's status in section "calendar_events"); announcements are read ("read_by") and deleted
 * for the caller ("deleted_by").
 */
package sg.normetec.stubserver;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class InboxActions {
	public static void register(Map<String, Handler> handlers) {
		// Newest first (the app reverses the list); reading marks the conversation read.
		handlers.put("inbox/messages", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				String me = store.user(authToken).user_id;
				ObjectNode thread = thread(store, request.get("thread_id"), me);
				if (thread == null)
					return Reply.fail("Invalid thread.");
				boolean read = !add(thread, "read_by", me);
				ArrayNode data = Reply.MAPPER.createArrayNode();
				for (JsonNode message : thread.path("messages")) {
					if (contains(message.path("deleted_by"), me))
						continue;
					Store.User sender = store.userById(message.path("user_id").asText());
					ObjectNode item = data.insertObject(0);
					item.put("message_id", message.path("message_id").asInt());
					item.put("user_id", Integer.parseInt(sender.user_id));
					item.put("content", message.path("content").asText());
					item.put("created", message.path("created").asText().replace(' ', 'T'));
					item.put("is_read", read || message.path("user_id").asText().equals(me));
					ObjectNode person = item.putObject("sender");
					person.put("user_id", Integer.parseInt(sender.user_id));
					person.put("first_name", sender.first_name);
					person.put("last_name", sender.last_name);
					person.put("picture", sender.picture);
				}
				return Reply.ok("OK", data);
			}
		});
		handlers.put("inbox/reply", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				String me = store.user(authToken).user_id;
				ObjectNode thread = thread(store, request.get("thread_id"), me);
				if (thread == null)
					return Reply.fail("Invalid thread.");
				if (request.get("content").trim().length() == 0)
					return Reply.fail("Message is empty.");
				addMessage(store, thread, me, request.get("content"));
				return Reply.ok("Message sent.");
			}
		});
		// The messages are hidden from the caller only.
		handlers.put("inbox/delete_messages", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				String me = store.user(authToken).user_id;
				int deleted = 0;
				for (String id : request.get("message_ids").split(","))
					for (JsonNode thread : store.section("threads"))
						if (contains(thread.path("user_ids"), me))
							for (JsonNode message : thread.path("messages"))
								if (message.path("message_id").asText().equals(id.trim()) && add((ObjectNode) message, "deleted_by", me))
									deleted++;
				return deleted == 0 ? Reply.fail("Invalid message.") : Reply.ok("Message deleted.");
			}
		});
		// The conversation leaves the caller's list until someone writes in it again.
		handlers.put("inbox/delete_thread", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				String me = store.user(authToken).user_id;
				ObjectNode thread = thread(store, request.get("thread_id"), me);
				if (thread == null || contains(thread.path("hidden_for"), me))
					return Reply.fail("Invalid thread.");
				add(thread, "hidden_for", me);
				return Reply.ok("Conversation deleted.");
			}
		});
		// A new conversation of the caller and the users in "ids"; refused when these members have one.
		handlers.put("inbox/start_thread", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("fauth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				String me = store.user(authToken).user_id;
				TreeSet<String> members = members(store, me, request.get("ids"));
				if (members == null)
					return Reply.fail("Recipient is empty.");
				if (request.get("msg").trim().length() == 0)
					return Reply.fail("Message is empty.");
				if (threadOf(store, members) != null)
					return Reply.fail("A conversation with these users already exists.");
				ObjectNode thread = store.sectionForWrite("threads").addObject();
				thread.put("thread_id", Integer.parseInt(store.nextId("threads", "thread_id")));
				ArrayNode ids = thread.putArray("user_ids");
				for (String id : members)
					ids.add(id);
				thread.putArray("messages");
				addMessage(store, thread, me, request.get("msg"));
				return Reply.ok("Message sent.");
			}
		});
		handlers.put("inbox/thread_info", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				String me = store.user(authToken).user_id;
				TreeSet<String> members = members(store, me, request.get("user_ids"));
				JsonNode thread = members == null ? null : threadOf(store, members);
				if (thread == null)
					return Reply.fail("No conversation with these users.");
				ObjectNode data = Reply.MAPPER.createObjectNode();
				data.put("thread_id", thread.path("thread_id").asText());
				return Reply.ok("OK", data);
			}
		});
		handlers.put("inbox/accept_alert", alertHandler(true));
		handlers.put("inbox/reject_alert", alertHandler(false));
		// The reply is not read by the app; the announcement is read by the caller from now on.
		handlers.put("inbox/announcement_detail", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				ObjectNode announcement = store.find("announcements", "announcement_id", request.get("id"));
				if (announcement == null)
					return Reply.fail("Invalid announcement.");
				add(announcement, "read_by", store.user(authToken).user_id);
				ObjectNode data = Reply.MAPPER.createObjectNode();
				for (String key : Arrays.asList("announcement_id", "sender", "content", "created"))
					data.put(key, announcement.path(key).asText());
				return Reply.ok("OK", data);
			}
		});
		handlers.put("inbox/delete_announcement", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				ObjectNode announcement = store.find("announcements", "announcement_id", request.get("id"));
				if (announcement == null || !add(announcement, "deleted_by", store.user(authToken).user_id))
					return Reply.fail("Invalid announcement.");
				return Reply.ok("Announcement deleted.");
			}
		});
	}

	/** accept_alert / reject_alert: the alert must be the caller's; it is answered and leaves the list. */
	private static Handler alertHandler(final boolean accept) {
		return new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("authToken");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				String me = store.user(authToken).user_id;
				ObjectNode alert = store.find("alerts", "alert_id", request.get("alert_id"));
				if (alert == null || !alert.path("user_id").asText().equals(me))
					return Reply.fail("Invalid alert.");
				String type = alert.path("request_type").asText().trim().toLowerCase();
				if (accept && type.equals("friend"))
					store.befriend(me, alert.path("sender_id").asText());
				if (type.equals("event")) {
					ObjectNode event = store.find("calendar_events", "event_id", alert.path("request").path("event_id").asText());
					for (JsonNode invitee : event == null ? Reply.MAPPER.createArrayNode() : event.path("invitees"))
						if (invitee.path("user_id").asText().equals(me))
							((ObjectNode) invitee).put("status", accept ? "Accepted" : "Rejected");
				}
				ArrayNode alerts = store.section("alerts");
				for (int i = alerts.size() - 1; i >= 0; i--)
					if (alerts.get(i) == alert)
						alerts.remove(i);
				return Reply.ok(accept ? "Request accepted." : "Request rejected.");
			}
		};
	}

	/** The conversation with that id of which the user is a member, else null. */
	private static ObjectNode thread(Store store, String threadId, String me) {
		ObjectNode thread = store.find("threads", "thread_id", threadId);
		return thread != null && contains(thread.path("user_ids"), me) ? thread : null;
	}

	/** The caller and the users in the comma list; null when the list names nobody else or an unknown user. */
	private static TreeSet<String> members(Store store, String me, String ids) {
		TreeSet<String> members = new TreeSet<String>();
		for (String id : ids.split(",")) {
			if (id.trim().length() == 0)
				continue;
			if (store.userById(id.trim()) == null)
				return null;
			members.add(id.trim());
		}
		members.add(me);
		return members.size() < 2 ? null : members;
	}

	/** The conversation whose members are exactly these, else null. */
	private static JsonNode threadOf(Store store, TreeSet<String> members) {
		for (JsonNode thread : store.section("threads")) {
			TreeSet<String> ids = new TreeSet<String>();
			for (JsonNode id : thread.path("user_ids"))
				ids.add(id.asText());
			if (ids.equals(members))
				return thread;
		}
		return null;
	}

	/** A new last message of the sender: read by the sender only, the conversation shown again to all. */
	private static void addMessage(Store store, ObjectNode thread, String sender, String content) {
		int last = 0;
		for (JsonNode t : store.section("threads"))
			for (JsonNode message : t.path("messages"))
				last = Math.max(last, message.path("message_id").asInt());
		ObjectNode message = ((ArrayNode) thread.path("messages")).addObject();
		message.put("message_id", last + 1);
		message.put("user_id", sender);
		message.put("content", content.trim());
		message.put("created", Store.now());
		thread.putArray("read_by").add(sender);
		thread.remove("hidden_for");
	}

	/** Adds the id to the array under the key (made if missing); false if it was there. */
	private static boolean add(ObjectNode node, String key, String id) {
		if (contains(node.path(key), id))
			return false;
		(node.path(key).isArray() ? (ArrayNode) node.path(key) : node.putArray(key)).add(id);
		return true;
	}

	static boolean contains(JsonNode ids, String id) {
		for (JsonNode node : ids)
			if (node.asText().equals(id))
				return true;
		return false;
	}
}
