/*
 * Preview button handler for a full-screen picture page: it counts the click for analytics on
 * WallpaperActivity pages and opens the activity's popups once the picture is ready.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;
import android.widget.Toast;

import com.soldaren.wallpaper.kernel.LoadState;
import com.umeng.analytics.MobclickAgent;

// "预览"按钮的点击事件的监听器
final class FullScreenPreviewClickListener implements View.OnClickListener {
	private FullScreenPicActivity activity;
	
	FullScreenPreviewClickListener(FullScreenPicActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View arg0) {
		// 统计
		if (activity instanceof WallpaperActivity) {
			MobclickAgent.onEvent(activity, "CLICK_PREVIEW");
		}
		
		// Any state other than LOAD_FINISHED, a failed load included, only shows the please-wait
		// toast.
		if (activity.loadState != LoadState.LOAD_FINISHED) {
			Toast.makeText(activity, "图片还未加载完毕，请稍候...", Toast.LENGTH_SHORT).show();
		}
		else {
			activity.showPopups();
		}
	}
}
