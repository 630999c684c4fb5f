/*
 * Dialog button listener that does nothing on click; the menu passed to its constructor is
 * ignored.
 */
package com.soldaren.wallpaper.utils;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {

    DialogDismissListener(WallpaperMenuPopup menu) {
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
