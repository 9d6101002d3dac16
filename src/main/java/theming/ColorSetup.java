/*
 * Collects four theme colours through chained setters and writes them, with the current VERSION,
 * to the private theme_colors preferences. Callers start with with(context), set the colours, then
 * call apply. isApplied compares the stored version against a wanted one, so setup can be skipped
 * once it is done.
 */
package theming;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

/**
 * The app's theme colours (background, primary, secondary, accent), stored once per colour-set
 * version in the "theme_colors" preferences.
 */
public class ColorSetup {

    /**
     * Raising this makes isApplied(context, VERSION) false on devices that stored an older set,
     * because the check uses >=.
     */
    public static final int VERSION = 1;

    public final Context context;
    public int backgroundColor;
    public int primaryColor;
    public int secondaryColor;
    public int accentColor;

    public ColorSetup(Context context) {
        this.context = context;
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("theme_colors", Context.MODE_PRIVATE);
    }

    public static boolean isApplied(Context context, int version) {
        // The stored version defaults to 0, so isApplied(context, 1) is false before any apply and
        // true once apply has written 1.
        return getPreferences(context).getInt("version", 0) >= version;
    }

    public static ColorSetup with(Context context) {
        return new ColorSetup(context);
    }

    public ColorSetup backgroundRes(int colorRes) {
        backgroundColor = ContextCompat.getColor(context, colorRes);
        return this;
    }

    public ColorSetup primaryColor(int color) {
        primaryColor = color;
        return this;
    }

    public ColorSetup secondaryColor(int color) {
        secondaryColor = color;
        return this;
    }

    public ColorSetup accentRes(int colorRes) {
        accentColor = ContextCompat.getColor(context, colorRes);
        return this;
    }

    public void apply() {
        // A colour whose setter was never called is stored as 0. SharedPreferences.apply updates
        // memory at once and writes to disk in the background.
        getPreferences(context).edit()
                .putInt("background", backgroundColor)
                .putInt("primary", primaryColor)
                .putInt("secondary", secondaryColor)
                .putInt("accent", accentColor)
                .putInt("version", VERSION)
                .apply();
    }
}
