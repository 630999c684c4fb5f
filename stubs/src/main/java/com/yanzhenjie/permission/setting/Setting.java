/*
 * AndPermission 2.x stand-in (com.yanzhenjie.permission; the library is not served by any registry): a small working replacement with the members the app calls.
 * Starts a request for a system-settings permission.
 */
package com.yanzhenjie.permission.setting;

import android.content.Context;

import com.yanzhenjie.permission.setting.write.WriteRequest;

public class Setting {

    private final Context context;

    public Setting(Context context) {
        this.context = context;
    }

    public WriteRequest write() {
        return new WriteRequest(context);
    }
}
