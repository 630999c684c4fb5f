/*
 * Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk.MiPushClient). The Xiaomi push
 * service is not here: registering reaches no server and yields no registration id (getRegId
 * answers null, as the SDK does before registering succeeds), so no command result or message
 * ever arrives by itself. What the app asks for (app id and key, accept time, topics) is kept and
 * written to the push log (see Logger). A test delivers messages by handing MiPushMessage or
 * MiPushCommandMessage objects to the app's PushMessageReceiver.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class MiPushClient {

    private static String appId;
    private static String appKey;
    private static String acceptTime;
    private static final Set<String> topics = new CopyOnWriteArraySet<String>();

    public static void registerPush(Context context, String id, String key) {
        appId = id;
        appKey = key;
        Logger.log("registerPush " + id + ": no push service here, not registered");
    }

    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin,
                                     String category) {
        acceptTime = String.format("%02d:%02d-%02d:%02d", startHour, startMin, endHour, endMin);
        Logger.log("setAcceptTime " + acceptTime);
    }

    public static void subscribe(Context context, String topic, String category) {
        if (topic != null) {
            topics.add(topic);
        }
        Logger.log("subscribe " + topic + ": no push service here");
    }

    public static String getRegId(Context context) {
        return null;
    }
}
