/*
 * Thin static logging front end that prefixes each tag and forwards to LogWriter, switching
 * LogWriter to logcat output when this class is first loaded.
 */
package com.soldaren.wallpaper.kernel;

/**
 * 日志模块
 * 1. 描述
 *    用于状态信息的打印
 * 2. 思路
 *    全部为静态成员
 */
public final class DDLog {
	
	static {
		LogWriter.enabled = true;
	}
	
	public static void info(String tag, String log) {
		LogWriter.debug("DDLog: " + tag, log);		
	}
	
	public static void error(String tag, String log) {
		LogWriter.error("DDlog: " + tag, log);
	}
}
