/*
 * Builds notifications for the "travel" channel: the constructor registers that channel on Android
 * 8 (API 26) and later, getManager fetches the system NotificationManager on first use and keeps
 * it, and getTravelChannelNotification returns an unbuilt builder with the given title, text and
 * pin icon for the caller to build and post.
 */
package com.brarino.idletradinggame;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Builds the travel notifications on their own channel, which Android 8 and later require.
 */
public class NotificationHelper extends ContextWrapper {

    public static final String TRAVEL_CHANNEL_ID = "travel";
    public static final String TRAVEL_CHANNEL_NAME = "Travel";

    private NotificationManager mManager;

    public NotificationHelper(Context base) {
        super(base);

        // Older versions have no notification channels, and NotificationCompat ignores the
        // builder's channel id there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getManager().createNotificationChannel(new NotificationChannel(TRAVEL_CHANNEL_ID, TRAVEL_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public NotificationManager getManager() {
        if (mManager == null)
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        return mManager;
    }

    public NotificationCompat.Builder getTravelChannelNotification(String title, String message) {
        return new NotificationCompat.Builder(getApplicationContext(), TRAVEL_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.map_city_pin);
    }
}
