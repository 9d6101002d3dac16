/*
 * Application class whose onCreate fills the static context, instance and preferences fields,
 * applies the theme colours once, configures the crash handler, records the screen size and sets
 * up notifications. The static getters let other code reach the context and preferences without an
 * Activity, but they hold null until onCreate has run. onConfigurationChanged reapplies the stored
 * language through the same static preferences.
 */
package com.ixviria.android.videoclip.models.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDexApplication;

import theming.ColorSetup;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import common.LanguageUtils;

import com.ixviria.android.videoclip.R;
import com.ixviria.android.videoclip.utils.notifications.NotificationHelper;

public class IxviriaVideoClip extends MultiDexApplication {

    /**
     * Read by configureCrashHandler; onCreate sets it to false just before that call, so error
     * details are hidden.
     */
    public boolean showErrorDetails = false;
    /**
     * Set in onCreate; getAppContext and getContext both return it and give null before then.
     */
    public static Context appContext;
    public static SharedPreferences preferences;
    /**
     * Both sizes are read once in onCreate from the display metrics and are not updated on later
     * configuration changes.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static IxviriaVideoClip instance;

    public static Context getAppContext() {
        return appContext;
    }

    public static IxviriaVideoClip getInstance() {
        return instance;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Configures the crash handler. Crashes less than 3000 ms apart are
     * handled differently, and restarts go to IxviriaActivity.
     */
    public final void configureCrashHandler() {
        CaocConfig.Builder.create()
                .backgroundMode(CaocConfig.BACKGROUND_MODE_SILENT)
                .enabled(true)
                .showErrorDetails(showErrorDetails)
                .showRestartButton(true)
                .logErrorOnRestart(true)
                .trackActivities(true)
                .minTimeBetweenCrashesMs(3000)
                .errorDrawable(R.drawable.ic_back_black)
                .restartActivity(IxviriaActivity.class)
                .errorActivity(ErrorOccurActivity.class)
                .apply();

    }

    /**
     * Opens the same file as the static preferences field on each call, and through appContext it
     * depends on onCreate having run.
     */
    public static SharedPreferences getDefaultPreferences() {
        return IxviriaVideoClip.getAppContext().getSharedPreferences("com.ixviria.videoclip_preferences", Context.MODE_PRIVATE);

    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An empty string is passed when no language has been stored.
        LanguageUtils.applyLanguage(this, preferences.getString("settings_language", ""));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        this.instance = this;
        preferences = getSharedPreferences("com.ixviria.videoclip_preferences", MODE_PRIVATE);
        // The colours are written only when ColorSetup reports them as not yet applied, so later
        // launches keep whatever was stored.
        if (!ColorSetup.isApplied(this, 1)) {
            ColorSetup.with(this)
                    .backgroundRes(R.color.theme_background)
                    .primaryColor(getResources().getColor(R.color.colorPrimary, null))
                    .secondaryColor(getResources().getColor(R.color.colorPrimary, null))
                    .accentRes(R.color.theme_accent)
                    .apply();
        }
        showErrorDetails = false;
        configureCrashHandler();

        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Notification setup runs last, after the context, preferences and crash handler are in
        // place.
        NotificationHelper notificationHelper = new NotificationHelper(this);
        notificationHelper.setup();

    }
}
