/*
 * Small working replacement of the SlidingMenu library's SlidingMenu (no registry serves the
 * library), written from the app's calls: a behind view (the side menu) and an above view (the
 * content); the menu opens by sliding the content to the right and closes by sliding it back,
 * through toggle/showContent or a horizontal drag (touch mode: from the left edge or anywhere,
 * only while sliding is enabled). A tap on the content strip left visible closes the menu.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

	/** A drag opens the menu only when it starts near the left edge of the content. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** A drag anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final int mTouchSlop;
	private final int mMarginWidth;

	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mFadeDegree;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private boolean mSlidingEnabled = true;
	private boolean mMenuShowing;

	/** Left edge of the content, from 0 (closed) to the menu's width (open). */
	private int mAboveLeft;
	private float mDownX, mDownY;
	private int mStartLeft;
	private boolean mCanDrag, mDragging, mTapOnContent;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind);
		addView(mAbove);
		mBehind.setVisibility(View.INVISIBLE);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginWidth = (int) (48 * getResources().getDisplayMetrics().density);
	}

	/** The content (above view). */
	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/** The side menu (behind view). */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/** How much of the content stays visible beside the open menu. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** How much the menu is dimmed while it is mostly covered (0 none, 1 fully). */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	/** Whether a drag can open or close the menu; toggle and showContent work either way. */
	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
		if (!enabled) {
			mDragging = false;
		}
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		mMenuShowing = true;
		setAboveLeft(getMenuWidth());
	}

	public void showContent() {
		mMenuShowing = false;
		setAboveLeft(0);
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void setAboveLeft(int left) {
		mAboveLeft = left;
		mAbove.setTranslationX(left);
		mBehind.setVisibility(left > 0 || mMenuShowing ? View.VISIBLE : View.INVISIBLE);
		int menuWidth = getMenuWidth();
		if (menuWidth > 0) {
			mBehind.setAlpha(1f - mFadeDegree * (1f - Math.min(1f, left / (float) menuWidth)));
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		mBehind.layout(0, 0, Math.max(0, width - mBehindOffset), height);
		mAbove.layout(0, 0, width, height);
		if (!mDragging) {
			setAboveLeft(mMenuShowing ? getMenuWidth() : 0);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadowDrawable != null && mAboveLeft > 0) {
			mShadowDrawable.setBounds(mAboveLeft - mShadowWidth, 0, mAboveLeft, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartLeft = mAboveLeft;
			mDragging = false;
			mTapOnContent = mMenuShowing && mDownX >= mAboveLeft;
			mCanDrag = mSlidingEnabled && (mMenuShowing ? mTapOnContent
					: mTouchModeAbove == TOUCHMODE_FULLSCREEN || mDownX <= mMarginWidth);
			// While the menu is open the content strip takes no touches of its own.
			return mTapOnContent;
		case MotionEvent.ACTION_MOVE:
			return startDragIfSlid(ev);
		default:
			return mDragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return mCanDrag || mTapOnContent;
		case MotionEvent.ACTION_MOVE:
			if (startDragIfSlid(ev)) {
				int left = mStartLeft + (int) (ev.getX() - mDownX);
				setAboveLeft(Math.max(0, Math.min(getMenuWidth(), left)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				if (mAboveLeft > getMenuWidth() / 2) {
					showMenu();
				} else {
					showContent();
				}
			} else if (mTapOnContent && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				showContent();
			}
			mTapOnContent = false;
			return true;
		default:
			return true;
		}
	}

	private boolean startDragIfSlid(MotionEvent ev) {
		if (!mDragging && mCanDrag && mSlidingEnabled) {
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			if (dx > mTouchSlop && dx > dy) {
				mDragging = true;
				mTapOnContent = false;
			}
		}
		return mDragging;
	}
}
