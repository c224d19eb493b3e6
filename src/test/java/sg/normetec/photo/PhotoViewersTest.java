/*
 * Tests that drive the app's photo viewers under Robolectric against a stub server whose store the
 * Steps helpers seed directly and the assertions read back. Each test seeds albums and photos
 * before calling startMain so the app loads them, then reaches a viewer in one of three ways: the
 * own album grid, a friend's profile, or a feed card. It then acts on the viewer and waits for the
 * label or dialog to change before checking the stored record. The helpers ownPhoto, newOwnPhoto
 * and openTab wrap that navigation, and feedOf finds the single feed entry that photo() attaches
 * to every seeded photo.
 */
package sg.normetec.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static sg.normetec.photo.Steps.*;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.AppTest;
import sg.normetec.Common;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.friends.StrangerProfileActivity;
import sg.normetec.pacircle.FeedPhotoFullViewAcitivity;
import sg.normetec.stubserver.Store;

/** The photo viewers: flip through an album, like, comment, report, use an own photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewersTest extends AppTest {
	/**
	 * Every seeded photo uses this path as both image and thumbnail, and the profile-picture test
	 * expects it copied unchanged into the user record and preferences.
	 */
	private static final String PICTURE = "files/photos/p1.png";

	/** The own viewer on the photo at the grid position of the user's album. */
	private static PhotoFullViewActivity ownPhoto(SlidingMain main, String album, int position) {
		// openAlbum finds the album by its grid label, so each test gives its albums distinct
		// names.
		AlbumViewActivity view = openAlbum(main, album);
		((GridView) view.getView().findViewById(R.id.photo_grid_view)).performItemClick(null, position, position);
		// The cast pins the viewer type that the own album grid must launch, and any other started
		// activity fails here. Tests pass position 1 to reach the first seeded photo, as the flip
		// test's like counts show.
		return (PhotoFullViewActivity) AppRunner.next(main, 5000);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * photo() creates exactly one feed per photo, so the first feed whose target matches is that
	 * photo's feed. The method returns null when none matches, so a caller's path() would then
	 * throw. Jackson's path() yields a missing node for absent fields, whose asText() is an empty
	 * string rather than null.
	 */
	private static JsonNode feedOf(String photoId) {
		for (JsonNode feed : AppServer.get().store().section("feeds"))
			if (feed.path("target").path("photo_id").asText().equals(photoId))
				return feed;
		return null;
	}

	@Test
	public void ownViewerFlipsThroughTheAlbum() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		String albumId = album(user, "Trip");
		photo(albumId, PICTURE);
		// The second photo gets one liker id, so its label reads one like while the first reads
		// zero, which tells the two photos apart.
		photo(albumId, PICTURE, "4");
		SlidingMain main = AppRunner.startMain();
		PhotoFullViewActivity viewer = ownPhoto(main, "Trip", 1);
		android.view.View image = viewer.findViewById(R.id.photo_full_image);
		assertEquals("Like [0]", text(viewer, R.id.photo_view_like_tab));
		// A right-to-left swipe from x 300 to 50 moves to the second photo, so the label changes
		// from Like [0] to Like [1].
		fling(image, 300, 50);
		assertEquals("Like [1]", text(viewer, R.id.photo_view_like_tab));
		fling(image, 50, 300);
		// After the first backward swipe returns to photo one, this second swipe has no earlier
		// photo to reach. The Like [0] check proves the viewer stays put, because wrapping to
		// photo two would show Like [1].
		fling(image, 50, 300);
		assertEquals("Like [0]", text(viewer, R.id.photo_view_like_tab));
	}

	@Test
	public void friendViewerKeepsTheFirstPhotoAndItsLike() {
		Store.User friend = AppRunner.newLogin(AppServer.get());
		photo(album(friend, "Hike"), PICTURE, friend.user_id);
		// This second login, made with the first user's id, is the viewer, and friendPhoto reaches
		// the first user through its Friends tab.
		AppRunner.newLogin(AppServer.get(), friend.user_id);
		SlidingMain main = AppRunner.startMain();
		PhotoFriendFullViewActivity viewer = friendPhoto(main, "Test User", "Hike");
		assertEquals("Like [1]", text(viewer, R.id.photo_friend_view_like_tab));
		AppRunner.click(viewer, R.id.layout_photo_friend_action_like_photo);
		// The label is polled, not asserted at once, because the count can change after the click
		// returns.
		assertTrue(AppRunner.idleUntil(() -> "Like [2]".equals(text(viewer, R.id.photo_friend_view_like_tab)), 10000));
		// The album holds a single photo, so both swipes have nowhere to go. The checks after them
		// prove the raised count and the swapped like and unlike buttons survive the gestures.
		fling(viewer.findViewById(R.id.photo_friend_full_image), 50, 300);
		fling(viewer.findViewById(R.id.photo_friend_full_image), 300, 50);
		assertEquals("Like [2]", text(viewer, R.id.photo_friend_view_like_tab));
		assertEquals(android.view.View.VISIBLE, viewer.findViewById(R.id.layout_photo_friend_action_unlike_photo).getVisibility());
		assertEquals(android.view.View.GONE, viewer.findViewById(R.id.layout_photo_friend_action_like_photo).getVisibility());
	}

	@Test
	public void likeCountsOneMoreAndACommentIsListed() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		String photoId = photo(album(user, "Garden"), PICTURE);
		SlidingMain main = AppRunner.startMain();
		PhotoFullViewActivity viewer = ownPhoto(main, "Garden", 1);
		AppRunner.click(viewer, R.id.layout_photo_action_like_photo);
		assertTrue(AppRunner.idleUntil(() -> "Like [1]".equals(text(viewer, R.id.photo_view_like_tab)), 10000));
		assertEquals("Unlike", text(viewer, R.id.my_photo_like_text));
		// The like is recorded on the photo's feed entry in the store, not on the photo record.
		assertEquals(user.user_id, feedOf(photoId).path("likes").get(0).asText());

		PhotoCommentsDialog comments = openTab(viewer, R.id.photo_view_comment_tab, "comment_tab_dialog");
		ListView list = (ListView) comments.getDialog().findViewById(R.id.s_new_feed_comments_listview);
		((EditText) comments.getDialog().findViewById(R.id.s_new_feed_dialog_comment_edittext)).setText("Lovely flowers");
		comments.getDialog().findViewById(R.id.s_new_feed_dialog_comment_button).performClick();
		// The adapter can be null or empty until the posted comment is loaded, so both are checked
		// before reading row 0.
		assertTrue(AppRunner.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
		assertTrue(texts(list.getAdapter().getView(0, null, list), "Lovely flowers"));
		assertEquals("Lovely flowers", feedOf(photoId).path("comments").get(0).path("comment").asText());
	}

	@Test
	public void ownPhotoCardOpensTheFeedViewerWhereALikeCounts() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		String photoId = photo(album(user, "Beach"), PICTURE);
		SlidingMain main = AppRunner.startMain();
		// The card grid is read only after album ids and the content fragment's view both exist.
		assertTrue(AppRunner.idleUntil(() -> !Common.album_ids.isEmpty() && main.mContent.getView() != null, 10000));
		ViewGroup cards = ((PullToRefreshStaggeredGridView) main.mContent.getView().findViewById(R.id.staggeredGridViewMy)).getRefreshableView();
		// A one-element array lets the lambda hand out the card it finds, because captured locals
		// must be effectively final. card[0] is overwritten for each child tried, so it holds the
		// match when the loop returns true.
		android.view.View[] card = new android.view.View[1];
		assertTrue(AppRunner.idleUntil(() -> {
			for (int i = 0; i < cards.getChildCount(); i++)
				if (texts(card[0] = cards.getChildAt(i), "Uploaded a photo."))
					return true;
			return false;
		}, 10000));
		card[0].findViewById(R.id.new_feed_image).performClick();
		FeedPhotoFullViewAcitivity viewer = (FeedPhotoFullViewAcitivity) AppRunner.next(main, 5000);
		// The feed viewer fills its like count after it starts, so even the zero count is waited
		// for.
		assertTrue(AppRunner.idleUntil(() -> "Like [0]".equals(text(viewer, R.id.photo_view_feed_like_tab)), 10000));
		AppRunner.click(viewer, R.id.layout_photo_action_like_photo_feed);
		assertTrue(AppRunner.idleUntil(() -> "Like [1]".equals(text(viewer, R.id.photo_view_feed_like_tab)), 10000));
		assertEquals(android.view.View.VISIBLE, viewer.findViewById(R.id.layout_photo_action_unlike_photo_feed).getVisibility());
		assertEquals(user.user_id, feedOf(photoId).path("likes").get(0).asText());
	}

	/** The viewer that the system makes again, as after a rotation, gets its open comments dialog back. */
	@Test
	public void viewerMadeAgainKeepsItsCommentsDialog() {
		PhotoFullViewActivity viewer = newOwnPhoto("Lake");
		openTab(viewer, R.id.photo_view_comment_tab, "comment_tab_dialog");
		android.os.Bundle state = new android.os.Bundle();
		// Saving the state records the fragment manager's contents, including the open comments
		// dialog, into the bundle. Setup then restores that bundle into a new activity built from
		// the same intent.
		new Instrumentation().callActivityOnSaveInstanceState(viewer, state);
		PhotoFullViewActivity again = org.robolectric.Robolectric.buildActivity(PhotoFullViewActivity.class, viewer.getIntent()).setup(state).get();
		assertTrue(again.getSupportFragmentManager().findFragmentByTag("comment_tab_dialog") instanceof PhotoCommentsDialog);
	}

	/** A new user's own photo, in a new album of the given name, open in the viewer. */
	private static PhotoFullViewActivity newOwnPhoto(String album) {
		photo(album(AppRunner.newLogin(AppServer.get()), album), PICTURE);
		return ownPhoto(AppRunner.startMain(), album, 1);
	}

	/**
	 * The likes tab is cast to PhotoCommentsDialog as well, so both tabs use that class. The
	 * fragment is looked up by tag straight after the click, and the wait then covers its dialog
	 * and list being built.
	 */
	private static PhotoCommentsDialog openTab(android.support.v4.app.FragmentActivity viewer, int tab, String tag) {
		AppRunner.click(viewer, tab);
		PhotoCommentsDialog dialog = (PhotoCommentsDialog) viewer.getSupportFragmentManager().findFragmentByTag(tag);
		assertTrue(AppRunner.idleUntil(() -> dialog.getDialog() != null
				&& dialog.getDialog().findViewById(R.id.s_new_feed_comments_listview) != null, 10000));
		return dialog;
	}

	@Test
	public void commentWithABlackListedWordIsRefused() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		String photoId = photo(album(user, "Pets"), PICTURE);
		SlidingMain main = AppRunner.startMain();
		// Until the black list has loaded, a comment would not be checked against it. The comment
		// below writes the word with a capital I, so the test expects a case-insensitive match.
		assertTrue(AppRunner.idleUntil(() -> Common.black_list_words.contains("idiot"), 10000));
		PhotoFullViewActivity viewer = ownPhoto(main, "Pets", 1);
		PhotoCommentsDialog comments = openTab(viewer, R.id.photo_view_comment_tab, "comment_tab_dialog");
		((EditText) comments.getDialog().findViewById(R.id.s_new_feed_dialog_comment_edittext)).setText("Silly Idiot cat");
		comments.getDialog().findViewById(R.id.s_new_feed_dialog_comment_button).performClick();
		// A condition that never holds turns this into a plain 300 ms wait. Here the test checks
		// that something did not happen, so there is no state to poll for.
		AppRunner.idleUntil(() -> false, 300);
		assertNotNull(dialog("Post contains black listed words."));
		assertEquals(0, feedOf(photoId).path("comments").size());
	}

	/** A comment the server refuses leaves the Comment button on for another try. */
	@Test
	public void refusedCommentLeavesTheCommentButtonOn() {
		PhotoFullViewActivity viewer = newOwnPhoto("Park");
		PhotoCommentsDialog comments = openTab(viewer, R.id.photo_view_comment_tab, "comment_tab_dialog");
		// Dropping the app's own token from the server store makes the next request fail with the
		// Invalid token message.
		AppServer.get().store().removeToken(viewer.getSharedPreferences("normetec_prefs", 0).getString("normetec_auth_token", ""));
		((EditText) comments.getDialog().findViewById(R.id.s_new_feed_dialog_comment_edittext)).setText("Green and quiet");
		android.view.View button = comments.getDialog().findViewById(R.id.s_new_feed_dialog_comment_button);
		button.performClick();
		assertTrue(AppRunner.idleUntil(() -> dialog("Invalid token.") != null, 10000));
		assertTrue(button.isEnabled());
	}

	@Test
	public void friendsPhotoIsReported() {
		Store.User friend = AppRunner.newLogin(AppServer.get());
		String photoId = photo(album(friend, "Market"), PICTURE);
		Store.User user = AppRunner.newLogin(AppServer.get(), friend.user_id);
		SlidingMain main = AppRunner.startMain();
		PhotoFriendFullViewActivity viewer = friendPhoto(main, "Test User", "Market");
		AppRunner.click(viewer, R.id.layout_photo_friend_action_report);
		// Nothing is sent until the confirmation's positive button is pressed.
		dialog("Report this photo as inappropriate? This cannot be undone.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppRunner.idleUntil(() -> dialog("This photo has been reported.") != null, 10000));
		// Reports are stored on the photo record as a reported_by list of user ids.
		assertEquals(user.user_id, AppServer.get().store().find("photos", "photo_id", photoId).path("reported_by").get(0).asText());
	}

	@Test
	public void likerRowOpensThatProfileOnce() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		photo(album(user, "Food"), PICTURE, "4");
		SlidingMain main = AppRunner.startMain();
		PhotoFullViewActivity viewer = ownPhoto(main, "Food", 1);
		PhotoCommentsDialog likes = openTab(viewer, R.id.photo_view_like_tab, "like_tab_dialog");
		ListView list = (ListView) likes.getDialog().findViewById(R.id.s_new_feed_likes_listview);
		assertTrue(AppRunner.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
		// Choosing a liker must close the viewer, and the profile is then expected in main after
		// it resumes.
		list.performItemClick(null, 0, 0);
		assertTrue(viewer.isFinishing());

		// The pause and resume bring main back after the viewer closes. The assertion below
		// expects the stranger profile only after this.
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		StrangerProfileActivity stranger = shown(main, StrangerProfileActivity.class);
		assertEquals("Dina Rahman", ((TextView) stranger.getView().findViewById(R.id.stranger_profile_name)).getText().toString());
		// A second pause and resume followed by a wait checks that the profile is not opened
		// again. The same fragment instance must stay as main's content.
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		AppRunner.idleUntil(() -> false, 300);
		assertTrue(main.mContent == stranger);
	}

	@Test
	public void ownPhotoBecomesCoverAndProfilePictureThenIsDeleted() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		String albumId = album(user, "Home");
		String photoId = photo(albumId, PICTURE);
		photo(albumId, PICTURE);
		SlidingMain main = AppRunner.startMain();
		PhotoFullViewActivity viewer = ownPhoto(main, "Home", 1);

		AppRunner.click(viewer, R.id.layout_photo_action_album_cover);
		// The message is matched exactly, so it must equal the app's text character for character.
		assertTrue(AppRunner.idleUntil(() -> dialog("Album cover sucessfully changed.") != null, 10000));
		// With two photos, position 1 is the first seeded photo, so that photo's id becomes the
		// album cover.
		assertEquals(photoId, AppServer.get().store().find("albums", "album_id", albumId).path("cover_photo_id").asText());

		AppRunner.click(viewer, R.id.layout_photo_action_make_profile_picture);
		assertTrue(AppRunner.idleUntil(() -> dialog("Profile photo successfully changed.") != null, 10000));
		assertEquals(PICTURE, user.picture);
		assertTrue(AppRunner.idleUntil(() -> PICTURE.equals(viewer.getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE)
				.getString("normetec_profile_picture", "")), 10000));

		AppRunner.click(viewer, R.id.layout_photo_action_delete);
		dialog("Do you really want to delete this photo?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppRunner.idleUntil(viewer::isFinishing, 10000));
		assertEquals(null, AppServer.get().store().find("photos", "photo_id", photoId));
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		GridView grid = (GridView) main.mContent.getView().findViewById(R.id.photo_grid_view);
		// Two grid items remain after the delete: the entry at position 0 before the photos, and
		// the one photo left.
		assertTrue(AppRunner.idleUntil(() -> grid.getAdapter().getCount() == 2, 10000));
	}
}
