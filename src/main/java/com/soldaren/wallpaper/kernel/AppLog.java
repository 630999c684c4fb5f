/*
 * Thin logging front end that prefixes each tag and forwards to FileLogger, switching it to its
 * logcat path when this class loads.
 */
package com.soldaren.wallpaper.kernel;

public final class AppLog {
	static {
		FileLogger.debugEnabled = true;
	}

	public static void logDebug(String tag, String content) {
		FileLogger.debug("DDLog: " + tag, content);
	}
	public static void logError(String tag, String content){
		FileLogger.error("DDlog: " + tag, content);
	}

}
