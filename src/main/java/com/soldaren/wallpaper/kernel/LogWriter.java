/*
 * Sends debug and error messages to Android's log, or, when enabled is false, appends them to a
 * text file named melnodex.log in the external storage root. Each file write builds one line holding
 * a timestamp, a level letter, the tag and the process id. The shared lock keeps concurrent
 * writers from interleaving lines in the file.
 */
package com.soldaren.wallpaper.kernel;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Android logger with file writing.<br>
 * When logging is not enabled, messages are appended to a log file in the external storage directory,
 * which is created on the first write if it does not exist.
 */
public class LogWriter {
    protected static boolean enabled = true;

    private static final Object lock = new Object();
    private static final String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String logPath = new StringBuilder(storageDir).append(File.separator).append("melnodex.log").toString();

    private static int writeLog(int logLevel, final String tag, final String msg) {
        // Indexed by the android.util.Log priority constants, so DEBUG (3) maps to "D" and ERROR
        // (6) maps to "E".
        final String levels[] = new String[]{"", "", "V", "D", "I", "W", "E", "A"};
        final String date = new SimpleDateFormat("[MM-dd hh:mm:ss.SSS]").format(new Date());
        final StringBuilder writeMsg = new StringBuilder(date).append("\t").append(levels[logLevel]).append("/").append(tag).append("(").append(android.os.Process.myPid()).append("):").append(msg).append("\n");

        FileWriter writer = null;
        synchronized (lock) {
            try {
                File logFile = new File(logPath);
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                writer = new FileWriter(logFile, true);
                writer.write(writeMsg.toString());
                // A fresh FileWriter in append mode is opened and closed for every line. Success
                // returns 0, and an IOException other than FileNotFoundException also returns 0.
                // FileNotFoundException falls through to -1.
                return 0;
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            } finally {
                try {
                    if (writer != null)
                        writer.close();
                } catch (IOException e) {
                }
            }
        }
        return -1;
    }

    public static int debug(String tag, String msg) {
        return enabled ? Log.d(tag, msg) : writeLog(Log.DEBUG, tag, msg);
    }

    public static int error(String tag, String msg) {
        return enabled ? Log.e(tag, msg) : writeLog(Log.ERROR, tag, msg);
    }
}
