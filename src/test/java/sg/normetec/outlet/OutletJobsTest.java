/*
 * Drives the outlet screens through Robolectric against the stub server. Page 1 of the gallery, or
 * the side menu's outlets row, opens an outlet list. A row click swaps SlidingMain's content for
 * SwipeyOutletDetailActivity, whose ViewPager holds the four tab lists. The tab helper flips that
 * pager to a page and waits for the page's list to fill, and titles cuts each row down to its
 * first text so a whole tab compares as one string. A facility like is checked in the store and
 * again after going back and reopening the outlet; picking type row 4 is expected to raise a
 * question dialog.
 */
package sg.normetec.outlet;

import static sg.normetec.CommunitySteps.gallery;
import static sg.normetec.CommunitySteps.likes;
import static sg.normetec.CommunitySteps.row;
import static sg.normetec.CommunitySteps.rows;
import static sg.normetec.CommunitySteps.sideMenuList;
import static sg.normetec.CommunitySteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.AppTest;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.stubserver.Store;

/** Outlets from the Community gallery (logged out) and the side menu (logged in). */
@RunWith(RobolectricTestRunner.class)
public class OutletJobsTest extends AppTest {

	@Test
	public void j45AnOutletsDetailShowsItsRecordAndItsFourTabsListThatCcsItems() {
		AppServer.get();
		SlidingMain main = AppRunner.startMain();
		gallery(main, 1);
		assertEquals("Outlets", main.text_header.getText().toString());
		ListView outlets = (ListView) main.findViewById(R.id.outlet_main_listview);
		// The list fills only after the server answers, so its row count is polled before any text
		// is compared.
		assertTrue(AppRunner.idleUntil(() -> rows(outlets) == 3, 10000));
		assertEquals("[Bukit Hijau CC|][Taman Indah CC|][Pasir Baru CC|]", texts(outlets));
		row(outlets, 0).performClick();
		// Both the fragment swap and the detail's data load lag behind the click, so the wait
		// needs the new content, its view and the outlet name together.
		assertTrue(AppRunner.idleUntil(() -> main.mContent instanceof SwipeyOutletDetailActivity && main.mContent.getView() != null
				&& texts(main.mContent.getView()).startsWith("Bukit Hijau CC|"), 10000));
		// The header record ends with the four tab titles, in the same order as the pages that tab
		// selects by index.
		assertTrue(texts(main.mContent.getView()).startsWith("Bukit Hijau CC|12Hijau Avenue 3560012|Opening hours|9am - 10pm|Payment hours|9am - 9pm|"
				+ "E-mail|bukithijau@cc.example|Phone|64561234|Fax|64561235|Website|http://www.portal.example/cc/bukithijau|Courses|Events|Facilities|IGs|"));
		assertEquals("[Beginner Pottery|[Cantonese for Beginners|", titles(tab(main, 0, R.id.s_new_outlet_course_listView)));
		assertEquals("[Lantern Night Walk|", titles(tab(main, 1, R.id.s_new_outlet_events_listView)));
		assertEquals("[Badminton Court|[Table Tennis Room|", titles(tab(main, 2, R.id.s_new_outlet_facilities_listView)));
		assertEquals("[Bukit Hijau Shutterbugs|", titles(tab(main, 3, R.id.s_new_outlet_ig_listView)));
	}

	@Test
	public void j45ALikeOnAFacilityRowIsKeptAsTheFacilitiesScreenKeysItAndShowsWhenTheOutletOpensAgain() {
		// newLogin returns the store user, which lets likes read the like back from the server
		// side.
		Store.User user = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		ListView outlets = sideMenuList(main, R.id.new_menu_side_layout_outlets_row, R.id.outlet_main_listview, 3);
		// Row 1 is used because its facilities tab has exactly one row to like.
		row(outlets, 1).performClick();
		ListView facilities = tab(main, 2, R.id.s_new_outlet_facilities_listView);
		assertEquals("[Function Room A|", titles(facilities));
		row(facilities, 0).findViewById(R.id.fac_item_like_btn).performClick();
		// The count changes only after the like request is answered, so it is polled instead of
		// read at once.
		assertTrue(AppRunner.idleUntil(() -> "1".equals(((TextView) row(facilities, 0).findViewById(R.id.fac_item_like_count)).getText().toString()), 10000));
		assertEquals(1, likes(user, "http://www.portal.example/cc/facility.php?type=cc&ID=421&ccid=102"));

		// The wait below is not asserted. The same outlets ListView found earlier is clicked again
		// after it.
		main.onBackPressed();
		AppRunner.idleUntil(() -> main.mContent instanceof OutletMainActivity, 5000);
		row(outlets, 1).performClick();
		ListView again = tab(main, 2, R.id.s_new_outlet_facilities_listView);
		// The reopened detail builds new rows, so a count of 1 here shows the like was loaded
		// again, not kept in the old row.
		assertTrue(AppRunner.idleUntil(() -> ((TextView) row(again, 0).findViewById(R.id.fac_item_like_count)).getText().toString().equals("1"), 10000));
	}

	/** The list of the outlet detail's tab (0 Courses, 1 Events, 2 Facilities, 3 IGs), once it has rows. */
	static ListView tab(SlidingMain main, int page, int listId) {
		// This wait is not asserted; if it times out, the getView call on the next line fails
		// instead.
		AppRunner.idleUntil(() -> main.mContent instanceof SwipeyOutletDetailActivity && main.mContent.getView() != null, 10000);
		((ViewPager) main.mContent.getView().findViewById(R.id.outlet_viewpager)).setCurrentItem(page);
		// The page's list is null until the pager has built that page, so the null check guards
		// the rows call.
		AppRunner.idleUntil(() -> main.mContent.getView().findViewById(listId) != null
				&& rows((ListView) main.mContent.getView().findViewById(listId)) > 0, 10000);
		return (ListView) main.mContent.getView().findViewById(listId);
	}

	/** The first text of each row. */
	static String titles(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < rows(list); i++)
			out.append("[").append(texts(row(list, i)).replaceFirst("\\|.*", "|"));
		return out.toString();
	}

	@Test
	public void j45AMovedOutletTypeOffersTheRedirect() {
		AppServer.get();
		SlidingMain main = AppRunner.startMain();
		gallery(main, 1);
		ListView outlets = (ListView) main.findViewById(R.id.outlet_main_listview);
		assertTrue(AppRunner.idleUntil(() -> rows(outlets) == 3, 10000));
		((View) main.findViewById(R.id.outlet_textview).getParent()).performClick();
		// The condition never holds, so the call can only end at its 300 limit; this gives the
		// type list time to appear.
		AppRunner.idleUntil(() -> false, 300);
		ListView types = (ListView) main.findViewById(R.id.listViewType);
		row(types, 4).performClick();
		// ProgressDialog is itself an AlertDialog and may be the latest one while the request
		// runs, so it is excluded from the wait.
		assertTrue(AppRunner.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog), 10000));
		assertEquals("Redirect to OnePA?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
