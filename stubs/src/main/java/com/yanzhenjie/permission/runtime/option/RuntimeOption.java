/*
 * AndPermission 2.x stand-in (com.yanzhenjie.permission; the library is not served by any registry): a small working replacement with the members the app calls.
 * Starts a runtime permission request.
 */
package com.yanzhenjie.permission.runtime.option;

import android.content.Context;

import com.yanzhenjie.permission.runtime.PermissionRequest;

public class RuntimeOption {

    private final Context context;

    public RuntimeOption(Context context) {
        this.context = context;
    }

    public PermissionRequest permission(String... permissions) {
        return new PermissionRequest(context, permissions);
    }
}
