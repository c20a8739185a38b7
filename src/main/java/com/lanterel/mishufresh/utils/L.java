/*
 * Wraps android.util.Log so callers need not pass a tag. The short forms use the shared TAG. The
 * forms that take arguments go through format, so a bad pattern still logs its raw text instead of
 * failing the log call.
 */
package com.lanterel.mishufresh.utils;

import android.util.Log;

import com.lanterel.mishufresh.BuildConfig;

/**
 * App log over android.util.Log. Debug and info lines are written in debug builds only; errors
 * always. A message with arguments is formatted with String.format.
 */
public class L {

    private static final String TAG = "mishufresh";

    public static void d(String message) {
        if (BuildConfig.DEBUG) Log.d(TAG, String.valueOf(message));
    }

    public static void d(Object object) {
        if (BuildConfig.DEBUG) Log.d(TAG, String.valueOf(object));
    }

    public static void d(String tag, String message) {
        if (BuildConfig.DEBUG) Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message, Object... args) {
        if (BuildConfig.DEBUG) Log.i(tag, format(message, args));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String tag, String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    public static void e(Throwable throwable, String message, Object... args) {
        Log.e(TAG, format(message, args), throwable);
    }

    public static void e(String tag, Throwable throwable, String message) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    /**
     * Returns "null" for a null message and the message unchanged when there are no arguments.
     * Otherwise it returns String.format's result. A mismatched pattern, such as "%d" with a
     * String argument, throws an IllegalFormatException, which is a RuntimeException, so the raw
     * message is logged instead.
     */
    private static String format(String message, Object... args) {
        if (message == null) return "null";
        if (args == null || args.length == 0) return message;
        try {
            return String.format(message, args);
        } catch (RuntimeException e) {
            return message;
        }
    }
}
