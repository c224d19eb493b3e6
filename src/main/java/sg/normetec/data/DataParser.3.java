package sg.normetec.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the JSON envelope held in root into typed result objects. Every public method checks
 * "status" first, and only the exact string "1000" counts as success. Any other status still needs
 * a "message" to copy into the result.
 */
public class DataParser {
	JSONObject j;
	/**
	 * When root is null, the methods that check for it return _status false with the literal
	 * message "null" and parse nothing.
	 */
	private JSONObject root = null;

	public FeedsResult getFeedsPublic() {
		FeedsResult result = new FeedsResult();
		// A null root is reported as a failed result rather than thrown.
		if (root == null) {
			result._status = false;
			result._message = "null";
		} else {
			try {
				// The status is compared as a string, so the check depends on getString returning
				// "1000" for this key.
				if (root.getString("status").equals("1000")) {
					result._status = true;
					result._message = root.getString("message");
					// "response" and "data" are fetched as strings and parsed again, so each must
					// yield text that is itself a JSON object or array. A parse failure lands in
					// the JSONException handler below.
					String response = root.getString("response");
					String data = new JSONObject(response).getString("data");
					JSONArray array = new JSONArray(data);
					// _list is assigned only on the success path. On a non-"1000" status it keeps
					// whatever FeedsResult gave it.
					result._list = new ArrayList<Feed>();
					for (int i = 0; i < array.length(); i++) {
						Feed feed = new Feed();
						JSONObject o = array.getJSONObject(i);
						// These feed fields are required. One missing key throws JSONException,
						// the outer handler sets _status false with "exception " plus the parser
						// message, and feeds added before the failing entry stay in _list.
						feed._feed_id = o.getString("feed_id");
						feed._type = o.getString("type");
						feed._say = o.getString("say");
						feed._created = o.getString("created");
						feed._like_count = o.getString("like_count");
						feed._comment_count = o.getString("comment_count");
						feed._like_user_ids = o.getString("like_user_ids");

						Actor actor = new Actor();
						// "actor" and "target" must both be present as objects, even for feed
						// types that match no branch below. Each field inside them is optional: a
						// missing one is logged and left at its default.
						JSONObject ac = o.getJSONObject("actor");
						try {
							actor._first_name = ac.getString("first_name");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						try {
							actor._last_name = ac.getString("last_name");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						try {
							actor._picture = ac.getString("picture");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						try {
							actor._user_id = ac.getString("user_id");
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						feed._actor = actor;

						Target target = new Target();
						JSONObject ta = o.getJSONObject("target");
						// feed._type cannot be null here because getString already threw if "type"
						// was absent. At most one sub-feed is built per feed; any other type value
						// leaves every sub-feed null.
						if (feed._type.equals("checkin_event")
								|| feed._type.equals("checkin_free")) {
							target._checkin_feed = new CheckInFeed();
							// A missing "type" inside the target is ignored silently, unlike the
							// other target fields, which print a stack trace.
							try {
								target._checkin_feed._type = ta
										.getString("type");
							} catch (Exception ex) {
							}
							try {
								target._checkin_feed._checkin_type = ta
										.getString("checkin_type");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							try {
								target._checkin_feed._lat = ta.getString("lat");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							try {
								target._checkin_feed._lng = ta.getString("lng");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							try {
								target._checkin_feed._name = ta
										.getString("name");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} else if (feed._type.equals("external_comment")
								|| feed._type.equals("external_like")
								|| feed._type.equals("external_share")) {
							target._external_feed = new ExternalFeed();
							try {
								target._external_feed._description = ta
										.getString("description");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							try {
								target._external_feed._image = ta
										.getString("image");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							try {
								target._external_feed._source_uri = ta
										.getString("source_uri");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							try {
								target._external_feed._title = ta
										.getString("title");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							try {
								target._external_feed._type = ta
										.getString("type");
							} catch (Exception ex) {
							}
						} else if (feed._type.equals("photo_comment")
								|| feed._type.equals("photo_like")
								|| feed._type.equals("photo_upload")) {
							target._photo_feed = new PhotoFeed();
							try {
								target._photo_feed._album_cover = ta
										.getString("album_cover");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							try {
								target._photo_feed._album_id = ta
										.getString("album_id");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							try {
								target._photo_feed._image_url = ta
										.getString("image_url");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							try {
								target._photo_feed._inappropriate = ta
										.getString("inappropriate");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							try {
								target._photo_feed._name = ta.getString("name");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							try {
								target._photo_feed._photo_id = ta
										.getString("photo_id");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							try {
								target._photo_feed._thumb_image_url = ta
										.getString("thumb_image_url");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							try {
								target._photo_feed._type = ta.getString("type");
							} catch (Exception ex) {
							}
						} else if (feed._type.equals("profile_picture")
								|| feed._type.equals("profile_wall")) {
							target._user_feed = new UserFeed();
							try {
								target._user_feed._first_name = ta
										.getString("first_name");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							try {
								target._user_feed._last_name = ta
										.getString("last_name");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							try {
								target._user_feed._picture = ta
										.getString("picture");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							try {
								target._user_feed._type = ta.getString("type");
							} catch (Exception ex) {
							}
							try {
								target._user_feed._user_id = ta
										.getString("user_id");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} else if (feed._type.equals("feat_badge")) {
							target._badge_feed = new BadgeFeed();
							try {
								target._badge_feed._description = ta
										.getString("description");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							try {
								target._badge_feed._image = ta
										.getString("image");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							try {
								target._badge_feed._name = ta.getString("name");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							try {
								target._badge_feed._type = ta.getString("type");
							} catch (Exception ex) {
							}
						} else if (feed._type.equals("feat_level")) {
							target._level_feed = new LevelFeed();
							try {
								target._level_feed._name = ta.getString("name");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							try {
								target._level_feed._type = ta.getString("type");
							} catch (Exception ex) {
							}
						}

						// The target is attached and the feed is listed even when no type branch
						// matched, so consumers must check which sub-feed, if any, is non-null.
						feed._target = target;
						result._list.add(feed);
					}
				} else {
					// On a failed status the message is taken from the response itself, so the
					// caller sees the reason the response gives.
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result._status = false;
				// Parse failures are told apart from failed statuses by the "exception " prefix on
				// the message.
				result._message = "exception " + e.getMessage();
			}
		}
		return result;
	}
	
	public ExFeedResult getExFeed() {
		ExFeedResult result = new ExFeedResult();
		// Precondition: root must be non-null before this is called. Unlike the other methods
		// there is no null check, and a NullPointerException is not a JSONException, so it passes
		// straight out of this method.
		try {
			if (root.getString("status").equals("1000")) {
				result._status = true;
				result._message = root.getString("message");
				// Unlike getFeedsPublic, "response" and "data" are read directly as JSON objects
				// rather than as strings to re-parse.
				JSONObject _Response = root.getJSONObject("response");
				JSONObject _data = _Response.getJSONObject("data");
				result._exFeed._feed_id = getString(_data, "feed_id");
				result._exFeed._type = getString(_data, "type");
				result._exFeed._say = getString(_data, "say");
				result._exFeed._created = getString(_data, "create");
				result._exFeed._like_count = getString(_data, "like_count");
				result._exFeed._comment_count = getString(_data,
						"comment_count");
				JSONObject _target = getJSONObject(_data, "target");
				// Target fields are filled only when a target object was obtained. The likes and
				// comments sections below follow the same rule, so an absent section leaves its
				// list untouched.
				if (_target != null) {
					result._exFeed._target._type = getString(_target, "type");
					result._exFeed._target._title = getString(_target, "title");
					result._exFeed._target._source_uri = getString(_target,
							"source_uri");
					result._exFeed._target._image = getString(_target, "image");
					result._exFeed._target._description = getString(_target,
							"description");
				}
				JSONArray _like = getJSONArray(_data, "likes");
				if (_like != null) {
					for (int i = 0; i < _like.length(); i++) {
						User user = new User();
						user.id = getString(_like.getJSONObject(i), "user_id");
						user.first_name = getString(_like.getJSONObject(i),
								"first_name");
						user.last_name = getString(_like.getJSONObject(i),
								"last_name");
						user.image = getString(_like.getJSONObject(i), "picture");
						result._exFeed._like_list.add(user);
					}
				}

				JSONArray _comment = getJSONArray(_data, "comments");
				if (_comment != null) {
					for (int i = 0; i < _comment.length(); i++) {
						Comment _cmt = new Comment();
						_cmt.comment_id = getString(_comment.getJSONObject(i),
								"comment_id");
						_cmt.comment_content = getString(_comment
								.getJSONObject(i), "comment");
						_cmt.user_id = getString(_comment.getJSONObject(i),
								"user_id");
						_cmt.user_firstName = getString(_comment
								.getJSONObject(i), "first_name");
						_cmt.user_lastName = getString(_comment
								.getJSONObject(i), "last_name");
						_cmt.user_image = getString(_comment.getJSONObject(i),
								"picture");
						_cmt.like_count = getString(_comment.getJSONObject(i),
								"like_count");
						_cmt.date = getString(_comment.getJSONObject(i),
								"created");
						result._exFeed._comment_list.add(_cmt);
					}
				}
			} else {
				result._status = false;
				result._message = root.getString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result._status = false;
			result._message = "exception " + e.getMessage();
		}
		return result;
	}
	
	public FeedDetailResult getFeedDetails(){
		// Precondition: root must be non-null, for the same reason as in getExFeed; the handler
		// below catches only JSONException.
		FeedDetailResult result = new FeedDetailResult();
		try {
			if (root.getString("status").equals("1000")) {
				result._status = true;
				result._message = root.getString("message");
				JSONObject _Response = root.getJSONObject("response");
				JSONObject _data = _Response.getJSONObject("data");
				result._feedDetail._feed_id = getString(_data,"feed_id");
				// has() only tests that the key is present. A "comments" value that is not an
				// array still throws and fails the whole call through the outer handler.
				if(_data.has("comments")){
					JSONArray _comment = _data.getJSONArray("comments");
					for(int i=0 ; i<_comment.length() ; i++){
						Comment _cmt = new Comment();
						_cmt.comment_id = getString(_comment.getJSONObject(i), "comment_id");
						_cmt.comment_content = getString(_comment .getJSONObject(i), "comment");
						_cmt.user_id = getString(_comment.getJSONObject(i), "user_id");
						_cmt.user_firstName = getString(_comment .getJSONObject(i), "first_name");
						_cmt.user_lastName = getString(_comment .getJSONObject(i), "last_name");
						_cmt.user_image = getString(_comment.getJSONObject(i), "picture");
						_cmt.like_count = getString(_comment.getJSONObject(i),"like_count");
						_cmt.date = getString(_comment.getJSONObject(i),"created");
						// Likes on a comment are optional. Each like field is read in its own try,
						// so one unreadable field neither drops the comment nor aborts the rest of
						// the feed.
						if(_comment.getJSONObject(i).has("likes")){
							JSONArray c = _comment.getJSONObject(i).getJSONArray("likes");
							for(int j=0 ; j<c.length() ; j++){
								CommentLikeDetails cl = new CommentLikeDetails();
								try {
									cl.userId = getString(c.getJSONObject(j),"user_id");
								}catch (Exception ex) {
									ex.printStackTrace();
								}
								try {
									cl.firstName = getString(c.getJSONObject(j),"first_name");
								}catch (Exception ex) {
									ex.printStackTrace();
								}
								try {
									cl.lastName = getString(c.getJSONObject(j),"last_name");
								}catch (Exception ex) {
									ex.printStackTrace();
								}
								try {
									cl.picture = getString(c.getJSONObject(j),"picture");
								}catch (Exception ex) {
									ex.printStackTrace();
								}
								_cmt.likes.add(cl);
							}	
						}
						result._feedDetail._comments.add(_cmt);
					}
				}
				// Feed-level likes are optional too. Unlike the comment likes, a bad field here
				// fails the whole call.
				if(_data.has("likes")){
					JSONArray _like = _data.getJSONArray("likes");
						for (int i=0 ; i<_like.length() ; i++) {
							User user = new User();
							user.id = getString(_like.getJSONObject(i), "user_id");
							user.first_name = getString(_like.getJSONObject(i), "first_name");
							user.last_name = getString(_like.getJSONObject(i), "last_name");
							user.image = getString(_like.getJSONObject(i), "picture");
							result._feedDetail._users.add(user);
						}
				}
			} else {
				result._status = false;
				result._message = root.getString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result._status = false;
			result._message = "exception " + e.getMessage();
		}
		return result;
	}
	
	public AlbumInfoResult getPhotoAlbumInfo(){
		AlbumInfoResult result = new AlbumInfoResult();
		if (root == null) {
			result._status = false;
			result._message = "null";
		} else {
			try {
				if (root.getString("status").equals("1000")) {
					result._status = true;
					result._message = root.getString("message");
					String response = root.getString("response");
					// The album list arrives in the same string-wrapped layout as the feed list
					// and is parsed the same way.
					String data = new JSONObject(response).getString("data");
					JSONArray array = new JSONArray(data);
					result._list = new ArrayList<AlbumInfo>();
					for (int i = 0; i < array.length(); i++) {
						AlbumInfo action = new AlbumInfo();
						JSONObject element = array.getJSONObject(i);
						try {
							// Missing album fields get sentinels instead of failing the list:
							// "null" for text, "-1" for album_id and -1 for count_photo. Callers
							// must test for these values, not for null.
							action.album_name = element.getString("album_name");
						} catch (Exception ex) {
							action.album_name = "null";
						}
						try {
							action.album_id = element.getString("album_id");
						} catch (Exception ex) {
							action.album_id = "-1";
						}
						try {
							// Also falls back to -1 when the value is present but cannot be read
							// as an int.
							action.count_photo = element.getInt("count_photo");
						} catch (Exception ex) {
							action.count_photo = -1;
						}
						try {
							action.thumb_image_url = element.getString("image_url");
						} catch (Exception ex) {
							action.thumb_image_url = "null";
						}
						try {
							action.image_url = element.getString("image_url");
						} catch (Exception ex) {
							action.image_url = "null";
						}
						result._list.add(action);
					}
				} else {
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result._status = false;
				result._message = "exception " + e.getMessage();
			}
		}
		return result;
	}
	
	/**
	 * Parses the same album layout as getPhotoAlbumInfo with the same fallbacks. Keep the two in
	 * step when the format changes.
	 */
	public AlbumInfoResult getOwnerAlbum(){
		AlbumInfoResult result = new AlbumInfoResult();
		if (root == null) {
			result._status = false;
			result._message = "null";
		} else {
			try {
				if (root.getString("status").equals("1000")) {
					result._status = true;
					result._message = root.getString("message");
					String response = root.getString("response");
					String data = new JSONObject(response).getString("data");
					JSONArray array = new JSONArray(data);
					result._list = new ArrayList<AlbumInfo>();
					for (int i = 0; i < array.length(); i++) {
						AlbumInfo action = new AlbumInfo();
						JSONObject element = array.getJSONObject(i);
						try {
							action.album_name = element.getString("album_name");
						} catch (Exception ex) {
							action.album_name = "null";
						}
						try {
							action.album_id = element.getString("album_id");
						} catch (Exception ex) {
							action.album_id = "-1";
						}
						try {
							action.count_photo = element.getInt("count_photo");
						} catch (Exception ex) {
							action.count_photo = -1;
						}
						try {
							action.thumb_image_url = element.getString("image_url");
						} catch (Exception ex) {
							action.thumb_image_url = "null";
						}
						try {
							action.image_url = element.getString("image_url");
						} catch (Exception ex) {
							action.image_url = "null";
						}
						result._list.add(action);
					}
				} else {
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result._status = false;
				result._message = "exception " + e.getMessage();
			}
		}
		return result;
	}
	
	/**
	 * Acknowledgement-only response: just status and message are read. On any status, a missing
	 * "message" takes the JSONException path, so the message then starts with "exception ".
	 */
	public GeneralResult likeFeed(){
		GeneralResult result = new GeneralResult();
		if (root == null) {
			result._status = false;
			result._message = "null";
		} else {
			try {
				if (root.getString("status").equals("1000")) {
					result._status = true;
					result._message = root.getString("message");
				} else {
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result._status = false;
				result._message = "exception " + e.getMessage();
			}
		}
		return result;
	}
	
	/**
	 * Same acknowledgement handling as likeFeed.
	 */
	public GeneralResult unlikeFeed(){
		GeneralResult result = new GeneralResult();
		if (root == null) {
			result._status = false;
			result._message = "null";
		} else {
			try {
				if (root.getString("status").equals("1000")) {
					result._status = true;
					result._message = root.getString("message");
				} else {
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result._status = false;
				result._message = "exception " + e.getMessage();
			}
		}
		return result;
	}
	
	/**
	 * Same acknowledgement handling as likeFeed.
	 */
	public GeneralResult deleteFeed(){
		GeneralResult result = new GeneralResult();
		if (root == null) {
			result._status = false;
			result._message = "null";
		} else {
			try {
				if (root.getString("status").equals("1000")) {
					result._status = true;
					result._message = root.getString("message");
				} else {
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result._status = false;
				result._message = "exception " + e.getMessage();
			}
		}
		return result;
	}
	
	/**
	 * feed_id is not read from the response. It is copied into the result on every path, including
	 * a null root and a parse failure, so the caller can match the result to its feed.
	 */
	public CommentingResult commenting(String feed_id){
		CommentingResult result = new CommentingResult();
		if (root == null) {
			result._status = false;
			result._message = "null";
			result._feed_id = feed_id;
		} else {
			try {
				if (root.getString("status").equals("1000")) {
					result._status = true;
					result._message = root.getString("message");
					result._feed_id = feed_id;
				} else {
					result._status = false;
					result._message = root.getString("message");
					result._feed_id = feed_id;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result._status = false;
				result._message = "exception " + e.getMessage();
				result._feed_id = feed_id;
			}
		}
		return result;
	}
	
	/**
	 * Same acknowledgement handling as likeFeed.
	 */
	public GeneralResult deleteComment(){
		GeneralResult result = new GeneralResult();
		if (root == null) {
			result._status = false;
			result._message = "null";
		} else {
			try {
				if (root.getString("status").equals("1000")) {
					result._status = true;
					result._message = root.getString("message");
				} else {
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result._status = false;
				result._message = "exception " + e.getMessage();
			}
		}
		return result;
	}
	
	/**
	 * Same acknowledgement handling as likeFeed.
	 */
	public GeneralResult likeComment(){
		GeneralResult result = new GeneralResult();
		if (root == null) {
			result._status = false;
			result._message = "null";
		} else {
			try {
				if (root.getString("status").equals("1000")) {
					result._status = true;
					result._message = root.getString("message");
				} else {
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result._status = false;
				result._message = "exception " + e.getMessage();
			}
		}
		return result;
	}
	
	public FriendsResult getFriends(){
		FriendsResult result = new FriendsResult();
		if (root == null) {
			result._status = false;
			result._message = "null";
		} else {
			try {
				if (root.getString("status").equals("1000")) {
					result._status = true;
					result._message = root.getString("message");
					// The friend list uses the same string-wrapped layout as the feed list.
					String response = root.getString("response");
					String data = new JSONObject(response).getString("data");
					JSONArray array = new JSONArray(data);
					result._list = new ArrayList<Friend>();
					for (int i = 0; i < array.length(); i++) {
						Friend friend = new Friend();
						JSONObject o = array.getJSONObject(i);
						// Every friend field is required. One missing key fails the call with
						// _status false, and friends added before that entry remain in _list.
						friend._birthday = o.getString("birthday");
						friend._first_name = o.getString("first_name");
						friend._gender = o.getString("gender");
						friend._last_name = o.getString("last_name");
						friend._mobile = o.getString("mobile");
						friend._picture = o.getString("picture");
						friend._shout_out = o.getString("shout_out");
						friend._user_id = o.getString("user_id");
						result._list.add(friend);
					}
				} else {
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result._status = false;
				result._message = "exception " + e.getMessage();
			}
		}
		return result;
	}
	
}
