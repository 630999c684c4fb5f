/*
 * Click listener whose only action is to dismiss the AlertDialog supplied when it was created,
 * whatever view was clicked.
 */
package com.soldaren.wallpaper.activity;

import android.app.AlertDialog;
import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
	private final AlertDialog dialog;
	
	DismissDialogClickListener(WallpaperListFragment fragment, AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
