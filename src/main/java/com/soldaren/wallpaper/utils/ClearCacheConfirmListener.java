/*
 * On any dialog button click, starts a CacheClearTask with the menu's context and the shared
 * checked array; the button index is not used.
 */
package com.soldaren.wallpaper.utils;

import android.content.DialogInterface;

final class ClearCacheConfirmListener implements DialogInterface.OnClickListener {
    private WallpaperMenuPopup owner;
    private final boolean[] checked;
    ClearCacheConfirmListener(WallpaperMenuPopup menu, boolean[] checked) {
        this.owner = menu;
        this.checked = checked;
    }
    @Override
    public final void onClick(DialogInterface mDialog, int mWhichButton) {
        CacheClearTask mTask = new CacheClearTask(this.owner.context, this.checked);
        mTask.execute();
    }
}
