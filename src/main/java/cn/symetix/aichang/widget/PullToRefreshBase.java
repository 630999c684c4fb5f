/*
 * Pull-to-refresh container in the style of the Android-PullToRefresh library that the live
 * module was written against (its old API: Mode PULL_DOWN_TO_REFRESH / PULL_UP_TO_REFRESH / BOTH,
 * OnRefreshListener2 without arguments). A vertical LinearLayout holds a LoadingLayout header, the
 * refreshable view and a LoadingLayout footer; negative top and bottom padding hide header and
 * footer. When the refreshable view is scrolled to its start (or end) and the finger keeps
 * dragging down (or up), the container takes over the touch events and scrolls itself, which
 * uncovers the header (or footer). Past the header's height the label turns to "release"; lifting
 * the finger then shows the spinner, holds the header open and calls the listener. The caller ends
 * the refresh with onRefreshComplete, which scrolls the header away again.
 * The mode comes from the ptrMode attribute (1 pull down, 2 pull up, 3 both; default pull down) or
 * from setMode.
 */
package cn.symetix.aichang.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import cn.symetix.aichang.res.AppResources;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Which edges can be pulled. The values are those of the ptrMode attribute.
	 */
	public static enum Mode {
		PULL_DOWN_TO_REFRESH(0x1), PULL_UP_TO_REFRESH(0x2), BOTH(0x3);

		private final int mIntValue;

		Mode(int value) {
			mIntValue = value;
		}

		/**
		 * 1, 2 and 3 give their mode; any other value gives PULL_DOWN_TO_REFRESH.
		 */
		static Mode mapIntToMode(int value) {
			for (Mode mode : values()) {
				if (mode.mIntValue == value) {
					return mode;
				}
			}
			return PULL_DOWN_TO_REFRESH;
		}

		boolean canPullDown() {
			return this == PULL_DOWN_TO_REFRESH || this == BOTH;
		}

		boolean canPullUp() {
			return this == PULL_UP_TO_REFRESH || this == BOTH;
		}
	}

	/**
	 * Called when the user releases a pull: onPullDownToRefresh for the header, onPullUpToRefresh
	 * for the footer.
	 */
	public static interface OnRefreshListener2 {
		public void onPullDownToRefresh();

		public void onPullUpToRefresh();
	}

	/**
	 * Called when a scroll of the list comes to rest with its last item on screen.
	 */
	public static interface OnLastItemVisibleListener {
		public void onLastItemVisible();
	}

	/**
	 * The finger travels this many times further than the header moves.
	 */
	static final float FRICTION = 2.0f;

	static final int SMOOTH_SCROLL_DURATION_MS = 190;

	// 状态
	static final int PULL_TO_REFRESH = 0x0;
	static final int RELEASE_TO_REFRESH = 0x1;
	static final int REFRESHING = 0x2;

	private int mTouchSlop;
	private float mInitialMotionY;
	private float mLastMotionX;
	private float mLastMotionY;
	private boolean mIsBeingDragged = false;

	private int mState = PULL_TO_REFRESH;
	private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
	private Mode mCurrentMode;

	T mRefreshableView;

	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private int mHeaderHeight;

	private OnRefreshListener2 mOnRefreshListener;

	private SmoothScrollRunnable mCurrentSmoothScrollRunnable;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Builds the view that is pulled (for example the ListView); attrs are the container's own
	 * attributes, so list attributes written on the container reach the list.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the refreshable view shows its very start, so a drag down pulls the header.
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * True when the refreshable view shows its very end, so a drag up pulls the footer.
	 */
	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * The edge the current (or last) pull came from; with Mode.BOTH it is PULL_DOWN_TO_REFRESH
	 * until the first pull up.
	 */
	public final Mode getCurrentMode() {
		return mCurrentMode;
	}

	public final void setMode(Mode mode) {
		if (mode != null && mode != mMode) {
			mMode = mode;
			updateUIForMode();
		}
	}

	public final void setOnRefreshListener(OnRefreshListener2 listener) {
		mOnRefreshListener = listener;
	}

	private boolean isRefreshing() {
		return mState == REFRESHING;
	}

	/**
	 * Ends a refresh (or a pull that is still open): the labels go back to "pull" and the header
	 * or footer scrolls out of sight. Does nothing when no refresh is shown.
	 */
	public final void onRefreshComplete() {
		if (mState != PULL_TO_REFRESH) {
			resetHeader();
		}
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.PullToRefresh);
		if (a.hasValue(AppResources.Styleable.PullToRefresh_ptrMode)) {
			mMode = Mode.mapIntToMode(a.getInteger(AppResources.Styleable.PullToRefresh_ptrMode, 0x1));
		}

		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		// 头部和底部的加载视图
		mHeaderLayout = new LoadingLayout(context, Mode.PULL_DOWN_TO_REFRESH, a);
		mFooterLayout = new LoadingLayout(context, Mode.PULL_UP_TO_REFRESH, a);
		mHeaderLayout.reset();
		mFooterLayout.reset();
		measureView(mHeaderLayout);
		mHeaderHeight = mHeaderLayout.getMeasuredHeight();

		// ptrAdapterViewBackground is the old name of ptrRefreshableViewBackground
		Drawable background = null;
		if (a.hasValue(AppResources.Styleable.PullToRefresh_ptrRefreshableViewBackground)) {
			background = a.getDrawable(AppResources.Styleable.PullToRefresh_ptrRefreshableViewBackground);
		} else if (a.hasValue(AppResources.Styleable.PullToRefresh_ptrAdapterViewBackground)) {
			background = a.getDrawable(AppResources.Styleable.PullToRefresh_ptrAdapterViewBackground);
		}
		if (background != null) {
			mRefreshableView.setBackgroundDrawable(background);
		}
		a.recycle();

		updateUIForMode();
	}

	/**
	 * Puts the header and footer the mode needs in place and hides them behind negative padding.
	 */
	private void updateUIForMode() {
		if (this == mHeaderLayout.getParent()) {
			removeView(mHeaderLayout);
		}
		if (mMode.canPullDown()) {
			addView(mHeaderLayout, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		if (this == mFooterLayout.getParent()) {
			removeView(mFooterLayout);
		}
		if (mMode.canPullUp()) {
			addView(mFooterLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		int top = mMode.canPullDown() ? -mHeaderHeight : 0;
		int bottom = mMode.canPullUp() ? -mHeaderHeight : 0;
		setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);

		mCurrentMode = (mMode != Mode.BOTH) ? mMode : Mode.PULL_DOWN_TO_REFRESH;
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	private boolean isReadyForPull() {
		switch (mMode) {
		case PULL_UP_TO_REFRESH:
			return isReadyForPullUp();
		case BOTH:
			return isReadyForPullUp() || isReadyForPullDown();
		case PULL_DOWN_TO_REFRESH:
		default:
			return isReadyForPullDown();
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (isRefreshing()) {
			// 刷新中不处理拖动，交给列表
			return false;
		}

		final int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				mLastMotionY = mInitialMotionY = event.getY();
				mLastMotionX = event.getX();
				mIsBeingDragged = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isReadyForPull()) {
				final float y = event.getY();
				final float dy = y - mLastMotionY;
				final float yDiff = Math.abs(dy);
				final float xDiff = Math.abs(event.getX() - mLastMotionX);
				// Only a mainly vertical move longer than the touch slop starts a pull.
				if (yDiff > mTouchSlop && yDiff > xDiff) {
					if (mMode.canPullDown() && dy >= 1f && isReadyForPullDown()) {
						mLastMotionY = y;
						mIsBeingDragged = true;
						mCurrentMode = Mode.PULL_DOWN_TO_REFRESH;
					} else if (mMode.canPullUp() && dy <= -1f && isReadyForPullUp()) {
						mLastMotionY = y;
						mIsBeingDragged = true;
						mCurrentMode = Mode.PULL_UP_TO_REFRESH;
					}
				}
			}
			break;
		default:
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (isRefreshing()) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				mLastMotionY = mInitialMotionY = event.getY();
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mIsBeingDragged) {
				mLastMotionY = event.getY();
				pullEvent();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (mState == RELEASE_TO_REFRESH && mOnRefreshListener != null) {
					setRefreshingInternal(true);
					if (mCurrentMode == Mode.PULL_UP_TO_REFRESH) {
						mOnRefreshListener.onPullUpToRefresh();
					} else {
						mOnRefreshListener.onPullDownToRefresh();
					}
				} else {
					// 拉得不够远，收回
					resetHeader();
				}
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Follows the finger: scrolls by the pulled distance over FRICTION and switches the label
	 * between "pull" and "release" at the header's height.
	 */
	private void pullEvent() {
		final int newHeight;
		if (mCurrentMode == Mode.PULL_UP_TO_REFRESH) {
			newHeight = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		} else {
			newHeight = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		}
		setHeaderScroll(newHeight);

		if (newHeight != 0) {
			LoadingLayout layout = (mCurrentMode == Mode.PULL_UP_TO_REFRESH) ? mFooterLayout : mHeaderLayout;
			if (mState == PULL_TO_REFRESH && mHeaderHeight < Math.abs(newHeight)) {
				mState = RELEASE_TO_REFRESH;
				layout.releaseToRefresh();
			} else if (mState == RELEASE_TO_REFRESH && mHeaderHeight >= Math.abs(newHeight)) {
				mState = PULL_TO_REFRESH;
				layout.pullToRefresh();
			}
		}
	}

	private void setRefreshingInternal(boolean doScroll) {
		mState = REFRESHING;
		if (mCurrentMode == Mode.PULL_UP_TO_REFRESH) {
			mFooterLayout.refreshing();
		} else {
			mHeaderLayout.refreshing();
		}
		if (doScroll) {
			smoothScrollTo(mCurrentMode == Mode.PULL_UP_TO_REFRESH ? mHeaderHeight : -mHeaderHeight);
		}
	}

	private void resetHeader() {
		mState = PULL_TO_REFRESH;
		mIsBeingDragged = false;
		mHeaderLayout.reset();
		mFooterLayout.reset();
		smoothScrollTo(0);
	}

	private void setHeaderScroll(int y) {
		scrollTo(0, y);
	}

	private void smoothScrollTo(int y) {
		if (mCurrentSmoothScrollRunnable != null) {
			mCurrentSmoothScrollRunnable.stop();
		}
		if (getScrollY() != y) {
			mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(getScrollY(), y);
			post(mCurrentSmoothScrollRunnable);
		}
	}

	/**
	 * Moves the scroll position from one value to another over SMOOTH_SCROLL_DURATION_MS, one
	 * step per frame.
	 */
	final class SmoothScrollRunnable implements Runnable {
		static final int ANIMATION_DELAY = 10;

		private final Interpolator mInterpolator = new DecelerateInterpolator();
		private final int mScrollToY;
		private final int mScrollFromY;
		private boolean mContinueRunning = true;
		private long mStartTime = -1;

		public SmoothScrollRunnable(int fromY, int toY) {
			mScrollFromY = fromY;
			mScrollToY = toY;
		}

		@Override
		public void run() {
			int currentY;
			if (mStartTime == -1) {
				mStartTime = SystemClock.uptimeMillis();
				currentY = mScrollFromY;
			} else {
				long elapsed = SystemClock.uptimeMillis() - mStartTime;
				float fraction = Math.min(1f, elapsed / (float) SMOOTH_SCROLL_DURATION_MS);
				currentY = mScrollFromY - Math.round((mScrollFromY - mScrollToY) * mInterpolator.getInterpolation(fraction));
			}
			setHeaderScroll(currentY);

			if (mContinueRunning && currentY != mScrollToY) {
				postDelayed(this, ANIMATION_DELAY);
			}
		}

		public void stop() {
			mContinueRunning = false;
			removeCallbacks(this);
		}
	}
}
