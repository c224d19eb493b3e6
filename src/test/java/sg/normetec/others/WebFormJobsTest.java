/*
 * Checks the enquiry form, opened from an event detail, and the feedback form, opened from the
 * side menu; both are shown in a WebView. The tests read the URL that Robolectric's WebView shadow
 * last recorded and call the page's WebViewClient callbacks directly to check the progress
 * overlay, the injected script and the error toast.
 */
package sg.normetec.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.AppTest;
import sg.normetec.R;
import sg.normetec.SlidingMain;

/** The enquiry form and the feedback form: their WebView pages, opened from the Path. */
@RunWith(RobolectricTestRunner.class)
public class WebFormJobsTest extends AppTest {

	@Test
	public void enquiryFromAnEventDetailLoadsTheFormOfThatEvent() {
		AppServer.get();
		SlidingMain main = AppRunner.startMain();
		EventDetailSteps.openLanternNightWalk(main);
		AppRunner.click(main, R.id.event_detail_layout_enquiry_button);
		assertTrue(main.mContent instanceof EventEnquiryActivity);
		assertEquals("Enquiry", main.text_header.getText().toString());
		WebView page = (WebView) main.findViewById(R.id.enquiry_layout_contents_html);
		// The query carries the CC name, the event title, type Event, an empty ccemail and ccid
		// 101, with spaces encoded as %20.
		assertEquals("https://api3.app-backend.example/enquiry/?cc=Bukit%20Hijau%20CC&item=Lantern%20Night%20Walk&type=Event&ccemail=&ccid=101",
				shadowOf(page).getLastLoadedUrl());
		View overlay = main.findViewById(R.id.enquiry_layout_progress);
		// The overlay stays visible until onPageFinished is called, which hides it.
		assertEquals(View.VISIBLE, overlay.getVisibility());
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void feedbackFromTheSideMenuLoadsTheFormAndPreselectsAndroid() {
		AppRunner.storeLogin(AppServer.get(), "alice@example.com");
		SlidingMain main = AppRunner.startMain();
		AppRunner.click(main, R.id.new_menu_side_layout_feedback);
		assertTrue(main.mContent instanceof FeedBackActivity);
		assertEquals("Feedback", main.text_header.getText().toString());
		WebView page = (WebView) main.findViewById(R.id.feedback_layout_contents_html);
		assertEquals("https://api3.app-backend.example/feedback/", shadowOf(page).getLastLoadedUrl());
		// Loading a resource makes the client load a javascript: URL that preselects the "NormeTec
		// Android" option, which then becomes the last loaded URL.
		shadowOf(page).getWebViewClient().onLoadResource(page, "https://api3.app-backend.example/feedback/form.js");
		assertEquals("javascript:$(\"select[name='suggestion'] option[value='NormeTec Android']\").attr('selected', true);",
				shadowOf(page).getLastLoadedUrl());
		// On a load error the toast puts "Oh no! No Internet Connection." before the error's
		// description.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", "https://api3.app-backend.example/feedback/");
		assertEquals("Oh no! No Internet Connection. net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
	}
}
