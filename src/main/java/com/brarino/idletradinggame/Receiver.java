/*
 * Turns a broadcast carrying "Title" and "Message" extras into a travel-channel notification,
 * using a new NotificationHelper for each broadcast.
 */
package com.brarino.idletradinggame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class Receiver extends BroadcastReceiver {
    private NotificationHelper mNotificationHelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        mNotificationHelper = new NotificationHelper(context);
        NotificationCompat.Builder nb = mNotificationHelper.getTravelChannelNotification(intent.getStringExtra("Title"), intent.getStringExtra("Message"));
        // The id is fixed at 0, so each broadcast replaces the notification posted by the previous
        // one.
        mNotificationHelper.getManager().notify(0, nb.build());
        mNotificationHelper = null;
    }
}
