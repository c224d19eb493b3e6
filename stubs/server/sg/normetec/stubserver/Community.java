/*
 * Part of the replacement of the app's server (stubs/server, see README.md there): the community
 * look-ups (CCs, outlets, courses, events, facilities, interest groups; status "200" as their
 * getters test), answered from the seed sections of the same names with the keys as stored, and
 * the external feeds: a like or comment on a source URI (a course, event, facility or group page),
 * kept as an element of "feeds" whose target holds source_uri; the first one creates it.
 */
package sg.normetec.stubserver;

import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class Community {
	static final String FOUND = "200";

	public static void register(Map<String, Handler> handlers) {
		handlers.put("cc/list", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				ArrayNode data = Reply.MAPPER.createArrayNode();
				for (JsonNode cc : store.section("ccs"))
					data.add(cc(cc));
				return found(data);
			}
		});
		handlers.put("outlet/list", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				ArrayNode data = Reply.MAPPER.createArrayNode();
				for (JsonNode outlet : store.section("outlets")) {
					if (!outlet.path("type").asText().equals(request.get("type")))
						continue;
					if (outlet.has("moved_to"))
						return Reply.redirect(outlet.path("moved_to").asText());
					data.add(cc(outlet));
				}
				return found(data);
			}
		});
		handlers.put("outlet/detail", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				ObjectNode outlet = store.find("outlets", "CCID", request.get("ccid"));
				if (outlet == null)
					return Reply.fail("No data found");
				return found(copy(outlet, "ccid", outlet.path("CCID").asText()));
			}
		});

		handlers.put("course/list", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				return found(list(store.section("courses"), "recommended", null, "classes"));
			}
		});
		handlers.put("course/list_cc", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				return found(list(store.section("courses"), "CCID", request.get("ccid"), "classes"));
			}
		});
		handlers.put("course/detail", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				ObjectNode course = store.find("courses", "CourseID", request.get("course_id"));
				if (course == null)
					return Reply.fail("No data found");
				String ccid = request.get("ccid");
				ObjectNode data = copy(course, null, null);
				ArrayNode classes = data.putArray("classes");
				for (JsonNode item : course.path("classes"))
					if (ccid.equals("all") || item.path("CCID").asText().equals(ccid))
						classes.add(item);
				return found(data);
			}
		});

		handlers.put("event/list", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				return found(list(store.section("events"), "recommended", null, null));
			}
		});
		handlers.put("event/list_cc", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				return found(list(store.section("events"), "CCID", request.get("ccid"), null));
			}
		});
		handlers.put("event/detail", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				ObjectNode event = store.find("events", "ActivityID", request.get("event_id"));
				return event == null ? Reply.fail("No data found") : found(event);
			}
		});

		handlers.put("facility/list", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				return found(list(store.section("facilities"), "recommended", null, "items"));
			}
		});
		/* A CC's facilities are listed by their items (the getter reads FacilityItems). */
		handlers.put("facility/list_cc", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				ArrayNode data = Reply.MAPPER.createArrayNode();
				for (JsonNode facility : store.section("facilities"))
					if (facility.path("CCID").asText().equals(request.get("ccid")))
						data.addAll((ArrayNode) facility.path("items"));
				return found(data);
			}
		});
		/* Recommended: the facility's keys; else post_title/post_content stand for its title and text. */
		handlers.put("facility/detail", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				ObjectNode facility = store.find("facilities", "ID", request.get("facility_id"));
				if (facility == null)
					return Reply.fail("No data found");
				ObjectNode data = copy(facility, "post_title", facility.path("Description").asText());
				data.put("post_content", facility.path("Detail Description").asText());
				return found(data);
			}
		});

		handlers.put("interest_group/list", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				return found(list(store.section("interest_groups"), "recommended", null, "groups"));
			}
		});
		handlers.put("interest_group/list_cc", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				ArrayNode data = Reply.MAPPER.createArrayNode();
				for (JsonNode group : groups(store))
					if (group.path("CCID").asText().equals(request.get("ccid")))
						data.add(group);
				return found(data);
			}
		});
		/* The CC groups of a recommended interest group (its sub-list). */
		handlers.put("interest_group/detail", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				ObjectNode interest = store.find("interest_groups", "ID", request.get("igid"));
				if (interest == null || interest.path("groups").size() == 0)
					return Reply.fail("No data found");
				return found(interest.path("groups"));
			}
		});
		/* One CC group, as a single object. */
		handlers.put("interest_group/detail_cc", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				for (JsonNode group : groups(store))
					if (group.path("IGID").asText().equals(request.get("igid")))
						return found(group);
				return Reply.fail("No data found");
			}
		});

		handlers.put("exfeed/get", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String refusal = store.refusal(request.get("auth_token"), false);
				if (refusal != null)
					return Reply.fail(refusal);
				ObjectNode feed = exFeed(store, request.get("source_uri"));
				if (feed == null)
					return Reply.fail("Feed not found.");
				ObjectNode data = Reply.MAPPER.createObjectNode();
				data.put("feed_id", feed.path("feed_id").asText());
				data.put("type", feed.path("type").asText());
				data.put("say", feed.path("say").asText());
				data.put("create", feed.path("created").asText());
				data.put("like_count", Integer.toString(feed.path("likes").size()));
				data.put("comment_count", Integer.toString(feed.path("comments").size()));
				JsonNode stored = feed.path("target");
				ObjectNode target = data.putObject("target");
				target.put("type", "external");
				target.put("title", stored.path("source_title").asText());
				target.put("source_uri", stored.path("source_uri").asText());
				target.put("image", stored.path("source_image").asText());
				target.put("description", stored.path("source_description").asText());
				ArrayNode likes = data.putArray("likes");
				for (JsonNode liker : feed.path("likes"))
					likes.add(Profiles.person(store.userById(liker.asText())));
				data.put("comments", Feeds.comments(store, feed));
				return Reply.ok("OK", data);
			}
		});
		handlers.put("exfeed/like", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				String userId = store.user(authToken).user_id;
				ArrayNode likes = (ArrayNode) exFeedForWrite(store, request, userId, "external_like").path("likes");
				for (JsonNode liker : likes)
					if (liker.asText().equals(userId))
						return Reply.fail("You already like this.");
				likes.add(userId);
				return Reply.ok("Liked.");
			}
		});
		handlers.put("exfeed/unlike", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				String userId = store.user(authToken).user_id;
				ObjectNode feed = exFeed(store, request.get("source_uri"));
				ArrayNode likes = feed == null ? Reply.MAPPER.createArrayNode() : (ArrayNode) feed.path("likes");
				for (int i = 0; i < likes.size(); i++)
					if (likes.get(i).asText().equals(userId)) {
						likes.remove(i);
						return Reply.ok("Unliked.");
					}
				return Reply.fail("You do not like this.");
			}
		});
		handlers.put("exfeed/comment", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				String text = request.get("comment");
				if (text.length() == 0)
					return Reply.fail("Write your comment first.");
				int last = 0;
				for (JsonNode feed : store.section("feeds"))
					for (JsonNode comment : feed.path("comments"))
						last = Math.max(last, comment.path("comment_id").asInt());
				String userId = store.user(authToken).user_id;
				ObjectNode comment = ((ArrayNode) exFeedForWrite(store, request, userId, "external_comment").path("comments")).addObject();
				comment.put("comment_id", Integer.toString(last + 1));
				comment.put("user_id", userId);
				comment.put("comment", text);
				comment.put("created", Store.now());
				comment.putArray("likes");
				return Reply.ok("Commented.");
			}
		});
	}

	static ObjectNode found(JsonNode data) {
		ObjectNode root = Reply.envelope(FOUND, "OK");
		root.putObject("response").put("data", data);
		return root;
	}

	/** The CCResult item of a CC or outlet. */
	private static ObjectNode cc(JsonNode node) {
		ObjectNode item = Reply.MAPPER.createObjectNode();
		item.put("CCID", node.path("CCID").asText());
		item.put("Name", node.path("Name").asText());
		return item;
	}

	/** The elements whose key is the value (or, value null, true), without the sub-list. */
	private static ArrayNode list(ArrayNode section, String key, String value, String subList) {
		ArrayNode data = Reply.MAPPER.createArrayNode();
		for (JsonNode node : section)
			if (value == null ? node.path(key).asBoolean() : node.path(key).asText().equals(value)) {
				ObjectNode item = copy(node, null, null);
				if (subList != null)
					item.remove(subList);
				data.add(item);
			}
		return data;
	}

	private static ObjectNode copy(JsonNode node, String key, String value) {
		ObjectNode copy = Reply.MAPPER.createObjectNode();
		copy.putAll((ObjectNode) node);
		if (key != null)
			copy.put(key, value);
		return copy;
	}

	/** The CC groups of every interest group. */
	private static ArrayNode groups(Store store) {
		ArrayNode groups = Reply.MAPPER.createArrayNode();
		for (JsonNode interest : store.section("interest_groups"))
			groups.addAll((ArrayNode) interest.path("groups"));
		return groups;
	}

	/** The ex-feed of the source URI as sent, else null. */
	static ObjectNode exFeed(Store store, String sourceUri) {
		for (JsonNode feed : store.section("feeds"))
			if (feed.path("type").asText().startsWith("external_") && feed.path("target").path("source_uri").asText().equals(sourceUri))
				return (ObjectNode) feed;
		return null;
	}

	/** The ex-feed of the request's source URI, made (by the user, of the type) when there is none. */
	private static ObjectNode exFeedForWrite(Store store, Request request, String userId, String type) {
		ObjectNode feed = exFeed(store, request.get("source_uri"));
		return feed != null ? feed : newExFeed(store, request, userId, type);
	}

	/** A new public feed of the user, of the type, whose target is the request's source (an ex-feed or a share). */
	static ObjectNode newExFeed(Store store, Request request, String userId, String type) {
		String feedId = store.nextId("feeds", "feed_id");
		ObjectNode feed = store.sectionForWrite("feeds").addObject();
		feed.put("feed_id", feedId);
		feed.put("user_id", userId);
		feed.put("type", type);
		feed.put("say", "");
		feed.put("created", Store.now().replace(' ', 'T'));
		feed.put("is_public", true);
		ObjectNode target = feed.putObject("target");
		for (String name : new String[] { "source_uri", "source_title", "source_image", "source_description" })
			target.put(name, request.get(name));
		// Also under the names the FEED target of an external feed is read by (PA Circle lists it as stored).
		target.put("type", "external");
		target.put("title", request.get("source_title"));
		target.put("image", request.get("source_image"));
		target.put("description", request.get("source_description"));
		feed.putArray("likes");
		feed.putArray("comments");
		return feed;
	}
}
