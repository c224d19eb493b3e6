package sg.normetec.outlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonNode;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.stubserver.Store;

/** J45: outlets from the Community gallery (logged out) and the side menu (logged in). */
@RunWith(RobolectricTestRunner.class)
public class OutletJobsTest {

	@Test
	public void j45AnOutletsDetailShowsItsRecordAndItsFourTabsListThatCcsItems() {
		AppServer.get();
		SlidingMain main = AppRunner.startMain();
		gallery(main, 1);
		assertEquals("Outlets", main.text_header.getText().toString());
		ListView outlets = (ListView) main.findViewById(R.id.outlet_main_listview);
		assertTrue(AppRunner.idleUntil(() -> rows(outlets) == 3, 10000));
		assertEquals("[Bukit Hijau CC|][Taman Indah CC|][Pasir Baru CC|]", texts(outlets));
		row(outlets, 0).performClick();
		assertTrue(AppRunner.idleUntil(() -> main.mContent instanceof SwipeyOutletDetailActivity && main.mContent.getView() != null
				&& texts(main.mContent.getView()).startsWith("Bukit Hijau CC|"), 10000));
		assertTrue(texts(main.mContent.getView()).startsWith("Bukit Hijau CC|12Hijau Avenue 3560012|Opening hours|9am - 10pm|Payment hours|9am - 9pm|"
				+ "E-mail|bukithijau@cc.example|Phone|64561234|Fax|64561235|Website|http://www.portal.example/cc/bukithijau|Courses|Events|Facilities|IGs|"));
		assertEquals("[Beginner Pottery|[Cantonese for Beginners|", titles(tab(main, 0, R.id.s_new_outlet_course_listView)));
		assertEquals("[Lantern Night Walk|", titles(tab(main, 1, R.id.s_new_outlet_events_listView)));
		assertEquals("[Badminton Court|[Table Tennis Room|", titles(tab(main, 2, R.id.s_new_outlet_facilities_listView)));
		assertEquals("[Bukit Hijau Shutterbugs|", titles(tab(main, 3, R.id.s_new_outlet_ig_listView)));
	}

	@Test
	public void j45ALikeOnAFacilityRowIsKeptAsTheFacilitiesScreenKeysItAndShowsWhenTheOutletOpensAgain() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		AppRunner.click(main, R.id.new_menu_side_layout_outlets_row);
		ListView outlets = (ListView) main.findViewById(R.id.outlet_main_listview);
		assertTrue(AppRunner.idleUntil(() -> rows(outlets) == 3, 10000));
		row(outlets, 1).performClick();
		ListView facilities = tab(main, 2, R.id.s_new_outlet_facilities_listView);
		assertEquals("[Function Room A|", titles(facilities));
		View row = row(facilities, 0);
		row.findViewById(R.id.fac_item_like_btn).performClick();
		TextView count = (TextView) row.findViewById(R.id.fac_item_like_count);
		assertTrue(AppRunner.idleUntil(() -> "1".equals(count.getText().toString()), 10000));
		assertEquals(1, likes(user, "http://www.portal.example/cc/facility.php?type=cc&ID=421&ccid=102"));

		main.onBackPressed();
		AppRunner.idleUntil(() -> main.mContent instanceof OutletMainActivity, 5000);
		row(outlets, 1).performClick();
		ListView again = tab(main, 2, R.id.s_new_outlet_facilities_listView);
		assertTrue(AppRunner.idleUntil(() -> ((TextView) row(again, 0).findViewById(R.id.fac_item_like_count)).getText().toString().equals("1"), 10000));
	}

	/** The list of the outlet detail's tab (0 Courses, 1 Events, 2 Facilities, 3 IGs), once it has rows. */
	static ListView tab(SlidingMain main, int page, int listId) {
		AppRunner.idleUntil(() -> main.mContent instanceof SwipeyOutletDetailActivity && main.mContent.getView() != null, 10000);
		((ViewPager) main.mContent.getView().findViewById(R.id.outlet_viewpager)).setCurrentItem(page);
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
		AppRunner.idleUntil(() -> false, 300);
		ListView types = (ListView) main.findViewById(R.id.listViewType);
		System.out.println("TYPES " + texts(types));
		row(types, 4).performClick();
		assertTrue(AppRunner.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		assertEquals("Redirect to OnePA?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** How many times the user is among the likers of the ex-feed of the URI. */
	static int likes(Store.User user, String sourceUri) {
		int n = 0;
		for (JsonNode feed : AppServer.get().store().section("feeds"))
			if (feed.path("target").path("source_uri").asText().equals(sourceUri))
				for (JsonNode liker : feed.path("likes"))
					if (liker.asText().equals(user.user_id))
						n++;
		return n;
	}

	static int rows(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** Taps the Community gallery item that opens the screen of pos % 5 == item. */
	static void gallery(SlidingMain main, int item) {
		AdapterView<?> gallery = (AdapterView<?>) main.findViewById(R.id.gallery_normetec);
		int pos = gallery.getSelectedItemPosition();
		pos += (item - pos % 5 + 5) % 5;
		gallery.performItemClick(null, pos, pos);
		AppRunner.idleUntil(() -> false, 300);
	}

	/** The texts of the shown views, in order; list rows in brackets. */
	static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText() + "|";
		StringBuilder out = new StringBuilder();
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				out.append("[").append(texts(list.getAdapter().getView(i, null, list))).append("]");
		} else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.append(texts(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}
}
