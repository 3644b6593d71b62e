/*
 * Writes messages to logcat under one tag; String.valueOf lets a null message log as "null".
 */
package qs921.deepsea.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "DeepSeaSDK";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
