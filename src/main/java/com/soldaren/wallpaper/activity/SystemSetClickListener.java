/*
 * Lets the user set the current picture through the system's own wallpaper chooser. It needs a
 * loaded item with a non-empty URL and asks the activity to cache that item. It then sends a
 * set-wallpaper intent for the cached file through a chooser.
 */
package com.soldaren.wallpaper.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.soldaren.wallpaper.kernel.LoadState;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

final class SystemSetClickListener implements View.OnClickListener {
	private FullScreenPicActivity activity;
	
	SystemSetClickListener(FullScreenPicActivity a) {
		activity = a;
	}

	@Override
	public final void onClick(View arg0) {
		// A missing item or an empty URL fails before any analytics event is sent.
		if (activity.currentItem == null ||
				activity.currentItem.url == null ||
				activity.currentItem.url.length() == 0) {
			Toast.makeText(activity, "很抱歉，打开系统设置失败。", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (activity instanceof WallpaperActivity) {
			MobclickAgent.onEvent(activity, "CLICK_SET_BY_SYS");
		}
		if (activity.loadState == LoadState.LOAD_FINISHED) {
			activity.cacheToFavorite(activity.currentItem);  // 先缓存图片，然后才能通过系统设置壁纸
			
			File currentFile = new File(activity.currentItem.path);
			// If currentItem.path still has no file after caching, nothing is launched and the
			// failure toast is shown.
			if (!currentFile.exists()) {
				Toast.makeText(activity, "很抱歉，打开系统设置失败。", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = FullScreenPicActivity.createSetWallpaperIntent(Uri.fromFile(currentFile), "image/jpeg");
			// The read grant lets the receiving app open the file URI. The type is fixed to
			// image/jpeg whatever the file holds.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivity(Intent.createChooser(intent, "系统设置"));
		}
		else {
			Toast.makeText(activity, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
		}
	}

}
