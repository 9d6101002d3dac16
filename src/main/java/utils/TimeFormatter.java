/*
 * Formats a whole number of seconds as zero-padded minutes and seconds.
 */
package utils;

import java.util.Locale;

public class TimeFormatter {

    /**
     * 75 -> "01:15".
     */
    public static String formatSeconds(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
