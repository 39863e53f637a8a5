/*
 * Writes log lines to Android's log and, for info, warning and error, appends them to a log file
 * as well. File lines go through one synchronized writer, so lines from different threads do not
 * mix.
 */
package ak.im.utils;

import ak.im.AppContext;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The app's log, written to Android's log and to the app's log file (see getLogFile), which
 * FileUtils.uploadLogFile sends to the server.
 */
public class Logger {
    /**
     * Debug output goes to logcat only, never to the file.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        write("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg);
    }

    public static File getLogFile() {
        // Null before the app context exists, which makes write skip the file.
        return AppContext.get() == null ? null : new File(FileUtils.getGlobalLogPath(), "ak.log");
    }

    private static synchronized void write(String level, String tag, String msg) {
        File file = getLogFile();
        if (file == null) {
            return;
        }
        try (FileWriter out = new FileWriter(file, true)) {
            // Each line reads like "<millis> W/Chat: text"; the file is opened in append mode for
            // each line and closed again.
            out.write(System.currentTimeMillis() + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // A failed write is reported to logcat only, not through Logger, so it cannot call
            // itself.
            Log.w("Logger", "log file not written: " + e);
        }
    }
}
