/*
 * Dialog button listener that takes no action on click; the AdClickListener passed to its
 * constructor is not stored.
 */
package com.soldaren.wallpaper.utils;

import android.content.DialogInterface;

/**
 * This click listener will do nothing.
 */
final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    EmptyDialogClickListener(AdClickListener adClickListener) {
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
