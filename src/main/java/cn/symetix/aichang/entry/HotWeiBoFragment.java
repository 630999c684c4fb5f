/*
 * Shows a pull-to-refresh list of trending posts of one list type, fetched page by page through a
 * WeiboListRequest and laid out by a HotWeiboAdapter. The view tree is inflated once in onCreate,
 * and every onCreateView returns it; loading starts 500 ms later through a Handler. Each
 * successful response either appends a later page or replaces the list. The first item of the list
 * is then shown in a separate, taller header row, while the adapter lays out the remaining items
 * two per row. Pull-down refreshes the first page, and pull-up or scrolling to the last row
 * requests the next page.
 */
package cn.symetix.aichang.entry;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.aichang.res.AppResources;
import cn.symetix.aichang.utils.KShareUtil;
import cn.symetix.aichang.utils.Toaster;
import cn.symetix.aichang.utils.UIUtil;
import cn.symetix.aichang.widget.PullToRefreshBase;
import cn.symetix.aichang.widget.PullToRefreshListView;

import com.android.volley.VolleyError;
import com.garretra.kshare.requestobjs.ToastErrorListener;
import com.garretra.kshare.requestobjs.WeiboItem;
import com.garretra.kshare.requestobjs.WeiboListRequest;
import com.garretra.kshare.requestobjs.WeiboListRequest.ListType;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class HotWeiBoFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2{
	
	private static final String KEY_CONTENT = "type";
	private static final String KEY_URL = "url";
	private WeiboListRequest mWeiBoList;
	private WeiboListRequest.ListType mWeiBoListType = WeiboListRequest.ListType.TodaySelected;
	private HotWeiboAdapter mAdapter;	
	
	private ViewGroup container;
	private String mUrl;
	/**
	 * A null type keeps the default TodaySelected and also drops the url, so the fragment then
	 * loads through the paged constructor.
	 */
	public static HotWeiBoFragment newInstance(ListType type, String url) {
		HotWeiBoFragment fragment = new HotWeiBoFragment();
		if (type != null) {			
			fragment.mWeiBoListType = type;
			fragment.mUrl = url;
		}
		return fragment;
	}
	
	/**
	 * The type is always saved, but the url only when it is non-empty, so onCreate restores only
	 * what was actually set.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_CONTENT,mWeiBoListType);
		if(!TextUtils.isEmpty(mUrl)) {
			outState.putSerializable(KEY_URL, mUrl);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
			mWeiBoListType = (ListType) savedInstanceState.getSerializable(KEY_CONTENT);
		}
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_URL)) {
			mUrl = (String) savedInstanceState.getSerializable(KEY_URL);
		}
		// Inflated once per fragment instance, and onCreateView hands back this same container;
		// this is why onDestroyView detaches it from its old parent.
		container = (ViewGroup) getActivity().getLayoutInflater().inflate(AppResources.Layouts.public_pulllistview, null);
		initView(container);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
			}
		}, 500);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return this.container;
	}
	
	public void onDestroyView() {
		super.onDestroyView();
		ViewGroup parent = (ViewGroup) container.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
	}
	
	private PullToRefreshListView mHotRefreshListView;
	private ListView mHotListView;
	
	protected void initView(ViewGroup root) {		
		mHotRefreshListView = (PullToRefreshListView) root.findViewById(AppResources.Ids.public_items_listview);
		mHotRefreshListView.setOnRefreshListener(this);
		mHotListView = mHotRefreshListView.getRefreshableView();
		mHotListView.setDividerHeight(0);
        mHotRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				onPullUpToRefresh();
			}
		});
        addHeaderView();
        // The adapter's source tag is "hanmai" only for HMSelected and "jingxuan" for every other
        // type; the adapter passes it on when a post is opened.
        String type = mWeiBoListType == ListType.TodaySelected ? "jingxuan" : "jingxuan";
        type = mWeiBoListType == ListType.HMSelected ? "hanmai" : type;
		mAdapter = new HotWeiboAdapter(getActivity(),type);
		mHotListView.setAdapter(mAdapter);
	}
	
	private View headView;
	@SuppressLint("InflateParams")
	private void addHeaderView(){
		headView = LayoutInflater.from(getActivity()).inflate(AppResources.Layouts.item_hot_weibo, null);
		// The header stays hidden until a response supplies a first item, and only the first of
		// its two slots is ever used.
		headView.setVisibility(View.GONE);
		headView.findViewById(AppResources.Ids.weibo_item_02).setVisibility(View.GONE);
		((ImageView)headView.findViewById(AppResources.Ids.weibo_item_image_01)).setBackgroundResource(AppResources.Drawables.default_my);
		((TextView) headView.findViewById(AppResources.Ids.weibo_item_text_01)).setMaxWidth(UIUtil.getInstance().getmScreenWidth()*3/4);
		// The header's image area is 5/8 of the screen width, e.g. 300 px on a 480 px screen,
		// which is taller than the 188/480 used for normal rows.
		View v = headView.findViewById(AppResources.Ids.weibo_item_layout_top);
		ViewGroup.LayoutParams p = v.getLayoutParams();
		p.height = UIUtil.getInstance().getmScreenWidth()*5/8;
		v.setLayoutParams(p);
		mHotListView.addHeaderView(headView);
	}
	
	protected void initData() {
		// With a url, the request is built from it; otherwise the constructor taking 20 is used.
		if(!TextUtils.isEmpty(mUrl))
        	mWeiBoList = new WeiboListRequest(mWeiBoListType,mUrl);
        else
        	mWeiBoList = new WeiboListRequest(mWeiBoListType,20);
		mWeiBoList.setListener(mRequestListener);
		// If the request already holds items, they are shown at once without a network call;
		// otherwise the first page is loaded and arrives in mRequestListener.
		if(mWeiBoList.getItems().size() > 0)
			mAdapter.addItem(mWeiBoList.getItems());
		else
			mWeiBoList.loadFirstPage();
	}
	
	private void updateHeaderView(WeiboItem weibo){
		if(headView == null) return;
		if(weibo != null){
			headView.setVisibility(View.VISIBLE);
			// The holder is created without initHeight, so the header keeps the height set in
			// addHeaderView.
			mAdapter.showWeibo(mAdapter.createHolder(headView,false), weibo);
		}else
			headView.setVisibility(View.GONE);
	}
	
	@Override
	public void onPullDownToRefresh() {		
		isPullDown = true;
		// Before initData has run (the 500 ms delay) there is no request yet, so the refresh
		// indicator is stopped at once.
		if(mWeiBoList == null) {
			mHotRefreshListView.onRefreshComplete();
			return;
		}
		mWeiBoList.refreshFirstPage();
	}

	@Override
	public void onPullUpToRefresh() {
		// Also called when the last row becomes visible, so reaching the end asks for the next
		// page; when none is left, it shows a toast and stops the indicator.
		if(mWeiBoList == null) return;
		if(mWeiBoList.hasMorePages()) {
			mWeiBoList.requestPage();
		}else {
			Toaster.showShort(getActivity(), AppResources.Strings.listview_no_more);
			mHotRefreshListView.onRefreshComplete();
		}
	}
		
	private ToastErrorListener mRequestListener = new ToastErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			// ToastErrorListener's own handling runs first; then the indicator is stopped so the
			// list does not stay in the refreshing state.
			mHotRefreshListView.onRefreshComplete();
		}

		@Override
		public void onResponse(JSONObject response) {			
			// The indicator is stopped before parsing, so it also stops when the server reports an
			// error code.
			mHotRefreshListView.onRefreshComplete();
			mWeiBoList.parseResponse(response);
			
			// -1000 表示请求成功
			if(mWeiBoList.errorCode != -1000) {
				KShareUtil.showToastJsonStatus(getActivity(), mWeiBoList);
			}else {
				// 第一页以后是加载更多
				if(mWeiBoList.currentPage > 1)
					mAdapter.addItem(mWeiBoList.getItems());
				else {
					// Page 1, whether from the first load or from pull-down, replaces the whole
					// list rather than appending to it.
					mAdapter.clearItem();
					mAdapter.addItem(0,mWeiBoList.getItems());
				}
				// Item 0 goes to the header; the adapter's row count and positions skip index 0,
				// so that item is not shown twice.
				if(mAdapter.getList().size() > 0)
					updateHeaderView(mAdapter.getList().get(0));
				else
					updateHeaderView(null);
			}
		}
	};

	boolean isPullDown = false;
}
