/*
 * The pull-to-refresh ListView: PullToRefreshBase around a ListView, which getRefreshableView
 * returns. The header can be pulled when the first row sits at the top of the list (or the list
 * is empty), the footer when the last row ends at its bottom. The list's scroll listener also
 * reports when a scroll comes to rest with the last row on screen (OnLastItemVisibleListener), so
 * the callers can load the next page without a pull.
 */
package cn.symetix.aichang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private boolean mLastItemVisible;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	/**
	 * Runs from the base constructor, before this class's own fields are set, so it touches none of
	 * them.
	 */
	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		// The list reads the container's attributes (divider, selector ...), including its id; it
		// gets the framework's list id so the container's id stays unique.
		lv.setId(android.R.id.list);
		lv.setOnScrollListener(this);
		return lv;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (lv.getFirstVisiblePosition() == 0) {
			View first = lv.getChildAt(0);
			if (first != null) {
				return first.getTop() >= lv.getListPaddingTop();
			}
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int lastItemPosition = lv.getCount() - 1;
		int lastVisiblePosition = lv.getLastVisiblePosition();
		if (lastVisiblePosition >= lastItemPosition) {
			View last = lv.getChildAt(lastVisiblePosition - lv.getFirstVisiblePosition());
			if (last != null) {
				return last.getBottom() <= lv.getHeight() - lv.getListPaddingBottom();
			}
		}
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Counts as shown once the visible rows reach the last row or the one before it, so the
		// next page is asked for just before the end.
		mLastItemVisible = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible
				&& mOnLastItemVisibleListener != null) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
	}
}
