package com.sollarix.utils;

import android.util.Log;

/**
 * SDK log: d only when DEBUG (set from config "debug"), e always.
 */
public class SDKLogger {
    public static boolean DEBUG = false;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
