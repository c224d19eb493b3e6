/*
 * Part of the replacement of the app's server (stubs/server, see README.md there): the PA Circle
 * feeds (getFeedsPublic: every public feed; getFeeds: the feeds of the caller and the caller's
 * friends), newest first, from startOffset, at most limit of them (no positive limit: the rest).
 * Each item is the FEED block DataParser reads: the actor is the poster's user record and the
 * target is built by type from the state (photo, badge, poster) or taken as stored.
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

public class Feeds {
	public static void register(Map<String, Handler> handlers) {
		handlers.put("feed/list_public", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String refusal = store.refusal(request.get("auth_token"), false);
				if (refusal != null)
					return Reply.fail(refusal);
				List<JsonNode> feeds = new ArrayList<JsonNode>();
				for (JsonNode feed : store.section("feeds"))
					if (feed.path("is_public").asBoolean())
						feeds.add(feed);
				return Reply.ok("OK", page(request, store, feeds));
			}
		});
		handlers.put("feed/list", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				Store.User user = store.user(authToken);
				List<JsonNode> feeds = new ArrayList<JsonNode>();
				for (JsonNode feed : store.section("feeds")) {
					String poster = feed.path("user_id").asText();
					if (poster.equals(user.user_id) || user.friends.contains(poster))
						feeds.add(feed);
				}
				return Reply.ok("OK", page(request, store, feeds));
			}
		});
	}

	private static ArrayNode page(Request request, Store store, List<JsonNode> feeds) {
		Collections.sort(feeds, new Comparator<JsonNode>() {
			public int compare(JsonNode a, JsonNode b) {
				int byTime = b.path("created").asText().compareTo(a.path("created").asText());
				return byTime != 0 ? byTime : b.path("feed_id").asInt() - a.path("feed_id").asInt();
			}
		});
		int offset = Math.max(0, number(request.get("startOffset")));
		int limit = number(request.get("limit"));
		int end = limit > 0 ? Math.min(feeds.size(), offset + limit) : feeds.size();
		ArrayNode data = Reply.MAPPER.createArrayNode();
		for (int i = offset; i < end; i++)
			data.add(item(store, feeds.get(i)));
		return data;
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** like_user_ids is an object of the likers' ids ({"0":"12","1":"34"}), as the app cuts it. */
	static ObjectNode item(Store store, JsonNode feed) {
		Store.User poster = store.userById(feed.path("user_id").asText());
		String type = feed.path("type").asText();
		ObjectNode item = Reply.MAPPER.createObjectNode();
		item.put("feed_id", feed.path("feed_id").asText());
		item.put("type", type);
		item.put("say", feed.path("say").asText());
		item.put("created", feed.path("created").asText());
		item.put("like_count", Integer.toString(feed.path("likes").size()));
		item.put("comment_count", Integer.toString(feed.path("comments").size()));
		ObjectNode likes = item.putObject("like_user_ids");
		int i = 0;
		for (JsonNode liker : feed.path("likes"))
			likes.put(Integer.toString(i++), liker.asText());
		item.put("actor", Profiles.person(poster));
		item.put("target", target(store, type, feed.path("target"), poster));
		return item;
	}

	/** The feed's comments as the detail getters read them: the commenter, with the comment's id, text, likes and time. */
	static ArrayNode comments(Store store, JsonNode feed) {
		ArrayNode comments = Reply.MAPPER.createArrayNode();
		for (JsonNode comment : feed.path("comments")) {
			ObjectNode item = Profiles.person(store.userById(comment.path("user_id").asText()));
			item.put("comment_id", comment.path("comment_id").asText());
			item.put("comment", comment.path("comment").asText());
			item.put("like_count", Integer.toString(comment.path("likes").size()));
			item.put("created", comment.path("created").asText());
			comments.add(item);
		}
		return comments;
	}

	private static ObjectNode target(Store store, String type, JsonNode stored, Store.User poster) {
		ObjectNode target = Reply.MAPPER.createObjectNode();
		if (type.startsWith("photo_")) {
			JsonNode photo = find(store.section("photos"), "photo_id", stored.path("photo_id").asText());
			JsonNode album = find(store.section("albums"), "album_id", photo.path("album_id").asText());
			target.put("album_cover", album.path("cover_photo_id").asText().equals(photo.path("photo_id").asText()) ? "1" : "0");
			target.put("album_id", photo.path("album_id").asText());
			target.put("image_url", photo.path("image_url").asText());
			target.put("inappropriate", "0");
			target.put("name", album.path("album_name").asText());
			target.put("photo_id", photo.path("photo_id").asText());
			target.put("thumb_image_url", photo.path("thumb_image_url").asText());
			target.put("type", "photo");
		} else if (type.equals("feat_badge")) {
			JsonNode badge = find(store.section("badges"), "award_id", stored.path("award_id").asText());
			target.put("description", badge.path("description").asText());
			target.put("image", badge.path("image").asText());
			target.put("name", badge.path("title").asText());
			target.put("type", "badge");
		} else if (type.startsWith("profile_")) {
			target = Profiles.person(poster);
			target.put("type", "user");
		} else if (stored.isObject()) {
			target.putAll((ObjectNode) stored);
		}
		return target;
	}

	/** The element whose key has the value, else an empty object. */
	private static JsonNode find(ArrayNode section, String key, String value) {
		for (JsonNode node : section)
			if (node.path(key).asText().equals(value))
				return node;
		return Reply.MAPPER.createObjectNode();
	}
}
