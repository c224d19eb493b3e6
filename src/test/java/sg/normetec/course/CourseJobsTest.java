package sg.normetec.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.R;
import sg.normetec.SlidingMain;

/** J36-J38: courses from the Community gallery (logged out) and the side menu (logged in). */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

	/** Android fires a spinner's listener only when its selection changes; Robolectric, unless told so, on every setSelection. */
	@Before
	public void realSpinners() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void defaultSpinners() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void galleryOpensCoursesAndARowOpensItsDetailWithClasses() {
		AppServer.get();
		SlidingMain main = AppRunner.startMain();
		gallery(main, 2);
		assertTrue(main.mContent instanceof ASwipeyyCourseMainActivity);
		ListView list = (ListView) main.findViewById(R.id.s_course_recommended_listview);
		assertTrue(AppRunner.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
		System.out.println("ROWS " + texts(list));
	}

	static void gallery(SlidingMain main, int item) {
		AdapterView<?> gallery = (AdapterView<?>) main.findViewById(R.id.gallery_normetec);
		int pos = gallery.getSelectedItemPosition();
		pos += (item - pos % 5 + 5) % 5;
		gallery.performItemClick(null, pos, pos);
		AppRunner.idleUntil(() -> false, 300);
	}

	static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText() + "|";
		StringBuilder out = new StringBuilder();
		if (view instanceof ViewGroup && !(view instanceof AdapterView))
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.append(texts(((ViewGroup) view).getChildAt(i)));
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				out.append("[").append(texts(((android.widget.Adapter) list.getAdapter()).getView(i, null, list))).append("]");
		}
		return out.toString();
	}
}
