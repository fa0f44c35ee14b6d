/*
 * Writes printf-style formatted messages to the debug log under one fixed tag.
 */
package com.pelvero.jz3d.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "jz3d";

    public static void LOGD(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
