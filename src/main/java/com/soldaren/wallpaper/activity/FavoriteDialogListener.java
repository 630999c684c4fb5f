/*
 * Handles a button of a dialog owned by FavoriteClickListener. It removes the current image from
 * WallpaperDatabase by imageId, restores the add-to-favorite icon and inverts the activity's
 * isFavorite flag, whichever button was pressed.
 */
package com.soldaren.wallpaper.activity;

import android.content.DialogInterface;

import com.soldaren.wallpaper.category.WallpaperDatabase;
import com.soldaren.wallpaper.utils.AppUtils;

final class FavoriteDialogListener implements DialogInterface.OnClickListener {
    private FavoriteClickListener host;

    FavoriteDialogListener(FavoriteClickListener owner) {
        host = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        WallpaperDatabase.getInstance().removeWallpaper(host.activity.avatarImage.imageId);
        host.activity.favoriteButton.setImageDrawable(host.activity.getResources()
                .getDrawable(AppUtils.getResId("R.drawable.wallpaperdd_btn_add_favorate")));
        host.activity.isFavorite = !host.activity.isFavorite;
    }
}
