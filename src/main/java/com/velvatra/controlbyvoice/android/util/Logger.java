package com.velvatra.controlbyvoice.android.util;

import android.util.Log;

/**
 * Writes the app's errors and notes to the system log.
 */
public final class Logger {

    private static final String TAG = "FileManager";

    private Logger() {
    }

    public static void log(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
