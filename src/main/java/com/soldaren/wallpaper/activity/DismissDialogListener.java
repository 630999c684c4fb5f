/*
 * Dismisses the AlertDialog handed in at construction on click; InstallDialogOpener binds it to
 * the install dialog's cancel button.
 */
package com.soldaren.wallpaper.activity;

import android.app.AlertDialog;
import android.view.View;

final class DismissDialogListener implements  View.OnClickListener {
    private final AlertDialog dialog;

    DismissDialogListener(InstallDialogOpener opener, AlertDialog dialogobj) {
        dialog = dialogobj;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
