/*
 * Drives the event screens in Robolectric against the stub server from AppServer. Logged-out cases
 * reach events through the Community gallery, and logged-in ones through the side menu. Likes and
 * comments are checked on screen and also in the server's Store, through likes(user, uri). List
 * and like steps shared with the facility tests come from CommunitySteps. Waits go through
 * AppRunner.idleUntil with a condition and a timeout, so a condition never met fails the assert
 * instead of hanging.
 */
package sg.normetec.event;

import static sg.normetec.CommunitySteps.gallery;
import static sg.normetec.CommunitySteps.likeRefusedLeavesItUnliked;
import static sg.normetec.CommunitySteps.likeRows0And1AtOnceThenUnlikeRow0;
import static sg.normetec.CommunitySteps.likeWithoutAReply;
import static sg.normetec.CommunitySteps.likes;
import static sg.normetec.CommunitySteps.row;
import static sg.normetec.CommunitySteps.rows;
import static sg.normetec.CommunitySteps.sideMenuList;
import static sg.normetec.CommunitySteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.AppTest;
import sg.normetec.Common;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.data.EventInfo;
import sg.normetec.stubserver.Store;

/** Events from the Community gallery (logged out) and the side menu (logged in). */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest extends AppTest {

	@Test
	public void j39ARowOpensTheEventsDetailsAndItsDirections() {
		// Only the server is set up and no login is made, so the app starts logged out.
		AppServer.get();
		SlidingMain main = AppRunner.startMain();
		// Per the header check below, this gallery entry is the Events screen.
		gallery(main, 4);
		assertEquals("Events", main.text_header.getText().toString());
		ListView recommended = (ListView) main.findViewById(R.id.s_event_recommended_listview);
		assertTrue(AppRunner.idleUntil(() -> rows(recommended) == 2, 10000));
		// Three more seconds of main-looper time let delayed work on the rows finish before their
		// texts are compared.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// Each row is bracketed, and every text inside it is followed by "|".
		assertEquals("[Lantern Night Walk|A walk around the estate with lanterns and snacks.|][Games Day|Board games and carnival stalls for all ages.|]",
				texts(recommended));
		row(recommended, 0).performClick();
		// The pager can exist before its page is filled, so the wait is for the event title as
		// well.
		assertTrue(AppRunner.idleUntil(() -> main.findViewById(R.id.event_detail_viewpager) != null
				&& texts(main.findViewById(R.id.event_detail_viewpager)).startsWith("Lantern Night Walk|"), 10000));
		assertTrue(texts(main.findViewById(R.id.event_detail_viewpager)).startsWith("Lantern Night Walk|Organiser|Bukit Hijau CC|Venue|Hijau Park|Date|24 Feb 2024|Time|19:30 - 21:30|"));

		WebView map = (WebView) main.findViewById(R.id.nearby_get_direction_layout_map_webview);
		assertEquals("file:///android_asset/html/GetDirection.html", shadowOf(map).getLastLoadedUrl());
		// What the page's script passes, in its own format (Robolectric runs no script).
		((NearbyJavaScriptHandlerEvent) shadowOf(map).getJavascriptInterface("Android"))
				.setResults("1.35210, 103.81980", "1.35300, 103.82050", "1 min", "1 min (0.1 km)");
		// The condition is never true, so this always idles the full 300 ms and lets the posted
		// results reach the views; its result is ignored.
		AppRunner.idleUntil(() -> false, 300);
		// The fourth argument "1 min (0.1 km)" ends up as Distance "0.1 km", only the part inside
		// the parentheses.
		assertTrue(texts(main.findViewById(R.id.event_detail_viewpager))
				.endsWith("|From:|1.35210, 103.81980|To:|1.35300, 103.82050|Time:|1 min|Distance:|0.1 km|"));
	}

	@Test
	public void j40ALikeOnACcRowShowsOnTheDetailAndACommentIsListedBack() {
		// The returned Store.User is the key for reading this account's likes back from the
		// server.
		Store.User user = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		ListView cc = sideMenuList(main, R.id.new_menu_side_layout_events_row, R.id.s_event_cc_main_listview, 1);
		View row = row(cc, 0);
		row.findViewById(R.id.event_like_btn).performClick();
		// Row 0 is fetched again on each check instead of using the captured view, so a row
		// rebuilt after the like is still read.
		assertTrue(AppRunner.idleUntil(() -> "1".equals(((TextView) row(cc, 0).findViewById(R.id.event_list_like_count)).getText().toString()), 10000));
		assertEquals(1, likes(user, EVENT_301));

		row.performClick();
		AppRunner.idleUntil(() -> main.findViewById(R.id.event_favorite_bar_like_text) != null, 10000);
		TextView likeCount = (TextView) main.findViewById(R.id.event_favorite_bar_like_text);
		assertTrue(AppRunner.idleUntil(() -> likeCount.isShown() && "1".equals(likeCount.getText().toString()), 10000));
		// The detail's like icon must be the liked drawable, not only the count.
		assertEquals(R.drawable.btn_liked, shadowOf(((ImageView) main.findViewById(R.id.event_favorite_bar_like_image)).getDrawable()).getCreatedFromResId());

		((EditText) main.findViewById(R.id.s_event_comment_bar_layout_comment_edittext)).setText("See you there");
		AppRunner.click(main, R.id.s_event_comment_bar_layout_comment_image);
		View comments = main.findViewById(R.id.s_event_layout_comment_list);
		assertTrue(AppRunner.idleUntil(() -> texts(comments).contains("See you there"), 10000));
		// Posting a comment must leave the like count at 1.
		assertEquals(1, likes(user, EVENT_301));
	}

	@Test
	public void j40ALikeOnACcRowIsUnlikedWithTheFeedIdReadAfterTheLike() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		ListView cc = sideMenuList(main, R.id.new_menu_side_layout_events_row, R.id.s_event_cc_main_listview, 1);
		View row = row(cc, 0);
		// The count before the like, so the unlike can be checked as a return to it.
		String before = ((TextView) row.findViewById(R.id.event_list_like_count)).getText().toString();
		row.findViewById(R.id.event_like_btn).performClick();
		// The adapter item of row 0, whose feed_id the like fills in.
		EventInfo event = (EventInfo) cc.getAdapter().getItem(0);
		// The second tap must not come before feed_id is set, since the unlike is meant to use the
		// feed id read after the like.
		assertTrue(AppRunner.idleUntil(() -> likes(user, EVENT_301) == 1 && event.feed_id.length() > 0, 10000));

		row.findViewById(R.id.event_like_btn).performClick();
		// The server count drops to 0 and the row shows the count from before the like again.
		assertTrue(AppRunner.idleUntil(() -> likes(user, EVENT_301) == 0 && before.equals(((TextView) row(cc, 0).findViewById(R.id.event_list_like_count)).getText().toString()), 10000));
	}

	/**
	 * A like on a recommended or a CC row that the server refuses leaves the row unliked; one that gets no reply shows the
	 * connection error and closes its progress dialog.
	 */
	@Test
	public void j40ALikeRefusedOrWithoutAReplyLeavesTheRowUnlikedAndNoProgressDialog() {
		AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		ListView recommended = sideMenuList(main, R.id.new_menu_side_layout_events_row, R.id.s_event_recommended_listview, 2);
		ListView cc = (ListView) main.findViewById(R.id.s_event_cc_main_listview);
		// The CC list loads on its own, so its row is awaited separately.
		assertTrue(AppRunner.idleUntil(() -> rows(cc) == 1, 10000));
		assertTrue(likeRefusedLeavesItUnliked(main, recommended, 1, R.id.event_like_btn));
		assertTrue(likeRefusedLeavesItUnliked(main, cc, 0, R.id.event_like_btn));

		likeWithoutAReply(recommended, 0, R.id.event_like_btn);
		// Common.progressDialog is one static dialog shared by the app; it must be closed after a
		// like with no reply.
		assertFalse(Common.progressDialog.isShowing());
		likeWithoutAReply(cc, 0, R.id.event_like_btn);
		assertFalse(Common.progressDialog.isShowing());
	}

	/** Likes on both recommended rows sent before either reply: each counts on its own row, and each row unlikes its own event. */
	@Test
	public void j40LikesOnTwoRowsAtOnceEachLandOnTheirOwnRow() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		ListView recommended = sideMenuList(main, R.id.new_menu_side_layout_events_row, R.id.s_event_recommended_listview, 2);
		// The source_uri of each row is what the store counts that event's likes under.
		String first = ((EventInfo) recommended.getAdapter().getItem(0)).source_uri;
		String second = ((EventInfo) recommended.getAdapter().getItem(1)).source_uri;
		likeRows0And1AtOnceThenUnlikeRow0(user, recommended, R.id.event_like_btn, R.id.event_list_like_count, first, second);
	}

	/**
	 * The URI the store counts likes under for the event on CC row 0.
	 */
	static final String EVENT_301 = "http://www.portal.example/recommended/events?pa_id=PA301&ActivityID=301";
}
