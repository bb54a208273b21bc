/*
 * Handles taps on app notifications. The matching id only dismisses its notification; any other id
 * dismisses that same notification and opens the upgrade page in a new task.
 */
package com.pelbero.remobackup.helper;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;

import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;

/**
 *
 *  BroadcastReceiver which enabled on notification trigger
 *
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing extra gives 0, which takes the upgrade branch unless NOTIFICATION_ID is itself
        // 0.
        int notificationID = intent.getIntExtra("notificationId", 0);
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        if (notificationID == AppConstant.NOTIFICATION_ID){
            NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifManager.cancel(notificationID);
        } else {
            NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifManager.cancel(AppConstant.NOTIFICATION_ID);
            AppPreference preference = new AppPreference(context);
            Intent intentUrl = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(AppConstant.APP_UPGRADE_URL + preference.getStringPreferenceValue("Auto_login")));
            intentUrl.putExtra(Browser.EXTRA_APPLICATION_ID, RemoBACKUP.getInstance().getPackageName());
            // A receiver has no activity task, so NEW_TASK is required to start the browser from
            // here.
            intentUrl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intentUrl);
        }
    }
}
