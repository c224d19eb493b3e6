/*
 * Opens the detail of the event "Lantern Night Walk" by searching "Lantern" from the header,
 * tapping the only result and waiting until the title shows, so that the share and web-form tests
 * start from the same screen.
 */
package sg.normetec.others;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import sg.normetec.AppRunner;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.event.SwipeyEventDetailActivity;

/**
 * Steps the share and enquiry tests share: the event detail of seed event 301, reached by the header
 * search, with its detail shown.
 */
final class EventDetailSteps {

	private EventDetailSteps() {
	}

	static SwipeyEventDetailActivity openLanternNightWalk(SlidingMain main) {
		AppRunner.click(main, R.id.new_header_main_search_btn);
		((EditText) main.findViewById(R.id.new_header_main_search_edittext)).setText("Lantern");
		AppRunner.click(main, R.id.search_btn);
		ViewGroup events = (ViewGroup) main.findViewById(R.id.event_search_result_listview);
		// The search must return exactly one result within 10 s.
		assertTrue(AppRunner.idleUntil(() -> events.getChildCount() == 1, 10000));
		events.getChildAt(0).performClick();
		AppRunner.idleUntil(() -> false, 300);
		assertTrue(main.mContent instanceof SwipeyEventDetailActivity);
		SwipeyEventDetailActivity detail = (SwipeyEventDetailActivity) main.mContent;
		TextView title = (TextView) main.findViewById(R.id.event_detail_layout_title_text);
		// The title text confirms that the event's detail has loaded.
		assertTrue(AppRunner.idleUntil(() -> "Lantern Night Walk".equals(title.getText().toString()), 10000));
		return detail;
	}
}
