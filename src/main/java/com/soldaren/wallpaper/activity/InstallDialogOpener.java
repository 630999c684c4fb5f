/*
 * On click, builds the install-app dialog for NewMainActivity. The install button is wired to
 * DownloadClickListener and the cancel button to DismissDialogListener, then the install button is
 * clicked in code so the download starts as soon as the dialog appears.
 */
package com.soldaren.wallpaper.activity;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.soldaren.wallpaper.utils.AppUtils;

final class InstallDialogOpener implements View.OnClickListener {
    /**
     * Package-visible because DownloadClickListener reads it for the download context and the
     * package name.
     */
    final NewMainActivity activity;

    InstallDialogOpener(NewMainActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        AlertDialog myDialog = new AlertDialog.Builder(activity).create();
        // The dialog is shown before its window content is replaced, so the layout loaded by name
        // takes the place of the default dialog content.
        myDialog.show();
        Window window = myDialog.getWindow();
        window.setContentView(AppUtils.getResourceIdByName(activity.getPackageName(), "layout", "wallpaperdd_downapp_alert_dialog"));
        View btnInstall = myDialog.findViewById(AppUtils.getResourceIdByName(activity.getPackageName(), "id", "btn_install_wallpaperapp"));
        btnInstall.setOnClickListener(new DownloadClickListener(this, myDialog));
        View btnCancelInstall = myDialog.findViewById(AppUtils.getResourceIdByName(activity.getPackageName(), "id", "btn_cancel_install_wallpaperapp"));
        btnCancelInstall.setOnClickListener(new DismissDialogListener(this, myDialog));
        ((Button) myDialog.findViewById(AppUtils.getResourceIdByName(activity.getPackageName(), "id", "btn_install_wallpaperapp"))).performClick();
    }
}
