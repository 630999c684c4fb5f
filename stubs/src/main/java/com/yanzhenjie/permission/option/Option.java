/*
 * AndPermission 2.x stand-in (com.yanzhenjie.permission; the library is not served by any registry): a small working replacement with the members the app calls.
 * What AndPermission.with(context) offers: runtime permissions, the notification switch and the
 * write-settings permission.
 */
package com.yanzhenjie.permission.option;

import android.content.Context;

import com.yanzhenjie.permission.notify.option.NotifyOption;
import com.yanzhenjie.permission.runtime.option.RuntimeOption;
import com.yanzhenjie.permission.setting.Setting;

public class Option {

    private final Context context;

    public Option(Context context) {
        this.context = context;
    }

    public RuntimeOption runtime() {
        return new RuntimeOption(context);
    }

    public NotifyOption notification() {
        return new NotifyOption(context);
    }

    public Setting setting() {
        return new Setting(context);
    }
}
