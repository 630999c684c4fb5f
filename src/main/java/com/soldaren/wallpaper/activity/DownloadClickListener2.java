/*
 * Handles a click that records the current wallpaper and, once its image is loaded, saves it and
 * hands the local file to the activity's cropper. Any open dialog is dismissed first.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;
import android.widget.Toast;

import com.soldaren.wallpaper.category.WallpaperDatabase;
import com.soldaren.wallpaper.kernel.LoadState;

import java.io.File;

final class DownloadClickListener2 implements View.OnClickListener {

	private FullScreenPicActivity activity;
	
	DownloadClickListener2(FullScreenPicActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
		if (activity.dialog != null && activity.dialog.isShowing()) {
			activity.dismissDialog();	
		}
		
		if (activity.currentWallpaper != null) {
			// 将图片加入到数据库中
			WallpaperDatabase.getInstance().addWallpaper(activity.currentWallpaper);
			
			activity.refreshStatus();

			// Saving and cropping need a fully loaded image; otherwise only the database entry and
			// the status refresh happen, and a not-loaded toast is shown.
			if (activity.loadState == LoadState.LOAD_FINISHED) 
			{
				try {
					activity.saveWallpaper(activity.currentWallpaper);
					// Cropping needs a non-empty localPath, an existing file and a cropper; if any
					// is missing, a load-failure toast is shown.
					if (activity.currentWallpaper.localPath != null && activity.currentWallpaper.localPath.length() > 0) {
						// 本地文件存在时交给裁剪器处理
						File file = new File(activity.currentWallpaper.localPath);
						if (activity.cropper != null && file.exists()) {
							activity.cropper.cropWallpaper(activity.currentWallpaper.localPath);
						}
						else {
							Toast.makeText(activity, "加载图片失败，请重试。", Toast.LENGTH_SHORT).show();
						}
					}
					else {
						Toast.makeText(activity, "加载图片失败，请重试。", Toast.LENGTH_SHORT).show();
					}
				} catch (SecurityException e) {
					// A SecurityException from the save or the file check is only printed, so the
					// click ends with no message to the user.
					e.printStackTrace();
				}
			}
			else {
				// 图片还没加载完成，提示不能设置
				Toast.makeText(activity, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
			}
		}		
	}
}
