/*
 * Starts the launcher through AppRunner against the shared stub server and checks which screen
 * SlidingMain shows in three cases: no stored login, a stored login whose token the server knows,
 * and a stored login whose token it refuses.
 */
package sg.normetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sg.normetec.community.CommunityActivity;
import sg.normetec.pacircle.SwipeyPACircleActivity;

/** The launcher activity as the manifest declares it checks a stored login and ends in SlidingMain. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends AppTest {

	private static SlidingMain start() {
		return AppRunner.startMain();
	}

	@Test
	public void loggedOutStartShowsCommunityUnderTheHeader() {
		// The call starts the server and points Configs at it before any app class reads the URL;
		// no login is stored.
		AppServer.get();
		SlidingMain main = start();
		assertFalse(MainApplication.isLoggedIn);
		assertTrue(main.mContent instanceof CommunityActivity);
		assertTrue(main.findViewById(R.id.new_header_main_login_btn).isShown());
		assertTrue(main.findViewById(R.id.new_header_main_register_btn).isShown());
		assertTrue(main.findViewById(R.id.new_header_main_search_btn).isShown());
	}

	@Test
	public void storedLoginStartsOnPACircleWithTheUsersNameInTheSideMenu() {
		// Stores a token that the server has bound to this account, as a finished login would
		// leave it.
		AppRunner.storeLogin(AppServer.get(), "alice@example.com");
		SlidingMain main = start();
		assertTrue(MainApplication.isLoggedIn);
		assertTrue(main.mContent instanceof SwipeyPACircleActivity);
		TextView name = (TextView) main.findViewById(R.id.new_side_menu_layout_user_name);
		// The name comes from a server reply, so the test waits for it; trim allows for padding
		// around it.
		assertTrue(AppRunner.idleUntil(() -> "Alice Tan".equals(name.getText().toString().trim()), 10000));
		// The side menu starts closed, so the view holds the name but is not shown until showMenu.
		assertFalse(name.isShown());
		main.getSlidingMenu().showMenu();
		assertTrue(name.isShown());
	}

	@Test
	public void tokenTheServerRejectsStartsLoggedOut() {
		AppServer.get();
		// The server knows no such token, so the stored login must be dropped and the logged-out
		// header shown.
		AppRunner.storeLogin("no-such-token", "alice@example.com");
		SlidingMain main = start();
		assertFalse(MainApplication.isLoggedIn);
		assertTrue(main.mContent instanceof CommunityActivity);
		assertEquals(View.VISIBLE, main.findViewById(R.id.new_header_main_login_btn).getVisibility());
	}
}
