/*
 * Creates one notification channel with id CHANNEL_ID, labelled with the app name at default
 * importance, so notifications posted with that id have a channel. Construct it with a Context,
 * then call setup.
 */
package com.ixviria.android.videoclip.utils.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.ixviria.android.videoclip.R;

/**
 * Registers the app's notification channel.
 */
public class NotificationHelper {

    public static final String CHANNEL_ID = "ixviria_default";

    public final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void setup() {
        // Notification channels exist only from API 26, so on older releases setup does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
