/*
 * Writes log lines through Android's Log when enabled is true; when it is false, it appends a
 * formatted line to a text file on external storage instead. Every level method returns either
 * Log's result or writeToFile's status, and all file writes go through one lock.
 */
package app.util.log;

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

/**
 * 日志输出到logcat, 关闭时追加写入文件
 * 
 *
 */
public class FileLogger{
    public static boolean enabled = true;

    private static final Object lock = new Object();
    /**
     * Resolved once at class load, so a later storage change does not move the log file.
     */
    private static final String externalDir = Environment
            .getExternalStorageDirectory().getAbsolutePath();
    private static final String logFilePath = externalDir + File.separator
            + "soldaren/CailingDD/ddlog.txt";

    static public int debug(String TAG, String message) {
        return enabled ? Log.d(TAG, message) : writeToFile(Log.DEBUG, TAG, message);
    }

    static public int error(String TAG, String message) {
        return enabled ? Log.e(TAG, message) : writeToFile(Log.ERROR, TAG, message);
    }

    static public int errorWithTrace(String TAG, Throwable throwable) {
        return error(TAG, stackTraceToString(throwable));
    }

    public static String stackTraceToString(Throwable ex) {
        // A null throwable yields an empty message rather than a crash.
        if (ex == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        return sw.toString();
    }

    static public int info(String TAG, String message) {
        return enabled ? Log.i(TAG, message) : writeToFile(Log.INFO, TAG, message);
    }

    static private int writeToFile(int level, String TAG, String message) {
        // Indexed by Android's level constants, from VERBOSE 2 through ASSERT 7; for example
        // Log.WARN (5) gives "W".
        String[] prio = { "", "", "V", "D", "I", "W", "E", "A" };
        String priority = prio[level];

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "[MM-dd hh:mm:ss.SSS]");
        Date date = new Date();
        String dateTime = simpleDateFormat.format(date);
        // Example line: the timestamp, a tab, then "D/Tag(1234):message" and a newline.
        String format = dateTime + "\t" + priority + "/" + TAG + "("
                + android.os.Process.myPid() + "):" + message + "\n";

        // Serializes appends from different threads so that their lines do not interleave.
        synchronized (lock) {
            FileWriter fileWriter = null;
            try {
                File file = new File(logFilePath);
                if (!file.exists())
                    file.createNewFile();
                fileWriter = new FileWriter(file, true);
                fileWriter.write(format);
            } catch (FileNotFoundException e) {
                // FileNotFoundException returns -1; any other IOException only prints its stack
                // trace, and the method still returns 0.
                return -1;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the writer even when the write fails.
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return 0;
    }

    static public int verbose(String TAG, String message) {
        return enabled ? Log.v(TAG, message) : writeToFile(Log.VERBOSE, TAG, message);
    }

    static public int warn(String TAG, String message) {
        return enabled ? Log.w(TAG, message) : writeToFile(Log.WARN, TAG, message);
    }

}
