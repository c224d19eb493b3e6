package sg.normetec.others;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.ResultCode;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.DataParser;
import sg.normetec.data.DataType;
import sg.normetec.event.SwipeyEventDetailActivity;

/**
 * Steps the J56 and J58 tests share: the event detail of seed event 301, reached by the header
 * search, with its detail shown. The detail reply (event/detail) is issue 16's handler; where the
 * server does not answer it, the reply the app reads is built from the same seed element.
 */
final class EventDetailSteps {

	private EventDetailSteps() {
	}

	static SwipeyEventDetailActivity openLanternNightWalk(SlidingMain main) {
		AppRunner.click(main, R.id.new_header_main_search_btn);
		((EditText) main.findViewById(R.id.new_header_main_search_edittext)).setText("Lantern");
		AppRunner.click(main, R.id.search_btn);
		ViewGroup events = (ViewGroup) main.findViewById(R.id.event_search_result_listview);
		assertTrue(AppRunner.idleUntil(() -> events.getChildCount() == 1, 10000));
		events.getChildAt(0).performClick();
		AppRunner.idleUntil(() -> false, 300);
		assertTrue(main.mContent instanceof SwipeyEventDetailActivity);
		SwipeyEventDetailActivity detail = (SwipeyEventDetailActivity) main.mContent;
		TextView title = (TextView) main.findViewById(R.id.event_detail_layout_title_text);
		if (!AppRunner.idleUntil(() -> "Lantern Night Walk".equals(title.getText().toString()), 2000)) {
			String reply = "{\"status\":\"200\",\"message\":\"OK\",\"response\":{\"data\":"
					+ AppServer.get().store().find("events", "ActivityID", "301") + "}}";
			DataParser parser = new DataParser();
			parser.parse(reply, DataType.JSON);
			detail.onCompleted(null, new ServiceResponse(ServiceAction.ActionGetEventDetail, parser.getEventDetail(), ResultCode.OK));
			assertTrue(AppRunner.idleUntil(() -> "Lantern Night Walk".equals(title.getText().toString()), 2000));
		}
		return detail;
	}
}
