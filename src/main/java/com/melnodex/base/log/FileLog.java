/*
 * Writes tagged log messages either to logcat or, when enabled is false, by appending formatted
 * lines to a text file on external storage. Each level method picks one of these two paths and
 * returns its result. File writes share one lock, so lines from different threads are appended
 * whole. logThrowable turns a throwable into its printed stack trace and logs that at error level.
 */
package com.melnodex.base.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLog {

	public static boolean enabled = true;
	/**
	 * Serializes appends from all threads so concurrent calls never interleave text within one
	 * line of the file.
	 */
	private static final Object fileLock = new Object();
	private static final String externalDir = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Resolved once when the class loads, from the external storage root.
	 */
	private static final String logFilePath = externalDir + File.separator
			+ "soldaren/CailingDD/ddlog.txt";

	/**
	 * Each level method returns logcat's result when enabled is true, otherwise 0 or -1 from
	 * writeToFile.
	 */
	public static int verbose(String tag, String content) {
		return enabled ? Log.v(tag, content)
				: writeToFile(Log.VERBOSE, tag, content);
	}

	public static int debug(String tag, String content) {
		return enabled ? Log.d(tag, content)
				: writeToFile(Log.DEBUG, tag, content);
	}

	public static int warn(String tag, String content) {
		return enabled ? Log.w(tag, content)
				: writeToFile(Log.WARN, tag, content);
	}

	public static int info(String tag, String content) {
		return enabled ? Log.i(tag, content)
				: writeToFile(Log.INFO, tag, content);
	}

	public static int error(String tag, String content) {
		return enabled ? Log.e(tag, content)
				: writeToFile(Log.ERROR, tag, content);
	}

	public static int logThrowable(String tag, Throwable t) {
		return error(tag, stackTraceOf(t));
	}

	public static String stackTraceOf(Throwable t) {
		// A null throwable yields an empty string rather than an exception.
		if (t == null) {
			return "";
		}
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	// Returns -1 only when the log file cannot be opened; other I/O errors still return 0
	private static int writeToFile(int priority, String tag, String content) {
		// Indexed directly by the android.util.Log priority constant, so Log.DEBUG (3) maps to "D"
		// and Log.ERROR (6) maps to "E". The two leading blanks pad indices 0 and 1.
		String[] levels = { "", "", "V", "D", "I", "W", "E", "A" };
		SimpleDateFormat formatter = new SimpleDateFormat("[MM-dd hh:mm:ss.SSS]");
		Date date = new Date();
		StringBuilder line = new StringBuilder();
		// Builds one line of the form "[timestamp]\tLEVEL/tag(pid):content" followed by a newline.
		// The timestamp uses a 12-hour hour field.
		line.append(formatter.format(date)).append("\t").append(levels[priority])
				.append("/").append(tag).append("(").append(android.os.Process.myPid())
				.append("):").append(content).append("\n");
		synchronized (fileLock) {
			FileWriter stream = null;
			try {
				File file = new File(logFilePath);
				file.getParentFile().mkdirs(); // 调试模式的日志目录 soldaren/CailingDD 无人创建
				if (!file.exists())
					file.createNewFile();
				// Opened in append mode so each call adds one line instead of replacing the file.
				stream = new FileWriter(file, true);
				stream.write(line.toString());
				return 0;
			} catch (FileNotFoundException e) {
				return -1;
			} catch (IOException e) {
				e.printStackTrace();
				return 0;
			} finally {
				// Close failures are swallowed so they cannot change the return value already
				// chosen.
				if (stream != null)
					try {
						stream.close();
					} catch (IOException e) {
					}
			}
		}
	}
}
