/*
 * Set-wallpaper handler that first sizes the image to the screen. It compares the picture's aspect
 * ratio with the wallpaper manager's desired size and picks target dimensions. It then hands the
 * activity's bitmap, scaled to those dimensions, to a SetWallpaperTask with caching turned off.
 */
package com.soldaren.wallpaper.activity;

import android.app.WallpaperManager;
import android.view.View;
import android.widget.Toast;

import com.soldaren.wallpaper.kernel.LoadState;
import com.soldaren.wallpaper.kernel.Point;
import com.soldaren.wallpaper.utils.AppUtil;
import com.umeng.analytics.MobclickAgent;

import com.soldaren.wallpaper.category.UserWallpaper;
import com.soldaren.wallpaper.category.WallpaperDatabase;

// “全屏预览页”和“壁纸预览页”的“设壁纸”按钮事件的监听器
final class FullScreenSetWallpaperListener implements View.OnClickListener{
	private FullScreenPicActivity activity;
	
	FullScreenSetWallpaperListener(FullScreenPicActivity a){
		activity = a;
	}
	
	public final void onClick(View v) {
		if (activity.currentItem == null) return;  // 当前壁纸是空的，直接返回
		
		if (activity instanceof WallpaperActivity) {
			MobclickAgent.onEvent(activity, "CLICK_SET_SINGLE");
		}

		if (activity.loadState == LoadState.LOAD_FINISHED) {
			int width = WallpaperManager.getInstance(AppUtil.getAppContext()).getDesiredMinimumWidth();
			int height = WallpaperManager.getInstance(AppUtil.getAppContext()).getDesiredMinimumHeight();
			// If the manager reports a zero or negative size, screenRatio stays 0, so every
			// picture falls into the scale-by-height case below.
			float screenRatio = 0;
			if (width > 0 && height > 0) {
				screenRatio = (float) width / (float) height;
			}
			Point originalSize = activity.getOriginalSize();
			if (originalSize == null || originalSize.x <= 0 || originalSize.y <= 0) {
				Toast.makeText(activity, "图片加载失败，请稍后再设置。", Toast.LENGTH_SHORT).show();
				return;
			}

			float picRatio = (float) originalSize.x / (float) originalSize.y;

			// 图片不够窄时，按屏幕高度等比缩放
			if (picRatio >= screenRatio || picRatio >= 0.9) {
				// Width is the display height times the picture's width over its height,
				// multiplied before the integer division. Example: a desired size of 2160x1920
				// gives screenRatio 1.125. A 1920x1080 picture (ratio 1.78) on a 1920-pixel-tall
				// display then gets 1920*1920/1080 = 3413 by 1920. A 1080x1920 picture (0.5625)
				// stays below both limits and keeps 2160x1920.
				width = activity.getResources().getDisplayMetrics().heightPixels * originalSize.x/originalSize.y;
				height = activity.getResources().getDisplayMetrics().heightPixels;
			}
			
			WallpaperDatabase.getInstance().recordAction(activity.currentItem);
			if (activity.loadState == LoadState.LOAD_FINISHED) {
				SetWallpaperTask task = new SetWallpaperTask(activity);
				task.message = "正在设置壁纸...";
				task.itemId = activity.currentItem.id;
				task.item = new UserWallpaper(activity.currentItem);
				// The task is told not to cache; FullScreenSetClickListener leaves this flag
				// untouched.
				task.cacheFlag = false;
				task.execute(activity.getScaledBitmap(width, height));
				activity.setAsWallpaper();
			}
			else {
				Toast.makeText(activity, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
			}
		}
		else {
			Toast.makeText(activity, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
		}
	}
}
