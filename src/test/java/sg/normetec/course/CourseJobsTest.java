/*
 * Checks courses in the replacement server's seeded data. Logged out, they are reached through the
 * Community gallery; logged in, through the side menu using the CommunitySteps helpers. Likes are
 * checked both on screen and in the store through likes, keyed by a course's source URI. Failure
 * paths come from dropping the user's token from the store, so the server refuses, or from going
 * offline. Each such test then checks that Common.progressDialog has closed.
 */
package sg.normetec.course;

import static sg.normetec.CommunitySteps.gallery;
import static sg.normetec.CommunitySteps.likeRows0And1AtOnceThenUnlikeRow0;
import static sg.normetec.CommunitySteps.likeWithoutAReply;
import static sg.normetec.CommunitySteps.likes;
import static sg.normetec.CommunitySteps.row;
import static sg.normetec.CommunitySteps.rows;
import static sg.normetec.CommunitySteps.sideMenuList;
import static sg.normetec.CommunitySteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.AppTest;
import sg.normetec.Common;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.data.CC;
import sg.normetec.data.CourseInfo;
import sg.normetec.others.BookingActivity;
import sg.normetec.stubserver.Store;

/** Courses from the Community gallery (logged out) and the side menu (logged in). */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest extends AppTest {
	/**
	 * The source URI of the first recommended course, Beginner Pottery, under which likes are
	 * counted in the store.
	 */
	static final String COURSE_201 = "http://www.portal.example/activities/courses?CourseID=201";

	@Test
	public void j36TheCcTabListsThatCcsCoursesAndARowOpensItsDetailWithThatCcsClasses() {
		AppServer.get();
		SlidingMain main = AppRunner.startMain();
		gallery(main, 2);
		assertEquals("Courses", main.text_header.getText().toString());
		ListView recommended = (ListView) main.findViewById(R.id.s_course_recommended_listview);
		assertTrue(AppRunner.idleUntil(() -> rows(recommended) == 2, 10000));
		// A further three seconds on the main looper let delayed work finish before the rows'
		// texts are read.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// texts joins each row's texts with | inside brackets. Passing it as the message shows the
		// whole list when the check fails.
		assertTrue(texts(recommended), texts(recommended).startsWith("[Beginner Pottery|Shape and glaze your first bowls on the wheel.|12|"));
		ListView cc = (ListView) main.findViewById(R.id.s_course_cc_main_listview);
		assertTrue(AppRunner.idleUntil(() -> rows(cc) == 2, 10000));
		// The CC spinner starts on Bukit Hijau CC, and its tab lists only that CC's courses:
		// Cantonese for Beginners is there, Basic Guitar is not.
		assertEquals("Bukit Hijau CC", ((CC) ((Spinner) main.findViewById(R.id.s_course_cc_spinner)).getSelectedItem()).name);
		assertTrue(texts(cc).contains("[Cantonese for Beginners|"));
		assertFalse(texts(cc).contains("Basic Guitar"));

		row(cc, 0).performClick();
		assertTrue(AppRunner.idleUntil(() -> texts(main.findViewById(R.id.course_detail_viewpager)).contains("Class 1"), 10000));
		String detail = texts(main.findViewById(R.id.course_detail_viewpager));
		assertTrue(detail, detail.startsWith("Beginner Pottery|Shape and glaze your first bowls on the wheel.|"));
		// Opened from the CC tab, the detail lists only the classes at that CC: Class 1 ( 2011 )
		// is shown and nothing with 2012 appears.
		assertTrue(detail, detail.contains("[Class 1 ( 2011 )|Club|Bukit Hijau CC|"));
		assertFalse(detail, detail.contains("2012"));
	}

	@Test
	public void j36ACcWithoutCoursesShowsTheNoResultsPanel() {
		AppServer.get();
		SlidingMain main = AppRunner.startMain();
		gallery(main, 2);
		ListView cc = (ListView) main.findViewById(R.id.s_course_cc_main_listview);
		assertTrue(AppRunner.idleUntil(() -> rows(cc) == 2, 10000));
		((Spinner) main.findViewById(R.id.s_course_cc_spinner)).setSelection(2);
		View none = main.findViewById(R.id.s_course_no_result_layout);
		assertTrue(AppRunner.idleUntil(() -> none.getVisibility() == View.VISIBLE, 10000));
		assertEquals("", texts(cc));
	}

	@Test
	public void j37ALikeOnARowShowsOnTheDetailAndACommentIsListedBack() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		ListView recommended = sideMenuList(main, R.id.new_menu_side_layout_courses_row, R.id.s_course_recommended_listview, 2);
		View row = row(recommended, 0);
		row.findViewById(R.id.listview_course_like_btn).performClick();
		// The count is read from a freshly fetched row 0, since the list may rebuild its rows
		// after the reply.
		assertTrue(AppRunner.idleUntil(() -> "1".equals(((TextView) row(recommended, 0).findViewById(R.id.course_like_count)).getText().toString()), 10000));
		assertEquals(1, likes(user, COURSE_201));

		row.performClick();
		// This first wait is not asserted; the count's own wait below fails the test if the detail
		// never appears.
		AppRunner.idleUntil(() -> main.findViewById(R.id.s_course_favorite_bar_like_text) != null, 10000);
		TextView likeCount = (TextView) main.findViewById(R.id.s_course_favorite_bar_like_text);
		assertTrue(AppRunner.idleUntil(() -> likeCount.isShown() && "1".equals(likeCount.getText().toString()), 10000));
		assertEquals(R.drawable.btn_liked, shadowOf(((ImageView) main.findViewById(R.id.s_course_favorite_bar_like_image)).getDrawable()).getCreatedFromResId());

		((EditText) main.findViewById(R.id.s_course_comment_bar_layout_comment_edittext)).setText("Great teacher");
		AppRunner.click(main, R.id.s_course_comment_bar_layout_comment_image);
		View comments = main.findViewById(R.id.s_course_layout_comment_list);
		assertTrue(AppRunner.idleUntil(() -> texts(comments).contains("Great teacher"), 10000));
		// Sending a comment must not add a second like to the course.
		assertEquals(1, likes(user, COURSE_201));
	}

	/** Likes on both recommended rows sent before either reply: each counts on its own row, and each row unlikes its own course. */
	@Test
	public void j37LikesOnTwoRowsAtOnceEachLandOnTheirOwnRow() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		ListView recommended = sideMenuList(main, R.id.new_menu_side_layout_courses_row, R.id.s_course_recommended_listview, 2);
		// Each row's source URI lets the helper check that each like lands on its own course in
		// the store.
		String first = ((CourseInfo) recommended.getAdapter().getItem(0)).source_uri;
		String second = ((CourseInfo) recommended.getAdapter().getItem(1)).source_uri;
		likeRows0And1AtOnceThenUnlikeRow0(user, recommended, R.id.listview_course_like_btn, R.id.course_like_count, first, second);
	}

	/** A like that the server refuses (the token was dropped) leaves the row unliked. */
	@Test
	public void j37ARefusedLikeLeavesTheRowUnliked() {
		AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		ListView recommended = sideMenuList(main, R.id.new_menu_side_layout_courses_row, R.id.s_course_recommended_listview, 2);
		// Waits until the server has been quiet for 200 ms, so the token is dropped only after the
		// screen's own requests are done.
		AppRunner.idleUntil(() -> AppServer.get().quietFor(200), 5000);
		AppServer.get().store().removeToken(main.getSharedPreferences("normetec_prefs", 0).getString("normetec_auth_token", ""));
		row(recommended, 0).findViewById(R.id.listview_course_like_btn).performClick();
		// The progress dialog closing marks the refused like as handled.
		assertTrue(AppRunner.idleUntil(() -> !Common.progressDialog.isShowing(), 10000));
		// After the refusal, the item stays unliked in the adapter and its button keeps the
		// btn_like drawable.
		assertFalse(((CourseInfo) recommended.getAdapter().getItem(0)).isLiked);
		ImageView like = (ImageView) row(recommended, 0).findViewById(R.id.listview_course_like_btn);
		assertEquals(R.drawable.btn_like, shadowOf(like.getDrawable()).getCreatedFromResId());
	}

	/** On the CC tab, a like that gets no reply closes its progress dialog, and one that the server refuses leaves its row unliked. */
	@Test
	public void j37ALikeOnACcRowWithoutAReplyOrRefusedLeavesNoProgressDialogAndTheRowUnliked() {
		AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		ListView cc = sideMenuList(main, R.id.new_menu_side_layout_courses_row, R.id.s_course_cc_main_listview, 2);
		// Row 0 gets a like without a reply; the refused like below uses row 1, so the two cases
		// do not share a row.
		likeWithoutAReply(cc, 0, R.id.listview_course_like_btn);
		assertFalse(Common.progressDialog.isShowing());

		AppServer.get().store().removeToken(main.getSharedPreferences("normetec_prefs", 0).getString("normetec_auth_token", ""));
		row(cc, 1).findViewById(R.id.listview_course_like_btn).performClick();
		assertTrue(AppRunner.idleUntil(() -> !Common.progressDialog.isShowing(), 10000));
		assertFalse(((CourseInfo) cc.getAdapter().getItem(1)).isLiked);
	}

	/** A like on the detail that gets no reply shows the connection error and closes its progress dialog. */
	@Test
	public void j37ALikeOnTheDetailWithoutAReplyClosesItsProgressDialog() {
		AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		ListView recommended = sideMenuList(main, R.id.new_menu_side_layout_courses_row, R.id.s_course_recommended_listview, 2);
		row(recommended, 1).performClick();
		AppRunner.idleUntil(() -> main.findViewById(R.id.s_course_favorite_bar_like_text) != null, 10000);
		assertTrue(AppRunner.idleUntil(() -> main.findViewById(R.id.s_course_favorite_bar_like_text).isShown(), 10000));
		AppRunner.offline(() -> {
			// While offline, the like fails with the AppRunner.FAILED message, and the progress
			// dialog must be closed afterwards.
			AppRunner.click(main, R.id.s_course_favorite_bar_like_image);
			assertEquals(AppRunner.FAILED, AppRunner.dialogMessage(AppRunner.FAILED));
		});
		assertFalse(Common.progressDialog.isShowing());
	}

	@Test
	public void j37AnEmptyCommentAndOneWithABlackListedWordAreRefused() {
		AppRunner.storeLogin(AppServer.get(), "alice@example.com");
		SlidingMain main = AppRunner.startMain();
		// The comment is tried only once the black list, which includes "stupid", has loaded.
		assertTrue(AppRunner.idleUntil(() -> Common.black_list_words.contains("stupid"), 10000));
		ListView recommended = sideMenuList(main, R.id.new_menu_side_layout_courses_row, R.id.s_course_recommended_listview, 2);
		row(recommended, 1).performClick();
		assertTrue(AppRunner.idleUntil(() -> texts(main.findViewById(R.id.course_detail_viewpager)).startsWith("Basic Guitar|"), 10000));
		EditText comment = (EditText) main.findViewById(R.id.s_course_comment_bar_layout_comment_edittext);
		// With the field still empty, the send is refused with a toast.
		AppRunner.click(main, R.id.s_course_comment_bar_layout_comment_image);
		assertEquals("Write your comment first.", ShadowToast.getTextOfLatestToast());
		comment.setText("a stupid class");
		AppRunner.click(main, R.id.s_course_comment_bar_layout_comment_image);
		assertTrue(AppRunner.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		assertEquals("Post contains black listed words.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The refused comment is cleared from the field, and no feed entry in the store names
		// course 202.
		assertEquals("", comment.getText().toString());
		assertTrue(AppServer.get().store().section("feeds").toString().indexOf("CourseID=202") < 0);
	}

	@Test
	public void j38BookOpensTheBookingPageOfTheClass() {
		AppServer.get();
		SlidingMain main = AppRunner.startMain();
		gallery(main, 2);
		ListView recommended = (ListView) main.findViewById(R.id.s_course_recommended_listview);
		assertTrue(AppRunner.idleUntil(() -> rows(recommended) == 2, 10000));
		row(recommended, 0).performClick();
		AppRunner.idleUntil(() -> main.findViewById(R.id.s_course_detail_layout_classes_listview) != null, 10000);
		ListView classes = (ListView) main.findViewById(R.id.s_course_detail_layout_classes_listview);
		assertTrue(AppRunner.idleUntil(() -> rows(classes) == 2, 10000));
		// Books the second class of the first recommended course; the booking page opens in the
		// main content with its header set.
		row(classes, 1).findViewById(R.id.class_info_row_book_button).performClick();
		AppRunner.idleUntil(() -> false, 300);
		assertTrue(main.mContent instanceof BookingActivity);
		assertEquals("Booking", main.text_header.getText().toString());
		String url = shadowOf((WebView) main.findViewById(R.id.booking_layout_contents_html)).getLastLoadedUrl();
		// The loaded booking URL ends with the task id, the chosen class's id 2012, the CC id and
		// apptype=android.
		assertTrue(url, url.endsWith("?taskid=ACM01&classid=2012&ccid=102&apptype=android"));
	}
}
