/*
 * The constructor keeps no reference to its owner and onClick does nothing, so the button only
 * closes the dialog.
 */
package com.soldaren.wallpaper.activity;

import android.content.DialogInterface;

/**
 * Dialog的无操作监听器
 */
final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    NoOpDialogClickListener(FavoriteClickListener owner) {

    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
