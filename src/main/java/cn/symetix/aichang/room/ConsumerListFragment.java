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
import com.garretra.kshare.requestobjs.a_2;
import com.garretra.kshare.requestobjs.f;
import com.garretra.kshare.requestobjs.o;
import com.garretra.kshare.requestobjs.r;

import org.json.JSONObject;

@SuppressLint({"ValidFragment", "InflateParams"})
public class ConsumerListFragment extends Fragment implements View.OnClickListener {

	public static ConsumerListFragment newInstance(a_2 info) {
		return new ConsumerListFragment(info);
	}
	
	public static ConsumerListFragment newInstance(o info) {
		return new ConsumerListFragment(info);
	}

	private o room;
	private a_2 account;

	public ConsumerListFragment(o room) {
		this.room = room;
	}

	public ConsumerListFragment(a_2 account) {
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
		no_result_layout = view.findViewById(AppResources.Ids.no_result_layout);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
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
	private f mGift;
	private View no_result_layout;
	
	protected void initView(ViewGroup view) {

		mRefreshListView = (PullToRefreshListView) view
				.findViewById(AppResources.Ids.public_items_listview);
		mRefreshListView.setOnRefreshListener(mOnRefreshListener);

		mListView = mRefreshListView.getRefreshableView();

		consumerAdapter = new ConsumerAdapter(getActivity(), room);
		mListView.setAdapter(consumerAdapter);
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() == null) {
			return;
		}
	}

	private void isNoResult() {
		if (consumerAdapter == null || no_result_layout == null)
			return;
		if (consumerAdapter.getCount() == 0) {
			no_result_layout.setVisibility(View.VISIBLE);
		} else {
			no_result_layout.setVisibility(View.GONE);
		}
	}

	private void initData() {
		if (room != null) {
			mGift = new f(f.a_2.RoomGiftSpendTop);
			mGift.n = room.a;

			mListView.addHeaderView(LayoutInflater.from(getActivity()).inflate(AppResources.Layouts.head_spend_top, null));
		} else {
			mGift = new f(f.a_2.UserGiftListByUser);
			if (this.account != null)
				mGift.i = this.account.b;
		}
		mGift.a(mSimpleRequestListener);
		mGift.a();
	}

	private r mSimpleRequestListener = new r() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			mRefreshListView.onRefreshComplete();
			isNoResult();
		}
		@Override
		public void onResponse(JSONObject jobject) {
			mRefreshListView.onRefreshComplete();
			f operation = new f(f.a_2.GiftList);
			operation.a(jobject);
			// -1000 is the success code of the request
			if (operation.i() != -1000) {
				isNoResult();
				return;
			}
			if (operation.h) {
				consumerAdapter.addItem(operation.f());
			} else {
				consumerAdapter.refreshUI(operation.f());
			}
			if (!operation.d()) {
				mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			} else {
				mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			isNoResult();
		}
	};

	private PullToRefreshBase.OnRefreshListener2 mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2() {

		public void onPullDownToRefresh() {
			if (mGift != null)
				mGift.c();
		}

		public void onPullUpToRefresh() {
			if (mGift != null)
				mGift.b();
		}
	};
}
