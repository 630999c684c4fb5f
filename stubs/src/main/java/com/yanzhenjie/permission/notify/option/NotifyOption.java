/*
 * AndPermission 2.x stand-in (com.yanzhenjie.permission; the library is not served by any registry): a small working replacement with the members the app calls.
 * Starts a request for the app's notification switch.
 */
package com.yanzhenjie.permission.notify.option;

import android.content.Context;

import com.yanzhenjie.permission.notify.PermissionRequest;

public class NotifyOption {

    private final Context context;

    public NotifyOption(Context context) {
        this.context = context;
    }

    public PermissionRequest permission() {
        return new PermissionRequest(context);
    }
}
