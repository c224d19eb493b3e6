/*
 * Drives the facility screens in Robolectric against the stub server. Logged out, it goes from the
 * gallery through a facility's item list to one item's detail. Logged in, it likes and comments
 * from the side-menu lists and checks each result on screen and in the server's Store. The like
 * cases use different button ids per list. Recommended rows use fac_like_btn and fac_like_count,
 * while CC rows and detail items use fac_item_like_btn and fac_item_like_count. Several cases send
 * a second like before the first reply, and they check that each like and unlike stays with its
 * own row.
 */
package sg.normetec.facility;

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
import sg.normetec.data.FacilityInfo;
import sg.normetec.data.FacilityItem;
import sg.normetec.stubserver.Store;

/** Facilities from the Community gallery (logged out) and the side menu (logged in). */
@RunWith(RobolectricTestRunner.class)
public class FacilityJobsTest extends AppTest {

	@Test
	public void j41ARecommendedRowListsItsItemsAndAnItemOpensItsDetail() {
		// Only the server is set up, with no login, so this runs logged out.
		AppServer.get();
		SlidingMain main = AppRunner.startMain();
		// Per the header check below, this gallery entry is the Facilities screen.
		gallery(main, 3);
		assertEquals("Facilities", main.text_header.getText().toString());
		ListView recommended = (ListView) main.findViewById(R.id.s_facility_recommended_listview);
		assertTrue(AppRunner.idleUntil(() -> rows(recommended) == 2, 10000));
		// Three more seconds of main-looper time let delayed row work finish before the texts are
		// compared.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("[Sports Hall|Indoor hall with courts for badminton and table tennis.|][Function Room|Air-conditioned room for 40 people.|]", texts(recommended));
		row(recommended, 0).performClick();
		// The wait only makes sure the item list exists; its rows are awaited and asserted next.
		AppRunner.idleUntil(() -> main.findViewById(R.id.facility_detail_layout_items_listview) != null, 10000);
		ListView items = (ListView) main.findViewById(R.id.facility_detail_layout_items_listview);
		assertTrue(AppRunner.idleUntil(() -> rows(items) == 2, 10000));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("Sports Hall|", texts(main.findViewById(R.id.facility_title_text)));
		assertEquals("[Badminton Court|Full-size court, rackets for hire.|][Table Tennis Room|Two tables, bats provided.|]", texts(items));
		row(items, 0).performClick();
		// Tapping an item replaces main.mContent with the item detail fragment, whose view may
		// come later.
		assertTrue(AppRunner.idleUntil(() -> main.mContent instanceof FacilityItemDetailActivity && main.mContent.getView() != null, 10000));
		// The title joins the item name and its CC with " @ ".
		assertEquals("Badminton Court @ Bukit Hijau CC|Full-size court, rackets for hire.|Fees|$8.00 per hour|Enquire|", texts(main.mContent.getView()));
	}

	@Test
	public void j42ALikeOnACcRowShowsOnTheItemDetailAndACommentIsListedBack() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		ListView cc = sideMenuList(main, R.id.new_menu_side_layout_facilities_row, R.id.s_facility_cc_main_listview, 2);
		View row = row(cc, 0);
		row.findViewById(R.id.fac_item_like_btn).performClick();
		// Row 0 of the CC list is the item with ITEM_411_AT_101, as the store check below
		// confirms.
		assertTrue(AppRunner.idleUntil(() -> likeCount(cc, 0) == 1, 10000));
		assertEquals(1, likes(user, ITEM_411_AT_101));

		row.performClick();
		AppRunner.idleUntil(() -> main.findViewById(R.id.facility_detail_layout_like_count) != null, 10000);
		TextView likeCount = (TextView) main.findViewById(R.id.facility_detail_layout_like_count);
		assertTrue(AppRunner.idleUntil(() -> likeCount.isShown() && "1".equals(likeCount.getText().toString()), 10000));
		// The detail's like image must be the liked drawable as well as the count being 1.
		assertEquals(R.drawable.btn_liked, shadowOf(((ImageView) main.findViewById(R.id.facility_item_details_like_btn)).getDrawable()).getCreatedFromResId());

		((EditText) main.findViewById(R.id.s_facility_comment_bar_layout_comment_edittext)).setText("Courts are clean");
		AppRunner.click(main, R.id.s_facility_comment_bar_layout_comment_image);
		View comments = main.findViewById(R.id.s_facility_layout_comment_list);
		assertTrue(AppRunner.idleUntil(() -> texts(comments).contains("Courts are clean"), 10000));
		// The comment must not change the like count on the server.
		assertEquals(1, likes(user, ITEM_411_AT_101));
	}

	/** Likes on both CC rows sent before either reply: each counts on its own row, and each row unlikes its own item. */
	@Test
	public void j42LikesOnTwoCcRowsAtOnceEachLandOnTheirOwnRow() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		ListView cc = sideMenuList(main, R.id.new_menu_side_layout_facilities_row, R.id.s_facility_cc_main_listview, 2);
		// Waits until the stub server has had 200 ms without requests, so the initial loads are
		// done before row 1's count is read; a timeout after 5 s is not failed.
		AppRunner.idleUntil(() -> AppServer.get().quietFor(200), 5000);
		int second = likeCount(cc, 1);
		likeRows0And1AtOnceThenUnlikeRow0(user, cc, R.id.fac_item_like_btn, R.id.fac_item_like_count, ITEM_411_AT_101, ITEM_412_AT_101);
		// Row 0 has been unliked, but row 1 keeps its like: a count of 0 before reads 1 after.
		assertEquals(second + 1, likeCount(cc, 1));
	}

	/**
	 * A like on a recommended or a CC row that the server refuses leaves the row unliked; one on a recommended row that gets
	 * no reply shows the connection error and closes its progress dialog.
	 */
	@Test
	public void j42ALikeRefusedOrWithoutAReplyLeavesTheRowUnlikedAndNoProgressDialog() {
		AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		ListView recommended = sideMenuList(main, R.id.new_menu_side_layout_facilities_row, R.id.s_facility_recommended_listview, 2);
		ListView cc = (ListView) main.findViewById(R.id.s_facility_cc_main_listview);
		assertTrue(AppRunner.idleUntil(() -> rows(cc) == 2, 10000));
		// The recommended and CC rows have different like button ids.
		assertTrue(likeRefusedLeavesItUnliked(main, recommended, 1, R.id.fac_like_btn));
		assertTrue(likeRefusedLeavesItUnliked(main, cc, 1, R.id.fac_item_like_btn));

		// Only the recommended row is tried without a reply here.
		likeWithoutAReply(recommended, 0, R.id.fac_like_btn);
		assertFalse(Common.progressDialog.isShowing());
	}

	/** Likes on both recommended rows sent before either reply: each counts on its own row, and each row unlikes its own facility. */
	@Test
	public void j42LikesOnTwoRecommendedRowsAtOnceEachLandOnTheirOwnRow() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		ListView recommended = sideMenuList(main, R.id.new_menu_side_layout_facilities_row, R.id.s_facility_recommended_listview, 2);
		// These URIs are what the store counts each recommended facility's likes under.
		String first = ((FacilityInfo) recommended.getAdapter().getItem(0)).source_uri;
		String second = ((FacilityInfo) recommended.getAdapter().getItem(1)).source_uri;
		likeRows0And1AtOnceThenUnlikeRow0(user, recommended, R.id.fac_like_btn, R.id.fac_like_count, first, second);
	}

	/** An item liked on a facility's detail while the feed of an earlier item's like is looked up: the earlier item unlikes its own. */
	@Test
	public void j42AnItemLikedWhileAnotherItemsFeedIsLookedUpLeavesThatItemItsOwnUnlike() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		// Opens the first recommended facility, whose item list holds two rows.
		row(sideMenuList(main, R.id.new_menu_side_layout_facilities_row, R.id.s_facility_recommended_listview, 2), 0).performClick();
		AppRunner.idleUntil(() -> main.findViewById(R.id.facility_detail_layout_items_listview) != null, 10000);
		ListView items = (ListView) main.findViewById(R.id.facility_detail_layout_items_listview);
		assertTrue(AppRunner.idleUntil(() -> rows(items) == 2, 10000));
		// The URI of item row 1 is read before any like, to check the store against it.
		String uri = ((FacilityItem) items.getAdapter().getItem(1)).source_uri;
		// After this, row 1's like is on the server even though row 0 was liked before row 1's
		// feed lookup came back.
		likeRow1ThenRow0BeforeItsFeedLookup(items, R.id.fac_item_like_btn);
		assertEquals(1, likes(user, uri));
		// Tapping row 1 again must unlike row 1's own item, so the store count for its URI drops
		// to 0.
		row(items, 1).findViewById(R.id.fac_item_like_btn).performClick();
		assertTrue(AppRunner.idleUntil(() -> likes(user, uri) == 0, 10000));
	}

	/**
	 * Parses the like count text of row i; a non-numeric text throws NumberFormatException.
	 */
	private static int likeCount(ListView list, int i) {
		return Integer.parseInt(((TextView) row(list, i).findViewById(R.id.fac_item_like_count)).getText().toString());
	}

	/**
	 * The URI of CC row 1, passed as the second row's URI in the concurrent-like case.
	 */
	static final String ITEM_412_AT_101 = "http://www.portal.example/cc/facility.php?type=cc&ID=412&ccid=101";
	/**
	 * The URI of CC row 0, which the store counts row 0's likes under.
	 */
	static final String ITEM_411_AT_101 = "http://www.portal.example/cc/facility.php?type=cc&ID=411&ccid=101";
}
