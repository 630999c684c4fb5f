/*
 * Opens the wallpaper preview only after the image has finished loading and shows a please-wait
 * toast until then. WallpaperActivity instances first call MobclickAgent.onEvent with
 * CLICK_PREVIEW.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;
import android.widget.Toast;

import com.soldaren.wallpaper.kernel.LoadState;
import com.umeng.analytics.MobclickAgent;

final class PreviewClickListener implements View.OnClickListener {

	private FullScreenPicActivity activity;
	
	PreviewClickListener(FullScreenPicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		
		if (activity instanceof WallpaperActivity) {
			MobclickAgent.onEvent(activity, "CLICK_PREVIEW");
		}
		
		if (activity.loadState != LoadState.LOAD_FINISHED) {
			Toast.makeText(activity, "图片还未加载完毕，请稍候...", Toast.LENGTH_SHORT).show();
		}
		else {
			activity.showPopups();
		}
	}

}
