package com.health.remode.tools;

import android.util.Log;

/**
 * Log facade. android.util.Log rejects a null message, so a null message is logged as "null"
 * (exception messages are often null).
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
