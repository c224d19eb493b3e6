/*
 * Tests the header search against the stub server's seed data. It opens the search header, types
 * "an", submits, and waits for the results screen to fill. It then compares each section's row
 * titles, checks that the empty sections are hidden, and confirms that tapping an event row opens
 * the event detail with the main header restored.
 */
package sg.normetec.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.AppTest;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.event.SwipeyEventDetailActivity;

/** The header search, its sections of the community seed, and a row opening its detail. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest extends AppTest {

	/**
	 * Reads the list container's children directly, so it sees only the rows laid out so far. Each
	 * row must hold a search_title TextView.
	 */
	private static List<String> titles(SlidingMain main, int list) {
		List<String> titles = new ArrayList<String>();
		ViewGroup rows = (ViewGroup) main.findViewById(list);
		for (int i = 0; i < rows.getChildCount(); i++)
			titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.search_title)).getText().toString());
		return titles;
	}

	@Test
	public void searchFromTheHeaderListsMatchesBySectionAndARowOpensIt() {
		// Only the server is fetched and no user is made, so the app starts without a login.
		AppServer.get();
		SlidingMain main = AppRunner.startMain();
		AppRunner.click(main, R.id.new_header_main_search_btn);
		assertEquals(View.VISIBLE, main.searchHeaderLayout.getVisibility());
		((EditText) main.findViewById(R.id.new_header_main_search_edittext)).setText("an");
		AppRunner.click(main, R.id.search_btn);
		assertTrue(main.mContent instanceof SideMenuSearchResultsActivity);
		View courses = main.findViewById(R.id.course_search_result);
		// Results load asynchronously, so the test waits for the course section to become visible
		// before reading any list.
		assertTrue(AppRunner.idleUntil(() -> courses.getVisibility() == View.VISIBLE, 10000));
		assertEquals("[Cantonese for Beginners]", titles(main, R.id.course_search_result_listview).toString());
		assertEquals("[Taman Indah Lens Club]", titles(main, R.id.ig_search_result_listview).toString());
		assertEquals("[Taman Indah CC]", titles(main, R.id.outlets_search_result_listview).toString());
		assertEquals("[Lantern Night Walk, Beach Clean-up]", titles(main, R.id.event_search_result_listview).toString());
		// No facility matches "an", so that section stays GONE. The no-result layout also stays
		// GONE because other sections have rows.
		assertEquals(View.GONE, main.findViewById(R.id.facilities_search_result).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.no_result_layout).getVisibility());

		((ViewGroup) main.findViewById(R.id.event_search_result_listview)).getChildAt(0).performClick();
		// Idles the looper for 300 ms so the row's screen switch can finish.
		AppRunner.idleUntil(() -> false, 300);
		assertTrue(main.mContent instanceof SwipeyEventDetailActivity);
		assertEquals(View.VISIBLE, main.mainHeaderLayout.getVisibility());
		// The search header is hidden with INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, main.searchHeaderLayout.getVisibility());
	}
}
