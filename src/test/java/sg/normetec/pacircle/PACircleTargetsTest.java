/*
 * Checks where taps on PA Circle cards lead. Avatar taps swap SlidingMain's content for the own,
 * friend or stranger profile fragment. Photo taps start a full-screen photo activity picked by
 * whether the photo is one's own or a friend's. Taps on shared course, event, facility and group
 * cards open the matching detail fragment, whose opening ids are read back by reflection. Cards
 * are found by their line or image description together with the poster's name, and each tap is
 * followed by a short idle.
 */
package sg.normetec.pacircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.AppTest;
import sg.normetec.Common;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.course.SwipeyCourseDetailActivity;
import sg.normetec.event.SwipeyEventDetailActivity;
import sg.normetec.facility.FacilityItemDetailActivity;
import sg.normetec.friends.StrangerProfileActivity;
import sg.normetec.friends.SwipeyFriendProfileActivity;
import sg.normetec.igs.InterestGroupDetailActivity;
import sg.normetec.profile.SwipeyMyProfileActivity;

/** A tap on a card's avatar or image opens what the feed points to. */
@RunWith(RobolectricTestRunner.class)
public class PACircleTargetsTest extends AppTest {

	@Test
	public void avatarsOpenTheProfilesAndPhotoCardsTheOwnOrFriendsViewer() {
		AppRunner.storeLogin(AppServer.get(), "alice@example.com");
		// Common is static, so the album ids are cleared first; the wait below then sees them
		// filled in by this run.
		Common.album_ids.clear();
		SwipeyPACircleActivity pac = PACircleFeedTest.start();
		SlidingMain main = SlidingMain.main;
		// The friend ids and album ids decide which profile or photo viewer a tap opens, so both
		// must hold the seeded ids before any tap.
		assertTrue(AppRunner.idleUntil(() -> Common.friends_user_ids.contains("4") && Common.album_ids.contains("1"), 10000));

		// The three avatar taps cover the own profile, a friend's profile and a stranger's
		// profile, in that order.
		tap(pac.gridViewAll, "Checked-in Bukit Hijau CC", "Alice Tan", R.id.new_feed_avatar);
		assertTrue(main.mContent instanceof SwipeyMyProfileActivity);
		tap(pac.gridViewAll, "has done Check in at 2 places.", "Dina Rahman", R.id.new_feed_avatar);
		assertTrue(main.mContent instanceof SwipeyFriendProfileActivity);
		tap(pac.gridViewAll, "Anyone up for badminton", "Ben Lim", R.id.new_feed_avatar);
		assertTrue(main.mContent instanceof StrangerProfileActivity);

		tap(pac.gridViewAll, "Uploaded a photo.", "Alice Tan", R.id.new_feed_image);
		// The photo viewer is started as an activity, so it is read from the shadow's record of
		// started activities.
		Intent own = shadowOf(main).getNextStartedActivity();
		assertEquals(FeedPhotoFullViewAcitivity.class.getName(), own.getComponent().getClassName());
		assertEquals("1", own.getStringExtra("photo_id"));
		assertEquals("1", own.getStringExtra("album_id"));
		// The friend's photo card is taken from the My Circle grid.
		tap(pac.gridViewMy, "Uploaded a photo.", "Dina Rahman", R.id.new_feed_image);
		Intent friends = shadowOf(main).getNextStartedActivity();
		assertEquals(FeedFriendPhotoFullViewActivity.class.getName(), friends.getComponent().getClassName());
		assertEquals("2", friends.getStringExtra("photo_id"));
		assertEquals("2", friends.getStringExtra("album_id"));
	}

	/** The friend's photo viewer closes its progress dialog when a like gets no reply. */
	@Test
	public void friendsPhotoViewerClosesItsProgressDialogWhenALikeGetsNoReply() {
		AppRunner.storeLogin(AppServer.get(), "alice@example.com");
		SwipeyPACircleActivity pac = PACircleFeedTest.start();
		assertTrue(AppRunner.idleUntil(() -> Common.friends_user_ids.contains("4") && Common.album_ids.contains("1"), 10000));
		tap(pac.gridViewMy, "Uploaded a photo.", "Dina Rahman", R.id.new_feed_image);
		FeedFriendPhotoFullViewActivity viewer = (FeedFriendPhotoFullViewActivity) AppRunner.next(SlidingMain.main, 5000);
		// The viewer's progress dialog must first close from its own load, so the check after the
		// like concerns only the like.
		assertTrue(AppRunner.idleUntil(() -> !Common.progressDialog.isShowing(), 10000));
		// Inside offline, the like gets no reply and a failure dialog is expected; the progress
		// dialog is checked once that block is over.
		AppRunner.offline(() -> {
			AppRunner.click(viewer, R.id.layout_photo_friend_action_like_photo_feed);
			assertEquals(AppRunner.FAILED, AppRunner.dialogMessage(AppRunner.FAILED));
		});
		assertFalse(Common.progressDialog.isShowing());
	}

	@Test
	public void externalCardsOpenTheCourseEventFacilityAndGroupWithTheirIds() throws Exception {
		AppRunner.storeLogin(AppServer.get(), "alice@example.com");
		SwipeyPACircleActivity pac = PACircleFeedTest.start();
		SlidingMain main = SlidingMain.main;

		tap(pac.gridViewAll, "Shared Beginner Pottery", "Dina Rahman", R.id.new_feed_image);
		assertTrue(main.mContent instanceof SwipeyCourseDetailActivity);
		assertEquals("201", field(main.mContent, "_course_id"));
		shows(main, R.id.s_course_detail_layout_title_text, "Beginner Pottery");

		tap(pac.gridViewAll, "Liked Lantern Night Walk", "Dina Rahman", R.id.new_feed_image);
		assertTrue(main.mContent instanceof SwipeyEventDetailActivity);
		assertEquals("301", field(main.mContent, "_event_id"));
		// An event opened from a feed card carries an empty _pa_id.
		assertEquals("", field(main.mContent, "_pa_id"));
		shows(main, R.id.event_detail_layout_title_text, "Lantern Night Walk");

		tap(pac.gridViewAll, "Shared Badminton Court", "Dina Rahman", R.id.new_feed_image);
		assertTrue(main.mContent instanceof FacilityItemDetailActivity);
		// Facility and group screens are opened with two ids each, and both are checked.
		assertEquals("401", field(main.mContent, "_id"));
		assertEquals("411", field(main.mContent, "_facility_id"));
		shows(main, R.id.facility_item_title_text, "Badminton Court");

		tap(pac.gridViewAll, "Commented on Bukit Hijau Shutterbugs", "Dina Rahman", R.id.new_feed_image);
		assertTrue(main.mContent instanceof InterestGroupDetailActivity);
		assertEquals("501", field(main.mContent, "_id"));
		assertEquals("511", field(main.mContent, "_igs_id"));
		assertEquals("101", field(main.mContent, "_ccid"));
		shows(main, R.id.igs_detail_layout_title_text, "Bukit Hijau Shutterbugs");
	}

	/** The opened detail shows its item's title from the server. */
	private static void shows(SlidingMain main, int id, String title) {
		// Polls until the detail's title view shows the item's title.
		assertTrue(title, AppRunner.idleUntil(() -> main.mContent.getView() != null
				&& ((android.widget.TextView) main.mContent.getView().findViewById(id)).getText().toString().contains(title), 10000));
	}

	/** Taps the view of the card that shows the line and the name. */
	private static void tap(PullToRefreshStaggeredGridView grid, String line, String name, int id) {
		View[] card = new View[1];
		assertTrue("no card " + line, AppRunner.idleUntil(() -> (card[0] = card(grid, line, name)) != null, 10000));
		card[0].findViewById(id).performClick();
		// The condition never holds, so this only idles until its 300 limit after the tap.
		AppRunner.idleUntil(() -> false, 300);
	}

	private static View card(PullToRefreshStaggeredGridView grid, String line, String name) {
		ViewGroup cards = grid.getRefreshableView();
		for (int i = 0; i < cards.getChildCount(); i++) {
			View card = cards.getChildAt(i);
			// && binds tighter than ||, so a card matches when it has new_feed_line and either its
			// line or its image description contains the text.
			if (card.findViewById(R.id.new_feed_line) != null
					&& PACircleFeedTest.text(card, R.id.new_feed_line).contains(line)
					|| card.findViewById(R.id.new_feed_line) != null
					&& PACircleFeedTest.text(card, R.id.new_feed_image_description).contains(line))
				if (PACircleFeedTest.text(card, R.id.new_feed_name).equals(name))
					return card;
		}
		return null;
	}

	/** The value a screen was opened with (its own field). */
	private static Object field(Object screen, String name) throws Exception {
		// getDeclaredField searches only the screen's own runtime class, not its superclasses.
		java.lang.reflect.Field field = screen.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(screen);
	}
}
