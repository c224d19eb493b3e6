/*
 * Part of the replacement of the app's server (stubs/server, see README.md there): profiles and
 * friends beyond the caller's own list (updateProfile, updateProfilePicture, getUserActivites,
 * getUserFriends, inviteFriend, checkContact, checkAllContacts). An invite is an alert (section
 * "alerts") to the invited user, which the inbox lists. A mobile number is verified for the user
 * listed with it in section "verified_mobiles" while that user still has it.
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

public class Friends {
	public static void register(Map<String, Handler> handlers) {
		handlers.put("profile/update", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				if (request.get("firstName").length() == 0)
					return Reply.fail("Please enter your name.");
				if (request.get("nric").length() != 9)
					return Reply.fail("Invalid NRIC.");
				Store.User user = store.user(authToken);
				user.first_name = request.get("firstName");
				user.last_name = request.get("lastName");
				user.nric = request.get("nric");
				user.gender = request.get("gender");
				user.birthday = request.get("birthday");
				return Reply.ok("Profile updated.");
			}
		});
		// The picture comes as a base64 JPEG; it is kept with Store.putFile and is the user's picture.
		handlers.put("profile/upload_picture", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				byte[] bytes = Photos.picture(request);
				if (bytes == null)
					return Reply.fail("No picture was sent.");
				store.user(authToken).picture = store.putFile("users", "jpg", bytes);
				return Reply.ok("Profile picture changed.");
			}
		});
		// The user's feeds (user_id empty: the caller's), newest first, limit of them from offset; a
		// user who is neither the caller nor a friend shows only the public ones.
		handlers.put("profile/activities", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				Store.User me = store.user(authToken);
				String userId = request.get("user_id").length() == 0 ? me.user_id : request.get("user_id");
				if (store.userById(userId) == null)
					return Reply.fail("Invalid user.");
				boolean all = userId.equals(me.user_id) || me.friends.contains(userId);
				List<JsonNode> feeds = new ArrayList<JsonNode>();
				for (JsonNode feed : store.section("feeds"))
					if (feed.path("user_id").asText().equals(userId) && (all || feed.path("is_public").asBoolean()))
						feeds.add(feed);
				Collections.sort(feeds, new Comparator<JsonNode>() {
					public int compare(JsonNode a, JsonNode b) {
						int byTime = b.path("created").asText().compareTo(a.path("created").asText());
						return byTime != 0 ? byTime : b.path("feed_id").asInt() - a.path("feed_id").asInt();
					}
				});
				int offset = Math.max(0, number(request.get("offset")));
				int limit = number(request.get("limit"));
				int end = limit > 0 ? Math.min(feeds.size(), offset + limit) : feeds.size();
				ArrayNode data = Reply.MAPPER.createArrayNode();
				for (int i = offset; i < end; i++)
					data.add(Feeds.item(store, feeds.get(i)));
				return Reply.ok("OK", data);
			}
		});
		handlers.put("friend/user_friends", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String refusal = store.refusal(request.get("auth_token"), true);
				if (refusal != null)
					return Reply.fail(refusal);
				Store.User user = store.userById(request.get("user_id"));
				if (user == null)
					return Reply.fail("Invalid user.");
				ArrayNode data = Reply.MAPPER.createArrayNode();
				for (String id : user.friends)
					data.add(Profiles.person(store.userById(id)));
				return Reply.ok("OK", data);
			}
		});
		handlers.put("friend/invite", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				Store.User me = store.user(authToken);
				Store.User friend = store.userById(request.get("friend_id"));
				if (friend == null)
					return Reply.fail("Invalid user.");
				if (friend == me)
					return Reply.fail("You cannot add yourself as a friend.");
				if (me.friends.contains(friend.user_id))
					return Reply.fail("You are already friends.");
				for (JsonNode alert : store.section("alerts"))
					if (alert.path("request_type").asText().equals("friend") && alert.path("user_id").asText().equals(friend.user_id)
							&& alert.path("sender_id").asText().equals(me.user_id))
						return Reply.fail("A friend request has already been sent.");
				ObjectNode alert = Reply.MAPPER.createObjectNode();
				alert.put("alert_id", store.nextId("alerts", "alert_id"));
				alert.put("user_id", friend.user_id);
				alert.put("sender_id", me.user_id);
				alert.put("request_type", "friend");
				alert.put("content", me.first_name + " " + me.last_name + " wants to add you as a friend.");
				alert.put("created", Store.now());
				alert.putObject("request");
				store.sectionForWrite("alerts").add(alert);
				return Reply.ok("Friend request sent.");
			}
		});
		// {mobile: {user_id}}: the user who verified the number, "" when nobody has.
		handlers.put("friend/check_contact", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String refusal = store.refusal(request.get("auth_token"), true);
				if (refusal != null)
					return Reply.fail(refusal);
				String mobile = request.get("mobile");
				String owner = "";
				for (JsonNode verified : store.section("verified_mobiles")) {
					Store.User user = store.userById(verified.path("user_id").asText());
					if (verified.path("mobile").asText().equals(mobile) && user != null && user.mobile.equals(mobile))
						owner = user.user_id;
				}
				ObjectNode data = Reply.MAPPER.createObjectNode();
				data.putObject(mobile).put("user_id", owner);
				return Reply.ok("OK", data);
			}
		});
		// {number: {are_friends, first_name, last_name, user_id}} for each number of all_mobiles that
		// is a user's mobile; other numbers are left out.
		handlers.put("friend/check_all_contacts", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				Store.User me = store.user(authToken);
				ObjectNode data = Reply.MAPPER.createObjectNode();
				for (String mobile : request.get("all_mobiles").split(",")) {
					Store.User user = store.userByMobile(me.country_code, mobile.trim());
					if (mobile.trim().length() == 0 || user == null)
						continue;
					ObjectNode item = data.putObject(mobile.trim());
					item.put("are_friends", Boolean.toString(me.friends.contains(user.user_id)));
					item.put("first_name", user.first_name);
					item.put("last_name", user.last_name);
					item.put("user_id", user.user_id);
				}
				return Reply.ok("OK", data);
			}
		});
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
