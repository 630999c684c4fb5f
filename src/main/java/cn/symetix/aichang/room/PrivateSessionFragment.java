/*
 * Shows one pane of room messages: an adapter and an optional gift view are injected through
 * setters before onCreateView, then bound to a ListView in initView and initData. A touch listener
 * sorts each gesture into a drag, an upward move, a downward move or a horizontal move, and
 * reports it on release to the shared ListViewOnTouch. The list stays pinned to its last row while
 * showEnd holds. Once the user stops scrolling away from the end, a delayed handler message
 * returns the list there, and mScrollingCount makes sure only the most recent delay acts.
 */
package cn.symetix.aichang.room;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.symetix.aichang.res.AppResources;
import cn.symetix.aichang.entry.ArrayListAdapter;
import cn.symetix.aichang.room.message.LiveMessage;
import cn.symetix.aichang.utils.ULog;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.ImageLoader;

public final class PrivateSessionFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemLongClickListener {
	private static final String KEY_CONTENT = "Fragment:Content";

	private RelativeLayout mLayout;

	public static final String TAG = "PrivateSessionFragment";

	public static PrivateSessionFragment newInstance() {
		return new PrivateSessionFragment();
	}

	private ListView mListView;
	private LiveCenterGiftView mCenterGiftView = null;
	/**
	 * Page index given by SessionFragmentAdapter; here it only labels log lines.
	 */
	public int mId = 0;
	private ArrayListAdapter<LiveMessage> mAdapter = null;
	private ViewGroup mLiveGiftLayout = null;
	/**
	 * True while the last row is on screen, as computed in onScroll; it decides whether data
	 * changes and scroll stops jump to the newest message.
	 */
	private boolean showEnd = true;
	private boolean noPostHanler = true;

	public void setAdapter(ArrayListAdapter<LiveMessage> adapter) {
		mAdapter = adapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup layout = (ViewGroup) inflater.inflate(
				AppResources.Layouts.fragment_roommessage_item, null);
		initView(layout);
		initData();
		return layout;
	}

	protected void initView(ViewGroup view) {
		mListView = (ListView) view
				.findViewById(AppResources.Ids.public_items_listview);
		mLayout = (RelativeLayout) view
				.findViewById(AppResources.Ids.room_message_page_item_layout);
		// The gift view is set only on page 0. It is added to the gift layout each time the view
		// is built and removed again in onDestroyView, because a view cannot be added while it
		// still has a parent.
		if (mCenterGiftView != null) {
			mLiveGiftLayout = (ViewGroup) view.findViewById(AppResources.Ids.live_gift_layout);
			mLiveGiftLayout.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mLiveGiftLayout.addView(mCenterGiftView.getContentView(), params);
		}
	}

	public void initData() {
		// If no adapter was set before the view is created, the list stays empty and no touch,
		// scroll or data-change handling is installed.
		if (mAdapter != null) {
			mListView.setAdapter(mAdapter);
			if (mAdapter instanceof RoomMessgeAdapter) {
				mListView.setOnItemClickListener((RoomMessgeAdapter) mAdapter);
			}
			mListView.setOnTouchListener(new View.OnTouchListener() {
				// Gesture state lives in this anonymous listener, one copy per list, and is reset
				// on every ACTION_DOWN.
				int lastX, lastY;
				int mode = NONE;
				int scroll = 0;
				int scrollX = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean ret = false;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mode = DRAG;
						scroll = 0;
						scrollX = 0;
						lastX = (int) event.getRawX();
						lastY = (int) event.getRawY();
						break;

					case MotionEvent.ACTION_MOVE:
						// lastX and lastY are set only on ACTION_DOWN, so x and y are offsets from
						// the touch-down point, and scroll and scrollX add up these offsets across
						// every move event. For example, moves at 10 and then 20 pixels below the
						// down point give scroll 30, which is within DROP_MIN_DIS and still counts
						// as a drag.
						int x = (int) event.getRawX() - lastX;
						int y = (int) event.getRawY() - lastY;

						scroll += y;
						scrollX += x;
						// classify the gesture: vertical direction, small drag, or mostly horizontal
						mode = (y < 0 ? DROP_UP_MOVE : DROP_DOWN_MOVE);
						// The direction comes from the sign of the latest offset alone, while the
						// thresholds use the running totals. The horizontal test runs last, so it
						// wins over both.
						if (Math.abs(scroll) <= DROP_MIN_DIS) {
							mode = DRAG;
						}
						if (Math.abs(scrollX) - Math.abs(scroll) > 0) {
							mode = DROP_X_MOVE;
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// A release is reported only when a callback is set. A true result
						// consumes the event, so the ListView does not handle the release itself,
						// for example as an item click.
						if (mListViewOnTouch != null) {
							switch (mode) {
							case DRAG:
								ret = mListViewOnTouch.OnDrag();
								break;
							case DROP_UP_MOVE:
								ret = mListViewOnTouch.OnDragUpMove();
								break;
							case DROP_DOWN_MOVE:
								ret = mListViewOnTouch.OnDragDownMove();
								break;
							case DROP_X_MOVE:
								ret = mListViewOnTouch.OnDragXMove();
								break;
							default:
								mode = NONE;
								break;
							}
						} else {
							mode = NONE;
						}
						break;
					}
					return ret;
				}
			});
			// Images keep loading during a normal scroll and pause only on a fling, per the
			// library's pauseOnScroll and pauseOnFling flags; the wrapper below decides which
			// scroll states reach it.
			PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(
					ImageLoader.getInstance(),
					false, true);
			mListView.setOnScrollListener(new ListViewOnScrollListener(pauseOnScrollListener));
			mAdapter.setOnNotifyDataSetChangedListener(new ArrayListAdapter.OnNotifyDataSetChangedListener() {

				@Override
				public void onNotifyDataSetChangedEnd() {
					ULog.d("PrivateSessionFragment", "last: End: " + showEnd);
					// New data scrolls the list to the newest row only when the user was already
					// at the end, so reading older messages is not interrupted.
					if (mListView != null && showEnd) {
						mListView.setSelection(mAdapter.getCount() - 1);
					}
				}

				@Override
				public void onNotifyDataSetChangedBefore() {
					ULog.d("PrivateSessionFragment",
							"last: " + mListView.getLastVisiblePosition()
									+ "; count: " + mListView.getCount());
				}
			});
		}
	}

	@Override
	public void onDestroyView() {
		if (mCenterGiftView != null) {
			if (mLiveGiftLayout != null) {
				mLiveGiftLayout.removeAllViews();
			}
		}
		super.onDestroyView();
		ULog.d("PrivateSessionFragment", mId + " onDestroyView");
	}

	@Override
	public void onDestroy() {
		// Drops pending SELECT_AUTO_SCROLL messages so a delayed jump never runs against a
		// destroyed fragment.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		ULog.d("PrivateSessionFragment", mId + " onDestroy");
	}

	@Override
	public void onPause() {
		super.onPause();
		ULog.d("PrivateSessionFragment", mId + " onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		ULog.d("PrivateSessionFragment", mId + " onResume");
	}

	@Override
	public void onStart() {
		super.onStart();
		ULog.d("PrivateSessionFragment", mId + " onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		ULog.d("PrivateSessionFragment", mId + " onStop");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Gesture modes set by the touch listener. DROP_MIN_DIS is the total vertical offset, in
	 * pixels, up to which a gesture still counts as a drag.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int DROP_DOWN_MOVE = 2;
	static final int DROP_UP_MOVE = 3;
	static final int DROP_X_MOVE = 4;
	static final int DROP_MIN_DIS = 30;
	private ListViewOnTouch mListViewOnTouch = null;

	public ListViewOnTouch getListViewOnTouch() {
		return mListViewOnTouch;
	}

	public void setListViewOnTouch(ListViewOnTouch listViewOnTouch) {
		this.mListViewOnTouch = listViewOnTouch;
	}

	public LiveCenterGiftView getCenterGiftView() {
		return mCenterGiftView;
	}

	public void setCenterGiftView(LiveCenterGiftView centerGiftView) {
		this.mCenterGiftView = centerGiftView;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return true;
	}

	private int mScrollingCount = 0;
	/**
	 * Delays in milliseconds for handler messages. AUTO_SELECT_END is how long the list waits,
	 * after the user stops scrolling away from the end, before returning there.
	 */
	private final long FAST_SELECT_END = 200;
	private final long AUTO_SELECT_END = 5000;
	private final int SELECT_END = 100;
	private final int SELECT_AUTO_SCROLL = 101;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SELECT_END:
				if (mAdapter != null && mListView != null) {
					mListView.setSelection(mAdapter.getCount() - 1);
				}
				break;
			case SELECT_AUTO_SCROLL:
				// Each stop away from the end queued one message and raised the count, so only the
				// message matching the latest stop brings it to zero. Stops at 0 s and 2 s give a
				// count of 2: the message at 5 s lowers it to 1 and returns, and the one at 7 s
				// reaches 0, restores Normal status and jumps to the last row.
				mScrollingCount--;
				ULog.d(TAG, "handleMessage mScrollingCount: " + mScrollingCount);
				if (mScrollingCount > 0)
					return;
				if (mAdapter != null) {
					mAdapter.setScorllStatus(ArrayListAdapter.ScorllStatus.Normal);
				}
				if (mAdapter != null && mListView != null) {
					mListView.setSelection(mAdapter.getCount() - 1);
				}
				break;
			}
		}
	};

	/**
	 * Wraps the image loader's scroll listener so the fragment can track showEnd and the return
	 * delay before passing events on. onScroll is always forwarded; state changes are forwarded
	 * only when idle.
	 */
	public class ListViewOnScrollListener implements
			AbsListView.OnScrollListener {
		private AbsListView.OnScrollListener listen;

		public ListViewOnScrollListener(AbsListView.OnScrollListener listen) {
			this.listen = listen;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// At the end there is nothing to return to, so only the adapter status is reset.
				// Otherwise the adapter is marked Scorlling and a return to the end is queued.
				if (showEnd) {
					if (mAdapter != null) {
						mAdapter.setScorllStatus(ArrayListAdapter.ScorllStatus.Normal);
					}
				} else {
					mScrollingCount++;
					ULog.d(TAG, "mScrollingCount: " + mScrollingCount);
					if (mAdapter != null) {
						mAdapter.setScorllStatus(ArrayListAdapter.ScorllStatus.Scorlling);
					}
					mHandler.sendEmptyMessageDelayed(SELECT_AUTO_SCROLL,
							AUTO_SELECT_END);
				}
			}
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (listen != null) {
					listen.onScrollStateChanged(view, scrollState);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The last row is visible when first plus visible equals total, for example 5 + 5 =
			// 10; an empty list never counts as being at the end.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0) {
				showEnd = true;
			} else {
				showEnd = false;
			}
			if (listen != null) {
				listen.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		}
	};

}
