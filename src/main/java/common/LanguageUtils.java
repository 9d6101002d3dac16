package common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The app language stored under "settings_language" (a language tag such as "en" or "zh-TW";
 * empty means the system language).
 */
public class LanguageUtils {

    public static final String PREFERENCES = "com.ixviria.videoclip_preferences";

    /**
     * PictureSelector's language ids are the positions in this list (LanguageConfig); they are
     * also the stored codes (settings_language_values).
     */
    public static final List<String> SELECTOR_LANGUAGES = Arrays.asList(
            "zh", "zh-TW", "en", "ko", "de", "fr", "ja", "vi", "es", "pt", "ar", "ru", "cs", "kk");

    public static Locale toLocale(String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        return Locale.forLanguageTag(code);
    }

    public static void applyLanguage(Context context, String code) {
        Locale locale = toLocale(code);
        if (locale == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * A context showing the given language; null means the stored one.
     */
    public static Context wrapContext(Context base, String code) {
        if (code == null) {
            code = base.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("settings_language", null);
        }
        Locale locale = toLocale(code);
        if (locale == null) {
            return base;
        }
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }

    /**
     * Stores the language at once (commit, so it survives an immediate process exit) and applies
     * it.
     */
    public static void changeLanguage(Context context, String code) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("settings_language", code).commit();
        applyLanguage(context, code);
    }

    /**
     * PictureSelector's language id for the code, -1 (its own default) when none is set.
     */
    public static int getLanguageId(String code) {
        return SELECTOR_LANGUAGES.indexOf(code);
    }
}
