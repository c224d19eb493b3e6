/*
 * Runs the PA Circle feeds end to end on the stub server. start opens SlidingMain, whose content
 * is SwipeyPACircleActivity with an All grid and a My Circle grid, and tests post, like, comment,
 * delete and report through the real views. Each result is checked twice: on screen, through card,
 * shows and waitForCard, and in the Store's JSON sections, read while holding the store object's
 * lock. newFeed and direct ObjectNode edits seed data before start, so the first load of the grids
 * already includes it. The dialog helpers read Robolectric's latest dialog right after the click
 * that opens it.
 */
package sg.normetec.pacircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.AppTest;
import sg.normetec.Common;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.stubserver.Store;

/** The PA Circle feeds, posting a status, likes and comments, deleting and reporting. */
@RunWith(RobolectricTestRunner.class)
public class PACircleFeedTest extends AppTest {

	@Test
	public void feedsListPublicCardsOnAllAndTheFriendsCircleOnMyCircle() {
		// Logs in as a seeded store account, so the grids show seeded cards, including one from a
		// friend's circle.
		AppRunner.storeLogin(AppServer.get(), "alice@example.com");
		SwipeyPACircleActivity pac = start();
		// Card texts are shown wrapped in double quotes, so the search string includes them.
		View ben = waitForCard(pac.gridViewAll, "\"Anyone up for badminton at Bukit Hijau CC tonight?\"");
		assertEquals("Ben Lim", text(ben, R.id.new_feed_name));
		assertEquals("Updated Profile Status", text(ben, R.id.new_feed_line));
		assertEquals("Jan 03, 2024 at 07:15PM", text(ben, R.id.new_feed_time));
		assertEquals("1", text(ben, R.id.new_feed_like_count));
		assertEquals("Comment 1", text(ben, R.id.new_feed_comment));
		// The same status appears in My Circle below but not in All, so this seeded status must be
		// kept out of the public feed.
		assertNull(card(pac.gridViewAll, "\"Sunset walk along the park connector was lovely.\""));
		View dina = waitForCard(pac.gridViewMy, "\"Sunset walk along the park connector was lovely.\"");
		assertEquals("Dina Rahman", text(dina, R.id.new_feed_name));
	}

	@Test
	public void postOnAllAddsAPublicStatusAndBothFeedsShowIt() {
		Store.User me = AppRunner.newLogin(AppServer.get());
		SwipeyPACircleActivity pac = start();
		// Waits for the first load of All before posting, so the new card is looked for in a
		// filled grid.
		waitForCard(pac.gridViewAll, "Anyone up for badminton");
		EditText field = (EditText) pac.allFeedView.findViewById(R.id.s_pacircle_layout_shout_edittext_all);
		field.setText("Hello neighbours");
		pac.allFeedView.findViewById(R.id.s_pacircle_layout_post_button_all).performClick();
		View mine = waitForCard(pac.gridViewAll, "\"Hello neighbours\"");
		assertEquals("Test User", text(mine, R.id.new_feed_name));
		assertNotNull(waitForCard(pac.gridViewMy, "\"Hello neighbours\""));
		// A successful post clears the input field.
		assertEquals("", field.getText().toString());
		// The post is also kept as the profile shout-out, both in the app's shared preferences and
		// on the store user.
		assertEquals("Hello neighbours", prefs().getString("normetec_profile_shout_out", ""));
		assertEquals("Hello neighbours", me.shout_out);
		// The user is fresh, so the post just made is their only feed, at index 0.
		JsonNode feed = ownFeeds(me).get(0);
		assertEquals("Hello neighbours", feed.path("say").asText());
		assertTrue(feed.path("is_public").asBoolean());
	}

	@Test
	public void anEmptyPostIsRefused() {
		Store.User me = AppRunner.newLogin(AppServer.get());
		SwipeyPACircleActivity pac = start();
		// Nothing was typed, so the field is empty when post is pressed.
		pac.allFeedView.findViewById(R.id.s_pacircle_layout_post_button_all).performClick();
		assertEquals("Please enter something before you post.", ShadowToast.getTextOfLatestToast());
		// No feed reached the store, so the refusal happens before any request.
		assertEquals(0, ownFeeds(me).size());
	}

	@Test
	public void aPostWithABlackListedWordIsRefused() {
		Store.User me = AppRunner.newLogin(AppServer.get());
		SwipeyPACircleActivity pac = start();
		// The black list arrives asynchronously into the static Common.black_list_words, so the
		// test waits for it. The word typed below is capitalised, so the match is expected to
		// ignore case.
		assertTrue(AppRunner.idleUntil(() -> Common.black_list_words.contains("stupid"), 10000));
		((EditText) pac.myCircleView.findViewById(R.id.s_pacircle_layout_shout_edittext_mycircle))
				.setText("What a Stupid day");
		pac.myCircleView.findViewById(R.id.s_pacircle_layout_post_button_mycircle).performClick();
		// The condition never holds, so this only idles until its 300 limit, letting the refusal
		// dialog appear.
		AppRunner.idleUntil(() -> false, 300);
		assertEquals("Post contains black listed words.", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(0, ownFeeds(me).size());
	}

	@Test
	public void aLikeRaisesTheCountAndACommentIsListedBack() {
		Store.User me = AppRunner.newLogin(AppServer.get());
		// The feed is seeded before start, so the grid's first load shows it.
		String feedId = newFeed(AppServer.get().store(), me, "Like and comment me");
		SwipeyPACircleActivity pac = start();
		View card = waitForCard(pac.gridViewAll, "\"Like and comment me\"");
		ImageButton like = (ImageButton) card.findViewById(R.id.new_feed_like_button);
		like.performClick();
		assertTrue(AppRunner.idleUntil(() -> "1".equals(text(card, R.id.new_feed_like_count)), 10000));
		// After a like the button is expected to hold no drawable.
		assertNull(like.getDrawable());
		// feed is read again later for its comment and that comment's like, so those checks rely
		// on find returning the stored node itself.
		JsonNode feed = AppServer.get().store().find("feeds", "feed_id", feedId);
		assertEquals(me.user_id, feed.path("likes").get(0).asText());
		// The activity record for action id "4" may land after the like count changes, so it is
		// polled separately.
		assertTrue(AppRunner.idleUntil(() -> activities(me, "4") == 1, 10000));

		card.findViewById(R.id.new_feed_comment_button).performClick();
		// Gives the comments dialog fragment time to be added before it is looked up by its tag.
		AppRunner.idleUntil(() -> false, 300);
		PACircleCommentsDialog dialog = (PACircleCommentsDialog) SlidingMain.main.getSupportFragmentManager()
				.findFragmentByTag("comment_tab_dialog");
		View root = dialog.getView();
		((EditText) root.findViewById(R.id.s_new_feed_dialog_comment_edittext)).setText("Nice one");
		root.findViewById(R.id.s_new_feed_dialog_comment_button).performClick();
		ListView comments = (ListView) root.findViewById(R.id.s_new_feed_comments_listview);
		assertTrue(AppRunner.idleUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1, 10000));
		// getView with a null convertView builds a fresh row from the adapter data; the clicks
		// below run that row's listeners.
		View row = comments.getAdapter().getView(0, null, comments);
		assertEquals("Nice one", text(row, R.id.feed_comment_content));
		assertEquals("Test User", text(row, R.id.feed_comment_name));
		assertEquals("Nice one", feed.path("comments").get(0).path("comment").asText());
		assertTrue(AppRunner.idleUntil(() -> activities(me, "3") == 1, 10000));
		// The first page of the dialog's pager carries the feed's like count in its title.
		assertEquals("Likes [1]", ((ViewPager) root.findViewById(R.id.pacircle_viewpager)).getAdapter().getPageTitle(0));
		row.findViewById(R.id.feed_image_like).performClick();
		assertTrue(AppRunner.idleUntil(() -> "1".equals(text(row, R.id.feed_comment_like_count)), 10000));
		assertEquals(me.user_id, feed.path("comments").get(0).path("likes").get(0).asText());
	}

	/** A like on a comment that another user liked stays the user's, with its count, when the row is drawn again. */
	@Test
	public void aLikeOnACommentLikedBeforeStaysWhenItsRowIsDrawnAgain() {
		// other only supplies a second user id for the seeded comment and its like; me logs in
		// second and is the user who acts in the app.
		Store.User other = AppRunner.newLogin(AppServer.get());
		Store.User me = AppRunner.newLogin(AppServer.get());
		String feedId = newFeed(AppServer.get().store(), me, "Comment liked before");
		Store store = AppServer.get().store();
		// Holds the store's lock while editing, as the other helpers do.
		synchronized (store) {
			// Comment ids are taken as unique across all feeds, so the maximum is found over every
			// feed. For example, a highest id of 7 gives 8, and no comments at all gives 1.
			int last = 0;
			for (JsonNode feed : store.section("feeds"))
				for (JsonNode comment : feed.path("comments"))
					last = Math.max(last, comment.path("comment_id").asInt());
			// Appends to the comments array that newFeed created.
			ObjectNode comment = ((org.codehaus.jackson.node.ArrayNode) store.find("feeds", "feed_id", feedId).get("comments")).addObject();
			comment.put("comment_id", Integer.toString(last + 1));
			comment.put("user_id", other.user_id);
			comment.put("comment", "First!");
			// created is stored as Store.now() gives it, with no 'T' swap as in newFeed.
			comment.put("created", Store.now());
			// The comment is already liked by other, so one more like from me should make the
			// count 2.
			comment.putArray("likes").add(other.user_id);
		}
		SwipeyPACircleActivity pac = start();
		waitForCard(pac.gridViewAll, "\"Comment liked before\"").findViewById(R.id.new_feed_comment_button).performClick();
		AppRunner.idleUntil(() -> false, 300);
		View root = SlidingMain.main.getSupportFragmentManager().findFragmentByTag("comment_tab_dialog").getView();
		ListView comments = (ListView) root.findViewById(R.id.s_new_feed_comments_listview);
		assertTrue(AppRunner.idleUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1, 10000));
		View row = comments.getAdapter().getView(0, null, comments);
		row.findViewById(R.id.feed_image_like).performClick();
		assertTrue(AppRunner.idleUntil(() -> "2".equals(text(row, R.id.feed_comment_like_count)), 10000));
		// A second fresh row shows the count and the liked state come from the adapter's data, not
		// from the clicked view.
		View again = comments.getAdapter().getView(0, null, comments);
		assertEquals("2", text(again, R.id.feed_comment_like_count));
		assertEquals(R.drawable.btn_liked, shadowOf(((ImageButton) again.findViewById(R.id.feed_image_like)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aDeletedFeedIsGoneFromTheNextList() {
		Store.User me = AppRunner.newLogin(AppServer.get());
		String feedId = newFeed(AppServer.get().store(), me, "Delete me soon");
		SwipeyPACircleActivity pac = start();
		View card = waitForCard(pac.gridViewAll, "\"Delete me soon\"");
		// The more menu's item 0 leads to delete on one's own feed and to report on another user's
		// feed, as report shows.
		card.findViewById(R.id.new_feed_more_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to delete this feed?", message(confirm));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppRunner.idleUntil(() -> card(pac.gridViewAll, "\"Delete me soon\"") == null, 10000));
		// Another card is still present, so the grid was reloaded rather than emptied.
		assertNotNull(card(pac.gridViewAll, "Anyone up for badminton"));
		assertNull(AppServer.get().store().find("feeds", "feed_id", feedId));
	}

	@Test
	public void aFeedReportedTwiceIsRefused() {
		Store.User poster = AppRunner.newLogin(AppServer.get());
		String feedId = newFeed(AppServer.get().store(), poster, "Report me");
		// The second login reports the poster's feed as a different user.
		Store.User me = AppRunner.newLogin(AppServer.get());
		SwipeyPACircleActivity pac = start();
		View card = waitForCard(pac.gridViewAll, "\"Report me\"");
		assertEquals("This feed has been reported.", report(card));
		// The second report must show the refusal message and leave no second record, which the
		// count below checks.
		assertEquals("You have already reported this feed.", report(card));
		int reports = 0;
		for (JsonNode report : AppServer.get().store().section("feed_reports"))
			if (report.path("feed_id").asText().equals(feedId) && report.path("user_id").asText().equals(me.user_id))
				reports++;
		assertEquals(1, reports);
	}

	/**
	 * Reports a card through its more menu and confirmation, and returns the message of the dialog
	 * that answers.
	 */
	private static String report(View card) {
		card.findViewById(R.id.new_feed_more_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to report this feed? This cannot be undone.", message(confirm));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The answer is the first dialog that is neither the confirmation nor a progress dialog.
		assertTrue(AppRunner.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog), 10000));
		return message(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The app from its start, logged in, on PA Circle. */
	static SwipeyPACircleActivity start() {
		SlidingMain main = AppRunner.startMain();
		// The cast expects PA Circle to be SlidingMain's first content after a logged-in start.
		return (SwipeyPACircleActivity) main.mContent;
	}

	/** A public status feed of the user, posted now, as the server keeps it; its id. */
	static String newFeed(Store store, Store.User user, String say) {
		synchronized (store) {
		ObjectNode feed = store.sectionForWrite("feeds").addObject();
		// nextId gives the next free feed_id for the feeds section.
		feed.put("feed_id", store.nextId("feeds", "feed_id"));
		feed.put("user_id", user.user_id);
		feed.put("type", "profile_wall");
		feed.put("say", say);
		// Replacing the space gives the date and time a 'T' between them.
		feed.put("created", Store.now().replace(' ', 'T'));
		feed.put("is_public", true);
		// An empty target and empty likes and comments arrays are written, so readers and later
		// edits find these fields present.
		feed.putObject("target");
		feed.putArray("likes");
		feed.putArray("comments");
		return feed.path("feed_id").asText();
		}
	}

	private static java.util.List<JsonNode> ownFeeds(Store.User user) {
		// Matching nodes are gathered into a new list while the lock is held; the nodes themselves
		// are the store's own.
		java.util.List<JsonNode> feeds = new java.util.ArrayList<JsonNode>();
		synchronized (AppServer.get().store()) {
			for (JsonNode feed : AppServer.get().store().section("feeds"))
				if (feed.path("user_id").asText().equals(user.user_id))
					feeds.add(feed);
		}
		return feeds;
	}

	/**
	 * Counts the user's activity records with the given action id.
	 */
	private static int activities(Store.User user, String actionId) {
		int n = 0;
		synchronized (AppServer.get().store()) {
			for (JsonNode activity : AppServer.get().store().section("activities"))
				if (activity.path("user_id").asText().equals(user.user_id) && activity.path("action_id").asText().equals(actionId))
					n++;
		}
		return n;
	}

	static View waitForCard(com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView grid, String text) {
		// A one-element array lets the lambda keep the last card it found.
		View[] found = new View[1];
		assertTrue("no card " + text, AppRunner.idleUntil(() -> (found[0] = card(grid, text)) != null, 10000));
		return found[0];
	}

	/** The card of the grid showing a text that contains the given one, else null. */
	static View card(com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView grid, String text) {
		// Only cards currently attached as children of the grid are searched, so a card not laid
		// out is not found.
		ViewGroup cards = grid.getRefreshableView();
		for (int i = 0; i < cards.getChildCount(); i++)
			if (cards.getChildAt(i).findViewById(R.id.new_feed_line) != null && shows(cards.getChildAt(i), text))
				return cards.getChildAt(i);
		return null;
	}

	/**
	 * Searches depth first and matches any TextView whose text contains the string.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString().contains(text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private static android.content.SharedPreferences prefs() {
		// The preferences file name must match the one the app writes the shout-out to.
		return RuntimeEnvironment.getApplication().getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
	}
}
