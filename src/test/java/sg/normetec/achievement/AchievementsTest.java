/*
 * Checks the achievements screen against rows put into the replacement server's store. Each test
 * logs in a new user, may add activities, opens the screen through openAchievements and waits for
 * the lists and headers to fill. openAchievements holds back the side-menu click until the app has
 * written the user id, the level and the action_3 entry to its preferences.
 */
package sg.normetec.achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.AppTest;
import sg.normetec.Common;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.friends.SwipeyFriendProfileActivity;
import sg.normetec.stubserver.Store;

/** The achievements screen from the side menu, its activities, badges and ranking. */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTest extends AppTest {

	@Test
	public void activitiesAndBadgesOfTheUserAreShown() {
		// Three activities are added on three days. The list shows them newest first, so row 0 is
		// the action-3 one, whose empty target reads "a post", and row 2 is the check-in at Bukit
		// Hijau CC.
		Store.User me = AppRunner.newLogin(AppServer.get());
		activity(me, "1", "2024-02-01 10:00:00", "Bukit Hijau CC");
		activity(me, "1", "2024-02-02 10:00:00", "Taman Indah CC");
		activity(me, "3", "2024-02-03 10:00:00", "");
		SlidingMain main = openAchievements();
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.s_new_achievement_activities_listview);
		assertTrue(AppRunner.idleUntil(() -> rows.getChildCount() == 3, 10000));
		assertEquals("COMMENT", text(rows.getChildAt(0), R.id.act_action));
		assertEquals("a post", text(rows.getChildAt(0), R.id.act_target));
		assertEquals("+2", text(rows.getChildAt(0), R.id.points));
		assertEquals("CHECK IN", text(rows.getChildAt(2), R.id.act_action));
		assertEquals("Bukit Hijau CC", text(rows.getChildAt(2), R.id.act_target));
		assertEquals("+10", text(rows.getChildAt(2), R.id.points));
		TextView badges = (TextView) main.findViewById(R.id.s_new_achievement_layout_achievement_header);
		assertTrue(AppRunner.idleUntil(() -> badges.getText().toString().equals("You have obtained 1 badges"), 10000));
	}

	@Test
	public void aLeaderboardOfFewerThanFiveUsersIsShownWhole() {
		// The second argument gives the new user a friend, user 4, whom the leaderboard ranks
		// first, above the new user's 0 points.
		Store.User me = AppRunner.newLogin(AppServer.get(), "4");
		SlidingMain main = openAchievements();
		TextView rank = (TextView) main.findViewById(R.id.s_new_achievement_text_rank);
		assertTrue(AppRunner.idleUntil(() -> rank.getText().toString().equals("You rank #2 in the community."), 10000));
		ViewGroup board = (ViewGroup) main.findViewById(R.id.s_new_achievement_leaderboard_listview);
		ViewGroup window = (ViewGroup) main.findViewById(R.id.s_new_achievement_your_rank_listview);
		// Both lists are counted right after the rank text appears, so they must be filled by
		// then. With two users the whole board fits, and the your-rank window also holds two rows.
		assertEquals(2, board.getChildCount());
		assertEquals(2, window.getChildCount());
		assertEquals("#1", text(board.getChildAt(0), R.id.ranking_row_order));
		assertEquals("Dina Rahman", text(board.getChildAt(0), R.id.ranking_row_name));
		assertEquals("#2", text(window.getChildAt(1), R.id.ranking_row_order));
		assertEquals(me.first_name + " " + me.last_name, text(window.getChildAt(1), R.id.ranking_row_name));
		assertEquals("0", text(window.getChildAt(1), R.id.ranking_row_point));
	}

	@Test
	public void aTapOnARankedFriendOpensTheFriendsProfile() {
		AppRunner.newLogin(AppServer.get(), "4");
		SlidingMain main = openAchievements();
		ViewGroup board = (ViewGroup) main.findViewById(R.id.s_new_achievement_leaderboard_listview);
		// The tap waits until the friend ids include user 4, as well as for the two rows.
		assertTrue(AppRunner.idleUntil(() -> board.getChildCount() == 2 && Common.friends_user_ids.contains("4"), 10000));
		board.getChildAt(0).findViewById(R.id.ranking_name_image).performClick();
		// The condition is never true, so this idles the full 300 ms and lets the click's work run
		// before the content is checked.
		AppRunner.idleUntil(() -> false, 300);
		assertTrue(main.mContent instanceof SwipeyFriendProfileActivity);
	}

	/** The app from its start, logged in, then the side menu's achievements button. */
	private static SlidingMain openAchievements() {
		SlidingMain main = AppRunner.startMain();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
		// The click is held back until all three preference entries exist; an empty string counts
		// as missing.
		assertTrue(AppRunner.idleUntil(() -> prefs.getString("normetec_profile_user_id", "").length() > 0
				&& prefs.getString("normetec_my_level", "").length() > 0 && prefs.contains("action_3"), 10000));
		AppRunner.click(main, R.id.new_side_menu_layout_achievements_btn);
		assertTrue(main.mContent instanceof SwipeyAchievementsActivity);
		return main;
	}

	private static void activity(Store.User user, String actionId, String created, String target) {
		Store store = AppServer.get().store();
		// Rows are added under the store's lock, the same monitor the other tests hold whenever
		// they touch the store.
		synchronized (store) {
			ObjectNode activity = store.sectionForWrite("activities").addObject();
			activity.put("user_id", user.user_id);
			activity.put("action_id", actionId);
			activity.put("created", created);
			activity.put("target", target);
		}
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
