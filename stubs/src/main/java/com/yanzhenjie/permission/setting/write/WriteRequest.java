/*
 * AndPermission 2.x stand-in (com.yanzhenjie.permission; the library is not served by any registry): a small working replacement with the members the app calls.
 * A request for the permission to change system settings (WRITE_SETTINGS), which from Android 6 on
 * only the user can give in the system settings. start() answers onGranted at once when the app
 * may already write them; otherwise it opens the app's page of that permission when the context
 * is a running activity, and when the user comes back answers onGranted or onDenied from what the
 * phone then allows. Where it cannot open it, it answers from the current state.
 */
package com.yanzhenjie.permission.setting.write;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.bridge.BridgeFragment;

public class WriteRequest {

    private final Context context;
    private Action<Void> granted;
    private Action<Void> denied;

    public WriteRequest(Context context) {
        this.context = context;
    }

    public WriteRequest onGranted(Action<Void> granted) {
        this.granted = granted;
        return this;
    }

    public WriteRequest onDenied(Action<Void> denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        if (!canWrite() && context instanceof Activity) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            boolean opened = BridgeFragment.startForResult((Activity) context, intent, new BridgeFragment.Callback() {
                @Override
                public void onBack() {
                    answer();
                }
            });
            if (opened) {
                return;
            }
        }
        answer();
    }

    private boolean canWrite() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    private void answer() {
        if (canWrite()) {
            if (granted != null) {
                granted.onAction(null);
            }
        } else if (denied != null) {
            denied.onAction(null);
        }
    }
}
