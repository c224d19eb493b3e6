/*
 * Part of the replacement of the app's server (stubs/server, see README.md there): albums and
 * photos (addAlbum, callRename, callDeleteAlbum, callGetPhotoAlbum, getUserAlbumInfo,
 * callSetAsAlbumCover, getPhoto, getPhotoDetail, uploadPhoto, callLikePhoto, callUnlikePhoto,
 * postPhotoComment, reportPhoto, callSetProfilePicture, deletePhoto). Only an album's owner
 * renames, deletes, uploads to it or picks its cover. A photo's likes and comments are those of
 * its "photo_upload" feed (an upload makes one), so the feed cards and the viewers agree.
 */
package sg.normetec.stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class Photos {
	public static void register(final Map<String, Handler> handlers) {
		handlers.put("album/create", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				if (request.get("album_name").length() == 0)
					return Reply.fail("Please enter the album name.");
				ObjectNode album = store.section("albums").addObject();
				album.put("album_id", store.nextId("albums", "album_id"));
				album.put("user_id", store.user(authToken).user_id);
				album.put("album_name", request.get("album_name"));
				album.put("cover_photo_id", "");
				return Reply.ok("Album created.");
			}
		});
		// The caller's own albums, as album/owner answers them.
		handlers.put("album/info", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				if (!request.get("action").equals("get_owner_album"))
					return Reply.fail("Unknown action.");
				return handlers.get("album/owner").handle(request, store);
			}
		});
		handlers.put("album/user", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String refusal = store.refusal(request.get("auth_token"), true);
				if (refusal != null)
					return Reply.fail(refusal);
				if (store.userById(request.get("user_id")) == null)
					return Reply.fail("Invalid user.");
				ArrayNode data = Reply.MAPPER.createArrayNode();
				for (JsonNode album : store.section("albums"))
					if (album.path("user_id").asText().equals(request.get("user_id"))) {
						List<JsonNode> photos = photos(store, album.path("album_id").asText());
						ObjectNode item = data.addObject();
						item.put("album_name", album.path("album_name").asText());
						item.put("album_id", album.path("album_id").asText());
						item.put("count_photo", photos.size());
						item.put("image_url", photos.isEmpty() ? "null" : cover(album, photos).path("thumb_image_url").asText());
					}
				return Reply.ok("OK", data);
			}
		});
		handlers.put("album/rename", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = ownerRefusal(store, authToken, request.get("_album_id"));
				if (refusal != null)
					return Reply.fail(refusal);
				if (request.get("_album_name").length() == 0)
					return Reply.fail("Please enter the album name.");
				store.find("albums", "album_id", request.get("_album_id")).put("album_name", request.get("_album_name"));
				return Reply.ok("Album renamed.");
			}
		});
		handlers.put("album/delete", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String albumId = request.get("_album_id");
				String refusal = ownerRefusal(store, request.get("auth_token"), albumId);
				if (refusal != null)
					return Reply.fail(refusal);
				for (JsonNode photo : photos(store, albumId))
					removePhoto(store, photo.path("photo_id").asText());
				remove(store.section("albums"), "album_id", albumId);
				return Reply.ok("Album deleted.");
			}
		});
		handlers.put("album/set_cover", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String albumId = request.get("album_id");
				String refusal = ownerRefusal(store, request.get("auth_token"), albumId);
				if (refusal != null)
					return Reply.fail(refusal);
				ObjectNode photo = store.find("photos", "photo_id", request.get("photo_id"));
				if (photo == null || !photo.path("album_id").asText().equals(albumId))
					return Reply.fail("Invalid photo.");
				store.find("albums", "album_id", albumId).put("cover_photo_id", photo.path("photo_id").asText());
				return Reply.ok("Album cover changed.");
			}
		});
		handlers.put("photo/list", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				ObjectNode album = store.find("albums", "album_id", request.get("album_id"));
				if (album == null)
					return Reply.fail("Invalid album.");
				String me = store.user(authToken).user_id;
				ArrayNode data = Reply.MAPPER.createArrayNode();
				for (JsonNode photo : photos(store, album.path("album_id").asText())) {
					ObjectNode feed = feed(store, photo);
					ObjectNode item = data.addObject();
					item.put("album_cover", photo.path("photo_id").asText().equals(album.path("cover_photo_id").asText()) ? "1" : "0");
					item.put("album_id", photo.path("album_id").asText());
					item.put("count_comment", feed.path("comments").size());
					item.put("count_like", feed.path("likes").size());
					item.put("image_url", photo.path("image_url").asText());
					item.put("is_like", contains(feed.path("likes"), me) ? 1 : 0);
					item.put("photo_id", photo.path("photo_id").asText());
					item.put("thumb_image_url", photo.path("thumb_image_url").asText());
				}
				return Reply.ok("OK", data);
			}
		});
		handlers.put("photo/detail", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String refusal = store.refusal(request.get("authToken"), true);
				if (refusal != null)
					return Reply.fail(refusal);
				ObjectNode photo = store.find("photos", "photo_id", request.get("photo_id"));
				if (photo == null)
					return Reply.fail("Invalid photo.");
				ObjectNode feed = feed(store, photo);
				ObjectNode data = Reply.MAPPER.createObjectNode();
				data.put("feed_id", feed.path("feed_id").asText());
				data.put("comment_count", Integer.toString(feed.path("comments").size()));
				data.put("like_count", Integer.toString(feed.path("likes").size()));
				ObjectNode ids = data.putObject("like_user_ids");
				ArrayNode likes = data.putArray("likes");
				for (JsonNode liker : feed.path("likes")) {
					ids.put(Integer.toString(likes.size()), liker.asText());
					likes.add(Profiles.person(store.userById(liker.asText())));
				}
				data.put("comments", Feeds.comments(store, feed));
				return Reply.ok("OK", data);
			}
		});
		// The picture comes as a base64 JPEG; it is kept with Store.putFile (also as the thumbnail).
		handlers.put("photo/upload", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String albumId = request.get("album_id");
				String refusal = ownerRefusal(store, authToken, albumId);
				if (refusal != null)
					return Reply.fail(refusal);
				byte[] bytes = picture(request);
				if (bytes == null)
					return Reply.fail("No picture was sent.");
				String path = store.putFile("photos", "jpg", bytes);
				ObjectNode photo = store.section("photos").addObject();
				photo.put("photo_id", store.nextId("photos", "photo_id"));
				photo.put("album_id", albumId);
				photo.put("image_url", path);
				photo.put("thumb_image_url", path);
				photo.put("created", Store.now());
				ObjectNode feed = store.section("feeds").addObject();
				feed.put("feed_id", store.nextId("feeds", "feed_id"));
				feed.put("user_id", store.user(authToken).user_id);
				feed.put("type", "photo_upload");
				feed.put("say", "");
				feed.put("created", Store.now().replace(' ', 'T'));
				feed.put("is_public", false);
				feed.putObject("target").put("photo_id", photo.path("photo_id").asText());
				feed.putArray("likes");
				feed.putArray("comments");
				return Reply.ok("Photo uploaded.");
			}
		});
		handlers.put("photo/like", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				return like(request, store, true);
			}
		});
		handlers.put("photo/unlike", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				return like(request, store, false);
			}
		});
		handlers.put("photo/comment", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				ObjectNode photo = store.find("photos", "photo_id", request.get("photo_id"));
				if (photo == null)
					return Reply.fail("Invalid photo.");
				if (request.get("comment").length() == 0)
					return Reply.fail("Write your comment first.");
				int last = 0;
				for (JsonNode feed : store.section("feeds"))
					for (JsonNode comment : feed.path("comments"))
						last = Math.max(last, comment.path("comment_id").asInt());
				ObjectNode comment = ((ArrayNode) feed(store, photo).get("comments")).addObject();
				comment.put("comment_id", Integer.toString(last + 1));
				comment.put("user_id", store.user(authToken).user_id);
				comment.put("comment", request.get("comment"));
				comment.put("created", Store.now());
				comment.putArray("likes");
				return Reply.ok("Comment posted.");
			}
		});
		handlers.put("photo/report", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				ObjectNode photo = store.find("photos", "photo_id", request.get("photo_id"));
				if (photo == null)
					return Reply.fail("Invalid photo.");
				String me = store.user(authToken).user_id;
				if (!photo.has("reported_by"))
					photo.putArray("reported_by");
				if (contains(photo.get("reported_by"), me))
					return Reply.fail("You have already reported this photo.");
				((ArrayNode) photo.get("reported_by")).add(me);
				return Reply.ok("Photo reported.");
			}
		});
		handlers.put("photo/set_profile_picture", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				ObjectNode photo = store.find("photos", "photo_id", request.get("photo_id"));
				String refusal = photoRefusal(store, authToken, photo);
				if (refusal != null)
					return Reply.fail(refusal);
				store.user(authToken).picture = photo.path("image_url").asText();
				return Reply.ok("Profile picture changed.");
			}
		});
		handlers.put("photo/delete", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				ObjectNode photo = store.find("photos", "photo_id", request.get("photo_id"));
				String refusal = photoRefusal(store, request.get("auth_token"), photo);
				if (refusal != null)
					return Reply.fail(refusal);
				removePhoto(store, photo.path("photo_id").asText());
				return Reply.ok("Photo deleted.");
			}
		});
	}

	/** Why the token's user may not change the album: a refused token, an unknown album or another owner. */
	private static String ownerRefusal(Store store, String authToken, String albumId) {
		String refusal = store.refusal(authToken, true);
		if (refusal != null)
			return refusal;
		ObjectNode album = store.find("albums", "album_id", albumId);
		if (album == null)
			return "Invalid album.";
		if (!album.path("user_id").asText().equals(store.user(authToken).user_id))
			return "You are not the owner of this album.";
		return null;
	}

	/** As ownerRefusal, for the album of the photo (null: "Invalid photo."). */
	private static String photoRefusal(Store store, String authToken, JsonNode photo) {
		String refusal = store.refusal(authToken, true);
		if (refusal != null || photo == null)
			return refusal != null ? refusal : "Invalid photo.";
		return ownerRefusal(store, authToken, photo.path("album_id").asText());
	}

	private static ObjectNode like(Request request, Store store, boolean like) {
		String authToken = request.get("auth_token");
		String refusal = store.refusal(authToken, true);
		if (refusal != null)
			return Reply.fail(refusal);
		ObjectNode photo = store.find("photos", "photo_id", request.get("photo_id"));
		if (photo == null)
			return Reply.fail("Invalid photo.");
		ArrayNode likes = (ArrayNode) feed(store, photo).get("likes");
		String me = store.user(authToken).user_id;
		if (contains(likes, me) == like)
			return Reply.fail(like ? "You have already liked this photo." : "You have not liked this photo.");
		if (like)
			likes.add(me);
		else
			for (Iterator<JsonNode> it = likes.iterator(); it.hasNext();)
				if (it.next().asText().equals(me))
					it.remove();
		return Reply.ok(like ? "Photo liked." : "Photo unliked.");
	}

	/** The photo's "photo_upload" feed, made (not public) for a photo that has none. */
	private static ObjectNode feed(Store store, JsonNode photo) {
		String photoId = photo.path("photo_id").asText();
		for (JsonNode feed : store.section("feeds"))
			if (feed.path("type").asText().startsWith("photo_") && feed.path("target").path("photo_id").asText().equals(photoId))
				return (ObjectNode) feed;
		JsonNode album = store.find("albums", "album_id", photo.path("album_id").asText());
		ObjectNode feed = store.section("feeds").addObject();
		feed.put("feed_id", store.nextId("feeds", "feed_id"));
		feed.put("user_id", album.path("user_id").asText());
		feed.put("type", "photo_upload");
		feed.put("say", "");
		feed.put("created", photo.path("created").asText().replace(' ', 'T'));
		feed.put("is_public", false);
		feed.putObject("target").put("photo_id", photoId);
		feed.putArray("likes");
		feed.putArray("comments");
		return feed;
	}

	private static List<JsonNode> photos(Store store, String albumId) {
		List<JsonNode> photos = new ArrayList<JsonNode>();
		for (JsonNode photo : store.section("photos"))
			if (photo.path("album_id").asText().equals(albumId))
				photos.add(photo);
		return photos;
	}

	/** The album's cover photo, else its first. */
	private static JsonNode cover(JsonNode album, List<JsonNode> photos) {
		for (JsonNode photo : photos)
			if (photo.path("photo_id").asText().equals(album.path("cover_photo_id").asText()))
				return photo;
		return photos.get(0);
	}

	/** Removes the photo and its feeds; an album whose cover it was has none. */
	private static void removePhoto(Store store, String photoId) {
		JsonNode photo = store.find("photos", "photo_id", photoId);
		ObjectNode album = store.find("albums", "album_id", photo.path("album_id").asText());
		if (album != null && album.path("cover_photo_id").asText().equals(photoId))
			album.put("cover_photo_id", "");
		remove(store.section("photos"), "photo_id", photoId);
		for (Iterator<JsonNode> it = store.section("feeds").iterator(); it.hasNext();) {
			JsonNode feed = it.next();
			if (feed.path("type").asText().startsWith("photo_") && feed.path("target").path("photo_id").asText().equals(photoId))
				it.remove();
		}
	}

	private static void remove(ArrayNode section, String key, String value) {
		for (Iterator<JsonNode> it = section.iterator(); it.hasNext();)
			if (it.next().path(key).asText().equals(value))
				it.remove();
	}

	static boolean contains(JsonNode array, String value) {
		for (JsonNode node : array)
			if (node.asText().equals(value))
				return true;
		return false;
	}

	/** The bytes of the base64 picture field _BitmapOut, null when none came. */
	static byte[] picture(Request request) {
		try {
			byte[] bytes = java.util.Base64.getMimeDecoder().decode(request.get("_BitmapOut"));
			return bytes.length == 0 ? null : bytes;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
