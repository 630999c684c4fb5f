/*
 * Receives the result of a native ad request on behalf of BaiduAdManager and writes back into that
 * manager's fields. On both outcomes it clears the manager's requesting flag, and it sends a
 * success or failure analytics event when the manager has a context. A successful load stores a
 * non-empty result list as the manager's pendingList.
 */
package com.soldaren.wallpaper.utils;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.soldaren.wallpaper.kernel.AppLog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

final class BaiduAdListener implements BaiduNative.BaiduNativeNetworkListener
{
	private BaiduAdManager owner;

	BaiduAdListener(BaiduAdManager manager)
	{
		this.owner = manager;
	}

	@Override
	public final void onNativeFail(NativeErrorCode errorCode)
	{
		this.owner.requesting = false;
		if (errorCode != null)
		{
			AppLog.logDebug(BaiduAdManager.TAG, "requestAD failed. onNativeFail reason: " + errorCode.name());
		}
		if (this.owner.context != null)
		{
			MobclickAgent.onEvent(this.owner.context, "EVENT_REQUEST_BAIDU_AD_FAILED");
		}
	}

	@Override
	public final void onNativeLoad(List xadItems)
	{
		if ((xadItems != null) && (xadItems.size() > 0))
		{
			// A null or empty list leaves any earlier pendingList in place, though requesting is
			// still cleared below.
			this.owner.pendingList = xadItems;
		}
		this.owner.requesting = false;
		if (this.owner.context != null)
		{
			MobclickAgent.onEvent(this.owner.context, "EVENT_REQUEST_BAIDU_AD_SUCCESS");
		}
	}
}
