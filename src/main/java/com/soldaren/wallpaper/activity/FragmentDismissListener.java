/*
 * Dismisses the AlertDialog given at construction on click;
 * WallpaperListFragment.showInstallAppDialog binds it to the cancel button.
 */
package com.soldaren.wallpaper.activity;

import android.app.AlertDialog;
import android.view.View;

final class FragmentDismissListener implements View.OnClickListener {
    private final AlertDialog dialog;

    FragmentDismissListener(WallpaperListFragment fragment, AlertDialog dialogobj) {
        dialog = dialogobj;
    }

    public final void onClick(View v) {
        dialog.dismiss();
    }
}
