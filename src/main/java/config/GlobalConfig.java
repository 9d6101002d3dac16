/*
 * A process-wide static flag gates log. It stays off until setEnabled(true), and then each message
 * is written at debug level under the tag VideoProcessor.
 */
package config;

import android.util.Log;

/**
 * Switch for the video processor's log output.
 */
public class GlobalConfig {

    public static boolean enabled;

    public static void setEnabled(boolean enabled) {
        GlobalConfig.enabled = enabled;
    }

    public static void log(String message) {
        if (enabled) {
            Log.d("VideoProcessor", message);
        }
    }
}
