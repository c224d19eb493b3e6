/*
 * Drives the interest group screens of SlidingMain against the stub server from AppServer, through
 * the CommunitySteps helpers. Each test starts the server, logs a new user in only when it needs
 * the side menu, starts the main screen, and opens either a gallery entry (logged out) or a
 * side-menu list (logged in). Loading is asynchronous, so each check polls with
 * AppRunner.idleUntil and asserts its boolean; a timeout fails the test at that line instead of
 * letting a later check read a half-loaded screen. Screen text is compared as flattened by
 * texts(), and likes are checked on the server's side with likes(user, uri).
 */
package sg.normetec.igs;

import static sg.normetec.CommunitySteps.gallery;
import static sg.normetec.CommunitySteps.likeRefusedLeavesItUnliked;
import static sg.normetec.CommunitySteps.likeRow1ThenRow0BeforeItsFeedLookup;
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
import sg.normetec.data.InterestGroupInfo;
import sg.normetec.stubserver.Store;

/** Interest groups from the Community gallery (logged out) and the side menu (logged in). */
@RunWith(RobolectricTestRunner.class)
public class InterestGroupJobsTest extends AppTest {

	@Test
	public void j43ARecommendedRowListsItsGroupsAndAGroupOpensItsDetail() {
		// The server is started but no one is logged in, so the Interest Groups screen is reached
		// through the gallery.
		AppServer.get();
		SlidingMain main = AppRunner.startMain();
		// Opens gallery entry 0; the header check that follows is what ties that index to Interest
		// Groups.
		gallery(main, 0);
		assertEquals("Interest Groups", main.text_header.getText().toString());
		ListView recommended = (ListView) main.findViewById(R.id.s_igs_recommended_listview);
		assertTrue(AppRunner.idleUntil(() -> rows(recommended) == 2, 10000));
		// Once the row count is right, more main-looper time is run so that posted work can fill
		// the rows before their texts are compared.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// Each bracket is one row, and inside it each text is followed by a bar, as texts()
		// flattens them.
		assertEquals("[Photography|Groups that shoot, edit and share photos.|][Gardening|Community gardens and plant swaps.|]", texts(recommended));
		row(recommended, 0).performClick();
		// The detail list exists only after the click's screen change, so the lookup waits for it
		// to be non-null before the cast; a timeout here surfaces at the row-count assertion.
		AppRunner.idleUntil(() -> main.findViewById(R.id.new_ig_detail_layout_items_listview) != null, 10000);
		ListView groups = (ListView) main.findViewById(R.id.new_ig_detail_layout_items_listview);
		assertTrue(AppRunner.idleUntil(() -> rows(groups) == 2, 10000));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("Photography|", texts(main.findViewById(R.id.new_ig_title_text)));
		assertEquals("[Bukit Hijau Shutterbugs|Monthly photo walks and critiques.|][Taman Indah Lens Club|Phone photography for seniors.|]", texts(groups));
		row(groups, 0).performClick();
		// mContent is the fragment now shown, and getView() stays null until its view is created,
		// so both conditions are polled together.
		assertTrue(AppRunner.idleUntil(() -> main.mContent instanceof InterestGroupDetailActivity && main.mContent.getView() != null, 10000));
		assertEquals("Bukit Hijau Shutterbugs|Organiser||Date|01 Jan 2024 - 31 Dec 2024|Monthly photo walks and critiques.|Enquire|", texts(main.mContent.getView()));
	}

	@Test
	public void j44ALikeOnACcRowShowsOnTheDetailAndACommentIsListedBack() {
		// The returned store user is what likes() counts against on the server.
		Store.User user = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		ListView cc = sideMenuList(main, R.id.new_menu_side_layout_igs_row, R.id.s_igs_cc_main_listview, 1);
		View row = row(cc, 0);
		row.findViewById(R.id.ig_like_btn).performClick();
		// The count is read from a freshly fetched row on each poll, so a row view rebuilt after
		// the reply is still seen.
		assertTrue(AppRunner.idleUntil(() -> "1".equals(((TextView) row(cc, 0).findViewById(R.id.ig_like_count)).getText().toString()), 10000));
		// Exactly one like is recorded on the server, so one tap sent one like.
		assertEquals(1, likes(user, GROUP_511));

		row.performClick();
		AppRunner.idleUntil(() -> main.findViewById(R.id.igs_favorite_bar_like_text) != null, 10000);
		TextView likeCount = (TextView) main.findViewById(R.id.igs_favorite_bar_like_text);
		// The detail's favourite bar must be visible and show the same count the CC row had.
		assertTrue(AppRunner.idleUntil(() -> likeCount.isShown() && "1".equals(likeCount.getText().toString()), 10000));
		// The liked state is checked through the drawable's source resource, not through the
		// count.
		assertEquals(R.drawable.btn_liked, shadowOf(((ImageView) main.findViewById(R.id.igs_favorite_bar_like_image)).getDrawable()).getCreatedFromResId());

		((EditText) main.findViewById(R.id.s_igs_comment_bar_layout_comment_edittext)).setText("Count me in");
		// Posting the comment goes through the comment bar's send image, and the list is polled
		// until the text appears.
		AppRunner.click(main, R.id.s_igs_comment_bar_layout_comment_image);
		View comments = main.findViewById(R.id.s_igs_layout_comment_list);
		assertTrue(AppRunner.idleUntil(() -> texts(comments).contains("Count me in"), 10000));
		// Commenting leaves the like count on the server as it was.
		assertEquals(1, likes(user, GROUP_511));
	}

	/** A recommended group liked while the feed of an earlier group's like is looked up: the earlier group unlikes its own. */
	@Test
	public void j44AGroupLikedWhileAnotherGroupsFeedIsLookedUpLeavesThatGroupItsOwnUnlike() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		ListView recommended = sideMenuList(main, R.id.new_menu_side_layout_igs_row, R.id.s_igs_recommended_listview, 2);
		// The URI of row 1 is read before the interleaved likes, because likes() is counted per
		// group URI.
		String uri = ((InterestGroupInfo) recommended.getAdapter().getItem(1)).source_uri;
		likeRow1ThenRow0BeforeItsFeedLookup(recommended, R.id.ig_like_btn);
		assertEquals(1, likes(user, uri));
		// A second tap on row 1 must unlike row 1's own group on the server, not row 0's.
		row(recommended, 1).findViewById(R.id.ig_like_btn).performClick();
		assertTrue(AppRunner.idleUntil(() -> likes(user, uri) == 0, 10000));
	}

	/**
	 * A like on a recommended or a CC row that the server refuses leaves the row unliked; one on a recommended row that gets
	 * no reply shows the connection error and closes its progress dialog.
	 */
	@Test
	public void j44ALikeRefusedOrWithoutAReplyLeavesTheRowUnlikedAndNoProgressDialog() {
		AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		ListView recommended = sideMenuList(main, R.id.new_menu_side_layout_igs_row, R.id.s_igs_recommended_listview, 2);
		// sideMenuList waited only for the recommended list, so the CC list gets its own wait
		// before its row is used.
		ListView cc = (ListView) main.findViewById(R.id.s_igs_cc_main_listview);
		assertTrue(AppRunner.idleUntil(() -> rows(cc) == 1, 10000));
		assertTrue(likeRefusedLeavesItUnliked(main, recommended, 1, R.id.ig_like_btn));
		assertTrue(likeRefusedLeavesItUnliked(main, cc, 0, R.id.ig_like_btn));

		// Common.progressDialog is shared across screens, so its state after the reply-less like
		// shows that the failure path closed it.
		likeWithoutAReply(recommended, 0, R.id.ig_like_btn);
		assertFalse(Common.progressDialog.isShowing());
	}

	/** Likes on both recommended rows sent before either reply: each counts on its own row, and each row unlikes its own group. */
	@Test
	public void j44LikesOnTwoRecommendedRowsAtOnceEachLandOnTheirOwnRow() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		ListView recommended = sideMenuList(main, R.id.new_menu_side_layout_igs_row, R.id.s_igs_recommended_listview, 2);
		// Both group URIs come from the adapter items, so the helper can check each group's likes
		// separately.
		String first = ((InterestGroupInfo) recommended.getAdapter().getItem(0)).source_uri;
		String second = ((InterestGroupInfo) recommended.getAdapter().getItem(1)).source_uri;
		likeRows0And1AtOnceThenUnlikeRow0(user, recommended, R.id.ig_like_btn, R.id.ig_like_count, first, second);
	}

	/**
	 * The CC group's source URI as the stub server's data holds it; likes() counts against this
	 * exact string.
	 */
	static final String GROUP_511 = "http://www.portal.example/cc/activities/groups/?type=cc&ccid=101&ig_id=511&pa_id=PA501";
}
