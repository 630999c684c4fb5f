/*
 * Stand-in for the Umeng common SDK (com.umeng.commonsdk.UMConfigure), which starts the Umeng
 * components with the app key and channel. Here nothing is registered anywhere: the settings the
 * app gives are kept, and the start is written to the Android log when logging is on.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    private static final String TAG = "UMConfigure";

    public static final int DEVICE_TYPE_PHONE = 1;

    private static String appKey;
    private static String channel;
    private static int deviceType;
    private static boolean logEnabled;
    private static boolean processEvent;

    public static void preInit(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
    }

    /** A null app key or channel keeps the one given to preInit. */
    public static void init(Context context, String key, String channelName, int type, String pushSecret) {
        if (key != null) {
            appKey = key;
        }
        if (channelName != null) {
            channel = channelName;
        }
        deviceType = type;
        if (logEnabled) {
            Log.i(TAG, "init appkey=" + appKey + " channel=" + channel + " deviceType=" + deviceType
                    + " processEvent=" + processEvent);
        }
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setProcessEvent(boolean enabled) {
        processEvent = enabled;
    }
}
