package com.handmark.pulltorefresh.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.views.StaggeredGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The feed grid as the PA Circle and profile screens use it: the adapter's cells in columns, load-more at the end. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshStaggeredGridViewTest {

	private Activity activity;
	private PullToRefreshStaggeredGridView ptr;
	private ArrayAdapter<String> adapter;

	/** Cells of three heights: 100, 160 and 220 px. */
	private void showGrid(int items) {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ptr = new PullToRefreshStaggeredGridView(activity, null);
		ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		activity.setContentView(ptr, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < items; i++) {
			list.add("Post " + i);
		}
		adapter = new ArrayAdapter<String>(activity, 0, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView cell = convertView != null ? (TextView) convertView : new TextView(getContext());
				cell.setText(getItem(position));
				cell.setHeight(100 + (position % 3) * 60);
				return cell;
			}
		};
		ptr.setAdapter(adapter);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TextView cell(String text) {
		StaggeredGridView grid = ptr.getRefreshableView();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View child = grid.getChildAt(i);
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
				return (TextView) child;
			}
		}
		throw new AssertionError("no cell " + text);
	}

	private static boolean onScreen(View view) {
		return view.getGlobalVisibleRect(new Rect());
	}

	/** A slow finger drag upwards over the grid (content scrolls down), with no fling. */
	private void dragUp(float distance) {
		long down = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 4f;
		float y = ptr.getHeight() - 20;
		send(down, down, MotionEvent.ACTION_DOWN, x, y);
		for (int step = 1; step <= 10; step++) {
			send(down, down + step * 500, MotionEvent.ACTION_MOVE, x, y - distance * step / 10);
		}
		send(down, down + 6000, MotionEvent.ACTION_UP, x, y - distance);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void send(long down, long time, int action, float x, float y) {
		MotionEvent ev = MotionEvent.obtain(down, time, action, x, y, 0);
		ptr.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void showsTheAdaptersItemsInTwoColumnsEachInTheShortest() {
		showGrid(5);
		StaggeredGridView grid = ptr.getRefreshableView();
		int column = grid.getWidth() / 2;
		assertTrue(column > 0);

		assertTrue(onScreen(cell("Post 0")));
		assertEquals(0, cell("Post 0").getLeft());
		assertEquals(0, cell("Post 0").getTop());
		assertEquals(column, cell("Post 0").getWidth());
		assertEquals(column, cell("Post 1").getLeft());
		assertEquals(0, cell("Post 1").getTop());
		// Each next cell goes to the column that ends higher: 100 vs 160, then 320 vs 160, then 320 vs 260.
		assertEquals(0, cell("Post 2").getLeft());
		assertEquals(100, cell("Post 2").getTop());
		assertEquals(column, cell("Post 3").getLeft());
		assertEquals(160, cell("Post 3").getTop());
		assertEquals(column, cell("Post 4").getLeft());
		assertEquals(260, cell("Post 4").getTop());

		adapter.add("Post 5");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, cell("Post 5").getLeft());
		assertEquals(320, cell("Post 5").getTop());
	}

	@Test
	public void scrollingToTheEndCallsLoadmoreOnceAndTellsTheFirstVisibleItem() {
		showGrid(30);
		final int[] loadmore = new int[1];
		final int[] firstVisible = new int[1];
		ptr.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
			@Override
			public void onLoadmore() {
				loadmore[0]++;
			}
		});
		ptr.getRefreshableView().setOnScrollListener(new StaggeredGridView.OnScrollListener() {
			@Override
			public void onScrollListener(int scrollY, int first, int visible, int total) {
				firstVisible[0] = first;
			}
		});

		assertTrue(!onScreen(cell("Post 29")));
		dragUp(ptr.getHeight() / 2f);
		assertTrue(ptr.getRefreshableView().getScrollY() > 0);
		assertTrue(firstVisible[0] > 0);
		assertEquals(0, loadmore[0]);

		for (int i = 0; i < 20 && loadmore[0] == 0; i++) {
			dragUp(ptr.getHeight() / 2f);
		}
		assertEquals(1, loadmore[0]);
		assertTrue(onScreen(cell("Post 29")));
		dragUp(ptr.getHeight() / 2f);
		assertEquals(1, loadmore[0]);

		// The next page arrives: the end moves down, and reaching it again asks for more.
		for (int i = 30; i < 40; i++) {
			adapter.add("Post " + i);
		}
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 20 && loadmore[0] == 1; i++) {
			dragUp(ptr.getHeight() / 2f);
		}
		assertEquals(2, loadmore[0]);
		assertTrue(onScreen(cell("Post 39")));
	}
}
