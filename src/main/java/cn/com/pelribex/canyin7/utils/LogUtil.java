/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into the text "null",
 * so null is never passed to Log. log(msg) uses the fixed TCSL tag, and the two-argument log,
 * logDebug and debug all write at debug level.
 */
package cn.com.pelribex.canyin7.utils;

import android.util.Log;

/**
 * 日志输出（logcat）
 */
public class LogUtil {
    private static final String TAG = "TCSL";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
