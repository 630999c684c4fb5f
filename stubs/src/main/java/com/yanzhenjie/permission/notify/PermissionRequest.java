/*
 * AndPermission 2.x stand-in (com.yanzhenjie.permission; the library is not served by any registry): a small working replacement with the members the app calls.
 * A request for the app's notification switch, which only the user can turn on in the system
 * settings. start() answers onGranted at once when notifications are on; otherwise it shows the
 * caller's Rationale (or goes straight on), and execute() opens the app's notification settings
 * when the context is a running activity. When the user comes back, or on cancel(), the answer is
 * read from the switch: onGranted or onDenied.
 */
package com.yanzhenjie.permission.notify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.bridge.BridgeFragment;

public class PermissionRequest {

    private final Context context;
    private Rationale<Void> rationale;
    private Action<Void> granted;
    private Action<Void> denied;

    public PermissionRequest(Context context) {
        this.context = context;
    }

    public PermissionRequest rationale(Rationale<Void> rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionRequest onGranted(Action<Void> granted) {
        this.granted = granted;
        return this;
    }

    public PermissionRequest onDenied(Action<Void> denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        if (enabled()) {
            answer();
            return;
        }
        RequestExecutor executor = new RequestExecutor() {
            @Override
            public void execute() {
                openSettings();
            }

            @Override
            public void cancel() {
                answer();
            }
        };
        if (rationale != null) {
            rationale.showRationale(context, null, executor);
        } else {
            executor.execute();
        }
    }

    private void openSettings() {
        if (context instanceof Activity) {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.getPackageName(), null));
            }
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

    private boolean enabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    private void answer() {
        if (enabled()) {
            if (granted != null) {
                granted.onAction(null);
            }
        } else if (denied != null) {
            denied.onAction(null);
        }
    }
}
