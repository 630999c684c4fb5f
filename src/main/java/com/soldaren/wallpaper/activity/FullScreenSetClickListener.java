/*
 * Set-wallpaper button handler that passes the activity's current full-size bitmap to a
 * SetWallpaperTask. The task is labelled with the item's id and a UserWallpaper built from the
 * item, and the handler then calls the activity's own setAsWallpaper.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;
import android.widget.Toast;

import com.soldaren.wallpaper.kernel.LoadState;
import com.umeng.analytics.MobclickAgent;

import com.soldaren.wallpaper.category.UserWallpaper;
import com.soldaren.wallpaper.category.WallpaperDatabase;

// “全屏预览页”和“壁纸预览页”的“设壁纸”按钮事件的监听器
final class FullScreenSetClickListener implements View.OnClickListener{
	private FullScreenPicActivity activity;
	
	FullScreenSetClickListener(FullScreenPicActivity a){
		activity = a;
	}
	
	public final void onClick(View v) {
		// An open menu popup is reset first, so it closes even when the click then returns early.
		if(activity.menuPopup != null && activity.menuPopup.isShowing()) {
			activity.resetActionPanel();
		}
		
		if (activity.currentItem == null) return;  // 当前壁纸是空的，直接返回
		
		if (activity instanceof WallpaperActivity) {
			MobclickAgent.onEvent(activity, "CLICK_SET_SINGLE");
		}
		// The action is recorded before the load check, so a click on an unloaded picture still
		// counts.
		WallpaperDatabase.getInstance().recordAction(activity.currentItem);
		if (activity.loadState == LoadState.LOAD_FINISHED) {
			SetWallpaperTask task = new SetWallpaperTask(activity);
			task.message = "正在设置壁纸...";
			task.itemId = activity.currentItem.id;
			task.item = new UserWallpaper(activity.currentItem);
			// The bitmap is passed at its current size, and cacheFlag is left at the task's
			// default.
			task.execute(activity.getCurrentBitmap());
			activity.setAsWallpaper();
		}
		else {
			Toast.makeText(activity, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
		}
	}
}
