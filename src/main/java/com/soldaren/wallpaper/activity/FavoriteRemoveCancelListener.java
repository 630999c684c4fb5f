/*
 * Handles the removal dialog's cancel button by doing nothing, so the dialog closes and the
 * favorite stays.
 */
package com.soldaren.wallpaper.activity;

import android.content.DialogInterface;

//取消移除操作
final class FavoriteRemoveCancelListener implements android.content.DialogInterface.OnClickListener {

    FavoriteRemoveCancelListener(FavoriteRemoveClickListener favoriteRemoveClickListener) {

    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

}
