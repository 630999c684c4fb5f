/*
 * Opens a dialog with a custom install layout when clicked. Its install and cancel buttons are
 * wired to InstallAppClickListener and CancelInstallClickListener, and each of those receives this
 * listener and the dialog. Layout and view ids are looked up by resource name through
 * AppUtil.getIdentifier.
 */
package com.soldaren.wallpaper.activity;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.soldaren.wallpaper.utils.AppUtil;

final class DownloadAppClickListener implements View.OnClickListener
{
	final NewMainActivity activity;
	
	DownloadAppClickListener(NewMainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View arg0)
	{
        final AlertDialog dlg;
		dlg = new AlertDialog.Builder(activity).create();
		// The dialog is shown before its window content is replaced, so the custom layout takes
		// the place of the builder's default content.
		dlg.show();

		Window window = dlg.getWindow();
		window.setContentView(AppUtil.getIdentifier(activity.getPackageName(), "layout", "wallpaperdd_downapp_alert_dialog"));
		dlg.findViewById(AppUtil.getIdentifier(activity.getPackageName(), "id", "btn_install_wallpaperapp")).setOnClickListener(new InstallAppClickListener(this, dlg));
		dlg.findViewById(AppUtil.getIdentifier(activity.getPackageName(), "id", "btn_cancel_install_wallpaperapp")).setOnClickListener(new CancelInstallClickListener(this, dlg));
		Button install = (Button) dlg.findViewById(AppUtil.getIdentifier(activity.getPackageName(), "id", "btn_install_wallpaperapp"));
		// The install button is clicked in code right after it is wired, so
		// InstallAppClickListener runs at once without the user tapping it.
		install.performClick();
	}
}
