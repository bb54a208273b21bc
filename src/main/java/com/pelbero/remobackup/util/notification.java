/*
 * Keeps one notification builder and posts, updates or cancels a single notification under
 * AppConstant.NOTIFICATION_ID, so each post replaces the previous one. On Android 8 and later,
 * createNotificationChannel must run before the first post, because a notification on a channel
 * that does not exist is not shown. The scanning call shows an indeterminate progress bar, and
 * showNotification replaces the title and text and removes the bar.
 */
package com.pelbero.remobackup.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pelbero.remobackup.R;

/**
 * The upload progress notification (id AppConstant.NOTIFICATION_ID) on the app's channel.
 */
public class notification {
    public static final String CHANNEL_ID = "RemoBackup";
    private final Context context;
    private final NotificationManager notificationManager;
    private final NotificationCompat.Builder builder;

    public notification(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first post alerts the user; later updates of the same id change the
        // notification silently.
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_logo)
                .setOnlyAlertOnce(true);
    }

    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void initAndShowScanningProgressNotification() {
        // The empty text clears whatever an earlier showNotification set, because the builder
        // keeps its values between calls.
        builder.setContentTitle("Scanning files...").setContentText("").setProgress(0, 0, true);
        notificationManager.notify(AppConstant.NOTIFICATION_ID, builder.build());
    }

    public void showNotification(String title, String text) {
        builder.setContentTitle(title).setContentText(text).setProgress(0, 0, false);
        notificationManager.notify(AppConstant.NOTIFICATION_ID, builder.build());
    }

    public void cancelNotification() {
        notificationManager.cancel(AppConstant.NOTIFICATION_ID);
    }
}
