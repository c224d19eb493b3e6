/*
 * Small working replacement of the PullToRefresh fork's StaggeredGridView (the served
 * PullToRefresh 2.1.1 lacks it), written from the app's calls: a vertically scrolling grid that
 * places each of the adapter's views in the shortest of its columns, with a full-width footer view
 * below them, an OnScrollListener told of every scroll and an OnLoadmoreListener called when a
 * scroll reaches the end of the items.
 */
package com.handmark.pulltorefresh.library.views;

import java.util.ArrayList;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Scroller;

public class StaggeredGridView extends ViewGroup {

	public interface OnScrollListener {
		void onScrollListener(int scrollY, int firstVisiblePosition, int visibleItemCount,
				int totalItemCount);
	}

	public interface OnLoadmoreListener {
		void onLoadmore();
	}

	private static final int COLUMN_COUNT = 2;

	private ListAdapter mAdapter;
	private final ArrayList<View> mItemViews = new ArrayList<View>();
	private final ArrayList<Integer> mItemTypes = new ArrayList<Integer>();
	private int mItemsBottom;
	private boolean mDataChanged;
	private View mFooterView;
	private OnScrollListener mOnScrollListener;
	private OnLoadmoreListener mOnLoadmoreListener;
	private boolean mLoadmoreCalled;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop, mMinFlingVelocity, mMaxFlingVelocity;
	private float mDownY, mDownX, mLastY;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			mLoadmoreCalled = false;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = config.getScaledMaximumFlingVelocity();
		mScroller = new Scroller(context);
		setVerticalScrollBarEnabled(true);
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		for (View v : mItemViews) {
			removeView(v);
		}
		mItemViews.clear();
		mItemTypes.clear();
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		mDataChanged = true;
		mLoadmoreCalled = false;
		mScroller.forceFinished(true);
		scrollTo(0, 0);
		requestLayout();
		invalidate();
	}

	public void setFooterView(View footer) {
		if (mFooterView != null) {
			removeView(mFooterView);
		}
		mFooterView = footer;
		if (footer != null) {
			addView(footer);
		}
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void setOnLoadmoreListener(OnLoadmoreListener listener) {
		mOnLoadmoreListener = listener;
	}

	/** Takes the adapter's current views: its convertView is the view last shown at a position. */
	private void fillItemViews() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			int type = mAdapter.getItemViewType(i);
			View old = null;
			if (i < mItemViews.size() && mItemTypes.get(i) == type) {
				old = mItemViews.get(i);
			}
			View v = mAdapter.getView(i, old, this);
			if (i < mItemViews.size()) {
				if (v != mItemViews.get(i)) {
					removeViewInLayout(mItemViews.get(i));
					addItemView(v);
				}
				mItemViews.set(i, v);
				mItemTypes.set(i, type);
			} else {
				addItemView(v);
				mItemViews.add(v);
				mItemTypes.add(type);
			}
		}
		while (mItemViews.size() > count) {
			removeViewInLayout(mItemViews.remove(mItemViews.size() - 1));
			mItemTypes.remove(mItemTypes.size() - 1);
		}
	}

	private void addItemView(View v) {
		LayoutParams lp = v.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
		}
		addViewInLayout(v, -1, lp, true);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	private int getColumnWidth(int width) {
		return Math.max(0, (width - getPaddingLeft() - getPaddingRight()) / COLUMN_COUNT);
	}

	private static int childHeightSpec(View child) {
		LayoutParams lp = child.getLayoutParams();
		if (lp != null && lp.height >= 0) {
			return MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		}
		return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			mDataChanged = false;
			fillItemViews();
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int columnWidth = getColumnWidth(width);
		int[] columnBottoms = new int[COLUMN_COUNT];
		for (int i = 0; i < mItemViews.size(); i++) {
			View child = mItemViews.get(i);
			int column = shortestColumn(columnBottoms);
			if (child.getVisibility() != GONE) {
				child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
						childHeightSpec(child));
				columnBottoms[column] += child.getMeasuredHeight();
			}
		}
		int itemsHeight = 0;
		for (int bottom : columnBottoms) {
			itemsHeight = Math.max(itemsHeight, bottom);
		}
		mItemsBottom = getPaddingTop() + itemsHeight;
		int contentHeight = itemsHeight + getPaddingTop() + getPaddingBottom();
		if (mFooterView != null && mFooterView.getVisibility() != GONE) {
			mFooterView.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(),
					MeasureSpec.EXACTLY), childHeightSpec(mFooterView));
			contentHeight += mFooterView.getMeasuredHeight();
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = contentHeight;
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, contentHeight);
		}
		setMeasuredDimension(width, height);
	}

	private static int shortestColumn(int[] columnBottoms) {
		int column = 0;
		for (int c = 1; c < columnBottoms.length; c++) {
			if (columnBottoms[c] < columnBottoms[column]) {
				column = c;
			}
		}
		return column;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columnWidth = getColumnWidth(r - l);
		int[] columnBottoms = new int[COLUMN_COUNT];
		for (int i = 0; i < mItemViews.size(); i++) {
			View child = mItemViews.get(i);
			int column = shortestColumn(columnBottoms);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int left = getPaddingLeft() + column * columnWidth;
			int top = getPaddingTop() + columnBottoms[column];
			child.layout(left, top, left + columnWidth, top + child.getMeasuredHeight());
			columnBottoms[column] += child.getMeasuredHeight();
		}
		if (mFooterView != null && mFooterView.getVisibility() != GONE) {
			mFooterView.layout(getPaddingLeft(), mItemsBottom, r - l - getPaddingRight(),
					mItemsBottom + mFooterView.getMeasuredHeight());
		}
		// The content may have shrunk below the current scroll position.
		if (getScrollY() > getMaxScrollY()) {
			scrollTo(0, getMaxScrollY());
		}
	}

	private int getContentHeight() {
		int height = mItemsBottom + getPaddingBottom();
		if (mFooterView != null && mFooterView.getVisibility() != GONE) {
			height += mFooterView.getMeasuredHeight();
		}
		return height;
	}

	private int getMaxScrollY() {
		return Math.max(0, getContentHeight() - getHeight());
	}

	@Override
	protected int computeVerticalScrollRange() {
		return getContentHeight();
	}

	@Override
	protected int computeVerticalScrollOffset() {
		return getScrollY();
	}

	@Override
	protected int computeVerticalScrollExtent() {
		return getHeight();
	}

	@Override
	public void scrollTo(int x, int y) {
		// Unlike View.scrollTo, which sets both offsets as given, this override ignores x and
		// always scrolls horizontally to 0, and it clamps y to the range 0 to getMaxScrollY(), so
		// a drag, a fling step or a setAdapter reset can never move past the content.
		super.scrollTo(0, Math.max(0, Math.min(getMaxScrollY(), y)));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int first = -1, visible = 0;
		for (int i = 0; i < mItemViews.size(); i++) {
			View child = mItemViews.get(i);
			if (child.getVisibility() != GONE && child.getBottom() > t && child.getTop() < t + getHeight()) {
				if (first < 0) {
					first = i;
				}
				visible++;
			}
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollListener(t, Math.max(0, first), visible, mItemViews.size());
		}
		if (t > oldt) {
			checkLoadmore();
		} else if (t + getHeight() < mItemsBottom) {
			mLoadmoreCalled = false;
		}
	}

	/** Calls load-more once each time the user's scroll reaches the end of the items. */
	private void checkLoadmore() {
		if (!mLoadmoreCalled && !mItemViews.isEmpty() && getScrollY() + getHeight() >= mItemsBottom) {
			mLoadmoreCalled = true;
			if (mOnLoadmoreListener != null) {
				mOnLoadmoreListener.onLoadmore();
			}
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = mLastY = ev.getY();
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = Math.abs(ev.getY() - mDownY);
			if (!mDragging && dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX)) {
				mDragging = true;
				mLastY = ev.getY();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = mLastY = ev.getY();
			mScroller.forceFinished(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
				mLastY = ev.getY();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (mDragging) {
				int delta = (int) (mLastY - ev.getY());
				mLastY = ev.getY();
				scrollTo(0, getScrollY() + delta);
				if (delta > 0) {
					// Pulling up when all items fit, or at the end, still asks for more.
					checkLoadmore();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				int velocity = (int) mVelocityTracker.getYVelocity();
				if (Math.abs(velocity) > mMinFlingVelocity) {
					mScroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, getMaxScrollY());
					postInvalidate();
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			return true;
		default:
			return true;
		}
	}
}
