/*
 * Sends every level to logcat and, after initLog, also through the synchronized write. write
 * appends one line of month-day time, level, tag and message to a single file in the app's files
 * directory. Before initLog, or while the application context is missing, nothing reaches the
 * file.
 */
package com.gensee.utils;

import android.util.Log;

import com.gensee.app.APPAplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to logcat and, once initLog has run, appends every line to the app's log file
 * (getLogFile()), which GenseeUtils.directSendLog uploads.
 */
public class GenseeLog {
    private static final String TAG = "GenseeLog";
    private static final String LOG_FILE = "gensee_log.txt";
    /**
     * Cap of 2 MiB, that is 2097152 bytes, checked before each write.
     */
    private static final long MAX_SIZE = 2 * 1024 * 1024;
    /**
     * Set by initLog and never cleared; until then write does nothing.
     */
    private static boolean isInit = false;

    public static void initLog() {
        isInit = true;
    }

    /**
     * The log file in the app's files dir; null before the application context exists.
     */
    public static File getLogFile() {
        if (APPAplication.appContext == null) {
            return null;
        }
        return new File(APPAplication.appContext.getFilesDir(), LOG_FILE);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // Concatenating with an empty string makes a null message log as "null".
        Log.d(tag, "" + msg);
        write("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, "" + msg);
        write("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, "" + msg);
        write("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, "" + msg);
        write("E", tag, msg);
    }

    public static void e(String tag, Throwable e) {
        // Log receives the throwable for logcat; the file gets the full stack trace text.
        Log.e(tag, "" + e, e);
        write("E", tag, Log.getStackTraceString(e));
    }

    /**
     * synchronized keeps lines written from different threads from interleaving in the file.
     */
    private static synchronized void write(String level, String tag, String msg) {
        File file = isInit ? getLogFile() : null;
        if (file == null) {
            return;
        }
        // At or over MAX_SIZE, append is false, so FileWriter truncates the file and starts over
        // with this line.
        boolean append = file.length() < MAX_SIZE;
        try (FileWriter writer = new FileWriter(file, append)) {
            String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException ex) {
            Log.w(TAG, "log file write failed " + ex);
        }
    }
}
