package sg.normetec;

import org.junit.After;

/**
 * Base of the tests that run the app: before the test's sandbox is reset, the replies to the
 * requests it started still reach the screen, so none lands in the next test's main looper.
 */
public abstract class AppTest {

	@After
	public void letRepliesArrive() {
		AppRunner.idleUntil(() -> AppServer.get().quietFor(200), 5000);
	}
}
