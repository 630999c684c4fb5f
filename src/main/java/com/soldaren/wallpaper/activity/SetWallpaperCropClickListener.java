/*
 * Sets the current picture as the system wallpaper after sizing it against the launcher's desired
 * dimensions. The click checks the load state and the image size, then compares the image's
 * width-to-height ratio with the desired ratio to choose a target size for getCroppedBitmap. The
 * wallpaper is recorded in WallpaperDatabase, and the cropped bitmap goes to a SetWallpaperTask,
 * followed by refreshStatus.
 */
package com.soldaren.wallpaper.activity;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.soldaren.wallpaper.category.UserWallpaper;
import com.soldaren.wallpaper.category.WallpaperDatabase;
import com.soldaren.wallpaper.kernel.ImageSize;
import com.soldaren.wallpaper.kernel.LoadState;
import com.soldaren.wallpaper.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 点击设置壁纸，按计算出的尺寸裁剪后设置
 */
final class SetWallpaperCropClickListener implements View.OnClickListener {

	private FullScreenPicActivity activity;
	
	SetWallpaperCropClickListener(FullScreenPicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {

		
		if (activity.currentWallpaper != null) {
		
			if (activity instanceof WallpaperActivity) {
				MobclickAgent.onEvent(activity, "CLICK_SET_SINGLE");
			}
			
			// 1. 检查图片是否加载完成
			if (activity.loadState != LoadState.LOAD_FINISHED) 
			{
				// 图片还没加载完成，提示不能设置
				Toast.makeText(activity, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
			}
		
			else {
				// 原始壁纸的尺寸
				ImageSize wallpaperSize;
				
				// 2. 获得期望的壁纸宽高
				int desiredWidth = WallpaperManager.getInstance(AppUtils.getAppContext()).getDesiredMinimumWidth();
				// WallpaperManager can report a non-positive desired size when it has no
				// preference, which the ratio code below guards against.
				int desiredHeight = WallpaperManager.getInstance(AppUtils.getAppContext()).getDesiredMinimumHeight();
				
				// A null size, or a width or height of 0 or less, gets a load-failure toast and
				// stops here, so the divisions below never divide by zero.
				wallpaperSize = activity.getImageSize();

				// 注意：如果获得的图片尺寸为空或宽高不大于0，提示加载失败
				if (wallpaperSize == null ||wallpaperSize.width <= 0  || wallpaperSize.height <= 0) {
					Toast.makeText(activity, "图片加载失败，请稍后再设置。", Toast.LENGTH_SHORT).show();
				}
				else {
					// 计算宽高比=宽/高
					float oriWapperRatio = wallpaperSize.width / (float) wallpaperSize.height;
					// desiredRatio stays 0 when either desired dimension is not positive, which
					// makes the first branch impossible and forces the screen-height branch.
					float desiredRatio = 0;
					if (desiredWidth > 0 && desiredHeight > 0) {
						desiredRatio=  desiredWidth / (float) desiredHeight;
					}

					// 3. 如果原始壁纸的宽高比小于期望的宽高比且小于0.9，按期望的尺寸设置
					if (oriWapperRatio < desiredRatio && oriWapperRatio < 0.9) { 
						// Reached only for narrow images. For example, a 600x1200 image has ratio
						// 0.5, and with a desired 1440x1280 (ratio 1.125) both tests pass, so the
						// bitmap is cropped to 1440x1280. A 1920x1080 image (ratio 1.78) fails the
						// 0.9 test and goes to the branch below.
						WallpaperDatabase.getInstance().addWallpaper(activity.currentWallpaper);
						if (activity.loadState == LoadState.LOAD_FINISHED) {
							SetWallpaperTask task = new SetWallpaperTask(activity);
							// the dialog box's message
							task.message = "正在设置壁纸...";
							// the wallpaper's ID
							task.wallpaperId = activity.currentWallpaper.imageId;
							task.wallpaperInfo = new UserWallpaper(activity.currentWallpaper);
							task.keepRatio = false;
							
							
							// getCroppedBitmap is asked for exactly the desired launcher size, and
							// refreshStatus is called right after the task is started.
							Bitmap bitmap = activity.getCroppedBitmap(desiredWidth, desiredHeight);
							task.execute(bitmap);
							activity.refreshStatus();
						}
						else {
							// 图片还没加载完成，提示不能设置
							Toast.makeText(activity, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
						}
					}
					
					// 4. 否则高度填满屏幕，按原始壁纸的宽高比计算宽度
					else {
					
						int heightPixels = activity.getResources().getDisplayMetrics().heightPixels; 
						desiredHeight = heightPixels;
						// The height fills the screen and the width keeps the image ratio. For
						// example, a 1000x2000 image on a screen 1920 pixels tall gives
						// 1920*1000/2000 = 960. The int product is formed before dividing, so the
						// result truncates toward zero.
						desiredWidth =  (heightPixels * wallpaperSize.width) / wallpaperSize.height;
						
						// The database entry is written before the load state is checked again, so
						// it is recorded even if that check fails.
						WallpaperDatabase.getInstance().addWallpaper(activity.currentWallpaper);
						if (activity.loadState == LoadState.LOAD_FINISHED) {
							SetWallpaperTask task = new SetWallpaperTask(activity);
							// the dialog box's message
							task.message = "正在设置壁纸...";
							// the wallpaper's ID
							task.wallpaperId = activity.currentWallpaper.imageId;
							task.wallpaperInfo = new UserWallpaper(activity.currentWallpaper);
							task.keepRatio = false;
							
							
							Bitmap bitmap = activity.getCroppedBitmap(desiredWidth, desiredHeight);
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
		}		
	
	}

}
