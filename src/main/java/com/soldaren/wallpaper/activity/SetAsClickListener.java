/*
 * Forwards a click to the activity's setAs, first calling MobclickAgent.onEvent with CLICK_SET_AS
 * when the activity is a WallpaperActivity.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

import com.umeng.analytics.MobclickAgent;

final class SetAsClickListener implements View.OnClickListener {

	private FullScreenPicActivity activity;
	
	SetAsClickListener(FullScreenPicActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
		// umeng统计
		if (activity instanceof WallpaperActivity) {
			MobclickAgent.onEvent(activity, "CLICK_SET_AS");
		}

		activity.setAs();
	}
}
