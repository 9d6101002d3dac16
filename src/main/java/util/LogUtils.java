/*
 * Writes error and debug messages to logcat under one shared tag.
 */
package util;

import android.util.Log;

public class LogUtils {

    public static final String TAG = "VideoClip";

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
