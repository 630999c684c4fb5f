/*
 * Starts an ApkDownloadTask when the install button of InstallDialogOpener's dialog is clicked.
 * The task gets that dialog as its progress dialog and the opener's activity as context.
 */
package com.soldaren.wallpaper.activity;

import android.app.AlertDialog;
import android.view.View;

import com.soldaren.wallpaper.utils.ApkDownloadTask;
import com.soldaren.wallpaper.utils.AppUtils;

final class DownloadClickListener implements View.OnClickListener {
    private InstallDialogOpener parent;
    private final AlertDialog dialog;

    DownloadClickListener(InstallDialogOpener opener, AlertDialog dialogobj) {
        parent = opener;
        dialog = dialogobj;
    }

    public final void onClick(View v) {
        ApkDownloadTask downloader = new ApkDownloadTask();
        downloader.progressDialog = dialog;
        downloader.context = parent.activity;
        downloader.execute("http://downloads.example/apk/app.apk");
        // The install button is looked up by name in the activity's package and disabled, so
        // another click cannot start a second download.
        View btn = dialog.findViewById(AppUtils.getResourceIdByName(parent.activity.getPackageName(), "id", "btn_install_wallpaperapp"));
        btn.setEnabled(false);
    }
}
