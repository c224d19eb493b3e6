/*
 * Part of the replacement of the app's server (stubs/server, see README.md there): the caller's
 * profile (getProfile), friends (getFriends) and albums (getOwnerAlbum), from the user of the
 * token. Pictures are relative paths, which the app prefixes with Configs.API_URL.
 */
package sg.normetec.stubserver;

import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class Profiles {
	public static void register(Map<String, Handler> handlers) {
		handlers.put("profile/get", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				Store.User user = store.user(authToken);
				ObjectNode data = Reply.MAPPER.createObjectNode();
				data.put("additional_info", user.additional_info);
				data.put("birthday", user.birthday);
				data.put("display_name", user.first_name + " " + user.last_name);
				data.put("email", user.email);
				data.put("first_name", user.first_name);
				data.put("gender", user.gender);
				data.put("last_login", user.last_login);
				data.put("last_name", user.last_name);
				data.put("mobile", user.mobile.length() == 0 ? null : user.mobile);
				data.put("picture", user.picture);
				data.put("shout_out", user.shout_out);
				data.put("user_id", user.user_id);
				data.put("nric", user.nric);
				return Reply.ok("OK", data);
			}
		});
		handlers.put("friend/list", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				ArrayNode data = Reply.MAPPER.createArrayNode();
				for (String id : store.user(authToken).friends) {
					Store.User friend = store.userById(id);
					ObjectNode item = data.addObject();
					item.put("birthday", friend.birthday);
					item.put("first_name", friend.first_name);
					item.put("gender", friend.gender);
					item.put("last_name", friend.last_name);
					item.put("mobile", friend.mobile);
					item.put("picture", friend.picture);
					item.put("shout_out", friend.shout_out);
					item.put("user_id", friend.user_id);
				}
				return Reply.ok("OK", data);
			}
		});
		// An album's picture is its cover photo's thumbnail (else its first photo's), "null" when empty.
		handlers.put("album/owner", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				String userId = store.user(authToken).user_id;
				ArrayNode data = Reply.MAPPER.createArrayNode();
				for (JsonNode album : store.section("albums")) {
					if (!album.path("user_id").asText().equals(userId))
						continue;
					String albumId = album.path("album_id").asText();
					int count = 0;
					String picture = "null";
					for (JsonNode photo : store.section("photos")) {
						if (!photo.path("album_id").asText().equals(albumId))
							continue;
						if (count++ == 0 || photo.path("photo_id").asText().equals(album.path("cover_photo_id").asText()))
							picture = photo.path("thumb_image_url").asText();
					}
					ObjectNode item = data.addObject();
					item.put("album_name", album.path("album_name").asText());
					item.put("album_id", albumId);
					item.put("count_photo", count);
					item.put("image_url", picture);
				}
				return Reply.ok("OK", data);
			}
		});
	}

	/** The short form of a user that feeds and inbox items carry. */
	static ObjectNode person(Store.User user) {
		ObjectNode node = Reply.MAPPER.createObjectNode();
		node.put("first_name", user.first_name);
		node.put("last_name", user.last_name);
		node.put("picture", user.picture);
		node.put("user_id", user.user_id);
		return node;
	}
}
