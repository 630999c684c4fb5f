/*
 * Starts an ApkDownloadTask when the install button of the dialog from
 * WallpaperListFragment.showInstallAppDialog is clicked. The task gets that dialog as its progress
 * dialog and the fragment's activity as context.
 */
package com.soldaren.wallpaper.activity;

import android.app.AlertDialog;
import android.view.View;

import com.soldaren.wallpaper.utils.ApkDownloadTask;
import com.soldaren.wallpaper.utils.AppUtils;

final class FragmentDownloadClickListener implements View.OnClickListener {
    private WallpaperListFragment fragment;
    private final AlertDialog dialog;

    FragmentDownloadClickListener(WallpaperListFragment fragment, AlertDialog dialogobj) {
        this.fragment = fragment;
        dialog = dialogobj;
    }

    public final void onClick(View v) {
        ApkDownloadTask downloader = new ApkDownloadTask();
        downloader.progressDialog = dialog;
        downloader.context = fragment.getActivity();
        downloader.execute("http://downloads.example/apk/app.apk");
        View btn = dialog.findViewById(AppUtils.getResourceIdByName(fragment.getActivity().getPackageName(), "id", "btn_install_wallpaperapp"));
        // Disabling the install button once the task has started stops further clicks from
        // launching more downloads.
        btn.setEnabled(false);
    }
}
