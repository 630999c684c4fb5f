/*
 * AndPermission 2.x stand-in (com.yanzhenjie.permission; the library is not served by any registry): a small working replacement with the members the app calls.
 * A runtime permission request. start() answers at once when the phone already grants every
 * permission; otherwise it shows the caller's Rationale first for the permissions the user has
 * refused before, then asks the user through Activity.requestPermissions when the context is a
 * running activity (Android 6 and later). The answer, from what the phone then holds, goes to
 * onGranted with all the permissions, or to onDenied with those still refused. Where it cannot
 * ask (no activity), it answers from the current grants.
 */
package com.yanzhenjie.permission.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.bridge.BridgeFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionRequest {

    private final Context context;
    private final String[] permissions;
    private Rationale<List<String>> rationale;
    private Action<List<String>> granted;
    private Action<List<String>> denied;

    public PermissionRequest(Context context, String[] permissions) {
        this.context = context;
        this.permissions = permissions == null ? new String[0] : permissions;
    }

    public PermissionRequest rationale(Rationale<List<String>> rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionRequest onGranted(Action<List<String>> granted) {
        this.granted = granted;
        return this;
    }

    public PermissionRequest onDenied(Action<List<String>> denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        List<String> refused = refusedPermissions();
        if (refused.isEmpty()) {
            answer();
            return;
        }
        RequestExecutor executor = new RequestExecutor() {
            @Override
            public void execute() {
                ask();
            }

            @Override
            public void cancel() {
                answer();
            }
        };
        List<String> explain = rationalePermissions(refused);
        if (rationale != null && !explain.isEmpty()) {
            rationale.showRationale(context, explain, executor);
        } else {
            executor.execute();
        }
    }

    private void ask() {
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean asking = BridgeFragment.requestPermissions((Activity) context, permissions,
                    new BridgeFragment.Callback() {
                        @Override
                        public void onBack() {
                            answer();
                        }
                    });
            if (asking) {
                return;
            }
        }
        answer();
    }

    private void answer() {
        List<String> refused = refusedPermissions();
        if (refused.isEmpty()) {
            if (granted != null) {
                granted.onAction(Arrays.asList(permissions));
            }
        } else if (denied != null) {
            denied.onAction(refused);
        }
    }

    private List<String> refusedPermissions() {
        List<String> refused = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                refused.add(permission);
            }
        }
        return refused;
    }

    private List<String> rationalePermissions(List<String> refused) {
        List<String> explain = new ArrayList<String>();
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : refused) {
                if (((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                    explain.add(permission);
                }
            }
        }
        return explain;
    }
}
