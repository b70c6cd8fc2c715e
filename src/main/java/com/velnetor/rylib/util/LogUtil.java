/*
 * Thin wrapper over android.util.Log that passes the text null in place of a null message or
 * exception.
 */
package com.velnetor.rylib.util;

import android.util.Log;

public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg == null ? "null" : msg);
    }

    public static void e(String tag, Exception e) {
        Log.e(tag, e == null ? "null" : e.getMessage(), e);
    }
}
