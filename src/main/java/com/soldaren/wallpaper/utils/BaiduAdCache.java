/*
 * Hands out native ads one at a time from a current batch and keeps a second, pending batch to
 * swap in when the current one runs out. The single shared instance holds both lists. requestAds
 * starts a fetch whose results go to a BaiduAdListener built with this cache.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.soldaren.wallpaper.kernel.AppLog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BaiduAdCache {
	//百度移动联盟的广告cache
	static final String TAG = "t0";

	private static BaiduAdCache instance = null;
	Context context;

	private List currentAds = null;
	List pendingAds = null;
	boolean loading = false;
	private int currentIndex = 0;
	private String keyword;

	private BaiduAdCache(Context c) {
		context = c;
	}

	/**
	 * The first context passed in is kept; contexts passed to later calls are ignored until
	 * release clears the instance.
	 */
	static public BaiduAdCache getInstance(Context c) {
		if (null == instance) {
			instance = new BaiduAdCache(c);
		}
		return instance;
	}
	
	private void requestAds() {
		// The loading flag stops repeated nextAd calls from stacking requests; this class sets it
		// but never clears it.
		if (loading) return;
		loading = true;
		BaiduNative baidu = new BaiduNative(context, "YOUR_BAIDU_AD_PLACE_ID",
				new BaiduAdListener(this));
		RequestParameters parameters = new RequestParameters.Builder().keywords(keyword)
				.setAdsType(3)
				.confirmDownloading(AppUtil.shouldShowAlertWhenClickAd())
				.build();

		baidu.makeRequest(parameters);

		if (context != null) {
			MobclickAgent.onEvent(context, "EVENT_REQUEST_BAIDU_AD");
		}
	}

	public NativeResponse nextAd() {
		// When no batch is active or every ad in it has been handed out, the pending batch
		// (possibly null) becomes current and the index restarts at 0.
		if (currentAds == null || currentIndex == currentAds.size()) {
			currentAds = pendingAds;
			currentIndex = 0;
			pendingAds = null;
		}
		if (currentAds != null && currentAds.size() > currentIndex) {
			NativeResponse res = (NativeResponse) currentAds.get(currentIndex);
			AppLog.logDebug(TAG, "get ad NO. " + currentIndex + ", title = " + res.getTitle());

			// 当前列表快用完时预先请求下一批广告
			if (currentIndex + 3 >= currentAds.size()
					&& pendingAds == null) {
				// Prefetch: with 10 ads, handing out index 7 gives 7 + 3 >= 10, so a request
				// starts while indexes 7 to 9 remain. No request is made if a pending batch
				// already exists.
				requestAds();
			}
			++currentIndex;
			return res;
		} else {
			AppLog.logDebug(TAG, "requestAD because of NULL current list");
			// With no ad available, a request is started and null is returned, so callers must
			// cope with a missing ad.
			requestAds();
			return null;
		}
	}

	public void release() {
		//资源回收
		context = null;
		instance = null; 
		currentAds = null;
		pendingAds = null;
	}
}
