/*
 * Once the user confirms, clears the whole favorites database and then asks the fragment's list
 * adapter to redraw.
 */
package com.soldaren.wallpaper.activity;

import android.content.DialogInterface;

final class FavoriteClearOkListener implements android.content.DialogInterface.OnClickListener {

    private FavoriteClearClickListener owner;

    FavoriteClearOkListener(FavoriteClearClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        com.soldaren.wallpaper.category.WallpaperDatabase.getInstance().clearAll();

        // The adapter is reached through the owning click listener's fragment, and it is notified
        // only after clearAll returns.
        owner.fragment.userAdapter.notifyDataSetChanged();
    }
}
