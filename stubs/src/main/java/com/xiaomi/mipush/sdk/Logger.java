/*
 * Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk.Logger): where the push client
 * writes its log. The stand-in MiPushClient logs through the LoggerInterface set here.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface loggerInterface) {
        logger = loggerInterface;
    }

    static void log(String content) {
        LoggerInterface target = logger;
        if (target != null) {
            target.log(content);
        }
    }
}
