/*
 * Tests the share and e-mail icons of the event detail that EventDetailSteps opens, each for a
 * freshly created logged-in user. Sharing to PA Circle is checked both on the stub Store's feeds
 * and on the PA Circle screen. Sharing to Facebook without its login must add no feed. The e-mail
 * icon must start a chooser that wraps a send intent.
 */
package sg.normetec.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.AppTest;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.pacircle.SwipeyPACircleActivity;
import sg.normetec.stubserver.Store;

/** An event detail's share (PA Circle, Facebook) and e-mail icons. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest extends AppTest {

	/**
	 * Scans every feed and keeps the last one whose user_id matches, so the latest by section
	 * order wins; returns null when the user has none.
	 */
	private static JsonNode lastFeedOf(Store.User user) {
		JsonNode found = null;
		for (JsonNode feed : AppServer.get().store().section("feeds"))
			if (feed.path("user_id").asText().equals(user.user_id))
				found = feed;
		return found;
	}

	@Test
	public void shareToPACircleAddsTheUsersFeedAndShowsPACircle() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		EventDetailSteps.openLanternNightWalk(main);
		AppRunner.click(main, R.id.event_favorite_bar_share_image);
		assertTrue(main.mContent instanceof ShareActivity);
		// The share screen replaces the content fragment and sets the header text to "Share".
		assertEquals("Share", main.text_header.getText().toString());
		((EditText) main.findViewById(R.id.share_activity_layout_message_edittext)).setText("See you there!");
		AppRunner.click(main, R.id.share_activity_layout_share_button);
		// The toast is awaited first; only after it is the content expected to be PA Circle.
		assertTrue(AppRunner.idleUntil(() -> "Feed shared to PA Circle.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(main.mContent instanceof SwipeyPACircleActivity);
		JsonNode feed = lastFeedOf(user);
		assertNotNull(feed);
		// The shared feed has the type external_share; its target carries the event's title, the
		// typed message as description, and a URI ending in the event's id 301.
		assertEquals("external_share", feed.path("type").asText());
		assertEquals("Lantern Night Walk", feed.path("target").path("source_title").asText());
		assertEquals("See you there!", feed.path("target").path("source_description").asText());
		assertTrue(feed.path("target").path("source_uri").asText().endsWith("ActivityID=301"));
		View circle = main.mContent.getView();
		// The text must be visible on screen, not merely present in the tree.
		assertTrue(AppRunner.idleUntil(() -> shows(circle, "Lantern Night Walk"), 10000));
	}

	private static boolean shows(View view, String text) {
		// Counts a TextView only if isShown is true and its text contains the words, so hidden
		// rows and partial matches are handled.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	@Test
	public void facebookShareWithoutItsLoginAsksForIt() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		EventDetailSteps.openLanternNightWalk(main);
		AppRunner.click(main, R.id.event_favorite_bar_share_image);
		AppRunner.click(main, R.id.share_activity_layout_facebook_image);
		AppRunner.click(main, R.id.share_activity_layout_share_button);
		// Without a Facebook login, sharing stops at a toast.
		assertEquals("Login with Facebook first.", ShadowToast.getTextOfLatestToast());
		// A null here shows that no feed was written for the user.
		assertEquals(null, lastFeedOf(user));
	}

	@Test
	public void emailIconOpensAMailChooserToTheUserWithTheEventLink() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		EventDetailSteps.openLanternNightWalk(main);
		// The wait ends when the app has stored the user's profile email in the preferences; the
		// mail's recipient is then checked against that address.
		assertTrue(AppRunner.idleUntil(() -> user.email.equals(RuntimeEnvironment.getApplication()
				.getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE).getString("normetec_profile_email", "")), 10000));
		AppRunner.click(main, R.id.event_favorite_bar_email_image);
		// The click starts a chooser; the mail intent it wraps is read from EXTRA_INTENT.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(user.email, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Lantern Night Walk", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body ends with the event link for id 301.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("/ievent/?id=301"));
	}
}
