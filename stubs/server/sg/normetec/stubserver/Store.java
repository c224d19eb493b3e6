/*
 * Part of the replacement of the app's server (stubs/server, see README.md there): the server's
 * state, in memory, seeded from one JSON data file (stubs/server/data.json). Users are kept as
 * objects; the other sections of the file (CCs, feeds, ...) are kept as read, for their handlers.
 * Pictures the seed names (files/...) are served from the data file's folder.
 */
package sg.normetec.stubserver;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class Store {
	static final long SESSION_LIFE = 30L * 60 * 1000;
	static final long TOKEN_LIFE = 7L * 24 * 60 * 60 * 1000;

	public static class User {
		public String user_id, email, password, country_code, mobile, first_name, last_name, gender, birthday, nric,
				additional_info, picture, shout_out, last_login;
		/** The password must be changed before the next login succeeds. */
		public boolean password_expired;
		public boolean banned;
		/** The user ids of the friends (a friendship holds both ways). */
		public final List<String> friends = new ArrayList<String>();
	}

	/** A session key or an auth token: its value, expiry and, for a token, the user logged in with it. */
	public static class Grant {
		public final String key;
		public long expires;
		public String user_id;

		Grant(String key, long life) {
			this.key = key;
			this.expires = System.currentTimeMillis() + life;
		}

		public boolean expired() {
			return System.currentTimeMillis() > expires;
		}

		public String expiredTime() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(expires));
		}

		public String signature() {
			return md5(key + expiredTime());
		}
	}

	private final JsonNode seed;
	/** The folder the seed's own files (files/...) are read from; null: none. */
	private final File home;
	private final List<User> users = new ArrayList<User>();
	private final Map<String, Grant> sessions = new HashMap<String, Grant>();
	private final Map<String, Grant> tokens = new HashMap<String, Grant>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final SecureRandom random = new SecureRandom();

	public Store(JsonNode seed) {
		this(seed, null);
	}

	public Store(JsonNode seed, File home) {
		this.seed = seed;
		this.home = home;
		for (JsonNode u : seed.path("users")) {
			User user = new User();
			user.user_id = u.path("user_id").asText();
			user.email = u.path("email").asText();
			user.password = u.path("password").asText();
			user.country_code = u.path("country_code").asText();
			user.mobile = u.path("mobile").asText();
			user.first_name = u.path("first_name").asText();
			user.last_name = u.path("last_name").asText();
			user.gender = u.path("gender").asText();
			user.birthday = u.path("birthday").asText();
			user.nric = u.path("nric").asText();
			user.additional_info = u.path("additional_info").asText();
			user.picture = u.path("picture").asText();
			user.shout_out = u.path("shout_out").asText();
			user.last_login = u.path("last_login").asText();
			user.password_expired = u.path("password_expired").asBoolean();
			user.banned = u.path("banned").asBoolean();
			users.add(user);
		}
		for (JsonNode u : seed.path("users"))
			for (JsonNode friend : u.path("friends"))
				befriend(u.path("user_id").asText(), friend.asText());
	}

	public static Store load(File data) throws IOException {
		return new Store(Reply.MAPPER.readTree(data), data.getAbsoluteFile().getParentFile());
	}

	/** A section of the data file as read (an empty array when the file has none). */
	public synchronized ArrayNode section(String name) {
		JsonNode node = seed.path(name);
		return node.isArray() ? (ArrayNode) node : Reply.MAPPER.createArrayNode();
	}

	/** The element of the section whose key has the value (compared as text), else null. */
	public synchronized ObjectNode find(String section, String key, String value) {
		for (JsonNode node : section(section))
			if (node.path(key).asText().equals(value))
				return (ObjectNode) node;
		return null;
	}

	/** One more than the highest number under the key in the section, as text (ids of new elements). */
	public synchronized String nextId(String section, String key) {
		int last = 0;
		for (JsonNode node : section(section))
			last = Math.max(last, node.path(key).asInt());
		return Integer.toString(last + 1);
	}

	/** Adds a section the data file lacks (new state of a handler) and gives it; the section if it is there. */
	public synchronized ArrayNode sectionForWrite(String name) {
		JsonNode node = seed.path(name);
		if (node.isArray())
			return (ArrayNode) node;
		return ((ObjectNode) seed).putArray(name);
	}

	/** The time now as the seed writes it, "yyyy-MM-dd HH:mm:ss". */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public synchronized User userByEmail(String email) {
		for (User user : users)
			if (user.email.equalsIgnoreCase(email))
				return user;
		return null;
	}

	public synchronized User userById(String id) {
		for (User user : users)
			if (user.user_id.equals(id))
				return user;
		return null;
	}

	public synchronized User userByMobile(String countryCode, String mobile) {
		for (User user : users)
			if (user.mobile.equals(mobile) && user.country_code.equals(countryCode))
				return user;
		return null;
	}

	/** Makes the two users friends (both ways). */
	public synchronized void befriend(String userId, String friendId) {
		User user = userById(userId), friend = userById(friendId);
		if (user == null || friend == null || user == friend)
			return;
		if (!user.friends.contains(friendId))
			user.friends.add(friendId);
		if (!friend.friends.contains(userId))
			friend.friends.add(userId);
	}

	/**
	 * The user's experience points: the sum of the points of the actions (section "actions") the
	 * user has done (section "activities").
	 */
	public synchronized int points(User user) {
		int points = 0;
		for (JsonNode activity : section("activities"))
			if (activity.path("user_id").asText().equals(user.user_id))
				for (JsonNode action : section("actions"))
					if (action.path("action_id").asText().equals(activity.path("action_id").asText()))
						points += action.path("experience_points").asInt();
		return points;
	}

	public synchronized User addUser(User user) {
		int last = 0;
		for (User u : users)
			last = Math.max(last, Integer.parseInt(u.user_id));
		user.user_id = Integer.toString(last + 1);
		users.add(user);
		return user;
	}

	public synchronized Grant newSession() {
		Grant session = new Grant(randomHex(), SESSION_LIFE);
		sessions.put(session.key, session);
		return session;
	}

	public synchronized Grant session(String key) {
		return sessions.get(key);
	}

	public synchronized Grant newToken() {
		Grant token = new Grant(randomHex(), TOKEN_LIFE);
		tokens.put(token.key, token);
		return token;
	}

	public synchronized Grant token(String key) {
		return tokens.get(key);
	}

	public synchronized void removeToken(String key) {
		tokens.remove(key);
	}

	/**
	 * Why a call with this token is refused, in the words the app checks (SplashScreen):
	 * "Invalid token.", "Token has expired.", and when a logged-in user is needed "Invalid user." or
	 * "This account has been banned."; null when the call may go on.
	 */
	public synchronized String refusal(String authToken, boolean needUser) {
		Grant token = tokens.get(authToken);
		if (token == null)
			return "Invalid token.";
		if (token.expired())
			return "Token has expired.";
		if (!needUser)
			return null;
		User user = token.user_id == null ? null : userById(token.user_id);
		if (user == null)
			return "Invalid user.";
		if (user.banned)
			return "This account has been banned.";
		return null;
	}

	/** The user logged in with this token, or null. */
	public synchronized User user(String authToken) {
		Grant token = tokens.get(authToken);
		return token == null || token.user_id == null ? null : userById(token.user_id);
	}

	/** Keeps uploaded bytes and gives the relative path they are served under (GET /path). */
	public synchronized String putFile(String folder, String extension, byte[] bytes) {
		String path = "files/" + folder + "/" + randomHex() + "." + extension;
		files.put(path, bytes);
		return path;
	}

	/** Uploaded bytes, else a seed file under the data file's folder (files/...), else null. */
	public synchronized byte[] file(String path) {
		byte[] bytes = files.get(path);
		if (bytes != null || home == null || !path.startsWith("files/") || path.contains(".."))
			return bytes;
		File file = new File(home, path);
		if (!file.isFile())
			return null;
		try {
			return java.nio.file.Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			return null;
		}
	}

	private String randomHex() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		return hex(bytes);
	}

	static String md5(String text) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
