package sg.normetec.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one parsed response in root and reads typed results from it. Getters report failure
 * through the result's status flag and message instead of throwing. Status "1000" means success
 * for most calls; the ad and search calls use "200".
 */
public class DataParser {
	public static int numOfMusic;
	public static int numOfEffect = 0;
	
	JSONObject j;
	private JSONObject root = null;
	/**
	 * Returns "" both when the key is absent and when it can't be read as a string, so the caller
	 * can't tell either case from a real empty value.
	 */
	protected String getString(JSONObject jsonObj, String key)
	{
		String r = "";
		if (jsonObj.has(key))
		{
			try {
				r = jsonObj.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
				r = "";
			}
		}
		return r;
	}
	/**
	 * Integer.MIN_VALUE marks a missing or unreadable key; a stored value equal to it looks the
	 * same to the caller.
	 */
	protected int getInt(JSONObject jsonObj, String key)
	{
		int r = Integer.MIN_VALUE;
		if (jsonObj.has(key))
		{
			try {
				r = jsonObj.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return r;
	}
	
	/**
	 * Long.MIN_VALUE marks a missing or unreadable key, the same way getInt does.
	 */
	protected long getLong(JSONObject jsonObj, String key)
	{
		long r = Long.MIN_VALUE;
		if (jsonObj.has(key))
		{
			try {
				r = jsonObj.getLong(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return r;
	}
	
	/**
	 * Double.MIN_VALUE is the smallest positive double, not a negative number. A missing key
	 * therefore yields a value just above zero, so compare against it exactly rather than testing
	 * for a negative.
	 */
	protected double getDouble(JSONObject jsonObj, String key)
	{
		double r = Double.MIN_VALUE;
		if (jsonObj.has(key))
		{
			try {
				r = jsonObj.getDouble(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return r;
	}
	
	/**
	 * false covers a missing key, an unreadable value and a stored false alike.
	 */
	protected boolean getBoolean(JSONObject jsonObj, String key)
	{
		boolean r = false;
		if (jsonObj.has(key))
		{
			try {
				r = jsonObj.getBoolean(key);
			} catch (JSONException e) {
				e.printStackTrace();
				return r;
			}
		}
		return r;
	}
	
	/**
	 * Returns null for a missing or non-array value, so the caller must check before iterating.
	 */
	protected JSONArray getJSONArray(JSONObject jsonObj, String key)
	{
		JSONArray r = null;
		if (jsonObj.has(key))
		{
			try {
				r = jsonObj.getJSONArray(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return r;
	}

	/**
	 * Returns null for a missing or non-object value.
	 */
	protected JSONObject getJSONObject(JSONObject jsonObj, String key)
	{
		JSONObject r = null;
		if (jsonObj.has(key))
		{
			try {
				r = jsonObj.getJSONObject(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return r;
	}
	
	/**
	 * root is replaced only when the text parses. After a failed parse it still holds the previous
	 * response, so getters would read that older data unless the caller checks the returned flag.
	 */
	public boolean parse(String xml, DataType type)
	{
		boolean ok = false;
		// only JSON input is parsed; XML is left unhandled
		if (type != DataType.XML)
		{
			try
			{
				root = new JSONObject(xml);
				ok = true;
			} catch (JSONException e)
			{
				e.printStackTrace();			
			}
		}
		return ok;
	}
	
	/**
	 * A missing "status" or "message" key lands in the catch, giving status false and a message
	 * starting with "exception ".
	 */
	public GeneralResult getGeneralResult()
	{
		GeneralResult result = new GeneralResult();
		if (root == null)
		{
			result._status = false;
			result._message = "null";
		}
		else
		try {
			if (root.getString("status").equals("1000"))
			{
				result._status = true;
				result._message  = root.getString("message");
			}
			else
			{
				result._status = false;
				result._message  = root.getString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result._status = false;
			result._message = "exception " + e.getMessage();
		}
		return result;
	}
	
	/**
	 * The session fields arrive double-encoded. "response" is a JSON string whose "data" member is
	 * another JSON string, so each level is parsed again with new JSONObject.
	 */
	public Session getRequestSession()
	{
		Session session = new Session();
		if (root == null)
		{
			session._expired_time = "";
			session._session_key = "";
			session._signature = "";
			session._message = "null";
			session._got_session = false;
		}
		else
		try {
			String status = root.getString("status");
			// message is read before the status check, so a response without it fails as a whole
			// even when status is "1000".
			session._message = root.getString("message");
			if (status.equals("1000"))
			{
				String response = root.getString("response");
				JSONObject jsonObject = new JSONObject(response);
				String data = jsonObject.getString("data");
				JSONObject jd = new JSONObject(data);
				session._expired_time = jd.getString("expired_time");
				session._session_key = jd.getString("session_key");
				session._signature = jd.getString("signature");
				session._got_session = true;
			}
			else
			{
				session._expired_time = "";
				session._session_key = "";
				session._signature = "";
				session._got_session = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			session._expired_time = "";
			session._session_key = "";
			session._signature = "";
			session._got_session = false;
			session._message = "exception " + e.getMessage();
		}
		return session;
	}
	
	/**
	 * Same nested response/data layout as getRequestSession. A missing message also fails the
	 * whole call here.
	 */
	public Token getRequestToken()
	{
		Token token = new Token();
		if (root == null)
		{
			token._expired_time = "";
			token._auth_token = "";
			token._signature = "";
			token._status = false;
			token._message = "null";
		}
		else
		try {
			String status = root.getString("status");
			token._message = root.getString("message");
			if (status.equals("1000"))
			{
				String response = root.getString("response");
				JSONObject jsonObject = new JSONObject(response);
				String data = jsonObject.getString("data");
				JSONObject jd = new JSONObject(data);
				token._expired_time = jd.getString("expired_time");
				token._auth_token = jd.getString("auth_token");
				token._signature = jd.getString("signature");
				token._status = true;
			}
			else
			{
				token._expired_time = "";
				token._auth_token = "";
				token._signature = "";
				token._status = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			token._expired_time = "";
			token._auth_token = "";
			token._signature = "";
			token._status = false;
			token._message = "exception " + e.getMessage();
		}
		return token;
	}
	
	public LatestVersion getLatestVersion()
	{
		LatestVersion latest = new LatestVersion();
		if (root == null)
		{
			latest._status = false;
			latest._message = "null";
		}
		else
		try {
			if (root.getString("status").equals("1000"))
			{
				latest._status = true;
				latest._message  = root.getString("message");
			}
			else
			{
				latest._status = false;
				latest._message  = root.getString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			latest._status = false;
			latest._message = "exception " + e.getMessage();
		}
		return latest;	
	}
	
	/**
	 * On success only _status and _message are set; the expiry, key and signature fields keep
	 * whatever LoginToken starts with. On failure code holds the raw status string.
	 */
	public LoginToken getUserLogin()
	{
		LoginToken login = new LoginToken();
		if (root == null)
		{
			login._expired_time = "";
			login._session_key = "";
			login._signature = "";
			login._status = false;
			login._message = "null";
		}
		else
		try {
			String status = root.getString("status");
			if (status.equals("1000"))
			{
				login._status = true;
				login._message = root.getString("message");
			}
			else
			{
				login._expired_time = "";
				login._session_key = "";
				login._signature = "";
				login.code = status;
				login._status = false;
				login._message = root.getString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			login._expired_time = "";
			login._session_key = "";
			login._signature = "";
			login._status = false;
			login._message = "exception " + e.getMessage();
		}
		return login;	
	}
	
	public RegisterResult getUserRegister()
	{
		RegisterResult register = new RegisterResult();
		if (root == null)
		{
			register._status = false;
			register._message = "null";
		}
		else
		try {
			if (root.getString("status").equals("1000"))
			{
				register._status = true;
				register._message  = root.getString("message");
			}
			else
			{
				register._status = false;
				register._message  = root.getString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			register._status = false;
			register._message = "exception " + e.getMessage();
		}
		return register;	
	}
	
	public ResetPasswordResult getUserResetPassword()
	{
		ResetPasswordResult change = new ResetPasswordResult();
		if (root == null)
		{
			change._message = "null";
			change._status = false;
		}
		else
		try {
			if (root.getString("status").equals("1000"))
			{
				change._status = true;
				change._message  = root.getString("message");
			}
			else
			{
				change._status = false;
				change._message  = root.getString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			change._status = false;
			change._message = "exception " + e.getMessage();
		}
		return change;
	}
	
	public ChangePasswordResult getUserChangePassword()
	{
		ChangePasswordResult change = new ChangePasswordResult();
		if (root == null)
		{
			change._message = "null";
			change._status = false;
		}
		else
		try {
			if (root.getString("status").equals("1000"))
			{
				change._status = true;
				change._message  = root.getString("message");
			}
			else
			{
				change._status = false;
				change._message  = root.getString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			change._status = false;
			change._message = "exception " + e.getMessage();
		}
		return change;
	}
	
	public ChangeEmailResult getUserChangeEmail()
	{
		ChangeEmailResult change = new ChangeEmailResult();
		if (root == null)
		{
			change._message = "null";
			change._status = false;
		}
		else
		try {
			if (root.getString("status").equals("1000"))
			{
				change._status = true;
				change._message  = root.getString("message");
			}
			else
			{
				change._status = false;
				change._message  = root.getString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			change._status = false;
			change._message = "exception " + e.getMessage();
		}
		return change;
	}
	
	public ChangeMobileResult getUserChangeMobile()
	{
		ChangeMobileResult change = new ChangeMobileResult();
		if (root == null)
		{
			change._message = "null";
			change._status = false;
		}
		else
		try {
			if (root.getString("status").equals("1000"))
			{
				change._status = true;
				change._message  = root.getString("message");
			}
			else
			{
				change._status = false;
				change._message  = root.getString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			change._status = false;
			change._message = "exception " + e.getMessage();
		}
		return change;
	}
	
	public LogoutResult getUserLogout()
	{
		LogoutResult logout = new LogoutResult();
		if (root == null)
		{
			logout._message = "null";
			logout._status = false;
		}
		else
		try {
			if (root.getString("status").equals("1000"))
			{
				logout._status = true;
				logout._message  = root.getString("message");
			}
			else
			{
				logout._status = false;
				logout._message  = root.getString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			logout._status = false;
			logout._message = "exception " + e.getMessage();
		}
		return logout;
	}
	
	/**
	 * Success here is status "200", not "1000". With no parsed root the message is null rather
	 * than the "null" string the other getters use.
	 */
	public AdResult getAdResult() {
		AdResult adResult = new AdResult();
		if (root == null) {
			adResult._status = false;
			adResult._message = null;
		} else
			try {
				if (root.getString("status").equals("200")) {
					adResult._status = true;
					adResult._message = root.getString("message");
					String response = root.getString("response");
					JSONObject jsonObject = new JSONObject(response);
					String data = jsonObject.getString("data");
					JSONArray arr = new JSONArray(data);
					adResult._list = new ArrayList<AdDetails>();
					// Both item fields are optional. An element that isn't an object throws out of
					// the loop, and the outer catch marks the result failed. _list keeps the items
					// added before that element.
					for (int i = 0; i < arr.length(); i++) {
						AdDetails adDetails = new AdDetails();
						JSONObject res = arr.getJSONObject(i);
						try {
							if (res.has("image_link")) {
								adDetails.image_link = res.getString("image_link");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							if (res.has("image")) {
								adDetails.image = res.getString("image");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						adResult._list.add(adDetails);
					}
				} else {
					adResult._status = false;
					adResult._message = root.getString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				adResult._status = false;
				adResult._message = "exception " + e.getMessage();
			}
		return adResult;
	}
	
	public SearchResult getSearchResult() {
		SearchResult searchResult = new SearchResult();
		if (root == null) {
			searchResult._status = false;
			searchResult._message = null;
		} else
			try {
				// Same "200" success code and null message on missing root as getAdResult.
				if (root.getString("status").equals("200")) {
					searchResult._status = true;
					searchResult._message = root.getString("message");
					String response = root.getString("response");
					JSONObject jsonObject = new JSONObject(response);
					String data = jsonObject.getString("data");
					JSONArray arr = new JSONArray(data);
					searchResult._list = new ArrayList<SearchDetail>();
					for (int i = 0; i < arr.length(); i++) {
						SearchDetail searchDetails = new SearchDetail();
						JSONObject res = arr.getJSONObject(i);
						// title and link are read without a has() check. A missing one is logged
						// and left unset, and the item is still added.
						try {
							searchDetails.title = res.getString("title");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							searchDetails.link = res.getString("link");
						} catch (Exception e) {
							e.printStackTrace();
						}
						searchResult._list.add(searchDetails);
					}
				} else {
					searchResult._status = false;
					searchResult._message = root.getString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				searchResult._status = false;
				searchResult._message = "exception " + e.getMessage();
			}
		return searchResult;
	}
	
	public UserActivitiesResult getUserActivities()
	{
		UserActivitiesResult result = new UserActivitiesResult();
		if (root == null)
		{
			result._status = false;
			result._message = "null";
		}
		else
		try {
			if (root.getString("status").equals("1000"))
			{
				result._status = true;
				result._message  = root.getString("message");
				String response = root.getString("response");
				JSONObject jsonObject = new JSONObject(response);
				String data = jsonObject.getString("data");
				JSONArray arr = new JSONArray(data);
				result._list = new ArrayList<Feed>();
				// feed_id through like_user_ids, actor and target are required, and any missing
				// one fails the whole result. Actor and target subfields are optional.
				for (int i = 0; i< arr.length(); i++)
				{
					Feed feed = new Feed();
					JSONObject o = arr.getJSONObject(i);
					feed._feed_id = o.getString("feed_id");
					feed._type = o.getString("type");
					feed._say = o.getString("say");
					feed._created = o.getString("created");
					feed._like_count = o.getString("like_count");
					feed._comment_count = o.getString("comment_count");
					feed._like_user_ids = o.getString("like_user_ids");
					Actor actor = new Actor();
					JSONObject ac = o.getJSONObject("actor");
					try {
						actor._first_name = ac.getString("first_name");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						actor._last_name = ac.getString("last_name");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						actor._picture = ac.getString("picture");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						actor._user_id = ac.getString("user_id");
					} catch (Exception e) {
						e.printStackTrace();
					}
					feed._actor = actor;
					Target target = new Target();
					JSONObject t = o.getJSONObject("target");
					JSONObject ta = t;
					// Exactly one target sub-feed is filled, chosen by feed._type. An unrecognised
					// type leaves all of them unset, and the feed is still added.
					if (feed._type.equals("checkin_event") || feed._type.equals("checkin_free"))
					{
						CheckInFeed checkin = new CheckInFeed();
						try {
							checkin._type = ta.getString("type");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							checkin._checkin_type = ta.getString("checkin_type");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							checkin._lat = ta.getString("lat");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							checkin._lng = ta.getString("lng");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							checkin._name = ta.getString("name");
						} catch (Exception e) {
							e.printStackTrace();
						}
						target._checkin_feed = checkin;
					}
					else if (feed._type.equals("external_comment") || feed._type.equals("external_like") || feed._type.equals("external_share"))
					{
						ExternalFeed external = new ExternalFeed();
						try {
							external._description = ta.getString("description");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							external._image = ta.getString("image");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							external._source_uri = ta.getString("source_uri");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							external._title = ta.getString("title");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							external._type = ta.getString("type");
						} catch (Exception e) {
							e.printStackTrace();
						}
						target._external_feed = external;
					}
					else if (feed._type.equals("photo_comment") || feed._type.equals("photo_like") || feed._type.equals("photo_upload"))
					{
						PhotoFeed photo = new PhotoFeed();
						try {
							photo._album_cover = ta.getString("album_cover");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							photo._album_id = ta.getString("album_id");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							photo._image_url = ta.getString("image_url");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							photo._inappropriate = ta.getString("inappropriate");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							photo._name = ta.getString("name");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							photo._photo_id = ta.getString("photo_id");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							photo._thumb_image_url = ta.getString("thumb_image_url");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							photo._type = ta.getString("type");
						} catch (Exception e) {
							e.printStackTrace();
						}
						target._photo_feed = photo;
					}
					else if (feed._type.equals("profile_picture") || feed._type.equals("profile_wall"))
					{
						UserFeed user = new UserFeed();
						try {
							user._first_name = ta.getString("first_name");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							user._last_name = ta.getString("last_name");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							user._picture = ta.getString("picture");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							user._type = ta.getString("type");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							user._user_id = ta.getString("user_id");
						} catch (Exception e) {
							e.printStackTrace();
						}
						target._user_feed = user;
					}
					else if (feed._type.equals("feat_badge"))
					{
						BadgeFeed badge = new BadgeFeed();
						try {
							badge._description = ta.getString("description");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							badge._image = ta.getString("image");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							badge._name = ta.getString("name");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							badge._type = ta.getString("type");
						} catch (Exception e) {
							e.printStackTrace();
						}
						target._badge_feed = badge;
					}
					else if (feed._type.equals("feat_level"))
					{
						LevelFeed level = new LevelFeed();
						try {
							level._name = ta.getString("name");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							level._type = ta.getString("type");
						} catch (Exception e) {
							e.printStackTrace();
						}
						target._level_feed = level;
					}
					feed._target = target;
					result._list.add(feed);
				}
			}
			else
			{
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
	
	/**
	 * Expects data to be an array holding a UserAward object at index 0 and a NextLevel object at
	 * index 1.
	 */
	public GetUserAwardResult getLikes()
	{
		GetUserAwardResult result = new GetUserAwardResult();
		if (root == null)
		{
			result.status = false;
			result.message = "null";
		}
		else
			try {
				if (root.getString("status").equals("1000"))
				{
					result.status = true;
					result.message = root.getString("message");
					String response = root.getString("response");
					JSONObject jsonObject = new JSONObject(response);
					String data = jsonObject.getString("data");
					JSONArray arr = new JSONArray(data);
					result.data = new GetUserAwardDetail();
					// Each pass reads indexes 0 and 1 rather than i, so any non-empty array gives
					// the same result as a single pass. An empty array leaves result.data with its
					// fields unset while status stays true.
					for (int i = 0; i < arr.length(); i++) {
						// A missing UserAward at index 0 is only logged; status stays true and
						// points is not set.
						try {
							JSONObject ret = arr.getJSONObject(0).getJSONObject("UserAward");
							result.data.action_count = ret
									.getString("action_count");
							result.data.action_id = ret.getString("action_id");
							result.data.user_id = ret.getString("user_id");
							
							// NextLevel is optional; when it is missing, points becomes "0".
							try {
								JSONObject rett = arr.getJSONObject(1).getJSONObject(
										"NextLevel");
								result.data.points = rett.getString("points");
							} catch (Exception e) {
								e.printStackTrace();
								result.data.points = "0";
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				else
				{
					result.status = false;
					result.message  = root.getString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result.status = false;
				result.message = "exception " + e.getMessage();
			}
		return result;
	}
	
}
