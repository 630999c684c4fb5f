/*
 * Handles the positive button of the rationale dialog and then closes the dialog. The list holds
 * the permissions that were just denied. If any of them is marked as always denied, the settings
 * page is opened; otherwise the runtime request is repeated with the same listener, code and full
 * permission array.
 */
package com.melnodex.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.yanzhenjie.permission.AndPermission;

import java.util.List;

class RationaleClickListener implements DialogInterface.OnClickListener {

    final RationaleListener rationaleListener;
    final List list;

    RationaleClickListener(RationaleListener rationaleListener, List list) {
        this.rationaleListener = rationaleListener;
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The Activity cast relies on RationaleListener showing this dialog only when its context
        // is a non-finishing Activity.
        if (AndPermission.hasAlwaysDeniedPermission(rationaleListener.context, list)) {
            PermissionUtil.requestPermission((Activity) rationaleListener.context, rationaleListener.requestCode);
        } else {
            PermissionUtil.requestPermissions(rationaleListener.context, rationaleListener.listener, rationaleListener.requestCode, rationaleListener.permissions);
        }

        dialog.cancel();
    }
}
