/*
 * Static logging front end that forwards tagged messages to FileLog only while enabled is true.
 * Since enabled starts false, every call does nothing until a caller turns it on. The two assert
 * helpers report through error, so they are silent while logging is off.
 */
package com.melnodex.base.log;

import com.melnodex.cailing.RingDDApp;
import com.melnodex.util.DeviceInfo;

public final class AppLog {
	public static boolean enabled = false;
	public static final DeviceInfo.CarrierType forcedCarrierType = DeviceInfo.CarrierType.none;
	static {
		FileLog.enabled = true;
	}

	public static void debug(String tag, String content) {
		if (enabled) {
			FileLog.debug("DDLog: " + tag, content);
		}
	}

	public static void info(String tag, String content) {
		if (enabled) {
			FileLog.info("DDlog: " + tag, content);
		}
	}

	public static void error(String tag, String content) {
		if (enabled) {
			FileLog.error("DDlog: " + tag, content);
		}
	}

	public static void verbose(String tag, String content) {
		if (enabled) {
			FileLog.verbose("DDlog: " + tag, content);
		}
	}

	public static void warn(String tag, String content) {
		if (enabled) {
			FileLog.warn("DDlog: " + tag, content);
		}
	}

	public static void logException(Exception ex) {
		if (enabled) {
			FileLog.logThrowable("MelnodexException", ex);
		}
	}

	public static void assertMainThread() {
		if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
			error("DDLog", "必须在主线程中调用");
		}

	}

	public static void assertInstance(Class<?> expectedClass, Object object) {
		if (expectedClass.isInstance(object) == false) {
			error("DDLog", String.valueOf(object) + "必须是" + expectedClass.toString() + "的子类");
		}

	}
}
