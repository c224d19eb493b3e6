/*
 * Part of the replacement of the app's server (stubs/server, see README.md there): points, levels
 * and badges. A user's points are the points of the actions the user has done (Store.points);
 * the level is the highest of section "levels" whose points they reach (getLevel); a badge family
 * is the badges of one action, each tier reached by a number of those actions (getBadges).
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

public class Achievements {
	public static void register(Map<String, Handler> handlers) {
		handlers.put("feed/action_list", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String refusal = store.refusal(request.get("auth_token"), false);
				if (refusal != null)
					return Reply.fail(refusal);
				ArrayNode data = Reply.MAPPER.createArrayNode();
				for (JsonNode action : store.section("actions")) {
					ObjectNode item = data.addObject();
					item.put("action_id", action.path("action_id").asText());
					item.put("experience_points", action.path("experience_points").asText());
					item.put("name", action.path("name").asText());
				}
				return Reply.ok("OK", data);
			}
		});
		// next_level_exp: the points of the next level; at the top level, the user's own points.
		handlers.put("achievement/level", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				Store.User user = store.user(authToken);
				int points = store.points(user);
				String level = "1";
				int levelPoints = -1, next = Integer.MAX_VALUE;
				for (JsonNode l : store.section("levels")) {
					int p = l.path("points").asInt();
					if (p <= points && p > levelPoints) {
						levelPoints = p;
						level = l.path("level").asText();
					} else if (p > points && p < next) {
						next = p;
					}
				}
				ObjectNode data = Reply.MAPPER.createObjectNode();
				data.put("user_id", user.user_id);
				data.put("first_name", user.first_name);
				data.put("last_name", user.last_name);
				data.put("level", level);
				data.put("experience_points", Integer.toString(points));
				data.put("next_level_exp", Integer.toString(next == Integer.MAX_VALUE ? points : next));
				return Reply.ok("OK", data);
			}
		});
		// For each family: the highest tier reached is done (with the next tier as the next level);
		// a family begun but short of its first tier is ongoing; one not begun is not playing yet.
		handlers.put("achievement/badges", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				String userId = request.get("user_id");
				Store.User user = userId.length() == 0 ? store.user(authToken) : store.userById(userId);
				if (user == null)
					return Reply.fail("Invalid user.");
				ObjectNode data = Reply.MAPPER.createObjectNode();
				data.put("user_id", user.user_id);
				ArrayNode done = data.putArray("badges");
				ArrayNode ongoing = data.putArray("badges_ongoing");
				ArrayNode notPlaying = data.putArray("badges_not_playing_yet");
				for (List<JsonNode> family : families(store)) {
					String actionId = family.get(0).path("action_id").asText();
					List<String> times = new ArrayList<String>();
					for (JsonNode activity : store.section("activities"))
						if (activity.path("user_id").asText().equals(user.user_id)
								&& activity.path("action_id").asText().equals(actionId))
							times.add(activity.path("created").asText());
					Collections.sort(times);
					int count = times.size();
					int reached = -1;
					for (int i = 0; i < family.size(); i++)
						if (family.get(i).path("points").asInt() <= count)
							reached = i;
					JsonNode first = family.get(0);
					if (reached >= 0) {
						JsonNode tier = family.get(reached);
						JsonNode next = reached + 1 < family.size() ? family.get(reached + 1) : tier;
						int tierPoints = tier.path("points").asInt();
						ObjectNode item = done.addObject();
						item.put("award_id", tier.path("award_id").asText());
						item.put("title", tier.path("title").asText());
						item.put("description", tier.path("description").asText());
						item.put("image", tier.path("image").asText());
						item.put("awarded_on", times.get(tierPoints - 1));
						item.put("current_points", Integer.toString(count));
						item.put("nextlevel_title", next.path("title").asText());
						item.put("nextlevel_description", next.path("description").asText());
						item.put("nextlevel_points", Integer.toString(next == tier ? tierPoints
								: next.path("points").asInt() - tierPoints));
						item.put("prevlevel_points", Integer.toString(tierPoints));
					} else if (count > 0) {
						ObjectNode item = ongoing.addObject();
						item.put("action_id", actionId);
						item.put("award_id", first.path("award_id").asText());
						item.put("current_points", Integer.toString(count));
						item.put("description", first.path("description").asText());
						item.put("image", first.path("image").asText());
						item.put("points", first.path("points").asText());
						item.put("title", first.path("title").asText());
					} else {
						ObjectNode item = notPlaying.addObject();
						item.put("award_id", first.path("award_id").asText());
						item.put("created", first.path("created").asText());
						item.put("description", first.path("description").asText());
						item.put("image", first.path("image").asText());
						item.put("points", first.path("points").asText());
						item.put("title", first.path("title").asText());
					}
				}
				data.put("total_badges", done.size());
				return Reply.ok("OK", data);
			}
		});
	}

	/** The badges (section "badges", each with points >= 1) by action, in order of first mention, tiers by points. */
	private static List<List<JsonNode>> families(Store store) {
		List<List<JsonNode>> families = new ArrayList<List<JsonNode>>();
		for (JsonNode badge : store.section("badges")) {
			List<JsonNode> family = null;
			for (List<JsonNode> f : families)
				if (f.get(0).path("action_id").asText().equals(badge.path("action_id").asText()))
					family = f;
			if (family == null) {
				family = new ArrayList<JsonNode>();
				families.add(family);
			}
			family.add(badge);
		}
		for (List<JsonNode> family : families)
			Collections.sort(family, new Comparator<JsonNode>() {
				public int compare(JsonNode a, JsonNode b) {
					return a.path("points").asInt() - b.path("points").asInt();
				}
			});
		return families;
	}
}
