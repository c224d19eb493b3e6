/*
 * Part of the replacement of the app's server (stubs/server, see README.md there): the account
 * endpoints (session, token, register, login, status, logout, password, e-mail, mobile). Each
 * answer is the envelope of the matching DataParser getter (getRequestSession, getRequestToken,
 * getUserRegister, getUserLogin, getUserLogout, ...), computed from the request and the store.
 */
package sg.normetec.stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

import org.codehaus.jackson.node.ObjectNode;

public class Accounts {
	private static final Pattern MD5 = Pattern.compile("[0-9a-fA-F]{32}");
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	public static void register(Map<String, Handler> handlers) {
		handlers.put("auth/session", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				Store.Grant session = store.newSession();
				ObjectNode data = Reply.MAPPER.createObjectNode();
				data.put("session_key", session.key);
				data.put("expired_time", session.expiredTime());
				data.put("signature", session.signature());
				return Reply.ok("Session created.", data);
			}
		});
		// The server can't know the app's key: a known session key with any MD5-shaped value gets a token.
		handlers.put("auth/token", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				Store.Grant session = store.session(request.get("session_key"));
				if (session == null)
					return Reply.fail("Invalid session.");
				if (session.expired())
					return Reply.fail("Session has expired.");
				if (!MD5.matcher(request.get("md5_auth_key")).matches())
					return Reply.fail("Invalid auth key.");
				Store.Grant token = store.newToken();
				ObjectNode data = Reply.MAPPER.createObjectNode();
				data.put("auth_token", token.key);
				data.put("expired_time", token.expiredTime());
				data.put("signature", token.signature());
				return Reply.ok("Token created.", data);
			}
		});
		handlers.put("user/register", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String refusal = store.refusal(request.get("auth_token"), false);
				if (refusal != null)
					return Reply.fail(refusal);
				String email = request.get("email");
				if (!EMAIL.matcher(email).matches())
					return Reply.fail("Invalid email.");
				if (store.userByEmail(email) != null)
					return Reply.fail("This email has been registered.");
				if (request.get("password").length() == 0)
					return Reply.fail("Please enter your password.");
				if (!request.get("password").equals(request.get("confirm_password")))
					return Reply.fail("Passwords do not match.");
				Store.User user = new Store.User();
				user.email = email;
				user.password = request.get("password");
				user.country_code = request.get("country_code");
				user.mobile = request.get("mobile");
				user.first_name = request.get("first_name");
				user.last_name = request.get("last_name");
				user.gender = request.get("gender");
				user.birthday = request.get("birthday");
				user.nric = request.get("nric");
				user.additional_info = request.get("additional_info");
				user.picture = "";
				user.shout_out = "";
				user.last_login = "";
				store.addUser(user);
				return Reply.ok("Registration successful.");
			}
		});
		handlers.put("user/login", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, false);
				if (refusal != null)
					return Reply.fail(refusal);
				Store.User user = store.userByEmail(request.get("username"));
				if (user == null || !user.password.equals(request.get("password")))
					return Reply.fail("Invalid email or password.");
				if (user.banned)
					return Reply.fail("This account has been banned.");
				// The token stays with the user, so the change-password call that follows can use it.
				store.token(authToken).user_id = user.user_id;
				if (user.password_expired)
					return Reply.envelope(Reply.PASSWORD_EXPIRED, "Your password has expired. Please change your password.");
				user.last_login = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				return Reply.ok("Login successful.");
			}
		});
		// callCheckStatus (its token comes as "authToken"): SplashScreen logs out on "Invalid user.",
		// "Invalid token.", "Token has expired." and "This account has been banned.".
		handlers.put("user/status", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String refusal = store.refusal(request.get("authToken"), true);
				if (refusal != null)
					return Reply.fail(refusal);
				return Reply.ok("Valid user.");
			}
		});
		handlers.put("user/logout", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				if (store.token(authToken) == null)
					return Reply.fail("Invalid token.");
				store.removeToken(authToken);
				return Reply.ok("Logout successful.");
			}
		});
		handlers.put("user/reset_password", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String refusal = store.refusal(request.get("auth_token"), false);
				if (refusal != null)
					return Reply.fail(refusal);
				Store.User user = store.userByEmail(request.get("email"));
				if (user == null)
					return Reply.fail("This email is not registered.");
				return Reply.ok("A link to reset the password has been sent to " + user.email + ".");
			}
		});
		handlers.put("user/change_password", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				Store.User user = store.user(authToken);
				if (!user.password.equals(request.get("old_password")))
					return Reply.fail("Old password did not match.");
				String password = request.get("new_password");
				if (password.length() == 0)
					return Reply.fail("Please enter a new password.");
				if (!password.equals(request.get("confirm_password")))
					return Reply.fail("New password did not match with confirm password.");
				user.password = password;
				user.password_expired = false;
				return Reply.ok("Password successfully changed.");
			}
		});
		handlers.put("user/change_email", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				Store.User user = store.user(authToken);
				String email = request.get("new_email");
				if (!EMAIL.matcher(email).matches())
					return Reply.fail("Incorrect email format.");
				Store.User holder = store.userByEmail(email);
				if (holder != null && holder != user)
					return Reply.fail("This email has been registered.");
				user.email = email;
				return Reply.ok("Email successfully changed.");
			}
		});
		handlers.put("user/change_mobile", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				Store.User user = store.user(authToken);
				String countryCode = request.get("COUNTRY_CODE");
				String mobile = request.get("mobile");
				if (!mobile.matches("[0-9]{8}"))
					return Reply.fail("Invalid mobile number.");
				Store.User holder = store.userByMobile(countryCode, mobile);
				if (holder != null && holder != user)
					return Reply.fail("The number has been used. Please use another number.");
				user.country_code = countryCode;
				user.mobile = mobile;
				return Reply.ok("Mobile number changed.");
			}
		});
	}
}
