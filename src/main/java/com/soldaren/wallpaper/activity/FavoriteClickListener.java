/*
 * Toggles the favorite state of the picture shown in FullScreenPicActivity. Removing a favorite
 * goes through a confirmation dialog whose buttons use FavoriteDialogListener and
 * NoOpDialogClickListener. Adding one saves a UserWallpaper on a FavoriteSaveThread, records the
 * wallpaper in WallpaperDatabase, swaps the button icon and flips isFavorite.
 */
package com.soldaren.wallpaper.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.soldaren.wallpaper.category.UserWallpaper;
import com.soldaren.wallpaper.category.WallpaperDatabase;
import com.soldaren.wallpaper.kernel.DDLog;
import com.soldaren.wallpaper.kernel.LoadState;
import com.soldaren.wallpaper.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

final class FavoriteClickListener implements View.OnClickListener {
	
	/**
	 * Package-visible because FavoriteSaveThread reaches the activity through this field.
	 */
	FullScreenPicActivity activity;
	
	FavoriteClickListener(FullScreenPicActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
		if (activity.avatarImage != null)
		{
			DDLog.info("favorate status", "set favorate status: id = " + activity.avatarImage.imageId);
			Toast.makeText(activity, "id = " + activity.avatarImage.imageId, Toast.LENGTH_LONG).show();
			// The favorite branch only shows the dialog, leaving isFavorite and the icon unchanged
			// here.
			if (activity.isFavorite) 
			{
				AlertDialog alert = new AlertDialog.Builder(activity)
						.setTitle(activity.getResources().getString(AppUtils.getResId("R.string.wallpaperdd_alert_dialog_header")))
						.setMessage(activity.getResources().getString(AppUtils.getResId("R.string.wallpaperdd_on_remove_favorate_prompt")))
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(activity.getResources().getString(AppUtils.getResId("R.string.wallpaperdd_text_ok_button")), new FavoriteDialogListener(this))
						.setNegativeButton(activity.getResources().getString(AppUtils.getResId("R.string.wallpaperdd_text_cancel_button")), new NoOpDialogClickListener(this))
						.show();
			}
			else {
				
				// umeng统计
				if (activity instanceof WallpaperActivity) {
					MobclickAgent.onEvent(activity, "CLICK_FAVORATE");
				}
				
				// The background save starts only for a fully loaded image, but the database add,
				// the icon swap and the flag flip below run whatever the load state.
				if (activity.loadState == LoadState.LOAD_FINISHED) {
					UserWallpaper item = new UserWallpaper(activity.avatarImage);
					
					FavoriteSaveThread thread = new FavoriteSaveThread(this, item);
					thread.start();
					// This toast appears right after start(), before the background save has
					// finished, with the favorites folder path filled into the format string.
					Toast.makeText(activity, 
							String.format(activity.getResources().getString(AppUtils.getResId("R.string.wallpaperdd_favorate_success_prompt")), "picvendor/Wallpaper/favorate/"), 
							Toast.LENGTH_LONG).show();
				}
				WallpaperDatabase.getInstance().addWallpaper(activity.avatarImage);
				// 设置为喜欢显示的图标
				activity.favoriteButton.setImageDrawable(activity.getResources().getDrawable(AppUtils.getResId("R.drawable.wallpaperdd_btn_remove_favorate")));
				activity.isFavorite = !activity.isFavorite;
			}
		}
	}
}
