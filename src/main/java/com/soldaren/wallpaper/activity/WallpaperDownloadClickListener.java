/*
 * Click handler for an install button in a dialog. It starts an ApkDownloadTask bound to that
 * dialog and to the fragment's activity. It then disables the dialog's install button, looked up
 * by resource name in the app's package, so the layout must contain btn_install_wallpaperapp.
 */
package com.soldaren.wallpaper.activity;

import android.app.AlertDialog;
import android.view.View;

import com.soldaren.wallpaper.utils.ApkDownloadTask;
import com.soldaren.wallpaper.utils.AppUtil;

final class WallpaperDownloadClickListener implements View.OnClickListener {
	private final AlertDialog progressDialog;
	private WallpaperListFragment fragment;
	
	WallpaperDownloadClickListener(WallpaperListFragment fragment, AlertDialog dialog) {
		this.fragment = fragment;
		progressDialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		ApkDownloadTask downloadTask = new ApkDownloadTask();
		downloadTask.progressDialog = progressDialog;
		downloadTask.context = fragment.getActivity();
		// The task receives the dialog and the activity before execute, and the fixed APK URL is
		// its only argument.
		downloadTask.execute(new String[]{"http://cdn.wallpaper.example/apk/wallpaper.apk"});

		// 得到对话框中的Button
		View btnInstall = progressDialog.findViewById(AppUtil.getResourceIdByName(
				fragment.getActivity().getPackageName(), "id",
				"btn_install_wallpaperapp"));
		btnInstall.setEnabled(false);  // 下载未完成，将button设置为不可用
	}

}
