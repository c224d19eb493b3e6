package com.jeremyfeinstein.slidingmenu.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The side menu as SlidingMain uses it: a behind view that toggles open and shut, and drags only while enabled. */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

	public static class Host extends SlidingFragmentActivity {
		TextView content, menu;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			content = new TextView(this);
			content.setText("Content");
			setContentView(content);
			setBehindContentView(android.R.layout.simple_list_item_1);
			menu = (TextView) findViewById(android.R.id.text1);
			menu.setText("Menu");
			// 48dp of the content stays visible beside the open menu.
			getSlidingMenu().setBehindOffsetRes(android.R.dimen.app_icon_size);
		}
	}

	private static Host start() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return host;
	}

	private static int leftInWindow(TextView view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return location[0];
	}

	private static void drag(SlidingMenu sm, float fromX, float toX) {
		long down = SystemClock.uptimeMillis();
		float y = sm.getHeight() / 2f;
		send(sm, down, down, MotionEvent.ACTION_DOWN, fromX, y);
		for (int step = 1; step <= 10; step++) {
			send(sm, down, down + step * 100, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 10, y);
		}
		send(sm, down, down + 1100, MotionEvent.ACTION_UP, toX, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void send(SlidingMenu sm, long down, long time, int action, float x, float y) {
		MotionEvent ev = MotionEvent.obtain(down, time, action, x, y, 0);
		sm.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void toggleOpensTheMenuBesideTheContentAndClosesIt() {
		Host host = start();
		SlidingMenu sm = host.getSlidingMenu();
		assertTrue(host.content.isShown());
		assertFalse(host.menu.isShown());
		int closedLeft = leftInWindow(host.content);

		sm.toggle();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.menu.isShown());
		assertTrue(host.menu.getWidth() > 0);
		assertTrue(host.menu.getWidth() < sm.getWidth());
		assertEquals(closedLeft + host.menu.getWidth(), leftInWindow(host.content));

		sm.toggle();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(host.menu.isShown());
		assertEquals(closedLeft, leftInWindow(host.content));

		sm.toggle();
		sm.showContent();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(host.menu.isShown());
	}

	@Test
	public void dragFromTheEdgeOpensTheMenuOnlyWhileSlidingIsEnabled() {
		Host host = start();
		SlidingMenu sm = host.getSlidingMenu();

		sm.setSlidingEnabled(false);
		drag(sm, 5, sm.getWidth() * 0.9f);
		assertFalse(host.menu.isShown());

		sm.setSlidingEnabled(true);
		drag(sm, 5, sm.getWidth() * 0.9f);
		assertTrue(host.menu.isShown());

		// A tap on the strip of content left beside the open menu closes it.
		drag(sm, sm.getWidth() - 5, sm.getWidth() - 5);
		assertFalse(host.menu.isShown());
	}
}
