/*
 * Shows a pull-to-refresh list of rooms, with the first room in a large header and the rest in
 * two-per-row adapter rows. The view hierarchy and the first request are built once in onCreate
 * and returned from onCreateView, so the list and its data outlive view recreation. Responses come
 * through one listener: it ends the refresh indicator, checks the status and clears the adapter on
 * a non-empty pull-down result. It then appends the rooms and refreshes the header. Reaching the
 * last item triggers the same paging as pulling up.
 */
package cn.symetix.aichang.entry;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import cn.symetix.aichang.res.AppResources;
import cn.symetix.aichang.utils.KShareUtil;
import cn.symetix.aichang.utils.Toaster;
import cn.symetix.aichang.utils.UIUtil;
import cn.symetix.aichang.utils.ULog;
import cn.symetix.aichang.widget.PullToRefreshBase;
import cn.symetix.aichang.widget.PullToRefreshListView;

import com.android.volley.VolleyError;
import com.garretra.kshare.requestobjs.RoomInfo;
import com.garretra.kshare.requestobjs.RoomListRequest;
import com.garretra.kshare.requestobjs.ToastErrorListener;

import org.json.JSONObject;

public class HotRoomFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {

	private View headView;
	private static final float HEIGHT = 44.0f;
	private static final float WIDTH = 320.0f;
	private HotRoomAdapter mAdapter;
	private ListView mListView;
	private PullToRefreshListView mRefreshListView;
	private RoomListRequest mRoomList = null;
	private RoomListRequest.RequestType mType;
	private String mUrl;
	private boolean useCache = false;
	private View mHeadBannerView;
	private View mHeadBannerLayout;
	private ViewGroup container;

	public static HotRoomFragment newInstance() {
		return new HotRoomFragment();
	}
	
	public static HotRoomFragment newInstance(RoomListRequest.RequestType type, String url) {
		return new HotRoomFragment(type, url);
	}
	
	public HotRoomFragment() {

	}

	/**
	 * Type and url set here are lost when the system recreates the fragment through the empty
	 * constructor, so onSaveInstanceState stores them for onCreate to read back.
	 */
	public HotRoomFragment(RoomListRequest.RequestType type, String url) {
		this.mType = type;
		this.mUrl = url;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("type", mType);
		outState.putString("url", mUrl);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) { // made again by the system: the type and url the tab was built with
			mType = (RoomListRequest.RequestType) savedInstanceState.getSerializable("type");
			mUrl = savedInstanceState.getString("url");
		}
		// Inflated without a parent so that onCreateView can attach the same view later.
		container = (ViewGroup)getActivity().getLayoutInflater().inflate(AppResources.Layouts.public_pulllistview, null);
		initView(container);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return this.container;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The container outlives the fragment's view, so it is detached from its old parent here
		// and can be attached again on the next onCreateView.
		ViewGroup vg = (ViewGroup) container.getParent();
		if (vg != null) {
			vg.removeAllViewsInLayout();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@SuppressLint("InflateParams")
	private void initView(ViewGroup group) {
		mRefreshListView = (PullToRefreshListView) group.findViewById(AppResources.Ids.public_items_listview);
		mRefreshListView.setOnRefreshListener(this);
		// Scrolling to the end pages in the same way as pulling up.
		mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				onPullUpToRefresh();
			}
		});
		mListView = mRefreshListView.getRefreshableView();
		mListView.setDividerHeight(0);

		addHeaderView();

		mAdapter = new HotRoomAdapter(getActivity());
		mListView.setAdapter(mAdapter);
	}

	private void addHeaderView() {
		// Reuses the row layout with only its first slot and stays hidden until a room arrives.
		// Its top area is 5/8 of the screen width, for example 675 pixels on a 1080 pixel screen.
		headView = LayoutInflater.from(getActivity()).inflate(AppResources.Layouts.item_hot_room, null);
		headView.setVisibility(View.GONE);
		headView.findViewById(AppResources.Ids.hot_item_02).setVisibility(View.GONE);
		ImageView image01 = (ImageView) headView.findViewById(AppResources.Ids.hot_item_image_01);
		image01.setBackgroundResource(AppResources.Drawables.default_my);
		final View item_top = headView.findViewById(AppResources.Ids.hot_item_layout_top);
		ViewGroup.LayoutParams lp = item_top.getLayoutParams();
		lp.height = UIUtil.getInstance().getmScreenWidth() * 5 / 8;
		item_top.setLayoutParams(lp);
		mListView.addHeaderView(headView);
	}

	private void initData() {
		// A custom list needs both a url and a type; otherwise the hot list is requested.
		if (!TextUtils.isEmpty(mUrl) && mType != null) {
			mRoomList = new RoomListRequest(mType, mUrl);
		} else {
			mRoomList = new RoomListRequest(RoomListRequest.RequestType.HOT);
		}
		useCache = true;
		mRoomList.setListener(mRequestListener);
		mRoomList.load();
	}

	private ToastErrorListener mRequestListener = new ToastErrorListener() {
		@Override
		public void onErrorResponse(VolleyError arg0) {
			super.onErrorResponse(arg0);
			commonRequestEnd();
		}

		private void commonRequestEnd() {
			mRefreshListView.onRefreshComplete();
		}

		@Override
		public void onResponse(JSONObject arg0) {
			commonRequestEnd();
			ULog.d("RoomList", "arg0: " + arg0);
			mRoomList.parseResponse(arg0);
			// Any status code other than this one is shown as a toast, and the list is left
			// unchanged.
			if (mRoomList.errorCode != -1000) {
				KShareUtil.showToastJsonStatus(getActivity(), mRoomList);
				return;
			}

			// A refresh that returns nothing keeps the old rooms instead of emptying the list.
			if (mRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH && mRoomList.getRooms().size() > 0) {
				mAdapter.clearItem();
			}

			mAdapter.addItem(mRoomList.getRooms());
			if (mAdapter.getList().size() > 0) {
				// The first room of the full list feeds the header, while the adapter skips that
				// room in its rows.
				updateHeaderView(mAdapter.getList().get(0));
			} else {
				updateHeaderView(null);
			}
		}
	};

	private void updateHeaderView(RoomInfo room) {
		if (headView == null)
			return;

		if (room != null) {
			headView.setVisibility(View.VISIBLE);
			// A fresh holder is built each time without resizing, so the header keeps its 5/8
			// height.
			mAdapter.showRoom(mAdapter.createHolder(headView, false), room);
		} else {
			headView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPullDownToRefresh() {
		// Results arrive through mRequestListener, whose response handler clears the list in
		// pull-down mode.
		mRoomList.refresh();
	}

	@Override
	public void onPullUpToRefresh() {
		// With no further page the indicator is stopped here, since no response will arrive to
		// stop it.
		if (mRoomList.hasNextPage()) {
			mRoomList.load();
		} else {
			Toaster.showShort(getActivity(), AppResources.Strings.listview_no_more);
			mRefreshListView.onRefreshComplete();
		}
	}

}
