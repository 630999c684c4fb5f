/*
 * Shows a pull-to-refresh list of gift spending. With a RoomInfo it asks for the room's top
 * spenders and adds a header; otherwise it asks for gifts tied to the Account's user. initView
 * builds the ConsumerAdapter and calls initData, which creates mGift and sends the first request.
 * Every response arrives in mSimpleRequestListener, which fills the adapter, picks the pull modes
 * from hasMore and toggles the empty view. Later pulls reuse the same mGift, so their results come
 * back through the same listener.
 */
package cn.symetix.aichang.room;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.symetix.aichang.res.AppResources;
import cn.symetix.aichang.widget.PullToRefreshBase;
import cn.symetix.aichang.widget.PullToRefreshListView;

import com.android.volley.VolleyError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.GiftListRequest;
import com.garretra.kshare.requestobjs.RoomInfo;
import com.garretra.kshare.requestobjs.ToastErrorListener;

import org.json.JSONObject;

@SuppressLint({"ValidFragment", "InflateParams"})
public class ConsumerListFragment extends Fragment implements View.OnClickListener {

	// Arguments go through constructors, not a Bundle. A fragment the system recreates with the
	// empty constructor has both fields null and takes the user-list path with no uid.
	public static ConsumerListFragment newInstance(Account info) {
		return new ConsumerListFragment(info);
	}
	
	public static ConsumerListFragment newInstance(RoomInfo info) {
		return new ConsumerListFragment(info);
	}

	private RoomInfo room;
	private Account account;

	public ConsumerListFragment() {
	}

	public ConsumerListFragment(RoomInfo room) {
		this.room = room;
	}

	public ConsumerListFragment(Account account) {
		this.account = account;
	}

	private FrameLayout searchResultLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(
				AppResources.Layouts.fragment_download_song_v3, null);
		initView(view);
		// This is found only after initView has sent the request; updateNoResultView does nothing
		// while it is still null.
		no_result_layout = view.findViewById(AppResources.Ids.no_result_layout);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the list items when the view goes, so the adapter holds no stale rows.
		if (consumerAdapter != null) {
			consumerAdapter.clearItem();
		}
	}

	@Override
	public void onClick(View v) {

	}

	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	private ConsumerAdapter consumerAdapter;
	private GiftListRequest mGift;
	private View no_result_layout;
	
	protected void initView(ViewGroup view) {

		mRefreshListView = (PullToRefreshListView) view
				.findViewById(AppResources.Ids.public_items_listview);
		mRefreshListView.setOnRefreshListener(mOnRefreshListener);

		mListView = mRefreshListView.getRefreshableView();

		consumerAdapter = new ConsumerAdapter(getActivity(), room);
		// initData runs before setAdapter because on older Android versions ListView header views
		// must be added before the adapter is set.
		initData();
		mListView.setAdapter(consumerAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() == null) {
			return;
		}
	}

	private void updateNoResultView() {
		if (consumerAdapter == null || no_result_layout == null)
			return;
		// Only adapter items count here, so the room header alone still shows the empty layout.
		if (consumerAdapter.getCount() == 0) {
			no_result_layout.setVisibility(View.VISIBLE);
		} else {
			no_result_layout.setVisibility(View.GONE);
		}
	}

	private void initData() {
		if (room != null) {
			mGift = new GiftListRequest(GiftListRequest.GiftListType.RoomGiftSpendTop);
			mGift.topRoomId = room.roomId;

			// The header is added only in room mode.
			mListView.addHeaderView(LayoutInflater.from(getActivity()).inflate(AppResources.Layouts.head_spend_top, null));
		} else {
			mGift = new GiftListRequest(GiftListRequest.GiftListType.UserGiftListByUser);
			// With no account, uid is never set on the request.
			if (this.account != null)
				mGift.uid = this.account.userId;
		}
		mGift.setListener(mSimpleRequestListener);
		mGift.request();
	}

	private ToastErrorListener mSimpleRequestListener = new ToastErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			// The error path still ends the refresh spinner and updates the empty view.
			mRefreshListView.onRefreshComplete();
			updateNoResultView();
		}
		@Override
		public void onResponse(JSONObject jobject) {
			mRefreshListView.onRefreshComplete();
			// The reply is parsed into a new GiftListRequest rather than into mGift. Its error
			// code, refresh flag and hasMore decide what happens next.
			GiftListRequest giftList = new GiftListRequest(GiftListRequest.GiftListType.GiftList);
			giftList.parseResponse(jobject);
			// -1000 is the success code of the request
			if (giftList.getErrorCode() != -1000) {
				updateNoResultView();
				return;
			}
			// When the refresh flag is set, items are appended with addItem; otherwise they go
			// through refreshUI.
			if (giftList.refresh) {
				consumerAdapter.addItem(giftList.getGifts());
			} else {
				consumerAdapter.refreshUI(giftList.getGifts());
			}
			// With no more pages, only pull-down stays enabled. BOTH turns pull-up back on so
			// loadMore can be reached.
			if (!giftList.hasMore()) {
				mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			} else {
				mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			updateNoResultView();
		}
	};

	private PullToRefreshBase.OnRefreshListener2 mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2() {

		// Both pull directions act on the same mGift, whose listener was set in initData.
		public void onPullDownToRefresh() {
			if (mGift != null)
				mGift.refreshFirstPage();
		}

		public void onPullUpToRefresh() {
			if (mGift != null)
				mGift.loadMore();
		}
	};
}
