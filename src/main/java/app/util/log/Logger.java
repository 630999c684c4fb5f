/*
 * Gates every log call behind its own enabled flag and forwards it to FileLogger with a tag
 * prefix; the two check helpers report failures through error, so they stay silent while logging
 * is off.
 */
package app.util.log;

import com.melnodex.cailing.RingDDApp;
import com.melnodex.util.DeviceInfo;

public final class Logger {
    /**
     * False by default, so nothing is logged until some code sets it.
     */
    public static       boolean enabled;
    public static final DeviceInfo.CarrierType forcedCarrierType = DeviceInfo.CarrierType.none;

    static {
        // Forces FileLogger to send output to logcat rather than to the file.
        FileLogger.enabled = true;
    }

    /**
     * 调试日志
     */
    public static void debug(String TAG, String message) {
        if (enabled)
            FileLogger.debug("DDLog: " + TAG, message);
    }

    /**
     * 错误日志
     */
    public static void error(String TAG, String message) {
        if (enabled)
            FileLogger.error("DDlog: " + TAG, message);
    }

    /**
     * 信息日志
     */
    public static void info(String TAG, String message) {
        if (enabled)
            FileLogger.info("DDlog: " + TAG, message);
    }

    /**
     * 检查线程(如果不是主线程，记录错误)
     */
    public static void checkMainThread() {
        long tId = Thread.currentThread().getId();
        // Compares against the id the application recorded for its main thread.
        if (tId != RingDDApp.getMainThreadId()) {
            error("DDLog", "必须在主线程中调用");
        }
    }

    /**
     * 检查obj是否为cls的实例(如果不是，记录错误)
     */
    public static void checkInstance(Class<?> cls, Object obj) {
        // A null obj fails isInstance and is reported as "null".
        if (!cls.isInstance(obj)) {
            error("DDLog", String.valueOf(obj) + "必须是" + cls.toString() + "的子类");
        }
    }

    /**
     * 异常日志(含调用栈)
     */
    public static void logException(Exception ex) {
        if (enabled)
            FileLogger.errorWithTrace("MelnodexException", ex);
    }

    /**
     * 详细日志
     */
    public static void verbose(String TAG, String message) {
        if (enabled)
            FileLogger.verbose("DDlog: " + TAG, message);
    }

    /**
     * 警告日志
     */
    public static void warn(String TAG, String message) {
        if (enabled)
            FileLogger.warn("DDlog: " + TAG, message);
    }

}
