/*
 * Runs the app's Service against the replacement server. call builds a Service whose listener
 * keeps the reply, starts one request, and idles the main looper for up to ten seconds until the
 * listener fires. token chains two calls: it requests a session, then gets an auth token from the
 * session key and its MD5. That token carries the register, login, status and logout calls.
 */
package sg.normetec.apiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.AppTest;
import sg.normetec.MainApplication;
import sg.normetec.data.LoginToken;
import sg.normetec.data.LogoutResult;
import sg.normetec.data.RegisterResult;
import sg.normetec.data.Session;
import sg.normetec.data.Token;

/** The app's own Service and DataParser against the replacement server, as the account screens use them. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends AppTest {

	private static ServiceResponse call(Consumer<Service> request) {
		AppServer.get();
		final ServiceResponse[] reply = new ServiceResponse[1];
		// A separate flag is needed because a delivered reply can be null, as in the offline test.
		// One-element arrays let the listener set both values from inside the lambda.
		final boolean[] delivered = new boolean[1];
		Service service = new Service((s, response) -> {
			reply[0] = response;
			delivered[0] = true;
		});
		request.accept(service);
		assertTrue("no reply", AppRunner.idleUntil(() -> delivered[0], 10000));
		return reply[0];
	}

	private static String token() {
		Session session = (Session) call(s -> s.callRequestSession()).getData();
		String md5 = MainApplication.getInstance().MD5(session._session_key);
		ServiceResponse reply = call(s -> s.callRequestToken(session._session_key, md5));
		assertSame(ServiceAction.ActionRequestToken, reply.getAction());
		return ((Token) reply.getData())._auth_token;
	}

	@Test
	public void registerLogInThenLogOut() {
		String token = token();
		RegisterResult registered = (RegisterResult) call(s -> s.callUserRegister(token, "tan@example.com", "91234567",
				"65", "secret1", "secret1", "Wei", "Tan", "Male", "1990-01-01", "S1234567A", "")).getData();
		assertTrue(registered._message, registered._status);

		ServiceResponse login = call(s -> s.callUserLogin(token, "tan@example.com", "secret1", "android", ""));
		assertSame(ServiceAction.ActionUserLogin, login.getAction());
		assertTrue(((LoginToken) login.getData())._status);
		assertTrue(((LogoutResult) call(s -> s.callCheckStatus(token, "")).getData())._status);

		assertTrue(((LogoutResult) call(s -> s.callUserLogout(token, "")).getData())._status);
		// After logout, the status check refuses the same token.
		LogoutResult status = (LogoutResult) call(s -> s.callCheckStatus(token, "")).getData();
		assertFalse(status._status);
		assertEquals("Invalid token.", status._message);
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() {
		String token = token();
		LoginToken login = (LoginToken) call(s -> s.callUserLogin(token, "alice@example.com", "wrong", "android", ""))
				.getData();
		assertFalse(login._status);
		assertEquals("Invalid email or password.", login._message);
	}

	@Test
	public void deadServerGivesNullResponse() {
		// Offline, the listener still fires with a null reply, so call returns null rather than
		// failing with "no reply".
		AppRunner.offline(() -> assertNull(call(s -> s.callRequestSession())));
	}

	@Test
	public void nothingIsDeliveredAfterStop() {
		AppServer.get();
		final boolean[] delivered = new boolean[1];
		Service service = new Service((s, response) -> delivered[0] = true);
		service.callRequestSession();
		// stop comes straight after the request, before any idling. The full two seconds are then
		// waited out, and the wait's result is ignored.
		service.stop();
		AppRunner.idleUntil(() -> delivered[0], 2000);
		assertFalse(delivered[0]);
	}
}
