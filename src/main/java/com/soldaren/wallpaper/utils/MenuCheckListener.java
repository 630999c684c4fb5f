/*
 * Writes each multi-choice toggle into the caller's checked array at the toggled item's index, so
 * the array tracks the current selection.
 */
package com.soldaren.wallpaper.utils;

import android.content.DialogInterface;

final class MenuCheckListener implements DialogInterface.OnMultiChoiceClickListener {
    private final boolean[] checked;

    MenuCheckListener(WallpaperMenuPopup menu, boolean[] checked) {
        this.checked = checked;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        checked[which] = isChecked;
    }
}
