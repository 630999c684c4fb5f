/*
 * Stand-in for the Xiaomi MiPush SDK: the app's log sink for the push client, set with
 * com.xiaomi.mipush.sdk.Logger.setLogger. The stand-in push client writes its lines here.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

    void log(String content);

    void log(String content, Throwable t);
}
