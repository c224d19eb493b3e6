/*
 * Converts JSON replies from a remote service into typed result objects for the rest of the app. A
 * caller first hands the raw reply text to parse, which stores the top-level object in root, and
 * each reader method then builds one result from that stored object, so readers must run after a
 * successful parse and can be called again on the same reply. Most readers follow one shape:
 * compare the top-level "status" text with "1000" (or "200" for some endpoints), copy "message",
 * and on success descend through "response" and "data" into the result's fields. Parsing faults
 * become a false status with an "exception ..." message rather than being thrown, and a missing
 * root usually yields the message "null". The protected getters give lenient lookups with fixed
 * fallback values for the readers that use them.
 */
package sg.normetec.data;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.normetec.friends.SwipeyMyFriendsActivity;

public class DataParser {
	public static int numOfMusic;
	public static int numOfEffect = 0;
	
	JSONObject j;
	/**
	 * Top-level object from the last successful parse call; every reader except
	 * getCalendarEventInfoMonth and scanPhotoResult starts from it. It starts null, and a parse
	 * that fails leaves it unchanged, so after a bad payload the readers still answer from the
	 * previous reply, or report "null" if there never was one.
	 */
	private JSONObject root = null;
	/**
	 * Lenient string lookup: returns the value for key, or "" when the key is absent or the lookup
	 * throws. Because both cases give "", callers cannot tell an empty value from a missing one.
	 * jsonObj must not be null, since has is called on it directly and a null would throw
	 * NullPointerException out of this helper.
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
				// Resets to "" because the failed lookup may not have assigned r, and the caller
				// expects the same fallback as for an absent key.
				r = "";
			}
		}
		return r;
	}
	/**
	 * Lenient int lookup that returns Integer.MIN_VALUE when the key is absent or the value cannot
	 * be read as an int, so callers can test for that sentinel. Example: {"a":"x"} with key "a"
	 * makes getInt throw, the stack trace is printed, and the sentinel -2147483648 is returned.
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
	 * Same pattern as getInt for longs, with Long.MIN_VALUE as the sentinel for an absent or
	 * unreadable value.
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
	 * Lenient double lookup. The fallback Double.MIN_VALUE is the smallest positive double (about
	 * 4.9e-324), not a negative number, so a missing coordinate reads as a tiny positive value and
	 * a check for it must compare against that exact constant.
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
	 * Lenient boolean lookup; false is returned for a real false, a missing key and an unreadable
	 * value alike, so a false result does not prove the key was present.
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
				// The early return hands back r, which is still false because the failed
				// getBoolean never assigned it, so this path gives the same value as the final
				// return.
				return r;
			}
		}
		return r;
	}
	
	/**
	 * Returns the array under key, or null when the key is absent or the value is not an array;
	 * callers must null-check before calling length on it.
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
	 * Returns the nested object under key, or null when it is absent or not an object; a null
	 * passed on to getString or getJSONObject makes those helpers throw NullPointerException.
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
	 * Parses the reply text into root and reports whether that worked. The parameter named xml
	 * carries JSON text; only DataType.XML is refused, and in that case false is returned and root
	 * is left as it was. Callers should check the returned flag before using any reader, because
	 * root is not cleared on failure.
	 */
	public boolean parse(String xml, DataType type)
	{
		boolean ok = false;
		// only JSON input is parsed; XML is left unhandled
		if (type != DataType.XML)
		{
			try
			{
				// root is assigned only after the constructor succeeds, so a malformed string
				// never replaces an earlier good reply.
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
	 * Reads only the outcome of a call: status "1000" gives _status true, any other status gives
	 * false, and in both cases the server's "message" is copied. A reply without "status" or
	 * "message" lands in the catch, so _message then starts with "exception ".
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
			// The status is compared as text, so the reply must hold "status" in a form getString
			// returns as exactly "1000"; " 1000" or "1000.0" would count as failure.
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
	 * Builds a Session from a login-style reply. On status "1000" the session fields come from
	 * response.data; on any other status they are blanked and _got_session is false. Only the
	 * success path needs "response" and "data", so a short failure reply still parses cleanly.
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
			// The message is read before the status branch, so a reply lacking "message" fails in
			// the catch even when the status itself shows failure.
			session._message = root.getString("message");
			if (status.equals("1000"))
			{
				// "response" is fetched as text and parsed again into an object, and "data" is
				// fetched the same way below; the keys expired_time, session_key and signature are
				// all required, and any one missing sends control to the catch, which blanks every
				// session field.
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
	 * Same flow as getRequestSession but fills a Token, reading auth_token instead of session_key
	 * and using _status as the success flag; the message is again read before the status check.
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
				// Nested text is parsed twice, first response and then data, before the three
				// token fields are read; any missing key lands in the catch and blanks all of
				// them.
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
	
	/**
	 * Despite its result type, reads no version fields: only the status and message are copied,
	 * with "1000" meaning success.
	 */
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
	 * Login outcome reader. On success only _status and _message are set; the session-style fields
	 * are not read from the reply and stay as the LoginToken was constructed. On failure the raw
	 * status code is kept in code so callers can tell reasons apart.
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
				// No key or time is taken from the reply on this path; a caller needing them must
				// get them elsewhere.
				login._status = true;
				login._message = root.getString("message");
			}
			else
			{
				login._expired_time = "";
				login._session_key = "";
				login._signature = "";
				// The raw status text is preserved only on the non-success branch; the null-root
				// and exception branches leave code untouched.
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
	
	/**
	 * Registration outcome: "1000" means success, and the server's message is copied in both
	 * branches.
	 */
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
	
	/**
	 * Password-reset outcome; reads only status and message, with "1000" as success and the
	 * message kept for display either way.
	 */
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
	
	/**
	 * Password-change outcome, built exactly like the reset reader but into a
	 * ChangePasswordResult.
	 */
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
	
	/**
	 * E-mail change outcome: success when status is "1000", server message copied in both
	 * branches, "exception ..." when either key is missing.
	 */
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
	
	/**
	 * Mobile-number change outcome with the same status and message handling as the other change
	 * readers.
	 */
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
	
	/**
	 * Logout outcome; only status and message are consulted.
	 */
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
	 * Reads a list of ad entries. Unlike most readers here, success is status "200", and a null
	 * root leaves _message as Java null rather than the text "null", so callers must null-check it
	 * before display.
	 */
	public AdResult getAdResult() {
		AdResult adResult = new AdResult();
		if (root == null) {
			adResult._status = false;
			adResult._message = null;
		} else
			try {
				// Success code for this endpoint is "200"; a "1000" reply is treated as a failure
				// and only its message is copied.
				if (root.getString("status").equals("200")) {
					adResult._status = true;
					adResult._message = root.getString("message");
					// response and data are both nested JSON text parsed in turn; data must be an
					// array, and each element must be an object or getJSONObject throws and the
					// whole result fails.
					String response = root.getString("response");
					JSONObject jsonObject = new JSONObject(response);
					String data = jsonObject.getString("data");
					JSONArray arr = new JSONArray(data);
					adResult._list = new ArrayList<AdDetails>();
					for (int i = 0; i < arr.length(); i++) {
						AdDetails adDetails = new AdDetails();
						JSONObject res = arr.getJSONObject(i);
						try {
							// Both fields are optional per entry: a missing key leaves that field
							// unset, and any lookup error is printed and skipped, so an entry with
							// neither key is still added.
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
	
	/**
	 * Reads search hits as title and link pairs. Success is status "200", and a null root leaves
	 * _message null.
	 */
	public SearchResult getSearchResult() {
		SearchResult searchResult = new SearchResult();
		if (root == null) {
			searchResult._status = false;
			searchResult._message = null;
		} else
			try {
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
						try {
							// No has check here, so an absent title makes getString throw; the
							// catch prints it and the entry is still added with that field unset.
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
	
	/**
	 * Reads an activity stream into Feed objects. Each item's core fields, its actor and its
	 * target are mandatory, while the individual actor and target fields are optional. The item's
	 * type decides which single sub-feed of the Target is filled, and types outside the listed
	 * ones produce a Target with none filled.
	 */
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
				for (int i = 0; i< arr.length(); i++)
				{
					Feed feed = new Feed();
					JSONObject o = arr.getJSONObject(i);
					// These seven keys are read strictly; if any is missing in any item, the
					// exception escapes to the outer catch, _status becomes false and items
					// already added stay in _list.
					feed._feed_id = o.getString("feed_id");
					feed._type = o.getString("type");
					feed._say = o.getString("say");
					feed._created = o.getString("created");
					feed._like_count = o.getString("like_count");
					feed._comment_count = o.getString("comment_count");
					feed._like_user_ids = o.getString("like_user_ids");
					Actor actor = new Actor();
					// actor must be an object; each of its four fields is then read in its own try
					// so one absent name does not lose the others.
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
					// ta is just a second name for the same target object; both refer to one
					// JSONObject.
					JSONObject ta = t;
					// Dispatch on the feed type: "checkin_event" and "checkin_free" both fill the
					// check-in sub-feed, so a type of "checkin_free" yields target._checkin_feed
					// set and the other four sub-feeds untouched.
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
					// Attached even when no branch matched, so callers should test which sub-feed
					// is non-null rather than assume one is set.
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
	 * Reads a user's award progress into a single GetUserAwardDetail. action_count, action_id and
	 * user_id come from the UserAward object of data element 0, and points from the NextLevel
	 * object of element 1, with "0" when that is missing. An empty data array leaves result.data
	 * created but with no field assigned here.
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
					// The loop index is not used inside: each pass reads elements 0 and 1 again,
					// so with three elements the same values are written three times and the
					// outcome matches a single pass.
					for (int i = 0; i < arr.length(); i++) {
						try {
							JSONObject ret = arr.getJSONObject(0).getJSONObject("UserAward");
							result.data.action_count = ret
									.getString("action_count");
							result.data.action_id = ret.getString("action_id");
							result.data.user_id = ret.getString("user_id");
							
							try {
								JSONObject rett = arr.getJSONObject(1).getJSONObject(
										"NextLevel");
								// A failure here, such as an array of length 1, is caught locally
								// and points falls back to "0" without losing the UserAward fields
								// already set.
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

    /**
     * Reads leaderboard rows. Each of the six fields is read in its own try, so a row missing,
     * say, picture is still added with the other fields filled.
     */
    public LeaderBoardResult getLeaderBoard() {

        LeaderBoardResult result = new LeaderBoardResult();
        if (this.root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {

                String status = this.root.getString("status");
                if (status.equals("1000")) {
                    result._status = true;
                    result._message = this.root.getString("message");
                    String response = this.root.getString("response");

                    // response is nested JSON text parsed into an object, and its data is again
                    // text parsed as an array of row objects.
                    JSONObject ob = new JSONObject(response);
                    String data = ob.getString("data");
                    JSONArray array = new JSONArray(data);

                    result._list = new ArrayList<LeaderBoard>();
                    for (int i = 0; i < array.length(); i++) {
                        LeaderBoard leader = new LeaderBoard();
                        JSONObject element = array.getJSONObject(i);
                        try {
                            String first_name = element.getString("first_name");
                            leader._first_name = first_name;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        try {
                            String last_name = element.getString("last_name");
                            leader._last_name = last_name;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        try {
                            String picture = element.getString("picture");
                            leader._picture = picture;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        try {
                            // ranking and points must be numeric; a non-numeric value is printed
                            // and leaves that field as constructed.
                            int ranking = element.getInt("ranking");
                            leader._ranking = ranking;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        try {
                            int points = element.getInt("points");
                            leader._points = points;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        try {
                            String user_id = element.getString("user_id");
                            leader._user_id = user_id;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        result._list.add(leader);
                    }
                } else {
                    result._status = false;
                    result._message = this.root.getString("message");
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
     * Reads a user's badges into three lists: earned, ongoing and not yet started. Each list is
     * parsed independently, so a fault in one list does not affect the others, but within a list
     * every field of every entry is required.
     */
    public BadgesResult getBadges() {

        BadgesResult result = new BadgesResult();
        if (this.root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {

                String status = this.root.getString("status");
                if (status.equals("1000")) {
                    result._status = true;
                    result._message = this.root.getString("message");
                    String response = this.root.getString("response");

                    JSONObject a = new JSONObject(response);
                    String data = a.getString("data");

                    // data is a JSON text holding one object, not an array, unlike most list
                    // readers here.
                    JSONObject ob = new JSONObject(data);

                    try {
                        String user_id = ob.getString("user_id");
                        result._user_id = user_id;
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    try {
                        // The reply key is "total_badges"; a missing or non-numeric value is
                        // printed and leaves _total_badges as constructed.
                        int total_badge = ob.getInt("total_badges");
                        result._total_badges = total_badge;
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    try {
                        // All ten keys are required per entry. If entry 3 of 5 lacks
                        // "prevlevel_points", the catch below replaces the list with a new empty
                        // one, so entries 1 and 2 are discarded too.
                        JSONArray bads = ob.getJSONArray("badges");
                        result._listDone = new ArrayList<BadgeDone>();

                        for (int i = 0; i < bads.length(); i++) {

                            BadgeDone b = new BadgeDone();
                            JSONObject o = bads.getJSONObject(i);

                            String award_id = o.getString("award_id");
                            b._award_id = award_id;

                            String title = o.getString("title");
                            b._title = title;

                            String description = o.getString("description");
                            b._description = description;

                            String image = o.getString("image");
                            b._image = image;

                            String awarded_on = o.getString("awarded_on");
                            b._awarded_on = awarded_on;

                            String current_points = o.getString("current_points");
                            b._current_points = current_points;

                            String next_lvl_title = o.getString("nextlevel_title");
                            b._next_lvl_title = next_lvl_title;

                            String next_lvl_description = o.getString("nextlevel_description");
                            b._next_lvl_description = next_lvl_description;

                            String next_lvl_points = o.getString("nextlevel_points");
                            b._next_lvl_points = next_lvl_points;

                            String prev_lvl_points = o.getString("prevlevel_points");
                            b._prev_lvl_points = prev_lvl_points;

                            result._listDone.add(b);
                        }
                    } catch (Exception e) {

                        // Guarantees _listDone is a non-null empty list after any failure,
                        // including a missing "badges" array; unlike the two blocks below, nothing
                        // is printed here.
                        result._listDone = new ArrayList<BadgeDone>();
                        result._listDone.clear();
                    }

                    try {
                        // Ongoing badges carry action_id and points instead of award dates; all
                        // seven keys are required per entry.
                        JSONArray bads = ob.getJSONArray("badges_ongoing");
                        result._listOngoing = new ArrayList<BadgeOngoing>();

                        for (int i = 0; i < bads.length(); i++) {

                            BadgeOngoing b = new BadgeOngoing();
                            JSONObject o = bads.getJSONObject(i);

                            String action_id = o.getString("action_id");
                            b.action_id = action_id;

                            String award_id = o.getString("award_id");
                            b.award_id = award_id;

                            String current_points = o.getString("current_points");
                            b.current_points = current_points;

                            String description = o.getString("description");
                            b.description = description;

                            String image = o.getString("image");
                            b.image = image;

                            String points = o.getString("points");
                            b.points = points;

                            String title = o.getString("title");
                            b.title = title;

                            result._listOngoing.add(b);
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                        // On any failure the ongoing list is reset to a new empty list, discarding
                        // entries parsed before the fault.
                        result._listOngoing = new ArrayList<BadgeOngoing>();
                        result._listOngoing.clear();
                    }

                    try {
                        // Badges not yet started carry a created date; same all-or-nothing rule as
                        // the other two lists.
                        JSONArray bads = ob.getJSONArray("badges_not_playing_yet");
                        result._listNoPlaying = new ArrayList<BadgeNotPlaying>();

                        for (int i = 0; i < bads.length(); i++) {

                            BadgeNotPlaying b = new BadgeNotPlaying();
                            JSONObject o = bads.getJSONObject(i);

                            String award_id = o.getString("award_id");
                            b.award_id = award_id;

                            String created = o.getString("created");
                            b.created = created;

                            String description = o.getString("description");
                            b.description = description;

                            String image = o.getString("image");
                            b.image = image;

                            String points = o.getString("points");
                            b.points = points;

                            String title = o.getString("title");
                            b.title = title;

                            result._listNoPlaying.add(b);
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                        result._listNoPlaying = new ArrayList<BadgeNotPlaying>();
                        result._listNoPlaying.clear();
                    }
                } else {
                    result._status = false;
                    result._message = this.root.getString("message");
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
     * Reads the catalogue of all badges. The total is optional and read silently, while each
     * badge's six fields are required and a fault in any entry empties the whole list.
     */
    public AllBadgesResult getAllBadges() {

        AllBadgesResult result = new AllBadgesResult();
        if (this.root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {

                String status = this.root.getString("status");
                if (status.equals("1000")) {
                    result._status = true;
                    result._message = this.root.getString("message");
                    String response = this.root.getString("response");

                    JSONObject a = new JSONObject(response);
                    String data = a.getString("data");

                    JSONObject ob = new JSONObject(data);

                    try {
                        // Reads "total" here, not "total_badges" as in getBadges; failures are
                        // swallowed without printing.
                        int total_badge = ob.getInt("total");
                        result._total_badges = total_badge;
                    } catch (Exception e) {
                    }

                    try {
                        JSONArray bads = ob.getJSONArray("badges");
                        result._list = new ArrayList<AllBadge>();

                        for (int i = 0; i < bads.length(); i++) {

                            AllBadge b = new AllBadge();
                            JSONObject o = bads.getJSONObject(i);

                            // award_id must be numeric here, whereas getBadges reads it as text.
                            int award_id = o.getInt("award_id");
                            b._award_id = award_id;

                            String title = o.getString("title");
                            b._title = title;

                            String description = o.getString("description");
                            b._description = description;

                            String image = o.getString("image");
                            b._image = image;

                            String created = o.getString("created");
                            b._created = created;

                            String modified = o.getString("modified");
                            b._modified = modified;

                            // Entries whose title is the literal text "null" are dropped, e.g.
                            // {"title":"null"} is parsed but not added, while a real title such as
                            // "Explorer" is kept.
                            if (!b._title.equals("null")) {
                                result._list.add(b);
                            }
                        }

                    } catch (Exception e) {

                        // Any failure, including a missing "badges" array, leaves an empty list
                        // and no printed trace.
                        result._list = new ArrayList<AllBadge>();
                        result._list.clear();
                    }
                } else {
                    result._status = false;
                    result._message = this.root.getString("message");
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
     * Reads raw user activity records: action_id, created, target and user_id, each optional per
     * record.
     */
    public UserActivityResult getActivities() {

        UserActivityResult result = new UserActivityResult();
        if (this.root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {

                String status = this.root.getString("status");
                if (status.equals("1000")) {
                    result._status = true;
                    result._message = this.root.getString("message");
                    String response = this.root.getString("response");

                    JSONObject ob = new JSONObject(response);
                    String data = ob.getString("data");
                    JSONArray array = new JSONArray(data);

                    result._list = new ArrayList<UserActivity>();
                    for (int i = 0; i < array.length(); i++) {
                        UserActivity acti = new UserActivity();

                        JSONObject object = array.getJSONObject(i);

                        try {
                            String action_id = object.getString("action_id");
                            acti._action_id = action_id;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        try {
                            String created = object.getString("created");
                            acti._created = created;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        try {
                            // target is read as text here, not as the nested object the feed
                            // readers expect.
                            String target = object.getString("target");
                            acti._target = target;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        try {
                            String user_id = object.getString("user_id");
                            acti._user_id = user_id;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        result._list.add(acti);
                    }
                } else {
                    result._status = false;
                    result._message = this.root.getString("message");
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
     * Reads the list of action types with their experience points, all three fields optional per
     * item.
     */
    public ActionListResult getActionList() {

        ActionListResult result = new ActionListResult();
        if (this.root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {

                String status = this.root.getString("status");
                if (status.equals("1000")) {
                    result._status = true;
                    result._message = this.root.getString("message");
                    String response = this.root.getString("response");

                    JSONObject ob = new JSONObject(response);
                    String data = ob.getString("data");
                    JSONArray array = new JSONArray(data);

                    result._list = new ArrayList<UserAction>();
                    for (int i = 0; i < array.length(); i++) {
                        UserAction action = new UserAction();

                        JSONObject element = array.getJSONObject(i);
                        try {
                            String action_id = element.getString("action_id");
                            action._action_id = action_id;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        try {
                            String experience_points = element.getString("experience_points");
                            action._experience_points = experience_points;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        try {
                            String name = element.getString("name");
                            action._name = name;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        result._list.add(action);
                    }
                } else {
                    result._status = false;
                    result._message = this.root.getString("message");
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
     * Reads the list of blocked words. Each word is stored lower-cased and trimmed, so callers
     * should normalise text the same way before comparing.
     */
    public BlackListWordsResult getBlackListWords() {

        BlackListWordsResult result = new BlackListWordsResult();
        if (this.root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {

                String status = this.root.getString("status");
                if (status.equals("1000")) {
                    result._status = true;
                    result._message = this.root.getString("message");
                    String response = this.root.getString("response");

                    JSONObject ob = new JSONObject(response);
                    String data = ob.getString("data");
                    JSONArray array = new JSONArray(data);

                    result._list = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        // Example: an entry "  BadWord " is stored as "badword"; getString throws
                        // on a null element, which fails the whole result through the outer catch.
                        result._list.add(array.getString(i).toLowerCase().trim());
                    }
                } else {
                    result._status = false;
                    result._message = this.root.getString("message");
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
     * Reads the signed-in user's profile from response.data. All thirteen fields are required; if
     * any is missing the catch sets _status to false, although fields read before the missing one
     * remain filled in.
     */
    public UserProfile getProfile() {

        UserProfile result = new UserProfile();

        if (this.root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {

                String status = this.root.getString("status");
                if (status.equals("1000")) {
                    // _status is set true before the data is read, so the success flag is only
                    // final once the method returns; the catch turns it back to false.
                    result._status = true;
                    result._message = this.root.getString("message");
                    String response = this.root.getString("response");

                    JSONObject ob = new JSONObject(response);
                    String data = ob.getString("data");

                    JSONObject o = new JSONObject(data);

                    String addition_info = o.getString("additional_info");
                    result._additional_info = addition_info;

                    String birthday = o.getString("birthday");
                    result._birthday = birthday;

                    String display_name = o.getString("display_name");
                    result._display_name = display_name;

                    String email = o.getString("email");
                    result._email = email;

                    String first_name = o.getString("first_name");
                    result._first_name = first_name;

                    String gender = o.getString("gender");
                    result._gender = gender;

                    String last_login = o.getString("last_login");
                    result._last_login = last_login;

                    String last_name = o.getString("last_name");
                    result._last_name = last_name;

                    String mobile = o.getString("mobile");
                    result._mobile = mobile;

                    String picture = o.getString("picture");
                    result._picture = picture;

                    String shout_out = o.getString("shout_out");
                    result._shout_out = shout_out;

                    String user_id = o.getString("user_id");
                    result._user_id = user_id;

                    // nric is the last key read, so a reply lacking only it fills every other
                    // profile field yet still reports failure.
                    String nric = o.getString("nric");
                    result._nric = nric;

                } else {
                    result._status = false;
                    result._message = this.root.getString("message");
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
     * Reads level and experience data. Unlike most readers, response and data are taken as real
     * nested objects, not text, and the six fields use the lenient getString, so an absent field
     * becomes "" instead of failing the call.
     */
    public LevelResult getLevel() {

        LevelResult result = new LevelResult();
        if (this.root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {

                String status = this.root.getString("status");
                if (status.equals("1000")) {
                    result._status = true;
                    result._message = this.root.getString("message");

                    // A reply where response or data is a JSON string rather than an object makes
                    // getJSONObject throw, which the catch reports as an exception.
                    JSONObject _response_obj = this.root.getJSONObject("response");
                    JSONObject _data_obj = _response_obj.getJSONObject("data");

                    String user_id = this.getString(_data_obj, "user_id");
                    result._data._user_id = user_id;

                    String first_name = this.getString(_data_obj, "first_name");
                    result._data._first_name = first_name;

                    String last_name = this.getString(_data_obj, "last_name");
                    result._data._last_name = last_name;

                    String level = this.getString(_data_obj, "level");
                    result._data._level = level;

                    String experience_points = this.getString(_data_obj, "experience_points");
                    result._data._experience_points = experience_points;

                    String next_level_exp = this.getString(_data_obj, "next_level_exp");
                    result._data._next_level_exp = next_level_exp;

                } else {
                    result._status = false;
                    result._message = this.root.getString("message");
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
     * Profile update outcome: status "1000" is success, and the message is copied in both
     * branches.
     */
    public GeneralResult updateProfile() {

        GeneralResult result = new GeneralResult();
        if (this.root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {

                String status = this.root.getString("status");
                if (status.equals("1000")) {
                    result._status = true;
                    result._message = this.root.getString("message");
                } else {
                    result._status = false;
                    result._message = this.root.getString("message");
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
     * Status update outcome with the same status and message handling as updateProfile.
     */
    public GeneralResult updateStatus() {

        GeneralResult result = new GeneralResult();
        if (this.root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {

                String status = this.root.getString("status");
                if (status.equals("1000")) {
                    result._status = true;
                    result._message = this.root.getString("message");
                } else {
                    result._status = false;
                    result._message = this.root.getString("message");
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
     * Reads the news feed into Feed objects with the same layout rules as getUserActivities: core
     * fields, actor and target are required, per-field reads inside actor and target are tolerant,
     * and the feed type selects one sub-feed.
     */
    public FeedsResult getFeeds() {

        FeedsResult result = new FeedsResult();
        if (this.root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {

                String status = this.root.getString("status");
                if (status.equals("1000")) {
                    result._status = true;
                    result._message = this.root.getString("message");
                    String response = this.root.getString("response");

                    JSONObject ob = new JSONObject(response);
                    String data = ob.getString("data");
                    JSONArray array = new JSONArray(data);

                    result._list = new ArrayList<Feed>();
                    for (int i = 0; i < array.length(); i++) {
                        Feed feed = new Feed();
                        JSONObject o = array.getJSONObject(i);

                        // Any missing core key throws out of the loop; items already built stay in
                        // _list while _status is switched to false by the catch.
                        String feed_id = o.getString("feed_id");
                        feed._feed_id = feed_id;

                        String type = o.getString("type");
                        feed._type = type;

                        String say = o.getString("say");
                        feed._say = say;

                        String created = o.getString("created");
                        feed._created = created;

                        String like_count = o.getString("like_count");
                        feed._like_count = like_count;

                        String comment_count = o.getString("comment_count");
                        feed._comment_count = comment_count;

                        String like_user_ids = o.getString("like_user_ids");
                        feed._like_user_ids = like_user_ids;

                        // actor
                        Actor actor = new Actor();
                        JSONObject ac = o.getJSONObject("actor");

                        try {
                            String first_name = ac.getString("first_name");
                            actor._first_name = first_name;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        try {
                            String last_name = ac.getString("last_name");
                            actor._last_name = last_name;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        try {
                            String picture = ac.getString("picture");
                            actor._picture = picture;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        try {
                            String user_id_a = ac.getString("user_id");
                            actor._user_id = user_id_a;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        feed._actor = actor;

                        // target
                        Target target = new Target();
                        // target must be present as an object; a feed item whose target is null or
                        // text fails the whole call.
                        JSONObject ta = o.getJSONObject("target");
                        if (feed._type.equals("checkin_event") || feed._type.equals("checkin_free")) {
                            CheckInFeed checkinfeed = new CheckInFeed();

                            try {
                                String t1 = ta.getString("type");
                                checkinfeed._type = t1;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String checkin_type = ta.getString("checkin_type");
                                checkinfeed._checkin_type = checkin_type;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String lat = ta.getString("lat");
                                checkinfeed._lat = lat;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String lng = ta.getString("lng");
                                checkinfeed._lng = lng;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String name = ta.getString("name");
                                checkinfeed._name = name;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            target._checkin_feed = checkinfeed;
                        } else if (feed._type.equals("external_comment") || feed._type.equals("external_like")
                                || feed._type.equals("external_share")) {

                            ExternalFeed externalfeed = new ExternalFeed();

                            try {
                                String description = ta.getString("description");
                                externalfeed._description = description;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String image = ta.getString("image");
                                externalfeed._image = image;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String source_uri = ta.getString("source_uri");
                                externalfeed._source_uri = source_uri;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String title = ta.getString("title");
                                externalfeed._title = title;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            // The target's type is optional and its absence is ignored without a
                            // printed trace, unlike the other target fields.
                            try {
                                String t1 = ta.getString("type");
                                externalfeed._type = t1;
                            } catch (Exception e) {

                            }

                            target._external_feed = externalfeed;

                        } else if (feed._type.equals("photo_comment") || feed._type.equals("photo_like")
                                || feed._type.equals("photo_upload")) {

                            PhotoFeed photofeed = new PhotoFeed();

                            try {
                                String album_cover = ta.getString("album_cover");
                                photofeed._album_cover = album_cover;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String album_id = ta.getString("album_id");
                                photofeed._album_id = album_id;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String image_url = ta.getString("image_url");
                                photofeed._image_url = image_url;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String inappropriate = ta.getString("inappropriate");
                                photofeed._inappropriate = inappropriate;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String name = ta.getString("name");
                                photofeed._name = name;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String photo_id = ta.getString("photo_id");
                                photofeed._photo_id = photo_id;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String thumb_image_url = ta.getString("thumb_image_url");
                                photofeed._thumb_image_url = thumb_image_url;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String t1 = ta.getString("type");
                                photofeed._type = t1;
                            } catch (Exception e) {

                            }

                            target._photo_feed = photofeed;

                        } else if (feed._type.equals("profile_picture") || feed._type.equals("profile_wall")) {

                            UserFeed userfeed = new UserFeed();

                            try {
                                String first_name = ta.getString("first_name");
                                userfeed._first_name = first_name;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String last_name = ta.getString("last_name");
                                userfeed._last_name = last_name;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String picture = ta.getString("picture");
                                userfeed._picture = picture;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String t1 = ta.getString("type");
                                userfeed._type = t1;
                            } catch (Exception e) {

                            }

                            try {
                                String user_id_t = ta.getString("user_id");
                                userfeed._user_id = user_id_t;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            target._user_feed = userfeed;

                        } else if (feed._type.equals("feat_badge")) {

                            BadgeFeed badgefeed = new BadgeFeed();

                            try {
                                String badge_description = ta.getString("description");
                                badgefeed._description = badge_description;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String badge_image = ta.getString("image");
                                badgefeed._image = badge_image;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String badge_name = ta.getString("name");
                                badgefeed._name = badge_name;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String t1 = ta.getString("type");
                                badgefeed._type = t1;
                            } catch (Exception e) {

                            }

                            target._badge_feed = badgefeed;
                        } else if (feed._type.equals("feat_level")) {

                            LevelFeed levelfeed = new LevelFeed();

                            try {
                                String level_name = ta.getString("name");
                                levelfeed._name = level_name;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String t1 = ta.getString("type");
                                levelfeed._type = t1;
                            } catch (Exception e) {

                            }

                            target._level_feed = levelfeed;

                        }

                        // Items of an unrecognised type still get a Target, with all five
                        // sub-feeds left unset.
                        feed._target = target;

                        result._list.add(feed);
                    }
                } else {
                    result._status = false;
                    result._message = this.root.getString("message");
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
	 * Reads the public feed. The parsing rules match getFeeds, but each sub-feed is created
	 * directly on the Target before its fields are filled, so a sub-feed exists even when all of
	 * its fields are missing.
	 */
	public FeedsResult getFeedsPublic() {
		FeedsResult result = new FeedsResult();
		if (root == null) {
			result._status = false;
			result._message = "null";
		} else {
			try {
				if (root.getString("status").equals("1000")) {
					result._status = true;
					result._message = root.getString("message");
					String response = root.getString("response");
					// response text is parsed, data is taken from it as text, and that text must
					// itself be a JSON array.
					String data = new JSONObject(response).getString("data");
					JSONArray array = new JSONArray(data);
					result._list = new ArrayList<Feed>();
					for (int i = 0; i < array.length(); i++) {
						Feed feed = new Feed();
						JSONObject o = array.getJSONObject(i);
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
						if (feed._type.equals("checkin_event")
								|| feed._type.equals("checkin_free")) {
							// The sub-feed is attached first and then filled, so a CheckInFeed
							// with every field unset is still visible to callers.
							target._checkin_feed = new CheckInFeed();
							try {
								// A missing type is swallowed silently here, while the other
								// check-in fields print their failures.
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

						feed._target = target;
						result._list.add(feed);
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
	 * Reads one external feed item with its likes and comments. There is no null check on root, so
	 * this must only be called after a successful parse; with root null the NullPointerException
	 * is not a JSONException and escapes to the caller.
	 */
	public ExFeedResult getExFeed() {
		ExFeedResult result = new ExFeedResult();
		try {
			if (root.getString("status").equals("1000")) {
				result._status = true;
				result._message = root.getString("message");
				// response and data are real nested objects here, and the feed fields use the
				// lenient getString, so absent keys give "".
				JSONObject _Response = root.getJSONObject("response");
				JSONObject _data = _Response.getJSONObject("data");
				result._exFeed._feed_id = getString(_data, "feed_id");
				result._exFeed._type = getString(_data, "type");
				result._exFeed._say = getString(_data, "say");
				// The creation time is read from the key "create", while every other reader in
				// this class uses "created".
				result._exFeed._created = getString(_data, "create");
				result._exFeed._like_count = getString(_data, "like_count");
				result._exFeed._comment_count = getString(_data,
						"comment_count");
				// The target is optional: when absent, getJSONObject returns null and the target
				// fields keep their constructed values.
				JSONObject _target = getJSONObject(_data, "target");
				if (_target != null) {
					result._exFeed._target._type = getString(_target, "type");
					result._exFeed._target._title = getString(_target, "title");
					result._exFeed._target._source_uri = getString(_target,
							"source_uri");
					result._exFeed._target._image = getString(_target, "image");
					result._exFeed._target._description = getString(_target,
							"description");
				}
				// likes is optional; each element must be an object, or getJSONObject throws and
				// the whole call reports an exception.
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

				// comments is optional and handled like likes, each comment becoming one Comment
				// with eight lenient fields.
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
	
	/**
	 * Reads one feed's detail: its id, its comments with each comment's likes, and the users who
	 * liked the feed. As with getExFeed there is no null check on root, so call it only after a
	 * successful parse.
	 */
	public FeedDetailResult getFeedDetails(){
		FeedDetailResult result = new FeedDetailResult();
		try {
			if (root.getString("status").equals("1000")) {
				result._status = true;
				result._message = root.getString("message");
				JSONObject _Response = root.getJSONObject("response");
				JSONObject _data = _Response.getJSONObject("data");
				result._feedDetail._feed_id = getString(_data,"feed_id");
				// Comments are optional; has guards against a missing key, but a non-array value
				// still throws into the catch.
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
						// Nested likes per comment are optional. The per-field try blocks mostly
						// guard getJSONObject(j), since getString itself already swallows lookup
						// errors.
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
				// Feed-level likes are optional and fill _users in reply order.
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
	
	/**
	 * Reads photo albums. Each field falls back to a fixed value when it cannot be read: "null"
	 * for the name and image, "-1" for the album id and -1 for the photo count, so callers test
	 * for those values rather than null.
	 */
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
					String data = new JSONObject(response).getString("data");
					JSONArray array = new JSONArray(data);
					result._list = new ArrayList<AlbumInfo>();
					for (int i = 0; i < array.length(); i++) {
						// The variable name aside, each element becomes one AlbumInfo and is
						// always added, whatever fields it lacks.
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
							// count_photo must be numeric; -1 marks a missing or unreadable count
							// so it cannot be mistaken for an empty album with 0 photos.
							action.count_photo = -1;
						}
						try {
							// Both thumb_image_url and image_url are read from the same
							// "image_url" key, so the two fields always hold the same value.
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
	 * Reads the owner's albums with the same fields and fallbacks as getPhotoAlbumInfo: "null",
	 * "-1" and -1 for missing values, and both image fields taken from "image_url".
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
	 * Outcome of liking a feed: "1000" is success, and the message is kept either way.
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
	 * Outcome of removing a like from a feed; only status and message are read.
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
	 * Outcome of deleting a feed, with the usual "1000" success check.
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
	 * Outcome of posting a comment. The caller's feed_id is copied into the result in every
	 * branch, including null root and exceptions, so the caller can match the result to the feed
	 * it commented on.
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
	 * Outcome of deleting a comment; status "1000" means success.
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
	 * Outcome of liking a comment; only status and message are read.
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
	
	/**
	 * Reads the friend list. All eight fields are required per friend, so one friend lacking, say,
	 * shout_out fails the call while earlier friends remain in _list.
	 */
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
					String response = root.getString("response");
					// response is text parsed into an object, and its data is text holding the
					// array of friends.
					String data = new JSONObject(response).getString("data");
					JSONArray array = new JSONArray(data);
					result._list = new ArrayList<Friend>();
					for (int i = 0; i < array.length(); i++) {
						Friend friend = new Friend();
						JSONObject o = array.getJSONObject(i);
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

	/**
	 * Reads another user's friend list. response and data are real nested object and array here,
	 * and the four fields are read leniently, so a missing picture becomes "".
	 */
	public FriendsResult getUserFriends() {
		FriendsResult rtnClass = new FriendsResult();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    				
    				// getJSONArray fails if data is a text-encoded array, which the catch reports
    				// as an exception.
    				JSONArray data = root.getJSONObject("response").getJSONArray("data");
    	    		for(int i=0;i<data.length();i++) {
			            //initialize model
    	    			Friend element = new Friend();
			            element._user_id = getString(data.getJSONObject(i), "user_id");
			            element._first_name = getString(data.getJSONObject(i), "first_name");
			            element._last_name = getString(data.getJSONObject(i), "last_name");
			            element._picture = getString(data.getJSONObject(i), "picture");
			            
			            //add to ArrayList
			            rtnClass._list.add(element);
	    	    	}
    	    		
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	/**
	 * Reads the photos of an album. All eight fields are required, and the counts and is_like must
	 * be numeric.
	 */
	public PhotoResult getPhoto() {
		PhotoResult rtnClass = new PhotoResult();
		
		if (root == null) {
			rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");

    				String response = root.getString("response");
    				JSONObject objResponse =  new JSONObject(response);
    				String data = objResponse.getString("data");
    				JSONArray array = new JSONArray(data);

    				rtnClass._list = new ArrayList<Photo>();
    				for(int i=0; i < array.length(); i++)
    				{
    					Photo obj = new Photo();
    					JSONObject innerObj = array.getJSONObject(i);
    					obj._album_cover = innerObj.getString("album_cover");
    					obj._album_id = innerObj.getString("album_id");
    					// count_comment, count_like and is_like use getInt, so a value such as
    					// "abc" throws and fails the whole list.
    					obj._count_comment = innerObj.getInt("count_comment");
    					obj._count_like = innerObj.getInt("count_like");
    					obj._image_url	= innerObj.getString("image_url");
    					obj._is_like 	= innerObj.getInt("is_like");
    					obj._photo_id 	= innerObj.getString("photo_id");
    					obj._thumb_image_url = innerObj.getString("thumb_image_url");
    					rtnClass._list.add(obj);
    				}

    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	/**
	 * Album rename outcome; "1000" is success.
	 */
	public GeneralResult renameAlbum() {
		GeneralResult rtnClass = new GeneralResult();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	/**
	 * Album delete outcome, read from status and message only.
	 */
	public GeneralResult deleteAlbum() {
		GeneralResult rtnClass = new GeneralResult();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	/**
	 * Album create outcome; no new album id is read from the reply.
	 */
	public GeneralResult createAlbum() {
		GeneralResult rtnClass = new GeneralResult();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	/**
	 * Reads one photo's detail with its comments and likers. There is no null check on root, so a
	 * call before a successful parse throws NullPointerException out of the method.
	 */
	public PhotoDetailResult getPhotoDetails() {
		PhotoDetailResult rtnClass = new PhotoDetailResult();
		
		try { 
			if(root.getString("status").equals("1000")) { 
				rtnClass._status = true; 
				rtnClass._message = root.getString("message");
				
				JSONObject dataObj = root.getJSONObject("response").getJSONObject("data");
				
				//============= photo detail =============
				rtnClass._photoDetail._feed_id = getString(dataObj, "feed_id");
				rtnClass._photoDetail.comment_count = getString(dataObj, "comment_count");
				// getString already catches its own lookup errors, so this extra try only matters
				// if dataObj were null.
				try{
				rtnClass._photoDetail._like_user_ids = getString(dataObj, "like_user_ids");
				}catch(Exception e){
					e.printStackTrace();
					
				}
				rtnClass._photoDetail.like_count = getString(dataObj, "like_count");

				
				//============== comments =================
				if(dataObj.has("comments")){
					
					JSONArray cmtArr = dataObj.getJSONArray("comments");
					for(int i=0; i<cmtArr.length(); i++){
						Comment cmt = new Comment();
						cmt.comment_id = getString(cmtArr.getJSONObject(i), "comment_id");
						cmt.comment_content = getString(cmtArr.getJSONObject(i), "comment");
						cmt.user_id= getString(cmtArr.getJSONObject(i), "user_id");
						cmt.user_firstName= getString(cmtArr.getJSONObject(i), "first_name");
						cmt.user_lastName= getString(cmtArr.getJSONObject(i), "last_name");
						cmt.user_image= getString(cmtArr.getJSONObject(i), "picture");
						cmt.like_count= getString(cmtArr.getJSONObject(i), "like_count");
						cmt.date= getString(cmtArr.getJSONObject(i), "created");
						
						rtnClass._photoDetail._comments.add(cmt);
					}
					
				}
				
				//============== users =================
				if(dataObj.has("likes")){	
				JSONArray likeArr = dataObj.getJSONArray("likes");
				for(int i=0; i<likeArr.length();i++){
					User user = new User();
					user.id =  getString(likeArr.getJSONObject(i), "user_id");
					user.first_name =  getString(likeArr.getJSONObject(i), "first_name");
					user.last_name =  getString(likeArr.getJSONObject(i), "last_name");
					user.image =  getString(likeArr.getJSONObject(i), "picture");
					
					
					rtnClass._photoDetail._users.add(user);
				}
				}
				
			} else { 
				rtnClass._status = false; 
				rtnClass._message = root.getString("message");
			}
		}catch (JSONException e) { 
			e.printStackTrace();
			rtnClass._status = false; 
			rtnClass._message = "exception " + e.getMessage();
		}
		return rtnClass;
	}
	
	/**
	 * Photo upload outcome; no photo id is read from the reply.
	 */
	public GeneralResult uploadPhoto() {
		GeneralResult rtnClass = new GeneralResult();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	/**
	 * Photo like outcome; status "1000" is success.
	 */
	public GeneralResult likePhoto() {
		GeneralResult rtnClass = new GeneralResult();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	/**
	 * Photo unlike outcome, read from status and message only.
	 */
	public GeneralResult unlikePhoto() {
		GeneralResult rtnClass = new GeneralResult();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	/**
	 * Reads the comments of a photo. All eight fields are required, and is_like must be a JSON
	 * boolean or a value getBoolean accepts.
	 */
	public CommentReturn getComments() {
		CommentReturn rtnClass = new CommentReturn();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			
    				String response = root.getString("response");
    				String data = new JSONObject(response).getString("data");
    				JSONArray array = new 	JSONArray(data);
    				
    				rtnClass._list = new ArrayList<PhotoCommentType>();
    				for(int i=0; i<array.length(); i++){
    					PhotoCommentType obj = new PhotoCommentType();
    					JSONObject innerObj = array.getJSONObject(i);
    					
    					obj._comment = innerObj.getString("comment");
    					obj._comment_id = innerObj.getString("comment_id");
    					obj._created = innerObj.getString("created");
    					obj._display_name = innerObj.getString("display_name");
    					obj._first_name = innerObj.getString("first_name");
    					// A missing or non-boolean is_like fails the whole list through the outer
    					// catch.
    					obj._is_like = innerObj.getBoolean("is_like");
    					obj._last_name = innerObj.getString("last_name");
    					obj._picture = innerObj.getString("picture");
    					
    					rtnClass._list.add(obj);
    				}
    				
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	/**
	 * Photo comment post outcome; status "1000" is success.
	 */
	public GeneralResult postPhotoComment() {
		GeneralResult rtnClass = new GeneralResult();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	/**
	 * Outcome of setting the profile picture; only status and message are read.
	 */
	public GeneralResult setProfilePicture() {
		GeneralResult rtnClass = new GeneralResult();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	/**
	 * Outcome of setting an album cover, with the usual status check.
	 */
	public GeneralResult setAsAlbumCover() {
		GeneralResult rtnClass = new GeneralResult();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	/**
	 * Photo delete outcome, read from status and message.
	 */
	public GeneralResult deletePhoto() {
		GeneralResult rtnClass = new GeneralResult();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	/**
	 * Photo report outcome; "1000" is success.
	 */
	public GeneralResult reportPhoto() {
		GeneralResult rtnClass = new GeneralResult();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	/**
	 * Reads nearby friends, each reply element holding a Profile object and a Checkin object.
	 * Every field is required; a missing one fails the call after earlier friends have been added.
	 */
	public FriendsNearbyResult getFriendsNearby(){
		FriendsNearbyResult rtnClass = new FriendsNearbyResult();
		
		if(root == null){
			rtnClass._status = false;
			rtnClass._message = "null";
			
		} else{
			try{
				if(root.getString("status").equals("1000")){
					
					rtnClass._status = true;
					rtnClass._message = root.getString("message");
					
					String response = root.getString("response");
					String data = new JSONObject(response).getString("data");
					JSONArray jarrData = new JSONArray(data);
					
					for(int i = 0; i < jarrData.length(); i++ ){
						
						FriendsNearby element = new FriendsNearby();
						JSONObject obj = jarrData.getJSONObject(i);
						
						JSONObject eProfile = obj.getJSONObject("Profile");
						// user_id must be numeric here, and lat, lng and distance must be numeric
						// below.
						element.profile.user_id = eProfile.getInt("user_id");
						element.profile.first_name = eProfile.getString("first_name");
						element.profile.last_name = eProfile.getString("last_name");
						element.profile.picture_url = eProfile.getString("picture");
						
						JSONObject eCheckin = obj.getJSONObject("Checkin");
						element.checkin.location_name = eCheckin.getString("location_name");
						element.checkin.shoutout = eCheckin.getString("shoutout");
						element.checkin.lat = eCheckin.getDouble("lat");
						element.checkin.lng = eCheckin.getDouble("lng");
						element.checkin.distance = eCheckin.getDouble("distance");
						element.checkin.last_update = eCheckin.getString("last_update");
						
						rtnClass._list.add(element);
					}
					
				} else{
					rtnClass._status = false;
					rtnClass._message = root.getString("message");
				}
			} catch(JSONException e){
				e.printStackTrace();
				rtnClass._status = false;
    			rtnClass._message = "exception " + e.getMessage();
			}
		}
		return rtnClass;
	}
	
	/**
	 * Reads nearby places in three optional groups: food, cc and event. Success is status "200",
	 * and unlike most readers the data object sits directly under root, not inside response.
	 */
	public NearbyListResult getNearbyList() {
    	NearbyListResult rtnClass = new NearbyListResult();
    	    	
    	if(root == null){
			rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("200")) {
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    				
    				JSONObject jsonData = root.getJSONObject("data"); //get the 'data' JSONObject
    				
    				//=================================== Food ====================================
    				if(jsonData.has("food")){
    					//get 'd' JSONArray for food
    					JSONArray jsonFoodDataArr = jsonData.getJSONObject("food").getJSONArray("d");
    					
    					for(int i=0; i<jsonFoodDataArr.length();i++){
    						FoodItem element = new FoodItem();
    						JSONObject obj = jsonFoodDataArr.getJSONObject(i);
    						
    						element.id = getString(obj, "id");
    						element.company_name = getString(obj, "company_name");
    						element.main_photo_url = getString(obj, "main_photo_url");
    						// Missing latitude or longitude gives Double.MIN_VALUE, a tiny
    						// positive value, not 0.
    						element.latitude = getDouble(obj, "latitude");
    						element.longitude = getDouble(obj, "longitude");
    						element.block_number= getString(obj, "block_number");
    						element.street_name = getString(obj, "street_name");
    						element.street_name2 = getString(obj, "street_name2");
    						element.unit = getString(obj, "unit");
    						element.building_name = getString(obj, "building_name");
    						element.postal_code = getString(obj, "postal_code");
    						element.tel = getString(obj, "tel");
    						element.fax = getString(obj, "fax");
    						element.food_cuisine = getString(obj, "food_cuisine");
    						element.description = getString(obj, "short_description");
    						
    						rtnClass._food_list.add(element);
    					}
    				}
    				
    				//===================================== CC ====================================
    				if(jsonData.has("cc")){
    					//get the 'cc' JSONArray
    					JSONArray jsonCCDataArr = jsonData.getJSONArray("cc");
    					
    					for(int i=0; i<jsonCCDataArr.length();i++){
    						JSONObject obj = jsonCCDataArr.getJSONObject(i);
    						
    						CCItem element = new CCItem();
        					//save each of the parsed JSON data into the correct fields in CCItem
    						element.CCID = obj.getString("CCID");
        					element.name = obj.getString("Name");
        					element.image = obj.getString("Image");
        					element.latitude = obj.getDouble("lat");
        					element.longitude = obj.getDouble("lng");
        					
        					rtnClass._CC_list.add(element);
    					}
    				}
    				
    				//=================================== Events ==================================
    				if(jsonData.has("event")){
    					
        				//get the 'event' JSONArray
    					JSONArray jsonEventDataArr = jsonData.getJSONArray("event");
    					
    	    			for(int i=0; i < jsonEventDataArr.length(); i++){
    	    				JSONObject obj = jsonEventDataArr.getJSONObject(i);
    						
    						EventItem element = new EventItem();
        					//save each of the parsed JSON data into the correct fields in EventItem
        					element.activityID	= obj.getString("ActivityID");
        					element.CCID 		= obj.getString("CCID");
        					element.name 		= obj.getString("Name");
        					element.image		= obj.getString("Image");
        					element.latitude 	= obj.getDouble("lat");
        					element.longitude 	= obj.getDouble("lng");
	
        					rtnClass._event_list.add(element);
    	    			}
    				}
				} else {
					rtnClass._status = false;
					rtnClass._message = root.getString("message");
				}
    		} catch(JSONException e){
    			e.printStackTrace();
				rtnClass._status = false;
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
    	return rtnClass;
    }
	
	/**
	 * Reads one food outlet's information. Success is status "200", and the lenient getString
	 * gives "" for any absent field.
	 */
	public FoodInfoResult getFoodInfo() {
    	FoodInfoResult rtnClass = new FoodInfoResult();
    	    	
    	if(root == null){
			rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("200")) {
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    				
    				JSONObject jsonData = root.getJSONObject("response").getJSONObject("data"); //get the data JSONObject
    				
    				rtnClass.foodInfo.id = getString(jsonData, "ID");
    				rtnClass.foodInfo.title = getString(jsonData, "title");
    				rtnClass.foodInfo.description = getString(jsonData, "Description");
    				// The reply key contains a space: "Operating Hours".
    				rtnClass.foodInfo.operation_hours = getString(jsonData, "Operating Hours");
    				rtnClass.foodInfo.phone = getString(jsonData, "Phone");
    				rtnClass.foodInfo.image = getString(jsonData, "Image");
    			} else {
    				rtnClass._status = false;
    				rtnClass._message = root.getString("message");
    			}
    		} catch(JSONException e){
    			e.printStackTrace();
				rtnClass._status = false;
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
    	return rtnClass;
    }
	
	/**
	 * Check-in outcome; "1000" is success.
	 */
	public GeneralResult nearbyCheckin() {
		GeneralResult rtnClass = new GeneralResult();
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	/**
	 * Looks up one contact by mobile number. The data object is keyed by number, and the key used
	 * is the current value of the static SwipeyMyFriendsActivity._mobile, so that field must be
	 * set before this runs.
	 */
	public MyContactDetailReturn checkContact() {
		MyContactDetailReturn rtnClass = new MyContactDetailReturn();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    				
    				String response = root.getString("response");
    				String data = new JSONObject(response).getString("data");
    				
    				JSONObject o = new JSONObject(data);
    				// The value stored under the number is itself JSON text, parsed again to reach
    				// user_id; a number not in data throws and the call reports an exception.
    				String num = o.getString(SwipeyMyFriendsActivity._mobile);
    				JSONObject oo = new JSONObject(num);
    				
    				rtnClass._user_id = oo.getString("user_id");
    				
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    				// _user_id is cleared only on a non-success status; the exception branch does
    				// not touch it.
    				rtnClass._user_id = "";
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		
		return rtnClass;
	}
	
	/**
	 * Matches a comma-separated list of phone numbers against the reply. The list comes from the
	 * static SwipeyMyFriendsActivity._all_mobile, and each number present as a key in data becomes
	 * one Contact.
	 */
	public AllContactsReturn checkAllContacts() {
		AllContactsReturn rtnClass = new AllContactsReturn();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    				
    				String response = root.getString("response");
    				String data = new JSONObject(response).getString("data");
    				JSONObject dataL =  new JSONObject(data);
    				
    				rtnClass._list = new ArrayList<Contact>();
    				// Example: "111, 222" splits into "111" and " 222", and trimming below turns
    				// the second into "222" before lookup.
    				String[] _mobile = SwipeyMyFriendsActivity._all_mobile.split(",");
    				
    				
    				for(int i=0; i<_mobile.length; i++){
    					Contact contact = new Contact();
    					try{
    						_mobile[i] = _mobile[i].trim();
    						
    						JSONObject o = dataL.getJSONObject(_mobile[i]);
	                		
	                		contact._are_friend = getString(o, "are_friends");
	                		contact._first_name = getString(o, "first_name");
	                		contact._last_name = getString(o, "last_name");
	                		contact._user_id = getString(o, "user_id");
	                		// The trimmed number is stored as given, not a value from the reply,
	                		// so the list can be matched back to the caller's input.
	                		contact._phone_number = _mobile[i];
	                		rtnClass._list.add(contact);
    					 
    					}catch (Exception ex) {
							// numbers missing from the response are skipped
						}
    				}
    				
    			} else {
    				// Prints a marker to standard output before reading the failure message.
    				System.out.println("DataParser.checkAllContacts() NOT OKAY");
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		
		return rtnClass;
	}

    /**
     * Reads message threads from the inbox. response and data are real nested objects, all keys
     * are strict, and thread_id, is_read and the sender's user_id must be numeric.
     */
    public InboxMessageThreadsResult getInboxMessageThreads() {
        InboxMessageThreadsResult result = new InboxMessageThreadsResult();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
                    result._status = true;
                    result._message = root.getString("message");
                    JSONArray jarrData = root.getJSONObject("response").getJSONArray("data");
                    for (int i = 0; i < jarrData.length(); i++) {
                        InboxMessageThread element = new InboxMessageThread();
                        JSONObject obj = jarrData.getJSONObject(i);
                        element.thread_id = obj.getInt("thread_id");
                        element.last_user_id = obj.getString("last_user_id");
                        element.last_message = obj.getString("last_message");
                        element.modified = obj.getString("modified");
                        element.is_read = obj.getInt("is_read");
                        // thread_users is kept as the raw JSONObject for callers to read
                        // themselves.
                        element.thread_users = obj.getJSONObject("thread_users");
                        JSONObject lastSenderObj = obj.getJSONObject("last_sender");
                        element.last_sender.user_id = lastSenderObj.getInt("user_id");
                        element.last_sender.first_name = lastSenderObj.getString("first_name");
                        element.last_sender.last_name = lastSenderObj.getString("last_name");
                        element.last_sender.display_name = lastSenderObj.getString("display_name");
                        element.last_sender.picture = lastSenderObj.getString("picture");
                        result._list.add(element);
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
     * Reads inbox alerts. Unlike the other inbox readers, this one catches every exception and
     * reports an empty message rather than an "exception ..." text, so _message is "" both for a
     * null root and for a parse fault.
     */
    public AlertResult getInboxAlerts() {
        AlertResult result = new AlertResult();
        if (root == null) {
            result._status = false;
            result._message = "";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
                    result._status = true;
                    result._message = root.getString("message");
                    JSONArray jarrData = root.getJSONObject("response").getJSONArray("data");
                    for (int i = 0; i < jarrData.length(); i++) {
                        Alert element = new Alert();
                        element.alert_id = getString(jarrData.getJSONObject(i), "alert_id");
                        element.type = getString(jarrData.getJSONObject(i), "request_type");
                        element.content = getString(jarrData.getJSONObject(i), "content");
                        element.date = getString(jarrData.getJSONObject(i), "created");
                        // sender and request are required objects for every alert, even when the
                        // alert type does not use request.
                        JSONObject senderObj = jarrData.getJSONObject(i).getJSONObject("sender");
                        element.sender.id = getString(senderObj, "user_id");
                        element.sender.first_name = getString(senderObj, "first_name");
                        element.sender.last_name = getString(senderObj, "last_name");
                        element.sender.image = getString(senderObj, "picture");

                        JSONObject requestObj = jarrData.getJSONObject(i).getJSONObject("request");
                        // The type match ignores case and surrounding spaces, e.g. " Event "
                        // matches; only event alerts copy event_id, event_type and title from
                        // request.
                        if (element.type.trim().toLowerCase().equals("event")) {
                            element.object_id = getString(requestObj, "event_id");
                            element.object_type = getString(requestObj, "event_type");
                            element.request_title = getString(requestObj, "title");
                        }
                        result._list.add(element);
                    }
                } else {
                    result._status = false;
                    result._message = root.getString("message");
                }
            } catch (Exception e) {
                result._message = "";
                result._status = false;
            }
        }
        return result;
    }

    /**
     * Reads inbox announcements; all five fields are strict and is_read must be numeric.
     */
    public InboxAnnouncementsResult getInboxAnnouncements() {
        InboxAnnouncementsResult result = new InboxAnnouncementsResult();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
                    result._status = true;
                    result._message = root.getString("message");
                    JSONArray jarrData = root.getJSONObject("response").getJSONArray("data");
                    for (int i = 0; i < jarrData.length(); i++) {
                        InboxAnnouncement element = new InboxAnnouncement();
                        JSONObject obj = jarrData.getJSONObject(i);
                        element.announcement_id = obj.getString("announcement_id");
                        element.sender = obj.getString("sender");
                        element.content = obj.getString("content");
                        element.created = obj.getString("created");
                        element.is_read = obj.getInt("is_read");
                        result._list.add(element);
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
     * Reads the id of a thread from response.data.thread_id, typically after starting or opening a
     * thread.
     */
    public InboxThreadInfo getThreadInfo() {
        InboxThreadInfo result = new InboxThreadInfo();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
                    result._status = true;
                    result._message = root.getString("message");
                    result._threadId = root.getJSONObject("response").getJSONObject("data").getString("thread_id");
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
     * Reads the messages of a thread. message_id, user_id and the sender's user_id must be
     * numeric, and is_read must be a boolean.
     */
    public InboxMessagesResult getMessages() {
        InboxMessagesResult result = new InboxMessagesResult();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
                    result._status = true;
                    result._message = root.getString("message");
                    JSONArray jarrData = root.getJSONObject("response").getJSONArray("data");
                    for (int i = 0; i < jarrData.length(); i++) {
                        InboxMessage element = new InboxMessage();
                        JSONObject obj = jarrData.getJSONObject(i);
                        element.message_id = obj.getInt("message_id");
                        element.user_id = obj.getInt("user_id");
                        element.content = obj.getString("content");
                        element.created = obj.getString("created");
                        // is_read is set to 1 only for true; for false it keeps its constructed
                        // value, so callers relying on 0 depend on that default.
                        if (obj.getBoolean("is_read")) {
                            element.is_read = 1;
                        }
                        JSONObject senderObj = obj.getJSONObject("sender");
                        element.sender_user_id = senderObj.getInt("user_id");
                        element.sender_first_name = senderObj.getString("first_name");
                        element.sender_last_name = senderObj.getString("last_name");
                        element.sender_picture = senderObj.getString("picture");
                        result._list.add(element);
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
     * Alert accept outcome; "1000" is success.
     */
    public GeneralResult acceptAlert() {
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
     * Alert reject outcome, read from status and message.
     */
    public GeneralResult rejectAlert() {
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
     * Reply send outcome; no message id is read.
     */
    public GeneralResult sendReplyMessage() {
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
     * Message delete outcome; "1000" is success.
     */
    public GeneralResult deleteMessages() {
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
     * Thread delete outcome, read from status and message.
     */
    public GeneralResult deleteThread() {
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
     * Thread start outcome; the new thread id comes from getThreadInfo, not from here.
     */
    public GeneralResult startThread() {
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
     * Reads wallet coupons. Each element wraps its fields in an Ecoupon object and may carry an
     * Evoucher; the Ecoupon fields, validity period, thumb image and categories are all required.
     */
    public WalletCouponsResult getCoupons() {
        WalletCouponsResult result = new WalletCouponsResult();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
                    result._status = true;
                    result._message = root.getString("message");
                    JSONArray jarrData = root.getJSONObject("response").getJSONArray("data");
                    for (int i = 0; i < jarrData.length(); i++) {
                        WalletCoupon element = new WalletCoupon();
                        // The coupon fields come from the nested Ecoupon object, not from the
                        // element itself.
                        JSONObject obj = jarrData.getJSONObject(i).getJSONObject("Ecoupon");
                        element.ecoupon_id = obj.getString("ecoupon_id");
                        element.title = obj.getString("title");
                        element.provider = obj.getString("provider");
                        element.type = obj.getString("type");
                        JSONObject validityObj = obj.getJSONObject("validity_period");
                        element.validity_period_start_date = validityObj.getString("start_date");
                        element.validity_period_start_time = validityObj.getString("start_time");
                        element.validity_period_end_date = validityObj.getString("end_date");
                        element.validity_period_end_time = validityObj.getString("end_time");
                        element.img_thumb = obj.getJSONObject("images").getString("img_thumb");

                        // Evoucher is optional; when absent, the voucher fields keep their
                        // constructed values.
                        if (jarrData.getJSONObject(i).has("Evoucher")) {
                            JSONObject evoucherObj = jarrData.getJSONObject(i).getJSONObject("Evoucher");
                            element.evoucher_id = evoucherObj.getString("evoucher_id");
                            element.evoucher_status = evoucherObj.getString("status");
                            element.evoucher_redemption_timpestamp = evoucherObj.getString("redemption_timestamp");
                        }

                        // Categories are appended to element.categories in reply order, so the
                        // list must already exist on a new WalletCoupon.
                        JSONArray catJArr = obj.getJSONArray("categories");
                        for (int j = 0; j < catJArr.length(); j++) {
                            element.categories.add(catJArr.getString(j));
                        }
                        result._list.add(element);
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
     * Reads one coupon's details, adding description, terms and the full image to the list fields;
     * the Evoucher block is again optional.
     */
    public WalletCouponDetailsResult getCouponDetails() {
        WalletCouponDetailsResult result = new WalletCouponDetailsResult();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
                    result._status = true;
                    result._message = root.getString("message");

                    JSONObject data = root.getJSONObject("response").getJSONObject("data");
                    WalletCouponDetail element = new WalletCouponDetail();
                    JSONObject obj = data.getJSONObject("Ecoupon");
                    element.ecoupon_id = obj.getString("ecoupon_id");
                    element.title = obj.getString("title");
                    element.description = obj.getString("description");
                    element.tnc = obj.getString("tnc");
                    element.provider = obj.getString("provider");
                    element.type = obj.getString("type");

                    JSONObject validityObj = obj.getJSONObject("validity_period");
                    element.validity_period_start_date = validityObj.getString("start_date");
                    element.validity_period_start_time = validityObj.getString("start_time");
                    element.validity_period_end_date = validityObj.getString("end_date");
                    element.validity_period_end_time = validityObj.getString("end_time");

                    JSONObject imgOjb = obj.getJSONObject("images");
                    element.img_full = imgOjb.getString("img");
                    element.img_thumb = imgOjb.getString("img_thumb");

                    // The Evoucher sits beside Ecoupon in data, not inside it.
                    if (data.has("Evoucher")) {
                        JSONObject evoucherObj = data.getJSONObject("Evoucher");
                        element.evoucher_id = evoucherObj.getString("evoucher_id");
                        element.evoucher_status = evoucherObj.getString("status");
                        element.evoucher_redemption_timpestamp = evoucherObj.getString("redemption_timestamp");
                    }

                    JSONArray catJArr = obj.getJSONArray("categories");
                    for (int j = 0; j < catJArr.length(); j++) {
                        element.categories.add(catJArr.getString(j));
                    }
                    result.data = element;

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
     * Reads a redemption reply; when data holds an Evoucher, its id, status and redemption time
     * are copied, otherwise those fields keep their constructed values.
     */
    public WalletRedeemResult requestRedeem() {
        WalletRedeemResult result = new WalletRedeemResult();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
                    result._status = true;
                    result._message = root.getString("message");
                    JSONObject data = root.getJSONObject("response").getJSONObject("data");
                    if (data.has("Evoucher")) {
                        JSONObject evouObj = data.getJSONObject("Evoucher");
                        result.evoucher.evoucher_id = evouObj.getString("evoucher_id");
                        result.evoucher.status = evouObj.getString("status");
                        result.evoucher.redemption_timestamp = evouObj.getString("redemption_timestamp");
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
     * Reads a day's calendar events. Each field is read in its own try, so events with missing
     * fields are still listed. There is no else branch: for a status other than "1000" this method
     * assigns neither _status, _message nor _listEvent.
     */
    public CalendarEventInfoResult getCalendarEventInfoDay() {
        CalendarEventInfoResult result = new CalendarEventInfoResult();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
                    result._status = true;
                    result._message = root.getString("message");
                    // data must be a real array inside a real response object; text-encoded JSON
                    // here fails in the catch.
                    JSONArray jsData = root.getJSONObject("response").getJSONArray("data");

                    result._listEvent = new ArrayList<CalendarEventInfo>();

                    for (int i = 0; i < jsData.length(); i++) {
                        CalendarEventInfo detail = new CalendarEventInfo();
                        JSONObject obj = jsData.getJSONObject(i);

                        try {
                            detail._all_day = obj.getString("all_day");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._created = obj.getString("created");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._description = obj.getString("description");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._end_date = obj.getString("end_date");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            detail._end_time = obj.getString("end_time");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._event_id = obj.getString("event_id");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._location = obj.getString("location");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._start_date = obj.getString("start_date");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._modified = obj.getString("modified");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._start_time = obj.getString("start_time");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._title = obj.getString("title");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The event type is optional and its absence is ignored without printing.
                        try {
                            detail._type = obj.getString("type");
                        } catch (Exception e) {
                        }
                        result._listEvent.add(detail);
                    }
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
     * Reads a week's calendar events with exactly the same rules as the day reader, including
     * leaving the result unassigned for a non-"1000" status.
     */
    public CalendarEventInfoResult getCalendarEventInfoWeek() {
        CalendarEventInfoResult result = new CalendarEventInfoResult();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
                    result._status = true;
                    result._message = root.getString("message");
                    JSONArray jsData = root.getJSONObject("response").getJSONArray("data");

                    result._listEvent = new ArrayList<CalendarEventInfo>();

                    for (int i = 0; i < jsData.length(); i++) {
                        CalendarEventInfo detail = new CalendarEventInfo();
                        JSONObject obj = jsData.getJSONObject(i);
                        try {
                            detail._all_day = obj.getString("all_day");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._created = obj.getString("created");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._description = obj.getString("description");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._end_date = obj.getString("end_date");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            detail._end_time = obj.getString("end_time");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._event_id = obj.getString("event_id");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._location = obj.getString("location");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._start_date = obj.getString("start_date");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._modified = obj.getString("modified");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._start_time = obj.getString("start_time");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._title = obj.getString("title");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            detail._type = obj.getString("type");
                        } catch (Exception e) {
                        }

                        result._listEvent.add(detail);
                    }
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
     * Validates a month reply passed in directly; root is not used. A null argument gives a false
     * status, invalid JSON makes the method return null, and valid JSON returns a result with none
     * of its fields assigned here.
     */
    public CalendarEventInfoResult getCalendarEventInfoMonth(String resultObject) {

        CalendarEventInfoResult result = new CalendarEventInfoResult();
        if (resultObject == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                // Only checks that the response is valid JSON; no events are read from it.
                new JSONObject(resultObject);
            } catch (JSONException e) {
                e.printStackTrace();
                result._status = false;
                result._message = "exception " + e.getMessage();
                // Callers must handle a null return: the status and message just set are discarded
                // with the object.
                result = null;
            }
        }
        return result;
    }

    /**
     * Reads one calendar event with its invitees. The event fields are lenient and invitees are
     * optional; any exception is reported as status false with message "null", not as an
     * "exception ..." text.
     */
    public CalendarEventDetailReturn getCalendarEventDetail() {
        CalendarEventDetailReturn result = new CalendarEventDetailReturn();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
                    result._status = true;
                    result._message = root.getString("message");
                    JSONObject dataObj = root.getJSONObject("response").getJSONObject("data");

                    result._event.event_id = getString(dataObj, "event_id");
                    result._event.type = getString(dataObj, "type");
                    result._event.title = getString(dataObj, "title");
                    result._event.description = getString(dataObj, "description");
                    result._event.location = getString(dataObj, "location");
                    // Reply keys start_date and end_date map to date_start and date_end, and the
                    // times likewise.
                    result._event.date_start = getString(dataObj, "start_date");
                    result._event.date_end = getString(dataObj, "end_date");
                    result._event.time_start = getString(dataObj, "start_time");
                    result._event.time_end = getString(dataObj, "end_time");

                    // Each invitee carries a status string, stored as given.
                    if (dataObj.has("invitees")) {
                        JSONArray arr = dataObj.getJSONArray("invitees");
                        for (int i = 0; i < arr.length(); i++) {
                            Invitee element = new Invitee();
                            element.id = getString(arr.getJSONObject(i), "user_id");
                            element.first_name = getString(arr.getJSONObject(i), "first_name");
                            element.last_name = getString(arr.getJSONObject(i), "last_name");
                            element.image = getString(arr.getJSONObject(i), "picture");
                            element.status = getString(arr.getJSONObject(i), "status");
                            result._event.invitees.add(element);
                        }
                    }
                } else {
                    result._status = false;
                    result._message = root.getString("message");
                }
            } catch (Exception e) {
                result._status = false;
                result._message = "null";
            }
        }
        return result;
    }

	/**
	 * Event creation outcome; no event id is read from the reply.
	 */
	public GeneralResult getEventCreation() {
		GeneralResult result = new GeneralResult();
		if(root == null){
			result._status = false;
			result._message = "null";
		} else
			try {
				if(root.getString("status").equals("1000")){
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
		
		return result;

	}
	
	/**
	 * Event update outcome, read from status and message.
	 */
	public GeneralResult getEventUpdate() {
		GeneralResult result = new GeneralResult();
		if(root == null){
			result._status = false;
			result._message = "null";
		} else
			try {
				if(root.getString("status").equals("1000")){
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
		
		return result;

	}
	
	/**
	 * Reads courses. Success is status "200", and data may be either an object keyed by course or
	 * an array of courses; the object form is tried first and any failure there falls back to the
	 * array form. bRecommended is copied into items built from the object form only.
	 */
	public CourseInfoResult getCourse(boolean bRecommended) {
		CourseInfoResult result = new CourseInfoResult();
		if(root == null){
			result._status = false;
			result._message = "null";
		} else
			try {
				if(root.getString("status").equals("200")){
					result._status = true;
					result._message = root.getString("message");
					
					JSONObject response = root.getJSONObject("response");
					try {
						// A success reply without data returns early with _status true and nothing
						// added to the list.
						if(response.has("data") == false){
							return result;
						}
						// If data is an array, getJSONObject throws and control passes to the
						// array branch in the outer catch.
						JSONObject data = response.getJSONObject("data");
						Iterator<String> itr = data.keys();
						
						while(itr.hasNext()) {
							String element = itr.next();
							
							try {
								// The key "Description" is skipped and removed through the
								// iterator, since it is not a course entry.
								if(element.equals("Description")) {
									itr.remove();
									continue;
								}
								CourseInfo item = new CourseInfo();
								item.isRecommend = bRecommended;
								
								// Each field is read in its own try, so a key whose value is not
								// an object still yields a CourseInfo with isRecommend set and
								// every other field unset.
								try{
									item.pa_id = data.getJSONObject(element).getString("pa_id");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.course_id = data.getJSONObject(element).getString("CourseID");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.subject_id = data.getJSONObject(element).getString("SubjectId");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.course_sub_category_id = data.getJSONObject(element).getString("CourseSubCategoryID");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.course_title = data.getJSONObject(element).getString("Course Title");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.description = data.getJSONObject(element).getString("Description");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.created_date = data.getJSONObject(element).getString("CreatedDate");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.last_modified_date = data.getJSONObject(element).getString("LastUpdatedDate");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.image = data.getJSONObject(element).getString("ImageFilename");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.ccid = data.getJSONObject(element).getString("CCID");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.booking_count = data.getJSONObject(element).getString("BookingCount");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								result._list.add(item);
								
							} catch (Exception e) {
								e.printStackTrace();
								// Fallback copy of the same reads, used only if something outside
								// the per-field tries throws; items made here do not set
								// isRecommend.
								CourseInfo item = new CourseInfo();
								
								try{
									item.pa_id = data.getJSONObject(element).getString("pa_id");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.course_id = data.getJSONObject(element).getString("CourseID");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.subject_id = data.getJSONObject(element).getString("SubjectId");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.course_sub_category_id = data.getJSONObject(element).getString("CourseSubCategoryID");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.course_title = data.getJSONObject(element).getString("Course Title");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.description = data.getJSONObject(element).getString("Description");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.created_date = data.getJSONObject(element).getString("CreatedDate");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.last_modified_date = data.getJSONObject(element).getString("LastUpdatedDate");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.image = data.getJSONObject(element).getString("ImageFilename");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.ccid = data.getJSONObject(element).getString("CCID");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.booking_count = data.getJSONObject(element).getString("BookingCount");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								
								result._list.add(item);
							}	
						}
					} catch (Exception e) {
						e.getStackTrace();
						// "data" was not an object keyed by course, read it as an array instead
						JSONArray data = response.getJSONArray("data");
						// Array form: each element is a course object read leniently, and
						// isRecommend keeps its constructed value.
						for(int i=0;i<data.length();i++){
							
							CourseInfo item = new CourseInfo();
							
							item.pa_id = getString(data.getJSONObject(i), "pa_id");
							item.course_id = getString(data.getJSONObject(i), "CourseID");
							item.subject_id = getString(data.getJSONObject(i), "SubjectId");
							item.course_sub_category_id = getString(data.getJSONObject(i), "CourseSubCategoryID");
							item.course_title = getString(data.getJSONObject(i), "Course Title");
			    			item.description = getString(data.getJSONObject(i), "Description");
			    			item.created_date = getString(data.getJSONObject(i), "CreatedDate");
			    			item.last_modified_date = getString(data.getJSONObject(i), "LastUpdatedDate");
			    			item.image = getString(data.getJSONObject(i), "ImageFilename");
			    			item.ccid = getString(data.getJSONObject(i), "CCID");
			    			item.booking_count = getString(data.getJSONObject(i), "BookingCount");
							
							result._list.add(item);
						}
					}
					
				} else {
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result._status = false;
				result._message = "exception " + e.getMessage();
			}
		
		return result;
	}

	/**
	 * Reads one course with its classes. Success is status "200", the course fields are lenient,
	 * and the classes array is optional: if it is missing or faulty, the course is still returned
	 * with whatever classes were added before the fault.
	 */
	public CourseDetailResult getCourseDetail() {
		CourseDetailResult result = new CourseDetailResult();
		if(root == null){
			result._status = false;
			result._message = "null";
		} else
			try {
				if(root.getString("status").equals("200")){
					result._status = true;
					result._message = root.getString("message");
					
		    	    	JSONObject response = root.getJSONObject("response");
			    	    	JSONObject data = response.getJSONObject("data");
			    	    	
			    	    	result._course.pa_id = getString(data, "pa_id");
			        		result._course.course_id = getString(data, "CourseID");
			        		result._course.subject_id = getString(data, "SubjectId");
			        		result._course.course_sub_category_id = getString(data, "CourseSubCategoryID");
			        		result._course.course_title = getString(data, "Course Title");
			            	result._course.description = getString(data, "Description");
			            	result._course.created_date = getString(data, "CreatedDate");
			            	result._course.last_modified_date = getString(data, "LastUpdatedDate");
			            	result._course.image = getString(data, "ImageFilename");
			            	result._course.ccid = getString(data, "CCID");
			            	result._course.booking_count = getString(data, "BookingCount");
			            	
			            	try{
			            	JSONArray classesObj = data.getJSONArray("classes");
			            	for(int i=0;i<classesObj.length();i++){
			            		ClassInfo classInfo	= new ClassInfo();
			            		
			            		classInfo.pa_id = getString(classesObj.getJSONObject(i), "pa_id");
			            		classInfo.ccid = getString(classesObj.getJSONObject(i), "CCID");
			            		classInfo.class_id = getString(classesObj.getJSONObject(i), "ClassID");
			            		classInfo.course_id = getString(classesObj.getJSONObject(i), "CourseID");
			            		classInfo.cc_name = getString(classesObj.getJSONObject(i), "Name");
			            		classInfo.date_start = getString(classesObj.getJSONObject(i), "Start Date");
			            		classInfo.date_end = getString(classesObj.getJSONObject(i), "End Date");
			            		classInfo.date_registration_close = getString(classesObj.getJSONObject(i), "RegistrationClosingDate");
			            		classInfo.email = getString(classesObj.getJSONObject(i), "EmailAddress");
			            		classInfo.phone = getString(classesObj.getJSONObject(i), "Phone");
			            		classInfo.description = getString(classesObj.getJSONObject(i), "Description");
			            		classInfo.time_from = getString(classesObj.getJSONObject(i), "TimeFrom");
			            		classInfo.time_to = getString(classesObj.getJSONObject(i), "TimeTo");
			            		classInfo.vacancies = getString(classesObj.getJSONObject(i), "Vacancies");
			            		classInfo.no_of_session = getString(classesObj.getJSONObject(i), "NoOfSession");
			            		
			            		// Each class gets a one-item fee list whose values come from keys
			            		// on the class object itself, such as "MemberFee" and
			            		// "Non-MemberFee".
			            		classInfo.class_fees = new ArrayList<ClassInfoClassFees>();
			            		ClassInfoClassFees classInfoClassFees = new ClassInfoClassFees();
			            		
			            		classInfoClassFees.fee_type = getString(classesObj.getJSONObject(i), "FeeType");
			            		classInfoClassFees.member_fee = getString(classesObj.getJSONObject(i), "MemberFee");
			            		classInfoClassFees.nonmember_fee = getString(classesObj.getJSONObject(i), "Non-MemberFee");
			            		classInfoClassFees.other_fee = getString(classesObj.getJSONObject(i), "OthersFee");
			            		
			            		classInfo.class_fees.add(classInfoClassFees);
			            		
			            		result._course._classes.add(classInfo);
			            		
			            	}
			            	} catch (Exception e){
			                	e.printStackTrace();
			                }
					
				} else {
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result._status = false;
				result._message = "exception " + e.getMessage();
			}

		return result;

	}

	/**
	 * Reads a list of events; success is status "200" and every field is lenient.
	 */
	public EventInfoResult getEvent() {
		EventInfoResult result = new EventInfoResult();
		if(root == null){
			result._status = false;
			result._message = "null";
		} else
			try {
				if(root.getString("status").equals("200")){
					result._status = true;
					result._message = root.getString("message");
				    JSONObject response = root.getJSONObject("response");
				    JSONArray data = response.getJSONArray("data");
				    for(int i=0;i<data.length();i++){
				    		EventInfo item = new EventInfo();
				    		
				    		item.pa_id = getString(data.getJSONObject(i), "pa_id");
				    		item.activity_id = getString(data.getJSONObject(i), "ActivityID");
				    		item.ccid = getString(data.getJSONObject(i), "CCID");
				    		item.name = getString(data.getJSONObject(i), "Name");
				    		item.description = getString(data.getJSONObject(i), "Description");
				    		item.image = getString(data.getJSONObject(i), "ImageFilename");
				    		
				    		result._list.add(item);
				    }
				} else {
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result._status = false;
				result._message = "exception " + e.getMessage();
			}

		return result;
	}

	/**
	 * Reads one event's detail from response.data; success is "200" and absent fields become "".
	 */
	public EventDetailResult getEventDetail() {
		EventDetailResult result = new EventDetailResult();
		if(root == null){
			result._status = false;
			result._message = "null";
		} else
			try {
				if(root.getString("status").equals("200")){
					result._status = true;
					result._message = root.getString("message");
					
					JSONObject response = root.getJSONObject("response");
	    	    	JSONObject data = response.getJSONObject("data");
	    	    	
	    	    	result._event.pa_id = getString(data, "pa_id");
	        		result._event.activity_id = getString(data, "ActivityID");
	        		result._event.ccid = getString(data, "CCID");
	        		result._event.image = getString(data, "ImageFilename");
	        		result._event.name = getString(data, "Name");
	            	result._event.description = getString(data, "Description");
	            	result._event.date_from = getString(data, "DateFrom");
	            	result._event.date_to = getString(data, "DateTo");
	            	result._event.time_from = getString(data, "TimeFrom");
	            	result._event.time_to = getString(data, "TimeTo");
	            	result._event.outlet_name = getString(data, "outlet_name");
	            	result._event.external_venue = getString(data, "ExternalVenue");
	            	// Venue coordinates are kept as text, not parsed into numbers.
	            	result._event.venue_lat = getString(data, "VenueLatitude");
	            	result._event.venue_lng = getString(data, "VenueLongitude");
				} else {
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result._status = false;
				result._message = "exception " + e.getMessage();
			}

		return result;

	}
	
	/**
	 * Reads facilities; note that the reply's "Description" becomes title and "Detail Description"
	 * becomes description.
	 */
	public FacilityInfoResult getFacility() {
		FacilityInfoResult result = new FacilityInfoResult();
		if(root == null){
			result._status = false;
			result._message = "null";
		} else
			try {
				if(root.getString("status").equals("200")){
					result._status = true;
					result._message = root.getString("message");
				    JSONObject response = root.getJSONObject("response");
				    JSONArray data = response.getJSONArray("data");
				    for(int i=0;i<data.length();i++){
				    	FacilityInfo item = new FacilityInfo();
				    	
				    		item.pa_id = getString(data.getJSONObject(i), "pa_id");
				    		item.id = getString(data.getJSONObject(i), "ID");
				    		item.title = getString(data.getJSONObject(i), "Description");
				    		item.description = getString(data.getJSONObject(i), "Detail Description");
				    		item.image = getString(data.getJSONObject(i), "ImageFilename");
				    		
				    		result._list.add(item);
				    }
				} else {
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result._status = false;
				result._message = "exception " + e.getMessage();
			}

		return result;
	}
	
	/**
	 * Reads facility items for a centre. A fault after the status check is caught inside, giving
	 * status false and an "exception ..." message without a printed trace, while any items added
	 * before the fault stay in the list.
	 */
	public FacilityInforResultCC getFacilitiesCC() {
		FacilityInforResultCC result = new FacilityInforResultCC();
		if(root == null){
			result._status = false;
			result._message = "null";
		} else
			try {
				if(root.getString("status").equals("200")){
					result._status = true;
					result._message = root.getString("message");
						try{
							JSONObject response = root.getJSONObject("response");
							JSONArray data = response.getJSONArray("data");
							
							for(int i=0;i<data.length();i++){
								FacilityItem item = new FacilityItem();
								
								item.id = getString(data.getJSONObject(i), "ID");
								item.title = getString(data.getJSONObject(i), "post_title");
				    			item.content = getString(data.getJSONObject(i), "post_content");
								item.fee = getString(data.getJSONObject(i), "Fees");
				    			item.operatingTime = getString(data.getJSONObject(i), "OperatingHours");
				    			item.outletName = getString(data.getJSONObject(i), "OutletName");
								
								result._list.add(item);
									
							}
						} catch(Exception e){
							result._status = false;
							result._message = "exception " + e.getMessage();
						}
				    
				} else {
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (Exception e) {
				result._status = false;
				result._message = "exception " + e.getMessage();
			}

		return result;
	}
	
	/**
	 * Reads one facility with its items. bRecommended picks the key layout: true reads title and
	 * description from "Description" and "Detail Description", false from "post_title" and
	 * "post_content". The items array is required, so a missing one fails the call after the
	 * facility fields are filled.
	 */
	public FacilityDetailResult getFacilityDetail(boolean bRecommended) {
		FacilityDetailResult result = new FacilityDetailResult();
		if(root == null){
			result._status = false;
			result._message = "null";
		} else
			try {
				if(root.getString("status").equals("200")){
					result._status = true;
					result._message = root.getString("message");
					
		    	    	JSONObject response = root.getJSONObject("response");
			    	    	JSONObject data = response.getJSONObject("data");
			    	    	
			    	    if(bRecommended){
			    	    	result._facility.pa_id = getString(data, "pa_id");
				    		result._facility.id = getString(data, "ID");
				    		result._facility.title = getString(data, "Description");
			            	result._facility.description = getString(data, "Detail Description");
			            	result._facility.image = getString(data, "ImageFilename");
			    	    } else {
			    	    	result._facility.pa_id = getString(data, "pa_id");
				    		result._facility.id = getString(data, "ID");
				    		result._facility.title = getString(data, "post_title");
			            	result._facility.description = getString(data, "post_content");
			            	result._facility.image = getString(data, "ImageFilename");
			    	    }
			    	    
			    	    
			    	    JSONArray itemArr = data.getJSONArray("items");
			    	    
			    	    // Each item is read leniently, so absent values become "" rather than
			    	    // failing the list.
			    	    for(int i=0;i<itemArr.length();i++){
			    	    	FacilityItem item = new FacilityItem();
			    	    	
			    	    	item.id = getString(itemArr.getJSONObject(i), "ID");
							item.title = getString(itemArr.getJSONObject(i), "post_title");
			    			item.content = getString(itemArr.getJSONObject(i), "post_content");
			    			item.image = getString(itemArr.getJSONObject(i), "ImageFilename");
			    			item.fee = getString(itemArr.getJSONObject(i), "Fees");
			    			item.operatingTime = getString(itemArr.getJSONObject(i), "OperatingHours");
			    			item.outletName = getString(itemArr.getJSONObject(i), "OutletName");
			    			
			    			result._facility.items.add(item);
			    	    }
	            	
				} else {
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result._status = false;
				result._message = "exception " + e.getMessage();
			}

		return result;

	}
	
	/**
	 * Reads interest groups; success is "200", fields are lenient, and the image comes from the
	 * key "img".
	 */
	public InterestGroupInfoResult getInterestGroup() {
		InterestGroupInfoResult result = new InterestGroupInfoResult();
		if(root == null){
			result._status = false;
			result._message = "null";
		} else
			try {
				if(root.getString("status").equals("200")){
					result._status = true;
					result._message = root.getString("message");
				    JSONObject response = root.getJSONObject("response");
				    JSONArray data = response.getJSONArray("data"); 
				    for(int i=0;i<data.length();i++){
				    	InterestGroupInfo item = new InterestGroupInfo();
				    	
				    	item.id = getString(data.getJSONObject(i), "ID");
						item.title = getString(data.getJSONObject(i), "post_title");
		    			item.content = getString(data.getJSONObject(i), "post_content");
		    			item.image = getString(data.getJSONObject(i), "img");
				    	
						result._list.add(item);
				    }
				} else {
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result._status = false;
				result._message = "exception " + e.getMessage();
			}

		return result;

	}

    /**
     * Reads interest groups for a centre. Names come from "Name" and "Description", and the image
     * key contains a space: "Image Filename".
     */
    public InterestGroupInfoResult getInterestGroupCC(){
        InterestGroupInfoResult mResult = new InterestGroupInfoResult();

        if(root == null){
            mResult._status = false;
            mResult._message = "null";
        }
        else {
            try {
                if(root.getString("status").equals("200")){
                    mResult._status = true;
                    mResult._message = root.getString("message");

                    JSONObject jObj = root.getJSONObject("response");
                    JSONArray jArray = jObj.getJSONArray("data");

                    for(int i= 0 ; i < jArray.length(); i++){
                        InterestGroupInfo element = new InterestGroupInfo();
                        element.igid = getString(jArray.getJSONObject(i), "IGID");
                        element.paid = getString(jArray.getJSONObject(i), "pa_id");
                        element.ccid = getString(jArray.getJSONObject(i), "CCID");
                        element.title = getString(jArray.getJSONObject(i), "Name");
                        element.content = getString(jArray.getJSONObject(i), "Description");
                        element.image = getString(jArray.getJSONObject(i), "Image Filename");
                        mResult._list.add(element);
                    }
                }
                else {
                    mResult._status = false;
                    mResult._message = root.getString("message");
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
                mResult._status = false;
                mResult._message = "exception " + ex.getMessage();
            }
        }
        return mResult;
    }
    /**
     * Reads interest group detail. data may be an array or a single object; the array form is
     * tried first and a failure falls back to reading one object.
     */
    public InterestGroupDetailResult getInterestGroupDetail(){
        InterestGroupDetailResult mResult = new InterestGroupDetailResult();
        if(root == null){
            mResult._status = false;
            mResult._message = "null";
        }
        else
        {
            try
            {
                if(root.getString("status").equals("200"))
                {
                    mResult._status = true;
                    mResult._message = root.getString("message");
                    JSONObject jObj = root.getJSONObject("response");
                    try {
                        JSONArray jArray = jObj.getJSONArray("data");

                        for(int i= 0 ; i < jArray.length(); i++){
                            InterestGroupInfo element = new InterestGroupInfo();

                            // In the array form id comes from "ID" and igid from "IGID", and
                            // post_title is also read.
                            element.id = getString(jArray.getJSONObject(i), "ID");
                            element.paid = getString(jArray.getJSONObject(i), "pa_id");
                            element.igid = getString(jArray.getJSONObject(i), "IGID");
                            element.ccid = getString(jArray.getJSONObject(i), "CCID");
                            element.post_title = getString(jArray.getJSONObject(i), "post_title");
                            element.title = getString(jArray.getJSONObject(i), "Name");
                            element.content = getString(jArray.getJSONObject(i), "Description");
                            element.image = getString(jArray.getJSONObject(i), "Image Filename");
                            element.date_from = getString(jArray.getJSONObject(i), "DateFrom");
                            element.date_to = getString(jArray.getJSONObject(i), "DateTo");
                            mResult._list.add(element);
                        }

                    }
                    catch (Exception e1) {
                        //"data" may be a single json object instead of a json array
                        JSONObject jObj2 = jObj.getJSONObject("data");
                        InterestGroupInfo element = new InterestGroupInfo();
                        // In the single-object form id is taken from "IGID", igid is not set and
                        // post_title is not read, so callers reading id get different meanings
                        // depending on the reply's shape.
                        element.id = getString(jObj2, "IGID");
                        element.ccid = getString(jObj2, "CCID");
                        element.paid = getString(jObj2, "pa_id");
                        element.title = getString(jObj2, "Name");
                        element.content = getString(jObj2, "Description");
                        element.image = getString(jObj2, "Image Filename");
                        element.date_from = getString(jObj2, "DateFrom");
                        element.date_to = getString(jObj2, "DateTo");
                        mResult._list.add(element);
                    }
                }
                else
                {
                    mResult._status = false;
                    mResult._message = root.getString("message");
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
                mResult._status = false;
                mResult._message = "exception " + ex.getMessage();
            }
        }
        return mResult;
    }

    /**
     * Reads treats. All fields are strict, so one missing key in any treat fails the call after
     * earlier treats were added.
     */
    public TreatsResult getTreats() {
        TreatsResult mResult = new TreatsResult();

        // This branch does not return, so the try still runs; with root null, root.getString
        // throws NullPointerException, which the catch below turns into status false and an
        // "exception ..." message replacing "null".
        if (root == null) {
            mResult._status = false;
            mResult._message = "null";
        }

        try {
            if (root.getString("status").equals("1000")) {
                mResult._status = true;
                mResult._message = root.getString("message");
                JSONObject jObj = root.getJSONObject("response");
                JSONArray jArray = jObj.getJSONArray("data");
                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject innerJSONObject = jArray.getJSONObject(i);
                    TreatsData element = new TreatsData();
                    element.id = innerJSONObject.getString("id");
                    element.title = innerJSONObject.getString("title");
                    element.description = innerJSONObject.getString("description");
                    element.likes  = innerJSONObject.getInt("likes");
                    // images, validity_period, redemption_period, merchant and merchant.images
                    // must all be nested objects; each is looked up again for every field read.
                    element.images_thumb = innerJSONObject.getJSONObject("images").getString("thumb");
                    element.images_banner = innerJSONObject.getJSONObject("images").getString("banner");
                    element.validity_peroid_start_date = innerJSONObject.getJSONObject("validity_period").getString("start_date");
                    element.validity_peroid_start_time = innerJSONObject.getJSONObject("validity_period").getString("start_time");
                    element.validity_peroid_end_date = innerJSONObject.getJSONObject("validity_period").getString("end_date");
                    element.validity_peroid_end_time = innerJSONObject.getJSONObject("validity_period").getString("end_time");
                    element.redemption_peroid_start_date = innerJSONObject.getJSONObject("redemption_period").getString("start_date");
                    element.redemption_peroid_start_time = innerJSONObject.getJSONObject("redemption_period").getString("start_time");
                    element.redemption_peroid_end_date = innerJSONObject.getJSONObject("redemption_period").getString("end_date");
                    element.redemption_peroid_end_time = innerJSONObject.getJSONObject("redemption_period").getString("end_time");
                    element.categories = new ArrayList<String>();
                    element.required_points = innerJSONObject.getInt("required_points");

                    // Each category value is converted with toString, so a number 5 in the array
                    // becomes "5".
                    for(int k = 0; k < innerJSONObject.getJSONArray("categories").length(); k++){
                        Object objectCategories = innerJSONObject.getJSONArray("categories").get(k);
                        element.categories.add(objectCategories.toString());
                    }


                    element.merchant_id  = innerJSONObject.getJSONObject("merchant").getString("id");
                    element.merchant_name = innerJSONObject.getJSONObject("merchant").getString("name");
                    element.merchant_images_full = innerJSONObject.getJSONObject("merchant").getJSONObject("images").getString("full");
                    element.merchant_images_thumb = innerJSONObject.getJSONObject("merchant").getJSONObject("images").getString("thumb");
                    mResult._list.add(element);
                }
            } else {
                mResult._status = false;
                mResult._message = root.getString("message");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mResult._status = false;
            mResult._message = "exception " + ex.getMessage();
        }
        return mResult;
    }

    /**
     * Reads the user's acquired treat vouchers. data may be an array or a single object, and in
     * the array form redeemed_on and notice are optional while the other fields are strict.
     */
    public VoucherTreatsDataResult getVoucherTreats() {
        VoucherTreatsDataResult mResult = new VoucherTreatsDataResult();

        if (root == null) {
            mResult._status = false;
            mResult._message = "null";
        }

        try {
            if (root.getString("status").equals("1000")) {
                mResult._status = true;
                mResult._message = root.getString("message");
                JSONObject jObj = root.getJSONObject("response");
                try {
                    JSONArray jArray = jObj.getJSONArray("data");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject innerJSONObject = jArray.getJSONObject(i);

                        VoucherTreatsData element = new VoucherTreatsData();
                        element.title = innerJSONObject.getString("title");
                        element.description = innerJSONObject.getString("description");
                        element.images_thumb = innerJSONObject.getJSONObject("images").getString("thumb");
                        element.images_banner = innerJSONObject.getJSONObject("images").getString("banner");
                        element.redemption_peroid_start_date = innerJSONObject.getJSONObject("redemption_period").getString("start_date");
                        element.redemption_peroid_start_time = innerJSONObject.getJSONObject("redemption_period").getString("start_time");
                        element.redemption_peroid_end_date = innerJSONObject.getJSONObject("redemption_period").getString("end_date");
                        element.redemption_peroid_end_time = innerJSONObject.getJSONObject("redemption_period").getString("end_time");
                        element.categories = new ArrayList<String>();
                        element.required_points = innerJSONObject.getInt("required_points");

                        for (int k = 0; k < innerJSONObject.getJSONArray("categories").length(); k++) {
                            Object objectCategories = innerJSONObject.getJSONArray("categories").get(k);
                            element.categories.add(objectCategories.toString());
                        }
                        element.required_points = innerJSONObject.getInt("required_points");
                        element.voucher_code = innerJSONObject.getString("voucher_code");
                        element.acquired_on = innerJSONObject.getString("acquired_on");
                        // redeemed_on is absent for unredeemed vouchers, so its failure is ignored
                        // silently.
                        try {
                            element.redeemed_on = innerJSONObject.getString("redeemed_on");
                        } catch (Exception e) {
                        }

                        element.status = innerJSONObject.getString("status");
                        try {
                            element.notice = innerJSONObject.getString("notice");
                        } catch (Exception e) {
                        }

                        element.merchant_id = innerJSONObject.getJSONObject("merchant").getString("id");
                        element.merchant_name = innerJSONObject.getJSONObject("merchant").getString("name");
                        element.merchant_images_full = innerJSONObject.getJSONObject("merchant").getJSONObject("images").getString("full");
                        element.merchant_images_thumb = innerJSONObject.getJSONObject("merchant").getJSONObject("images").getString("thumb");
                        mResult._list.add(element);
                    }
                } catch (Exception e1) {
                    //"data" may be a single json object instead of a json array
                    JSONObject jObj2 = jObj.getJSONObject("data");
                    VoucherTreatsData element = new VoucherTreatsData();
                    try {
                        element.title = getString(jObj2, "title");
                    } catch (Exception e2) {
                        e1.printStackTrace();
                    }
                    try {
                        element.description = getString(jObj2, "description");
                    } catch (Exception e2) {
                        e1.printStackTrace();
                    }
                    mResult._list.add(element);
                }
            } else {
                mResult._status = false;
                mResult._message = root.getString("message");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mResult._status = false;
            mResult._message = "exception " + ex.getMessage();
        }
        return mResult;
    }

    /**
     * Reads one acquired treat voucher. Most fields are lenient, but images, redemption_period,
     * merchant and merchant.images must be present objects, since a null from getJSONObject makes
     * the next getString throw into the outer catch.
     */
    public VoucherTreatsDataDetailResult getVoucherTreatsDetail() {
        VoucherTreatsDataDetailResult mResult = new VoucherTreatsDataDetailResult();

        if (root == null) {
            mResult._status = false;
            mResult._message = "null";
        }

        try {
            if (root.getString("status").equals("1000")) {
                mResult._status = true;
                mResult._message = root.getString("message");
                JSONObject jObj = root.getJSONObject("response").getJSONObject("data");

                try {
                    mResult.treatsData.title = getString(jObj, "title");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    mResult.treatsData.description = getString(jObj, "description");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    mResult.treatsData.tnc = getString(jObj, "tnc");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Each nested object is fetched once and reused for its fields.
                JSONObject images = getJSONObject(jObj, "images");
                mResult.treatsData.images_full = getString(images, "full");
                mResult.treatsData.images_thumb = getString(images, "thumb");
                mResult.treatsData.images_banner = getString(images, "banner");

                JSONObject redemption_period = getJSONObject(jObj, "redemption_period");
                mResult.treatsData.redemption_peroid_start_date = getString(redemption_period, "start_date");
                mResult.treatsData.redemption_peroid_start_time = getString(redemption_period, "start_time");
                mResult.treatsData.redemption_peroid_end_date = getString(redemption_period, "end_date");
                mResult.treatsData.redemption_peroid_end_time = getString(redemption_period, "end_time");

                // A missing required_points gives Integer.MIN_VALUE rather than 0.
                mResult.treatsData.required_points = getInt(jObj, "required_points");
                mResult.treatsData.categories = new ArrayList<String>();
                // categories must exist as an array, because the strict getJSONArray is used;
                // single bad entries are skipped inside.
                for (int k = 0; k < jObj.getJSONArray("categories").length(); k++) {
                    try {
                        mResult.treatsData.categories.add(jObj.getJSONArray("categories").getString(k).toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                mResult.treatsData.required_points = getInt(jObj, "required_points");
                mResult.treatsData.voucher_code = getString(jObj, "voucher_code");
                mResult.treatsData.acquired_on = getString(jObj, "acquired_on");
                mResult.treatsData.redeemed_on = getString(jObj, "redeemed_on");
                mResult.treatsData.status = getString(jObj, "status");

                JSONObject merchant = getJSONObject(jObj, "merchant");
                mResult.treatsData.merchant_id = getString(merchant, "id");
                mResult.treatsData.merchant_name = getString(merchant, "name");
                JSONObject merchant_images = getJSONObject(merchant, "images");
                mResult.treatsData.merchant_images_full = getString(merchant_images, "full");
                mResult.treatsData.merchant_images_thumb = getString(merchant_images, "thumb");

            } else {
                mResult._status = false;
                mResult._message = root.getString("message");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mResult._status = false;
            mResult._message = "exception " + ex.getMessage();
        }
        return mResult;
    }

    /**
     * Reads one purchased deal voucher with the same lenient-field, required-object rules as
     * getVoucherTreatsDetail, but it records purchased_on instead of acquired and redeemed times
     * and reads no required_points.
     */
    public VoucherDealsDataDetailResult getVoucherDealsDetail() {
        VoucherDealsDataDetailResult mResult = new VoucherDealsDataDetailResult();

        if (root == null) {
            mResult._status = false;
            mResult._message = "null";
        }

        try {
            if (root.getString("status").equals("1000")) {
                mResult._status = true;
                mResult._message = root.getString("message");
                JSONObject jObj = root.getJSONObject("response").getJSONObject("data");

                try {
                    mResult.treatsData.title = getString(jObj, "title");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    mResult.treatsData.description = getString(jObj, "description");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    mResult.treatsData.tnc = getString(jObj, "tnc");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                JSONObject images = getJSONObject(jObj, "images");
                mResult.treatsData.images_full = getString(images, "full");
                mResult.treatsData.images_thumb = getString(images, "thumb");
                mResult.treatsData.images_banner = getString(images, "banner");

                JSONObject redemption_period = getJSONObject(jObj, "redemption_period");
                mResult.treatsData.redemption_peroid_start_date = getString(redemption_period, "start_date");
                mResult.treatsData.redemption_peroid_start_time = getString(redemption_period, "start_time");
                mResult.treatsData.redemption_peroid_end_date = getString(redemption_period, "end_date");
                mResult.treatsData.redemption_peroid_end_time = getString(redemption_period, "end_time");

                mResult.treatsData.categories = new ArrayList<String>();
                for (int k = 0; k < jObj.getJSONArray("categories").length(); k++) {
                    try {
                        mResult.treatsData.categories.add(jObj.getJSONArray("categories").getString(k).toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                mResult.treatsData.voucher_code = getString(jObj, "voucher_code");
                mResult.treatsData.purchased_on = getString(jObj, "purchased_on");
                mResult.treatsData.status = getString(jObj, "status");

                JSONObject merchant = getJSONObject(jObj, "merchant");
                mResult.treatsData.merchant_id = getString(merchant, "id");
                mResult.treatsData.merchant_name = getString(merchant, "name");
                JSONObject merchant_images = getJSONObject(merchant, "images");
                mResult.treatsData.merchant_images_full = getString(merchant_images, "full");
                mResult.treatsData.merchant_images_thumb = getString(merchant_images, "thumb");

            } else {
                mResult._status = false;
                mResult._message = root.getString("message");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mResult._status = false;
            mResult._message = "exception " + ex.getMessage();
        }
        return mResult;
    }

    //like getTreats, without the merchant fields
    public TreatsResult getTreatsMerchant() {
        // Same null-root fall-through as getTreats: the try still runs, and a null root is
        // reported through the catch as an exception.
        TreatsResult mResult = new TreatsResult();

        if (root == null) {
            mResult._status = false;
            mResult._message = "null";
        }

        try {
            if (root.getString("status").equals("1000")) {
                mResult._status = true;
                mResult._message = root.getString("message");
                JSONObject jObj = root.getJSONObject("response");
                JSONArray jArray = jObj.getJSONArray("data");

                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject innerJSONObject = jArray.getJSONObject(i);

                    TreatsData element = new TreatsData();
                    element.id = innerJSONObject.getString("id");
                    element.title = innerJSONObject.getString("title");
                    element.description = innerJSONObject.getString("description");
                    element.likes = innerJSONObject.getInt("likes");
                    element.images_thumb = innerJSONObject.getJSONObject("images").getString("thumb");
                    element.images_banner = innerJSONObject.getJSONObject("images").getString("banner");
                    element.validity_peroid_start_date = innerJSONObject.getJSONObject("validity_period").getString("start_date");
                    element.validity_peroid_start_time = innerJSONObject.getJSONObject("validity_period").getString("start_time");
                    element.validity_peroid_end_date = innerJSONObject.getJSONObject("validity_period").getString("end_date");
                    element.validity_peroid_end_time = innerJSONObject.getJSONObject("validity_period").getString("end_time");
                    element.redemption_peroid_start_date = innerJSONObject.getJSONObject("redemption_period").getString("start_date");
                    element.redemption_peroid_start_time = innerJSONObject.getJSONObject("redemption_period").getString("start_time");
                    element.redemption_peroid_end_date = innerJSONObject.getJSONObject("redemption_period").getString("end_date");
                    element.redemption_peroid_end_time = innerJSONObject.getJSONObject("redemption_period").getString("end_time");
                    element.categories = new ArrayList<String>();
                    element.required_points = innerJSONObject.getInt("required_points");

                    for (int k = 0; k < innerJSONObject.getJSONArray("categories").length(); k++) {
                        Object objectCategories = innerJSONObject.getJSONArray("categories").get(k);
                        element.categories.add(objectCategories.toString());
                    }

                    mResult._list.add(element);
                }
            } else {
                mResult._status = false;
                mResult._message = root.getString("message");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mResult._status = false;
            mResult._message = "exception " + ex.getMessage();
        }
        return mResult;
    }

    /**
     * Reads one treat with merchant and outlets. Core fields are strict; categories, merchant
     * fields and outlets are each read in a try that stops at the first fault and keeps what was
     * read before it.
     */
    public TreatDetailResult getTreatDetail() {
        TreatDetailResult mResult = new TreatDetailResult();

        if (root == null) {
            mResult._status = false;
            mResult._message = "null";
        }

        try {
            if (root.getString("status").equals("1000")) {
                mResult._status = true;
                mResult._message = root.getString("message");
                JSONObject jObj = root.getJSONObject("response").getJSONObject("data");

                TreatDetailData element = new TreatDetailData();

                element.id = jObj.getString("id");
                element.title = jObj.getString("title");
                element.description = jObj.getString("description");
                element.tnc = jObj.getString("tnc");
                element.likes = jObj.getInt("likes");
                element.images_full = jObj.getJSONObject("images").getString("full");
                element.images_thumb = jObj.getJSONObject("images").getString("thumb");
                element.images_banner = jObj.getJSONObject("images").getString("banner");
                element.validity_peroid_start_date = jObj.getJSONObject("validity_period").getString("start_date");
                element.validity_peroid_start_time = jObj.getJSONObject("validity_period").getString("start_time");
                element.validity_peroid_end_date = jObj.getJSONObject("validity_period").getString("end_date");
                element.validity_peroid_end_time = jObj.getJSONObject("validity_period").getString("end_time");
                element.redemption_peroid_start_date = jObj.getJSONObject("redemption_period").getString("start_date");
                element.redemption_peroid_start_time = jObj.getJSONObject("redemption_period").getString("start_time");
                element.redemption_peroid_end_date = jObj.getJSONObject("redemption_period").getString("end_date");
                element.redemption_peroid_end_time = jObj.getJSONObject("redemption_period").getString("end_time");
                element.categories = new ArrayList<String>();
                element.required_points = jObj.getInt("required_points");

                JSONArray jsonArrayCategories = jObj.getJSONArray("categories");

                try {
                    for (int j = 0; j < jsonArrayCategories.length(); j++) {

                        element.categories.add(jsonArrayCategories.get(j).toString());

                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // The merchant fields are read in order; if, say, email is missing, id, name and
                // both images are kept while website and contact stay unset.
                try {
                    element.merchant_id = jObj.getJSONObject("merchant").getString("id");
                    element.merchant_name = jObj.getJSONObject("merchant").getString("name");
                    element.merchant_images_full = jObj.getJSONObject("merchant").getJSONObject("images").getString("full");
                    element.merchant_images_thumb = jObj.getJSONObject("merchant").getJSONObject("images").getString("thumb");
                    element.merchant_email = jObj.getJSONObject("merchant").getString("email");
                    element.merchant_website = jObj.getJSONObject("merchant").getString("website");
                    element.merchant_contact = jObj.getJSONObject("merchant").getString("contact");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                element.outlets = new ArrayList<DealsOutletData>();
                // outlets must exist as an array, since this read is outside the try; a missing
                // array fails the whole call.
                JSONArray jsonArrayOutlets = jObj.getJSONArray("outlets");

                // Outlets are added in reply order until the first outlet with a missing field,
                // which ends the loop and keeps the outlets before it.
                try {
                    for (int j = 0; j < jsonArrayOutlets.length(); j++) {

                        DealsOutletData outlet = new DealsOutletData();
                        JSONObject outletjObj = jsonArrayOutlets.getJSONObject(j);

                        outlet.id = outletjObj.getString("id");
                        outlet.name = outletjObj.getString("name");
                        outlet.address = outletjObj.getString("address");
                        outlet.city = outletjObj.getString("city");
                        outlet.postal_code = outletjObj.getString("postal_code");
                        outlet.phone = outletjObj.getString("phone");

                        outlet.lat = outletjObj.getString("lat");
                        outlet.lng = outletjObj.getString("lng");

                        element.outlets.add(outlet);

                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                mResult.details = element;
            } else {
                mResult._status = false;
                mResult._message = root.getString("message");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mResult._status = false;
            mResult._message = "exception " + ex.getMessage();
        }
        return mResult;
    }

	/**
	 * Reads deals. All fields, including the pricing object, hot_deal and the thumbnail sizes, are
	 * strict, so one incomplete deal fails the call after earlier deals were added.
	 */
	public DealsResult getDeals(){
		DealsResult result = new DealsResult();
		
		// Does not return here, so the try still runs and the NullPointerException from a null
		// root is reported by the catch.
		if (root == null) {
			result._status = false;
			result._message = "null";
		}
		
		/*
		 * parse below data to array
		 */
		try {
			if(root.getString("status").equals("1000")) {
								
				result._status = true;
				result._message = root.getString("message");
			
				JSONArray data = root.getJSONObject("response").getJSONArray("data");
			
				for(int i=0;i<data.length();i++)
				{
					
					JSONObject object = data.getJSONObject(i);

					
					DealsData _data = new DealsData();
					_data.id = object.getString("id");
					_data.title = object.getString("title");
					_data.description = object.getString("description");
					_data.likes = object.getInt("likes");
					_data.images_thumb = object.getJSONObject("images").getString("thumb");
					// The thumbnail width and height must be numeric.
					_data.images__thumb_width = object.getJSONObject("images").getInt("thumb_width");
	                _data.images_thumb_height = object.getJSONObject("images").getInt("thumb_height");

					
					_data.validity_peroid_start_date = object.getJSONObject("validity_period").getString("start_date");
					_data.validity_peroid_start_time = object.getJSONObject("validity_period").getString("start_time");
					_data.validity_peroid_end_date = object.getJSONObject("validity_period").getString("end_date");
					_data.validity_peroid_end_time = object.getJSONObject("validity_period").getString("end_time");
					
					_data.redemption_peroid_start_date = object.getJSONObject("redemption_period").getString("start_date");
					_data.redemption_peroid_start_time = object.getJSONObject("redemption_period").getString("start_time");
					_data.redemption_peroid_end_date = object.getJSONObject("redemption_period").getString("end_date");
					_data.redemption_peroid_end_time = object.getJSONObject("redemption_period").getString("end_time");
                    
					// hot_deal must be a JSON boolean or a value getBoolean accepts.
					_data.hot_deal =  object.getBoolean("hot_deal");

					_data.original_price = object.getJSONObject("pricing").getString("original_price");
					_data.savings = object.getJSONObject("pricing").getString("savings");
					_data.sale_price = object.getJSONObject("pricing").getString("sale_price");
					_data.currency = object.getJSONObject("pricing").getString("currency");
					
					_data.categories = new ArrayList<String>();
					
					for(int j=0;j<object.getJSONArray("categories").length();j++) {
                        Object objectCategories = object.getJSONArray("categories").get(j);				
						_data.categories.add(objectCategories.toString());
					}
                    
					_data.merchant_id = object.getJSONObject("merchant").getString("id");
					_data.merchant_name = object.getJSONObject("merchant").getString("name");
					_data.merchant_online_only = object.getJSONObject("merchant").getString("online_only");
					_data.merchant_images_full = object.getJSONObject("merchant").getJSONObject("images").getString("full");
					_data.merchant_images_thumb = object.getJSONObject("merchant").getJSONObject("images").getString("thumb");

					result._list.add(_data);
					
				}
		
			} else {
				result._status = false;
				result._message = root.getString("message");	
			}

		} catch (Exception e) {
			e.printStackTrace();
			result._status = false;
			result._message = "exception " + e.getMessage();			
		}
		
		return result;		
	}
	
	
	/**
	 * Reads purchased deal vouchers; fields are strict apart from notice, which may be absent.
	 */
	public VoucherDealsDataResult getVoucherDeals(){
		VoucherDealsDataResult result = new VoucherDealsDataResult();
		
		if (root == null) {
			result._status = false;
			result._message = "null";
		}
		
		/*
		 * parse below data to array
		 */
		try {
			if(root.getString("status").equals("1000")) {
								
				result._status = true;
				result._message = root.getString("message");
			
				JSONArray data = root.getJSONObject("response").getJSONArray("data");
			
				for(int i=0;i<data.length();i++)
				{
					
					JSONObject object = data.getJSONObject(i);

					
					VoucherDealsData _data = new VoucherDealsData();
					_data.title = object.getString("title");
					_data.description = object.getString("description");
					_data.images_thumb = object.getJSONObject("images").getString("thumb");
					_data.images__thumb_width = object.getJSONObject("images").getInt("thumb_width");
	                _data.images_thumb_height = object.getJSONObject("images").getInt("thumb_height");
					
					_data.redemption_peroid_start_date = object.getJSONObject("redemption_period").getString("start_date");
					_data.redemption_peroid_start_time = object.getJSONObject("redemption_period").getString("start_time");
					_data.redemption_peroid_end_date = object.getJSONObject("redemption_period").getString("end_date");
					_data.redemption_peroid_end_time = object.getJSONObject("redemption_period").getString("end_time");
                    
					_data.original_price = object.getJSONObject("pricing").getString("original_price");
					_data.savings = object.getJSONObject("pricing").getString("savings");
					_data.sale_price = object.getJSONObject("pricing").getString("sale_price");
					_data.currency = object.getJSONObject("pricing").getString("currency");
					
					_data.categories = new ArrayList<String>();
					
					for(int j=0;j<object.getJSONArray("categories").length();j++) {
                        Object objectCategories = object.getJSONArray("categories").get(j);				
						_data.categories.add(objectCategories.toString());
					}
                    

					_data.voucher_code = object.getString("voucher_code");
					_data.amount_paid = object.getString("amount_paid");
					_data.purchased_on = object.getString("purchased_on");
					_data.status = object.getString("status");
					// notice is optional and its absence is ignored silently.
					try{
						_data.notice = object.getString("notice");										
					}catch(Exception e){}
					
					_data.merchant_id = object.getJSONObject("merchant").getString("id");
					_data.merchant_name = object.getJSONObject("merchant").getString("name");
					_data.merchant_images_full = object.getJSONObject("merchant").getJSONObject("images").getString("full");
					_data.merchant_images_thumb = object.getJSONObject("merchant").getJSONObject("images").getString("thumb");

					result._list.add(_data);
					
				}
		
			} else {
				result._status = false;
				result._message = root.getString("message");	
			}

		} catch (Exception e) {
			e.printStackTrace();
			result._status = false;
			result._message = "exception " + e.getMessage();			
		}
		
		return result;		
	}
	
	/**
	 * Reads deals for a merchant with the same strict fields as getDeals, minus merchant details,
	 * plus an optional redeem_method.
	 */
	public DealsResult getDealsMerchant(){
		DealsResult result = new DealsResult();
		
		if (root == null) {
			result._status = false;
			result._message = "null";
		}
		
		/*
		 * parse below data to array
		 */
		try {
			if(root.getString("status").equals("1000")) {
								
				result._status = true;
				result._message = root.getString("message");
			
				JSONArray data = root.getJSONObject("response").getJSONArray("data");
			
				for(int i=0;i<data.length();i++)
				{
					
					JSONObject object = data.getJSONObject(i);

					
					DealsData _data = new DealsData();
					_data.id = object.getString("id");
					_data.title = object.getString("title");
					_data.description = object.getString("description");
					_data.likes = object.getInt("likes");
					_data.images_thumb = object.getJSONObject("images").getString("thumb");
					_data.images__thumb_width = object.getJSONObject("images").getInt("thumb_width");
	                _data.images_thumb_height = object.getJSONObject("images").getInt("thumb_height");

					
					_data.validity_peroid_start_date = object.getJSONObject("validity_period").getString("start_date");
					_data.validity_peroid_start_time = object.getJSONObject("validity_period").getString("start_time");
					_data.validity_peroid_end_date = object.getJSONObject("validity_period").getString("end_date");
					_data.validity_peroid_end_time = object.getJSONObject("validity_period").getString("end_time");
					
					_data.redemption_peroid_start_date = object.getJSONObject("redemption_period").getString("start_date");
					_data.redemption_peroid_start_time = object.getJSONObject("redemption_period").getString("start_time");
					_data.redemption_peroid_end_date = object.getJSONObject("redemption_period").getString("end_date");
					_data.redemption_peroid_end_time = object.getJSONObject("redemption_period").getString("end_time");
                    
					_data.hot_deal =  object.getBoolean("hot_deal");

					_data.original_price = object.getJSONObject("pricing").getString("original_price");
					_data.savings = object.getJSONObject("pricing").getString("savings");
					_data.sale_price = object.getJSONObject("pricing").getString("sale_price");
					_data.currency = object.getJSONObject("pricing").getString("currency");
					
					_data.categories = new ArrayList<String>();
					
					for(int j=0;j<object.getJSONArray("categories").length();j++) {
                        Object objectCategories = object.getJSONArray("categories").get(j);				
						_data.categories.add(objectCategories.toString());
					}
	                
					// redeem_method is copied only when present, otherwise it keeps its
					// constructed value.
					if(object.has("redeem_method"))
						_data.redeem_method = object.getString("redeem_method");
                    

					result._list.add(_data);
					
				}
		
			} else {
				result._status = false;
				result._message = root.getString("message");	
			}

		} catch (Exception e) {
			e.printStackTrace();
			result._status = false;
			result._message = "exception " + e.getMessage();			
		}
		
		return result;		
	}
	
	/**
	 * Reads one deal in full. Core fields and pricing are strict, while the banner image,
	 * remaining count, categories and outlets tolerate faults; remaining falls back to "0" when
	 * availability is missing.
	 */
	public DealDetailResult getDealDetails(){
		DealDetailResult result = new DealDetailResult();
		
		if (root == null) {
			result._status = false;
			result._message = "null";
		}
		
		try {
			if(root.getString("status").equals("1000")) {
								
				result._status = true;
				result._message = root.getString("message");
			
				JSONObject object = root.getJSONObject("response").getJSONObject("data");
			
					
					DealDetailData _data = new DealDetailData();
					_data.id = object.getString("id");
					_data.title = object.getString("title");
					_data.description = object.getString("description");
	                _data.tnc = object.getString("tnc");
					_data.likes = object.getInt("likes");
					_data.images_full = object.getJSONObject("images").getString("full");
					_data.images_thumb = object.getJSONObject("images").getString("thumb");
					// The banner image is optional and its absence is ignored.
					try{
						_data.images_banner = object.getJSONObject("images").getString("banner");
					}catch(Exception e){}
					_data.images__thumb_width = object.getJSONObject("images").getInt("thumb_width");
	                _data.images_thumb_height = object.getJSONObject("images").getInt("thumb_height");

					
					_data.validity_peroid_start_date = object.getJSONObject("validity_period").getString("start_date");
					_data.validity_peroid_start_time = object.getJSONObject("validity_period").getString("start_time");
					_data.validity_peroid_end_date = object.getJSONObject("validity_period").getString("end_date");
					_data.validity_peroid_end_time = object.getJSONObject("validity_period").getString("end_time");
					
					_data.redemption_peroid_start_date = object.getJSONObject("redemption_period").getString("start_date");
					_data.redemption_peroid_start_time = object.getJSONObject("redemption_period").getString("start_time");
					_data.redemption_peroid_end_date = object.getJSONObject("redemption_period").getString("end_date");
					_data.redemption_peroid_end_time = object.getJSONObject("redemption_period").getString("end_time");
                    
					_data.hot_deal =  object.getBoolean("hot_deal");

					_data.original_price = object.getJSONObject("pricing").getString("original_price");
					_data.savings = object.getJSONObject("pricing").getString("savings");
					_data.sale_price = object.getJSONObject("pricing").getString("sale_price");
					_data.currency = object.getJSONObject("pricing").getString("currency");
					
					_data.categories = new ArrayList<String>();                  
                    
					try{
	                // "0" stands in when availability or remaining is missing, so callers cannot
	                // tell that from a sold-out deal.
	                _data.remaining = object.getJSONObject("availability").getString("remaining");
	                }catch(Exception e){
	                	_data.remaining = "0";
	                }
					
					// for categories
					JSONArray jsonArrayCategories = object.getJSONArray("categories");
					// Category entries are added until the first fault; the categories array
					// itself must exist or the call fails.
					try{
						for(int j=0; j<jsonArrayCategories.length(); j++){
							_data.categories.add(jsonArrayCategories.get(j).toString());
						}
					}catch(Exception e){
						
					}
					

					_data.merchant_id = object.getJSONObject("merchant").getString("id");
					_data.merchant_name = object.getJSONObject("merchant").getString("name");
					_data.merchant_online_only = object.getJSONObject("merchant").getString("online_only");
					_data.merchant_images_full = object.getJSONObject("merchant").getJSONObject("images").getString("full");
					_data.merchant_images_thumb = object.getJSONObject("merchant").getJSONObject("images").getString("thumb");
					_data.merchant_email = object.getJSONObject("merchant").getString("email");
					_data.merchant_website = object.getJSONObject("merchant").getString("website");
					_data.merchant_contact = object.getJSONObject("merchant").getString("contact");
					
					_data.outlets = new ArrayList<DealsOutletData>();
					
					// for outlets
					JSONArray jsonArrayOutlets = object.getJSONArray("outlets");
					try{
						for(int j=0; j<jsonArrayOutlets.length(); j++){
							DealsOutletData dealOutlet = new DealsOutletData();
							JSONObject objectOutlet = jsonArrayOutlets.getJSONObject(j);
							dealOutlet.id = objectOutlet.getString("id");
							dealOutlet.name = objectOutlet.getString("name");
							dealOutlet.address = objectOutlet.getString("address");
							dealOutlet.city = objectOutlet.getString("city");
							dealOutlet.postal_code = objectOutlet.getString("postal_code");
                            // phone, lat and lng default to "" when absent, but a missing id,
                            // name, address, city or postal_code ends the outlet loop and keeps
                            // the outlets already added.
                            if(objectOutlet.has("phone"))
                            	dealOutlet.phone = objectOutlet.getString("phone");
                            else
                            	dealOutlet.phone ="";
							if(objectOutlet.has("lat"))
								dealOutlet.lat = objectOutlet.getString("lat");
							else
								dealOutlet.lat ="";
							if(objectOutlet.has("lng"))
	                           dealOutlet.lng = objectOutlet.getString("lng");
							else
							   dealOutlet.lng ="";
							_data.outlets.add(dealOutlet);
						}
					}catch(Exception e){
						
					}

					result.details = _data;
		
			} else {
				result._status = false;
				result._message = root.getString("message");	
			}

		} catch (Exception e) {
			e.printStackTrace();
			result._status = false;
			result._message = "exception " + e.getMessage();			
		}
		
		return result;		
	}

	/**
	 * Reads a deal purchase reply with its payment url, reference id, status, timestamp and expiry
	 * time, all strict.
	 */
	public DealsBuyData getDealsBuy(){
		DealsBuyData result= new DealsBuyData(); 

		// No return here; with root null, the try throws and the catch replaces this status and
		// message.
		if (root == null) {
			result._status = false;
			result._message = "null";
		}

		try{
			if(root.getString("status").equals("1000")){
				result._status = true;
				result._message = root.getString("message");

				JSONObject object = root.getJSONObject("response").getJSONObject("data");
				result.payment_url = object.getString("payment_url");
				result.ref_id = object.getString("ref_id");
				result.status = object.getString("status");
				result.timestamp = object.getString("timestamp");
				result.expiry_time = object.getString("expiry_time");

			}else{
				result._status = false;
				result._message = root.getString("message");
			}
		}catch(Exception e){
      			e.printStackTrace();
      			result._status = false;
      			result._message = "exception " + e.getMessage();
		}
		return result;
	}
	
	
	/**
	 * Reads a treat grab reply: voucher_code, status and timestamp are required.
	 */
	public TreatsGrabData getTreatGrab(){
		TreatsGrabData result= new TreatsGrabData(); 

		if (root == null) {
			result._status = false;
			result._message = "null";
		}

		try{
			if(root.getString("status").equals("1000")){
				result._status = true;
				result._message = root.getString("message");

				JSONObject object = root.getJSONObject("response").getJSONObject("data");
				result.voucher_code = object.getString("voucher_code");
				result.status = object.getString("status");
				result.timestamp = object.getString("timestamp");

			}else{
				result._status = false;
				result._message = root.getString("message");
			}
		}catch(Exception e){
      			e.printStackTrace();
      			result._status = false;
      			result._message = "exception " + e.getMessage();
		}
		return result;
	}
	
	/**
	 * Reads a treat redemption reply: voucher_code and redemption_timestamp are required.
	 */
	public TreatsRedeemData getTreatsRedeem(){
		TreatsRedeemData result= new TreatsRedeemData(); 

		if (root == null) {
			result._status = false;
			result._message = "null";
		}

		try{
			if(root.getString("status").equals("1000")){
				result._status = true;
				result._message = root.getString("message");

				JSONObject object = root.getJSONObject("response").getJSONObject("data");
				result.voucher_code = object.getString("voucher_code");
				result.redemption_timestamp = object.getString("redemption_timestamp");

			}else{
				result._status = false;
				result._message = root.getString("message");
			}
		}catch(Exception e){
      			e.printStackTrace();
      			result._status = false;
      			result._message = "exception " + e.getMessage();
		}
		return result;
	}	
	
	
	/**
	 * Reads community centres as id and name pairs; success is status "200".
	 */
	public CCResult getCC(){
		// Writes a trace line to standard output on every call.
		System.out.println("DataParser.getCC()");
		
		CCResult result = new CCResult();
		
		if (root == null) {
			result._status = false;
			result._message = "null";		 	
        }else{
        	try{
            	if (root.getString("status").equals("200")) {
                    result._status = true;
                    result._message = root.getString("message");
                    JSONArray data = root.getJSONObject("response").getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        CC cc = new CC();
                        cc.ccid = getString(data.getJSONObject(i), "CCID");
                        cc.name = getString(data.getJSONObject(i), "Name");
                        result._list.add(cc);
                    }
                } else {
                	result._status = false;
                    result._message = root.getString("message");
                }
            }catch(Exception e){
            	e.printStackTrace();
            	result._status = false;
            	result._message = "exception " + e.getMessage();
            }
        }
		return result;
	}
	/**
	 * Reads one outlet's address and contact details; success is "200" and every field is lenient.
	 * Faults are caught without a printed trace.
	 */
	public OutletDetailResult getOutletDetail(){
		OutletDetailResult result = new OutletDetailResult();
		
		if (root == null) {
			result._status = false;
			result._message = "null";
		}else{
			try {
              	if (root.getString("status").equals("200")) {
              		result._status = true;
              		result._message = root.getString("message");
              		// parent object
              		JSONObject data = root.getJSONObject("response").getJSONObject("data");
              		// The centre id is read from lower-case "ccid", while the other keys are
              		// capitalised.
              		result._outlet.ccid = getString(data, "ccid");
              		result._outlet.name = getString(data, "Name");
              		result._outlet.image = getString(data, "ImageFileName");
              		result._outlet.block = getString(data, "Block");
              		result._outlet.street_name = getString(data, "StreetName");
              		result._outlet.building_name = getString(data, "BuildingName");
              		result._outlet.floor = getString(data, "Floor");
              		result._outlet.unit = getString(data, "Unit");
              		result._outlet.postalCode = getString(data, "PostalCode");
              		result._outlet.phone = getString(data, "Phone");
              		result._outlet.fax = getString(data, "Fax");
              		result._outlet.operationHours = getString(data, "OperatingHours");
              		result._outlet.paymentHours = getString(data, "PaymentHours");
              		result._outlet.email = getString(data, "EmailAddress");
              		result._outlet.webUrl = getString(data, "WebsiteUrl");
                    } else {
                    	result._status = false;
                    	result._message = root.getString("message");
                    }
            	}catch(Exception e){
            		result._status = false;
            		result._message = "exception " + e.getMessage();
            	}
        }
		return result;
	}
	
	/**
	 * Reports an invite outcome as a status code string rather than a boolean. A null root gives
	 * "-1111", a parse fault "-9999", and otherwise the server's status is copied as given.
	 */
	public InviteFriendResult getInviteFriendResult(){
		InviteFriendResult result = new InviteFriendResult();
		if (root == null) {
			result._status = "-1111";
			result._message = "null";
		}else{
			try {
				String status = root.getString("status");
				// All three branches store the status text and the message; "1000" and "4002" are
				// listed separately but produce the same result as any other code.
				if (status.equals("1000")) {
					result._status = "1000";
					result._message = root.getString("message");
				}else if(status.equals("4002")){
					result._status = status;
					result._message = root.getString("message");
				}else{
					result._status = status;
					result._message = root.getString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result._status = "-9999";
				result._message = "exception " + e.getMessage();
			}
        }
		return result;
	}
	
	/**
	 * Reads a coupon scan reply. On success it fills a second message field, plus ecoupon_id and
	 * evoucher_id, from data, separate from the top-level _message; a null root leaves _message
	 * null.
	 */
	public ScanCouponResult scanCouponResult(){
	    ScanCouponResult result = new ScanCouponResult();
	    if (root == null) {
            result._status = false;
            result._message = null;
        }else{
        	try{
                if (root.getString("status").equals("1000")) {
                	result._status = true;
                    result._message = root.getString("message");
                    String response = root.getString("response");
                    JSONObject jo = new JSONObject(response);
                    String data = jo.getString("data");
                    JSONObject o = new JSONObject(data);
                    // result.message holds the data-level message, while _message holds the
                    // top-level one.
                    result.message = o.getString("message");
                    result.ecoupon_id = o.getString("ecoupon_id");
                    result.evoucher_id = o.getString("evoucher_id");
                }else {
                	result._status = false;
                	result._message = root.getString("message");
                }
            }catch (JSONException e) {
                 e.printStackTrace();
                 result._status = false;
                 result._message = "exception " + e.getMessage();
            }
       }
	 return result;
	}
	
	/**
	 * Reads an event scan reply; on success the data-level message is stored in result.message
	 * beside the top-level _message.
	 */
	public ScanEventResult scanEventResult(){
		ScanEventResult result = new ScanEventResult();
		if (root == null) {
            result._status = false;
            result._message = null;
        }else{
                try{
                        if (root.getString("status").equals("1000")) {
                        	result._status = true;
                            result._message = root.getString("message");
                            String response = root.getString("response");
                            JSONObject jo = new JSONObject(response);
                            String data = jo.getString("data");
                            JSONObject o = new JSONObject(data);
                            result.message = o.getString("message");
                        }else {
                        	result._status = false;
                            result._message = root.getString("message");
                        }
                }catch (JSONException e) {
                        e.printStackTrace();
                        result._status = false;
                        result._message = "exception " + e.getMessage();
                }
        }
		return result;
	}
	
	/**
	 * Always returns null without reading root, so callers must null-check the result.
	 */
	public ScanPhotoResult scanPhotoResult(){
		return null;
	}
	
	/**
	 * Reads an AR photo scan reply; on success arphoto_id and img come from the nested data text,
	 * and a null root leaves _message null.
	 */
	public ScanARPhotoResult scanARPhotoResult(){
		ScanARPhotoResult result = new ScanARPhotoResult();
		 if (root == null) {
             result._status = false;
             result._message = null;
         }else{
             try{
                     if (root.getString("status").equals("1000")) {
                     	result._status = true;
                         result._message = root.getString("message");
                         String response = root.getString("response");
                         JSONObject jo = new JSONObject(response);
                         String data = jo.getString("data");
                         JSONObject o = new JSONObject(data);
                         result.arphoto_id = o.getString("arphoto_id");
                         result.img = o.getString("img");
                     }else {
                     	result._status = false;
                         result._message = root.getString("message");
                     }
             }catch (JSONException e) {
                     e.printStackTrace();
                     result._status = false;
                     result._message = "exception " + e.getMessage();
             }
         }
		 return result;
	}
}
