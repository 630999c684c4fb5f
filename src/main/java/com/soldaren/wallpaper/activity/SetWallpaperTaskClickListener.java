/*
 * Sets the current picture as the wallpaper from the activity's getOriginalBitmap result, after
 * dismissing any open dialog and recording the wallpaper in WallpaperDatabase. Unlike the cropping
 * and scaled listeners, it leaves task.keepRatio at SetWallpaperTask's own value.
 */
package com.soldaren.wallpaper.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.soldaren.wallpaper.category.UserWallpaper;
import com.soldaren.wallpaper.category.WallpaperDatabase;
import com.soldaren.wallpaper.kernel.LoadState;
import com.umeng.analytics.MobclickAgent;

final class SetWallpaperTaskClickListener implements View.OnClickListener {

	private FullScreenPicActivity activity;
	
	SetWallpaperTaskClickListener(FullScreenPicActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
		if (activity.dialog != null && activity.dialog.isShowing()) {
			activity.dismissDialog();	
		}
		
		if (activity.currentWallpaper != null) {
			if (activity instanceof WallpaperActivity) {
				
				if (activity instanceof WallpaperActivity) {
					MobclickAgent.onEvent(activity, "CLICK_SET_SINGLE");
				}
				
			}
		
			// 将图片加入到数据库中
			WallpaperDatabase.getInstance().addWallpaper(activity.currentWallpaper);
			
			// The database entry is already written at this point, so it stays recorded even when
			// the image has not finished loading and only a toast is shown.
			if (activity.loadState == LoadState.LOAD_FINISHED) {
				SetWallpaperTask task = new SetWallpaperTask(activity);
				// the dialog box's message
				task.message = "正在设置壁纸...";
				// the wallpaper's ID
				task.wallpaperId = activity.currentWallpaper.imageId;
				task.wallpaperInfo = new UserWallpaper(activity.currentWallpaper);
				// The bitmap is passed to the task as returned, and refreshStatus is called right
				// after execute.
				Bitmap bitmap = activity.getOriginalBitmap();
				task.execute(bitmap);
				activity.refreshStatus();
			}
			else {
				// 图片还没加载完成，提示不能设置
				Toast.makeText(activity, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
			}
		}	
	}
}
