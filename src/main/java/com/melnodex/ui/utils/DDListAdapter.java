package com.melnodex.ui.utils;

import android.widget.BaseAdapter;

import com.melnodex.base.bean.RingList;

/**
 * DDListFragment 所用列表适配器的基类: 设置要显示的列表, 开关信息流广告,
 * 在列表视图创建时注册观察者(init), 销毁时注销(destroy).
 */
public abstract class DDListAdapter extends BaseAdapter {

	/** 是否在列表中插入信息流广告, 由 DDListFragment 的 support_feed_ad 参数决定 */
	protected boolean feedAdEnabled;

	/** 设置要显示的列表, null 表示清空 */
	public abstract void setList(RingList list);

	/** 列表视图创建后调用: 注册播放状态等观察者 */
	public abstract void init();

	/** 列表视图销毁时调用: 注销 init 中注册的观察者 */
	public abstract void destroy();

	public void enableFeedAd(boolean enable) {
		feedAdEnabled = enable;
	}

	/** 列表所在页面可见性变化时的回调, 需要的子类覆盖 */
	public void onVisibilityChanged(boolean visible) {
	}
}
