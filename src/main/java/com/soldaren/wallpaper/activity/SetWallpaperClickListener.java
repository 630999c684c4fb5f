/*
 * Sets the current picture as the wallpaper from getCurrentBitmap with keepRatio false. Any open
 * dialog is closed, and the wallpaper is added to WallpaperDatabase before the load state is
 * checked.
 */
package com.soldaren.wallpaper.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.soldaren.wallpaper.category.UserWallpaper;
import com.soldaren.wallpaper.category.WallpaperDatabase;
import com.soldaren.wallpaper.kernel.LoadState;
import com.umeng.analytics.MobclickAgent;

final class SetWallpaperClickListener implements View.OnClickListener {

	private FullScreenPicActivity activity;
	
	SetWallpaperClickListener(FullScreenPicActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
		if (activity.dialog != null && activity.dialog.isShowing()) {
			activity.dismissDialog();	
		}
		
		if (activity.avatarImage != null) {
			if (activity instanceof WallpaperActivity) {
				MobclickAgent.onEvent(activity, "CLICK_SET_SINGLE");
			}
			// 将图片加入到数据库中
			WallpaperDatabase.getInstance().addWallpaper(activity.avatarImage);
			
			// Only a fully loaded image starts a SetWallpaperTask; otherwise a not-loaded toast is
			// shown and the database entry stays.
			if (activity.loadState == LoadState.LOAD_FINISHED) {
				SetWallpaperTask task = new SetWallpaperTask(activity);
				// the dialog box's message
				task.message = "正在设置壁纸...";
				// the wallpaper's ID
				task.wallpaperId = activity.avatarImage.imageId;
				task.wallpaperInfo = new UserWallpaper(activity.avatarImage);
				task.keepRatio = false;
				// getCurrentBitmap supplies the bitmap here, whereas the other set-wallpaper
				// listeners use the original or a cropped bitmap.
				Bitmap bitmap = activity.getCurrentBitmap();
				task.execute(new Bitmap[]{bitmap});
				activity.setAsWallpaper();
			}
			else {
				// 图片还没加载完成，提示不能设置
				Toast.makeText(activity, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
			}
		}		
	}
}
