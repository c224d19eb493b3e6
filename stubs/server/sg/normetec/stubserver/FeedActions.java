/*
 * Part of the replacement of the app's server (stubs/server, see README.md there): what a user does
 * with the PA Circle feeds and what it earns. Status posts (a new profile_wall feed, public or
 * circle-only, and the user's shout_out), likes and comments of feeds (section "feeds": "likes"
 * holds the likers' ids, "comments" the comments with their own "likes"), a feed's details, deleting
 * an own feed or comment, reporting a feed (section "feed_reports", once per user), the feats calls
 * (each adds an activity of its action to section "activities", so points and badges follow), a
 * user's activities, every badge, and the leaderboard of the user's circle (the user and the
 * user's friends) ranked by points.
 */
package sg.normetec.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class FeedActions {
	/** The feats paths and the name of the action (section "actions") each one records. */
	private static final String[][] FEATS = { { "check_in", "Check in" }, { "check_in_event", "Event check in" },
			{ "comment", "Comment" }, { "like", "Like" }, { "share", "Share" }, { "unlike", "Unlike" },
			{ "upload", "Upload photo" } };

	/** A handler that needs a logged-in token and gets its user. */
	private abstract static class UserHandler implements Handler {
		private final String tokenField;

		UserHandler(String tokenField) {
			this.tokenField = tokenField;
		}

		public ObjectNode handle(Request request, Store store) {
			String refusal = store.refusal(request.get(tokenField), true);
			if (refusal != null)
				return Reply.fail(refusal);
			return handle(request, store, store.user(request.get(tokenField)));
		}

		abstract ObjectNode handle(Request request, Store store, Store.User user);
	}

	public static void register(Map<String, Handler> handlers) {
		handlers.put("profile/shout_out_public", new UserHandler("auth_token") {
			ObjectNode handle(Request request, Store store, Store.User user) {
				return post(store, user, request.get("string"), request.get("is_public").equals("true"));
			}
		});
		handlers.put("profile/shout_out", new UserHandler("auth_token") {
			ObjectNode handle(Request request, Store store, Store.User user) {
				return post(store, user, request.get("shoutout"), false);
			}
		});
		handlers.put("feed/like", new UserHandler("auth_token") {
			ObjectNode handle(Request request, Store store, Store.User user) {
				ObjectNode feed = store.find("feeds", "feed_id", request.get("feed_id"));
				if (feed == null)
					return Reply.fail("Invalid feed.");
				if (indexOf(feed.path("likes"), user.user_id) >= 0)
					return Reply.fail("You have already liked this feed.");
				array(feed, "likes").add(user.user_id);
				return Reply.ok("Feed liked.");
			}
		});
		handlers.put("feed/unlike", new UserHandler("auth_token") {
			ObjectNode handle(Request request, Store store, Store.User user) {
				ObjectNode feed = store.find("feeds", "feed_id", request.get("feed_id"));
				if (feed == null)
					return Reply.fail("Invalid feed.");
				int at = indexOf(feed.path("likes"), user.user_id);
				if (at < 0)
					return Reply.fail("You have not liked this feed.");
				array(feed, "likes").remove(at);
				return Reply.ok("Feed unliked.");
			}
		});
		handlers.put("feed/detail", new UserHandler("authToken") {
			ObjectNode handle(Request request, Store store, Store.User user) {
				ObjectNode feed = store.find("feeds", "feed_id", request.get("feed_id"));
				if (feed == null)
					return Reply.fail("Invalid feed.");
				ObjectNode data = Reply.MAPPER.createObjectNode();
				data.put("feed_id", feed.path("feed_id").asText());
				ArrayNode comments = data.putArray("comments");
				for (JsonNode c : feed.path("comments")) {
					ObjectNode comment = person(store, c.path("user_id").asText());
					comment.put("comment_id", c.path("comment_id").asText());
					comment.put("comment", c.path("comment").asText());
					comment.put("created", c.path("created").asText());
					comment.put("like_count", Integer.toString(c.path("likes").size()));
					ArrayNode likes = comment.putArray("likes");
					for (JsonNode liker : c.path("likes"))
						likes.add(person(store, liker.asText()));
					comments.add(comment);
				}
				ArrayNode likes = data.putArray("likes");
				for (JsonNode liker : feed.path("likes"))
					likes.add(person(store, liker.asText()));
				return Reply.ok("OK", data);
			}
		});
		handlers.put("feed/comment", new UserHandler("authToken") {
			ObjectNode handle(Request request, Store store, Store.User user) {
				ObjectNode feed = store.find("feeds", "feed_id", request.get("feed_id"));
				if (feed == null)
					return Reply.fail("Invalid feed.");
				if (request.get("comment").length() == 0)
					return Reply.fail("Comment is empty.");
				int last = 0;
				for (JsonNode f : store.section("feeds"))
					for (JsonNode c : f.path("comments"))
						last = Math.max(last, c.path("comment_id").asInt());
				ObjectNode comment = array(feed, "comments").addObject();
				comment.put("comment_id", Integer.toString(last + 1));
				comment.put("user_id", user.user_id);
				comment.put("comment", request.get("comment"));
				comment.put("created", Store.now());
				comment.putArray("likes");
				return Reply.ok("Comment posted.");
			}
		});
		handlers.put("feed/like_comment", new UserHandler("auth_token") {
			ObjectNode handle(Request request, Store store, Store.User user) {
				ObjectNode comment = comment(store, request.get("comment_id"));
				if (comment == null)
					return Reply.fail("Invalid comment.");
				if (indexOf(comment.path("likes"), user.user_id) >= 0)
					return Reply.fail("You have already liked this comment.");
				array(comment, "likes").add(user.user_id);
				return Reply.ok("Comment liked.");
			}
		});
		handlers.put("feed/unlike_comment", new UserHandler("auth_token") {
			ObjectNode handle(Request request, Store store, Store.User user) {
				ObjectNode comment = comment(store, request.get("comment_id"));
				if (comment == null)
					return Reply.fail("Invalid comment.");
				int at = indexOf(comment.path("likes"), user.user_id);
				if (at < 0)
					return Reply.fail("You have not liked this comment.");
				array(comment, "likes").remove(at);
				return Reply.ok("Comment unliked.");
			}
		});
		handlers.put("feed/delete_comment", new UserHandler("auth_token") {
			ObjectNode handle(Request request, Store store, Store.User user) {
				for (JsonNode feed : store.section("feeds"))
					for (Iterator<JsonNode> it = feed.path("comments").iterator(); it.hasNext();) {
						JsonNode comment = it.next();
						if (!comment.path("comment_id").asText().equals(request.get("comment_id")))
							continue;
						if (!comment.path("user_id").asText().equals(user.user_id))
							return Reply.fail("You can only delete your own comment.");
						it.remove();
						return Reply.ok("Comment deleted.");
					}
				return Reply.fail("Invalid comment.");
			}
		});
		handlers.put("feed/delete", new UserHandler("auth_token") {
			ObjectNode handle(Request request, Store store, Store.User user) {
				for (Iterator<JsonNode> it = store.section("feeds").iterator(); it.hasNext();) {
					JsonNode feed = it.next();
					if (!feed.path("feed_id").asText().equals(request.get("feed_id")))
						continue;
					if (!feed.path("user_id").asText().equals(user.user_id))
						return Reply.fail("You can only delete your own feed.");
					it.remove();
					return Reply.ok("Feed deleted.");
				}
				return Reply.fail("Invalid feed.");
			}
		});
		handlers.put("feed/report", new UserHandler("auth_token") {
			ObjectNode handle(Request request, Store store, Store.User user) {
				String feedId = request.get("feed_id");
				if (store.find("feeds", "feed_id", feedId) == null)
					return Reply.fail("Invalid feed.");
				ArrayNode reports = store.sectionForWrite("feed_reports");
				for (JsonNode report : reports)
					if (report.path("feed_id").asText().equals(feedId) && report.path("user_id").asText().equals(user.user_id))
						return Reply.fail("You have already reported this feed.");
				ObjectNode report = reports.addObject();
				report.put("feed_id", feedId);
				report.put("user_id", user.user_id);
				report.put("created", Store.now());
				return Reply.ok("Feed reported.");
			}
		});
		for (final String[] feat : FEATS)
			handlers.put("feats/" + feat[0], new UserHandler("auth_token") {
				ObjectNode handle(Request request, Store store, Store.User user) {
					ObjectNode action = store.find("actions", "name", feat[1]);
					ObjectNode activity = store.sectionForWrite("activities").addObject();
					activity.put("user_id", user.user_id);
					activity.put("action_id", action.path("action_id").asText());
					activity.put("created", Store.now());
					activity.put("target", "");
					return Reply.ok(feat[1] + " recorded.");
				}
			});
		// Oldest first, as the activities are kept (the screen lists them from the last).
		handlers.put("achievement/activities", new UserHandler("auth_token") {
			ObjectNode handle(Request request, Store store, Store.User user) {
				String userId = request.get("user_id").length() == 0 ? user.user_id : request.get("user_id");
				if (store.userById(userId) == null)
					return Reply.fail("Invalid user.");
				List<JsonNode> activities = new ArrayList<JsonNode>();
				for (JsonNode activity : store.section("activities"))
					if (activity.path("user_id").asText().equals(userId))
						activities.add(activity);
				Collections.sort(activities, new Comparator<JsonNode>() {
					public int compare(JsonNode a, JsonNode b) {
						return a.path("created").asText().compareTo(b.path("created").asText());
					}
				});
				ArrayNode data = Reply.MAPPER.createArrayNode();
				for (JsonNode activity : activities) {
					ObjectNode item = data.addObject();
					item.put("action_id", activity.path("action_id").asText());
					item.put("created", activity.path("created").asText());
					item.put("target", activity.path("target").asText());
					item.put("user_id", userId);
				}
				return Reply.ok("OK", data);
			}
		});
		handlers.put("achievement/all_badges", new UserHandler("auth_token") {
			ObjectNode handle(Request request, Store store, Store.User user) {
				ObjectNode data = Reply.MAPPER.createObjectNode();
				ArrayNode badges = data.putArray("badges");
				for (JsonNode badge : store.section("badges")) {
					ObjectNode item = badges.addObject();
					item.put("award_id", badge.path("award_id").asInt());
					item.put("title", badge.path("title").asText());
					item.put("description", badge.path("description").asText());
					item.put("image", badge.path("image").asText());
					item.put("created", badge.path("created").asText());
					item.put("modified", badge.path("created").asText());
				}
				data.put("total", badges.size());
				return Reply.ok("OK", data);
			}
		});
		// The user and the user's friends, most points first (equal points: lower user id first),
		// at most 50; equal points share a rank.
		handlers.put("achievement/leaderboard", new UserHandler("auth_token") {
			ObjectNode handle(Request request, Store store, Store.User user) {
				List<Store.User> circle = new ArrayList<Store.User>();
				circle.add(user);
				for (String id : user.friends)
					if (store.userById(id) != null)
						circle.add(store.userById(id));
				final Store st = store;
				Collections.sort(circle, new Comparator<Store.User>() {
					public int compare(Store.User a, Store.User b) {
						int byPoints = st.points(b) - st.points(a);
						return byPoints != 0 ? byPoints : Integer.parseInt(a.user_id) - Integer.parseInt(b.user_id);
					}
				});
				ArrayNode data = Reply.MAPPER.createArrayNode();
				for (int i = 0; i < circle.size() && i < 50; i++) {
					Store.User u = circle.get(i);
					ObjectNode item = Profiles.person(u);
					int points = store.points(u);
					int rank = i + 1;
					while (rank > 1 && store.points(circle.get(rank - 2)) == points)
						rank--;
					item.put("points", points);
					item.put("ranking", rank);
					data.add(item);
				}
				return Reply.ok("OK", data);
			}
		});
	}

	/** A status post: a new profile_wall feed of the user, and the user's shout_out. */
	private static ObjectNode post(Store store, Store.User user, String text, boolean isPublic) {
		if (text.length() == 0)
			return Reply.fail("Status is empty.");
		ObjectNode feed = store.sectionForWrite("feeds").addObject();
		feed.put("feed_id", store.nextId("feeds", "feed_id"));
		feed.put("user_id", user.user_id);
		feed.put("type", "profile_wall");
		feed.put("say", text);
		feed.put("created", Store.now().replace(' ', 'T'));
		feed.put("is_public", isPublic);
		feed.putObject("target");
		feed.putArray("likes");
		feed.putArray("comments");
		user.shout_out = text;
		return Reply.ok("Status updated.");
	}

	/** The user's record as a liker or commenter ({first_name, last_name, picture, user_id}). */
	private static ObjectNode person(Store store, String userId) {
		Store.User user = store.userById(userId);
		if (user != null)
			return Profiles.person(user);
		ObjectNode node = Reply.MAPPER.createObjectNode();
		node.put("user_id", userId);
		return node;
	}

	private static ObjectNode comment(Store store, String commentId) {
		for (JsonNode feed : store.section("feeds"))
			for (JsonNode comment : feed.path("comments"))
				if (comment.path("comment_id").asText().equals(commentId))
					return (ObjectNode) comment;
		return null;
	}

	/** The array under the key, made when missing. */
	private static ArrayNode array(ObjectNode node, String key) {
		return node.path(key).isArray() ? (ArrayNode) node.get(key) : node.putArray(key);
	}

	private static int indexOf(JsonNode array, String value) {
		for (int i = 0; i < array.size(); i++)
			if (array.get(i).asText().equals(value))
				return i;
		return -1;
	}
}
