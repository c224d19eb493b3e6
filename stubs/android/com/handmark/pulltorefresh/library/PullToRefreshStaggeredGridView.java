/*
 * Small working replacement of the PullToRefresh fork's PullToRefreshStaggeredGridView (the served
 * PullToRefresh 2.1.1 lacks it), written from the app's calls: the served PullToRefreshBase around
 * a StaggeredGridView, built as the served PullToRefreshGridView is, with the grid's adapter and
 * load-more listener set through the wrapper.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.views.StaggeredGridView;

public class PullToRefreshStaggeredGridView extends PullToRefreshBase<StaggeredGridView> {

	public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
		StaggeredGridView gv = new StaggeredGridView(context, attrs);
		// Use Generated ID (from res/values/ids.xml)
		gv.setId(R.id.gridview);
		return gv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return !mRefreshableView.canScrollVertically(1);
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnLoadmoreListener(StaggeredGridView.OnLoadmoreListener listener) {
		mRefreshableView.setOnLoadmoreListener(listener);
	}
}
