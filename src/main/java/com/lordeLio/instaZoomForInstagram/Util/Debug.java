/*
 * Writes info and error messages to android.util.Log only when Util.ENABLE_DEBUG is set; the
 * three-argument error form also prints the exception's stack trace.
 */
package com.lordeLio.instaZoomForInstagram.Util;

import android.util.Log;

public class Debug {
    public static void i(String tag, String msg) {
        if (Util.ENABLE_DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (Util.ENABLE_DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Exception e) {
        if (Util.ENABLE_DEBUG) {
            Log.e(tag, msg);
            e.printStackTrace();
        }
    }
}
