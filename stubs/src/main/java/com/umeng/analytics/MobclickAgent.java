/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent). The real agent sends
 * events, page views and error reports to Umeng's server; here nothing leaves the device: each
 * call is written to the Android log. getConfigParams is the old analytics entry to the online
 * parameters and answers from the online-config stand-in.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    /** How page views are collected: by the SDK from the activities, or by the app's calls. */
    public enum PageMode {
        AUTO,
        MANUAL
    }

    private static PageMode pageMode = PageMode.AUTO;

    private static boolean activityDurationTrack = true;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void openActivityDurationTrack(boolean open) {
        activityDurationTrack = open;
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.d(TAG, "event " + eventId + " " + attributes);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
        Log.d(TAG, "event " + eventId + " " + attributes + " value=" + value);
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page + " (" + pageMode + ")");
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page + " (" + pageMode + ")");
    }

    public static void onResume(Context context) {
        if (activityDurationTrack) {
            Log.d(TAG, "resume " + (context == null ? null : context.getClass().getName()));
        }
    }

    public static void onPause(Context context) {
        if (activityDurationTrack) {
            Log.d(TAG, "pause " + (context == null ? null : context.getClass().getName()));
        }
    }

    public static void reportError(Context context, String error) {
        Log.w(TAG, "error report: " + error);
    }

    public static void reportError(Context context, Throwable error) {
        Log.w(TAG, "error report", error);
    }

    public static String getConfigParams(Context context, String key) {
        return OnlineConfigAgent.getInstance().getConfigParams(context, key);
    }
}
