/*
 * Part of the replacement of the app's server (stubs/server, see README.md there): what is near a
 * point and check-ins. getNearbyList gives the food places (section food_places), CCs (ccs) and
 * events (events) within RANGE metres of the point, nearest first; getFriendsNearby the latest
 * check-in of each friend made in the last 24 hours, nearest first; checkIn adds a check-in feed
 * of the user to section feeds (the kind PACircleFeedAdapter shows, as seed feed 2); getFoodInfo
 * one food place.
 */
package sg.normetec.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class Nearby {
	/** How far a place may be from the point to be near it, in metres. */
	static final double RANGE = 5000;

	public static void register(Map<String, Handler> handlers) {
		handlers.put("nearby/list", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				double lat = number(request.get("lat")), lng = number(request.get("lng"));
				ObjectNode root = Reply.envelope("200", "OK");
				ObjectNode data = root.putObject("data");
				ArrayNode food = data.putObject("food").putArray("d");
				for (JsonNode place : near(store.section("food_places"), "latitude", "longitude", lat, lng)) {
					ObjectNode item = food.addObject();
					item.putAll((ObjectNode) place);
					item.put("latitude", number(place.path("latitude").asText()));
					item.put("longitude", number(place.path("longitude").asText()));
				}
				ArrayNode ccs = data.putArray("cc");
				for (JsonNode cc : near(store.section("ccs"), "lat", "lng", lat, lng)) {
					ObjectNode item = ccs.addObject();
					item.put("CCID", cc.path("CCID").asText());
					item.put("Name", cc.path("Name").asText());
					item.put("Image", cc.has("Image") ? cc.path("Image").asText() : "null");
					item.put("lat", number(cc.path("lat").asText()));
					item.put("lng", number(cc.path("lng").asText()));
				}
				ArrayNode events = data.putArray("event");
				for (JsonNode event : near(store.section("events"), "lat", "lng", lat, lng)) {
					ObjectNode item = events.addObject();
					item.put("ActivityID", event.path("ActivityID").asText());
					item.put("CCID", event.path("CCID").asText());
					item.put("Name", event.path("name").asText());
					item.put("Image", event.has("ImageFilename") ? event.path("ImageFilename").asText() : "null");
					item.put("lat", number(event.path("lat").asText()));
					item.put("lng", number(event.path("lng").asText()));
				}
				return root;
			}
		});
		handlers.put("nearby/food_info", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				ObjectNode place = store.find("food_places", "id", request.get("foodId"));
				if (place == null)
					return Reply.fail("Invalid food place.");
				ObjectNode data = Reply.MAPPER.createObjectNode();
				data.put("ID", place.path("id").asText());
				data.put("title", place.path("company_name").asText());
				data.put("Description", place.path("short_description").asText());
				data.put("Operating Hours", place.path("operating_hours").asText());
				data.put("Phone", place.path("tel").asText());
				data.put("Image", place.path("main_photo_url").asText());
				ObjectNode root = Reply.envelope("200", "OK");
				root.putObject("response").put("data", data);
				return root;
			}
		});
		handlers.put("friend/nearby", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				Store.User user = store.user(authToken);
				final double lat = number(request.get("lat")), lng = number(request.get("lng"));
				String since = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000));
				List<JsonNode> latest = new ArrayList<JsonNode>();
				for (String friend : user.friends) {
					JsonNode last = null;
					for (JsonNode feed : store.section("feeds"))
						if (feed.path("user_id").asText().equals(friend) && feed.path("type").asText().startsWith("checkin_")
								&& feed.path("created").asText().compareTo(since) >= 0
								&& (last == null || feed.path("created").asText().compareTo(last.path("created").asText()) > 0))
							last = feed;
					if (last != null)
						latest.add(last);
				}
				Collections.sort(latest, new Comparator<JsonNode>() {
					public int compare(JsonNode a, JsonNode b) {
						return Double.compare(distance(a.path("target"), "lat", "lng", lat, lng), distance(b.path("target"), "lat", "lng", lat, lng));
					}
				});
				ArrayNode data = Reply.MAPPER.createArrayNode();
				for (JsonNode feed : latest) {
					Store.User friend = store.userById(feed.path("user_id").asText());
					ObjectNode item = data.addObject();
					ObjectNode profile = item.putObject("Profile");
					profile.put("user_id", Integer.parseInt(friend.user_id));
					profile.put("first_name", friend.first_name);
					profile.put("last_name", friend.last_name);
					profile.put("picture", friend.picture);
					ObjectNode checkin = item.putObject("Checkin");
					JsonNode target = feed.path("target");
					checkin.put("location_name", target.path("name").asText());
					checkin.put("shoutout", feed.path("say").asText());
					checkin.put("lat", number(target.path("lat").asText()));
					checkin.put("lng", number(target.path("lng").asText()));
					checkin.put("distance", distance(target, "lat", "lng", lat, lng));
					checkin.put("last_update", feed.path("created").asText());
				}
				return Reply.ok("OK", data);
			}
		});
		handlers.put("nearby/check_in", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("au");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				String name = request.get("location_name");
				if (name.length() == 0)
					return Reply.fail("Invalid location.");
				String kind = store.find("events", "name", name) != null ? "event" : "free";
				ObjectNode feed = store.sectionForWrite("feeds").addObject();
				feed.put("feed_id", store.nextId("feeds", "feed_id"));
				feed.put("user_id", store.user(authToken).user_id);
				feed.put("type", "checkin_" + kind);
				feed.put("say", request.get("shoutOut"));
				feed.put("created", Store.now().replace(' ', 'T'));
				feed.put("is_public", true);
				ObjectNode target = feed.putObject("target");
				target.put("type", "checkin");
				target.put("checkin_type", kind);
				target.put("lat", request.get("lat"));
				target.put("lng", request.get("lng"));
				target.put("name", name);
				feed.putArray("likes");
				feed.putArray("comments");
				return Reply.ok("Checked in.");
			}
		});
	}

	/** The elements within RANGE of the point, nearest first. */
	private static List<JsonNode> near(ArrayNode section, final String latKey, final String lngKey, final double lat, final double lng) {
		List<JsonNode> near = new ArrayList<JsonNode>();
		for (JsonNode node : section)
			if (node.has(latKey) && distance(node, latKey, lngKey, lat, lng) <= RANGE)
				near.add(node);
		Collections.sort(near, new Comparator<JsonNode>() {
			public int compare(JsonNode a, JsonNode b) {
				return Double.compare(distance(a, latKey, lngKey, lat, lng), distance(b, latKey, lngKey, lat, lng));
			}
		});
		return near;
	}

	/** Metres between the element's position and the point (haversine). */
	static double distance(JsonNode node, String latKey, String lngKey, double lat, double lng) {
		return metres(number(node.path(latKey).asText()), number(node.path(lngKey).asText()), lat, lng);
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}
}
