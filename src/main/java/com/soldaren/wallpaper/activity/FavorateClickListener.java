/*
 * Handles the favourite button on a full-screen picture page, acting on the current item according
 * to the activity's favourite flag. When the item is already a favourite, it only opens a
 * confirmation dialog whose buttons are given this listener, and through it the activity field.
 * Otherwise it records the action and starts a background add once the picture has loaded. It then
 * swaps the icon and flips the activity's favourite flag.
 */
package com.soldaren.wallpaper.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.soldaren.wallpaper.kernel.AppLog;
import com.soldaren.wallpaper.kernel.LoadState;
import com.soldaren.wallpaper.utils.AppUtil;
import com.umeng.analytics.MobclickAgent;

import com.soldaren.wallpaper.category.UserWallpaper;
import com.soldaren.wallpaper.category.WallpaperDatabase;

// “喜欢”按钮的点击事件的监听器
final class FavorateClickListener implements View.OnClickListener{
	FullScreenPicActivity activity;
	
	FavorateClickListener(FullScreenPicActivity a){
		activity = a;
	}
	
	public final void onClick(View arg0) {
		if (activity.currentItem == null) return;

		AppLog.logDebug("favorate status", "set favorate status: id = " + activity.currentItem.id);
		Toast.makeText(activity, "id = " + activity.currentItem.id, Toast.LENGTH_LONG).show();
		// Removal never happens here. Both outcomes are left to the dialog's button listeners, and
		// the flag and icon are not touched in this branch.
		if (activity.favorite) {
			new AlertDialog.Builder(activity)
			.setTitle(activity.getResources().getString(AppUtil.getResourceId("R.string.wallpaperdd_alert_dialog_header")))
			.setMessage(activity.getResources().getString(AppUtil.getResourceId("R.string.wallpaperdd_on_remove_favorate_prompt")))
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(
					activity.getResources().getString(AppUtil.getResourceId("R.string.wallpaperdd_text_ok_button")),
					new RemoveFavorateOkListener(this))
			.setNegativeButton(
					activity.getResources().getString(AppUtil.getResourceId("R.string.wallpaperdd_text_cancel_button")),
					new RemoveFavorateCancelListener(this))
			.show();
			
		}
		else {
			if (activity instanceof WallpaperActivity) {
				MobclickAgent.onEvent(activity, "CLICK_FAVORATE");
			}
			// The add task and the success toast need a loaded picture. The folder path is
			// inserted into the localized prompt through its format placeholder.
			if (activity.loadState == LoadState.LOAD_FINISHED) {
				final UserWallpaper finalItem = new UserWallpaper(activity.currentItem);
				AddFavorateTask m = new AddFavorateTask(this, finalItem);
				m.start();

				String promptTmp = activity.getResources().getString(AppUtil.getResourceId("R.string.wallpaperdd_favorate_success_prompt"));
				String prompt = String.format(promptTmp, "demoapp/Wallpaper/favorate/");
				Toast.makeText(activity, prompt, Toast.LENGTH_LONG).show();
			}
			// These three steps run even while the picture is still loading, so the icon and flag
			// can show a favourite when no add task was started.
			WallpaperDatabase.getInstance().recordAction(activity.currentItem);  // 记录动作
			activity.favoriteIcon.setImageDrawable(activity.getResources().getDrawable(AppUtil.getResourceId("R.drawable.wallpaperdd_btn_remove_favorate")));
			activity.favorite = !activity.favorite;
		}
	}
}
