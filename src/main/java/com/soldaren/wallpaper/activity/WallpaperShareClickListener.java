/*
 * Share button handler for WallpaperActivity. It logs the share with the displayed image's id,
 * category and source id, and sends a CLICK_SHARE analytics event. It then opens the activity's
 * share menu anchored at its share button.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

import com.soldaren.wallpaper.utils.ShareUtils;
import com.umeng.analytics.MobclickAgent;

// 全屏预览页的'分享'按钮的响应函数
final class WallpaperShareClickListener implements View.OnClickListener{
	private WallpaperActivity activity;

	WallpaperShareClickListener(WallpaperActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		ShareUtils.logShare(activity.avatarImage.imageId, activity.avatarImage.category, activity.wallpaperSource.getSourceId());
		MobclickAgent.onEvent(activity, "CLICK_SHARE");
		activity.showShareMenu(activity.shareButton);
	}

}
