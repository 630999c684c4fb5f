/*
 * Registers the app with the push SDK (MiPushClient) when debug logging is on or server config
 * enables it, and routes the SDK's own log output to Logcat. Registration runs only in the main
 * process, which is found by matching this pid against the running process list.
 */
package com.melnodex.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.RingDDApp;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * 小米推送工具箱。
 * 封装小米推送注册及响应推送消息相关逻辑，在此修改。
 */
public class MiPushUtil {

    /**
     * 注册小米推送
     */
    public static void initPush() {
        String miPushEnable = ServerConfig.getInstance().getString("mi_push_enable");

        // Push starts when either condition holds: debug logging is on, or the config value is
        // exactly "true" (case-sensitive).
        if (AppLog.enabled || miPushEnable.equals("true")) {
            if (isMainProcess()) {
                MiPushClient.registerPush(
                        RingDDApp.getContext(),
                        "YOUR_MIPUSH_APP_ID",
                        "YOUR_MIPUSH_APP_KEY");

                // Messages are accepted only between 9:00 and 23:00.
                MiPushClient.setAcceptTime(RingDDApp.getContext(), 9, 0, 23, 0, null);
            }
            if (AppLog.enabled) {
                AppLog.debug("MiPushUtil", "RegId: " + MiPushClient.getRegId(RingDDApp.getContext()));
            }

            /**小米推送日志输出到 Logcat*/
            LoggerInterface logInterface = new LoggerInterface() {

                @Override
                public void log(String content, Throwable t) {
                    Log.d("MiPushUtil", content, t);
                }

                @Override
                public void log(String arg0) {
                    Log.d("MiPushUtil", arg0);
                }
            };
            // The logger is installed in every process that reaches here, not only the main one.
            Logger.setLogger(RingDDApp.getContext(), logInterface);
        }
    }

    /**
     * True when a running process has this pid and is named exactly as the package. A process
     * declared with a colon suffix fails the name check. Returns false when the service or the
     * list is unavailable.
     */
    private static boolean isMainProcess() {
        ActivityManager manager = (ActivityManager) RingDDApp.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
            if (runningAppProcesses != null) {
                String mainPackageName = RingDDApp.getContext().getPackageName();
                int pid = android.os.Process.myPid();

                for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
                    if (process.pid == pid && mainPackageName.equals(process.processName)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
