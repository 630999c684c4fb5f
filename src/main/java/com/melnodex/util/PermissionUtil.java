/*
 * Wraps the AndPermission library for runtime and write-settings permission requests. Request
 * codes 1001 to 1005 select the permission set that checkPermission tests. The request helpers all
 * go through requestPermissions, which calls the listener at once when the permissions are already
 * held. Otherwise it starts a runtime request whose denial is handled by RationaleListener. That
 * handler may show a dialog whose button, through RationaleClickListener, either repeats
 * requestPermissions or opens a settings page through requestPermission. The class also limits how
 * often the welcome dialog is shown and reports the permission state.
 */
package com.melnodex.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.util.log.Logger;

import com.melnodex.util.permission.MiuiPermissionPage;
import com.melnodex.util.permission.FlymePermissionPage;
import com.melnodex.util.widget.ToastUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.yanzhenjie.permission.setting.write.WriteRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class PermissionUtil {
    /**
     * Memoizes the welcome decision for the life of the process, so the stored counter is raised
     * at most once per process run.
     */
    private static Boolean cachedShowWelcome;

    /**
     * Any exception from launching the screen is printed and swallowed, so the caller gets no
     * signal that it failed. The result comes back through onActivityResult with requestCode.
     */
    private static void openAppSettings(Activity activity, int requestCode) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A server-configured limit of 0 means the dialog is always shown. Otherwise it is shown while
     * the stored count is below the limit, and the count is raised each time. For example, with a
     * limit of 2, the first two process runs show it and later runs do not.
     */
    public static boolean shouldShowWelcome(Context context) {
        if (cachedShowWelcome != null) {
            return cachedShowWelcome;
        }

        int tipCnt = ServerConfig.getInstance().getInt("permission_cfg_tip_count", 0);
        if (tipCnt == 0) {
            cachedShowWelcome = true;
            return true;
        }

        int curShowCnt = PrefsUtil.getInt(context, "welcome_dialog_showed", 0);
        if (curShowCnt < tipCnt) {
            ++curShowCnt;
            PrefsUtil.putInt(context, "welcome_dialog_showed", curShowCnt);
            cachedShowWelcome = true;
            return true;
        }

        cachedShowWelcome = false;
        return false;
    }

    /**
     * Returns true only when the whole set for the code is granted. A null context or an unknown
     * code gives false, and only the storage case logs.
     */
    public static boolean checkPermission(Context context, int requestCode) {
        if (null == context) {
            return false;
        }
        if (requestCode == 1001) {
            if (AndPermission.hasPermissions(context, Permission.Group.STORAGE)) {
                logStorageGranted();
                return true;
            }
        } else if (requestCode == 1002) {
            if (AndPermission.hasPermissions(context, Manifest.permission.RECORD_AUDIO)) {
                return true;
            }
        } else if (requestCode == 1003) {
            if (AndPermission.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                return true;
            }
        } else if (requestCode == 1004) {
            if (AndPermission.hasPermissions(context, Permission.Group.CONTACTS)) {
                return true;
            }
        } else if (requestCode == 1005) {
            if (AndPermission.hasPermissions(context, Manifest.permission.READ_SMS)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The MIUI or Flyme permission page is tried first when supported. If it is not supported or
     * could not be opened, the generic app-details settings screen is used.
     */
    public static void requestPermission(Activity activity, int requestCode) {
        if (MiuiPermissionPage.isSupported()) {
            if (MiuiPermissionPage.openPermissionPage(activity, requestCode)) {
                return;
            }
        } else if (FlymePermissionPage.isSupported()) {
            if (FlymePermissionPage.openPermissionPage(activity, requestCode)) {
                return;
            }
        }

        openAppSettings(activity, requestCode);
    }

    public static void requestContactsPermission(Context context, PermissionListener listener) {
        if (null == context) {
            return;
        }
        requestPermissions(context, listener, 1004, Permission.Group.CONTACTS);
    }

    public static void requestRecordAudioPermission(Context context, PermissionListener listener) {
        if (null == context) {
            return;
        }
        requestPermissions(context, listener, 1002, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Package-private so RationaleClickListener can repeat the same request. The listener must be
     * non-null. The runtime grant path logs a storage grant whatever permissions were asked for.
     */
    static void requestPermissions(final Context context, final PermissionListener listener, final int requestCode, String ... permissions) {
        if (AndPermission.hasPermissions(context, permissions)) {
            listener.onGranted();
        } else {
            // The denial handler keeps the original code and the full permission array, so a retry
            // asks for exactly the same set.
            AndPermission.with(context)
                    .runtime()
                    .permission(permissions)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            logStorageGranted();
                            listener.onGranted();
                        }
                    })
                    .onDenied(new RationaleListener(context, listener, requestCode, permissions))
                    .start();
        }
    }

    /**
     * Wraps the listener so that a storage grant is logged before it is forwarded, including on
     * the already-granted path. The other callbacks pass through unchanged.
     */
    public static void requestStoragePermission(final Context context, final PermissionListener listener) {
        if (null == context) {
            return;
        }
        PermissionListener storageListener = new PermissionListener() {
            @Override
            public void onGranted() {
                logStorageGranted();
                listener.onGranted();
            }

            @Override
            public void onDenied() {
                listener.onDenied();
            }

            @Override
            public String getRationaleMessage() {
                return listener.getRationaleMessage();
            }

            @Override
            public String getDeniedMessage() {
                return listener.getDeniedMessage();
            }
        };
        requestPermissions(context, storageListener, 1001, Permission.Group.STORAGE);
    }

    /**
     * Asks for the write-settings permission through the settings screen, with no rationale step.
     * On denial, the denied message is shown as a toast when non-empty, then onDenied is called.
     */
    public static void requestSettingsPermission(final Context context, final PermissionListener listener) {
        if (null == context) {
            return;
        }
        WriteRequest request = AndPermission.with(context).setting().write();
        request.onGranted(new Action<Void>() {
            @Override
            public void onAction(Void data) {
                listener.onGranted();
            }
        });
        request.onDenied(new Action<Void>() {
            @Override
            public void onAction(Void data) {
                if (!StringUtils.isEmpty(listener.getDeniedMessage())) {
                    ToastUtil.show(listener.getDeniedMessage());
                }
                listener.onDenied();
            }
        });
        request.start();
    }

    /**
     * Builds the JSON by hand. Here 0 means granted and 1 means not granted, the reverse of the
     * boolean check.
     */
    public static void sendPermissionLog(Context context) {
        StringBuilder log = new StringBuilder();
        log.append("{");
        log.append("\"Did\":\"").append(DeviceInfo.getAndroidId()).append("\",");
        log.append("\"SDCard\":\"");
        log.append(AndPermission.hasPermissions(context, Permission.Group.STORAGE) ? 0 : 1).append("\",");
        log.append("\"PhoneState\":\"");
        log.append(AndPermission.hasPermissions(context, Manifest.permission.READ_PHONE_STATE) ? 0 : 1).append("\",");
        log.append("\"Channel\":\"").append("Cailing").append("\"");
        log.append("}");
        String logData = log.toString();
        Logger.debug("UserPermissionUtil", "sandCommonPermissionLog - " + logData);
        // The JSON is URL-encoded as UTF-8 and sent by HTTP GET on the thread pool. If encoding
        // throws, the exception is printed and nothing is sent.
        try {
            final String encoded = URLEncoder.encode(logData, "utf-8");
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    String logUrl = "https://log.ringbox.example/logs/log.php?act=ring_permission&data=" + encoded;
                    Logger.debug("UserPermissionUtil", logUrl);
                    HttpUtil.httpGet(logUrl);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    public static void logStorageGranted() {
        Logger.debug("UserPermUtil", "sendStorageGrantedMessage : ");
    }

    /**
     * Callbacks for a request. RationaleListener treats an empty rationale as a reason to skip the
     * dialog and report denial, and an empty denied message means no toast.
     */
    public interface PermissionListener {
        void onGranted();

        void onDenied();

        /**
         * 获取拒绝之后，重新申请的目的
         * @return 返回null会退出申请流程
         */
        String getRationaleMessage();

        /**
         * 获取拒绝之后，重新申请的暗示
         * @return 返回null不会有提示框
         */
        String getDeniedMessage();
    }
}
