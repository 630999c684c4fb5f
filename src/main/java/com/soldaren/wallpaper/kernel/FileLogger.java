/*
 * Routes debug and error messages to Android logcat while debugEnabled is true, and otherwise
 * appends them as timestamped lines to a log file in external storage. File writes are serialized
 * through a shared lock and open, append to and close the file on every call.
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

public class FileLogger {
    protected static boolean debugEnabled = true;
    private static final String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final Object fileLock = new Object();
    private static final String logFilePath = storageDir + File.separator + "melnodex.log";

    public static int debug(String tag, String msg) {
        if(debugEnabled)
            return Log.d(tag, msg);
        else
            return writeLog(Log.DEBUG, tag, msg);
    }
    public static int error(String tag, String msg){
        if(debugEnabled)
            return Log.e(tag, msg);
        else
            return writeLog(Log.ERROR, tag, msg);
    }
    private static int writeLog(int level, String tag, String msg) {
        // Indexed by Android log priority, so Log.DEBUG (3) maps to "D" and Log.ERROR (6) maps to
        // "E"; the two leading empty entries fill indices 0 and 1.
        String[] levelStr = {"", "", "V", "D", "I", "W", "E", "A"};
        SimpleDateFormat format = new SimpleDateFormat("[MM-dd hh:mm:ss.SSS]");
        String timestamp = format.format(new Date());
        StringBuilder logBuilder = new StringBuilder(256);
        logBuilder.append(timestamp).append("\t").append(levelStr[level]).
                append("/").append(tag).append("(").append(android.os.Process.myPid()).append("):").append(msg).append("\n");
        // Holding the lock for the whole open-write-close keeps lines from different threads from
        // interleaving in the file.
        synchronized (fileLock) {
            FileWriter writer = null;
            try {
                File logFile = new File(logFilePath);
                if (!logFile.exists())
                    logFile.createNewFile();
                writer = new FileWriter(logFile, true);
                writer.write(logBuilder.toString());
            }catch (FileNotFoundException e){
                // A file that cannot be opened returns -1; any other IOException is printed and
                // the method still returns 0.
                return -1;
            } catch (IOException e) {
                e.printStackTrace();
            } finally{
                if(writer != null){
                    try {
                        writer.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return 0;
    }
}
