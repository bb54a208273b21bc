/*
 * Handles a broadcast by sending an "NCMN" request through SocketHandler and processing the reply
 * on a background thread. onReceive fills the shared utility, context and preference fields first,
 * because the socket callback relies on them later. The reply's NCMN object leads to one of two
 * paths. Either local data is wiped and the login screen opens, or a trial-expiry or low-space
 * notification may be posted and stored account values are refreshed. Preferences record what was
 * last announced, so the same alert is not posted again until the expiry date or used percentage
 * changes.
 */
package com.pelbero.remobackup.helper.communication;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.pelbero.remobackup.R;
import com.pelbero.remobackup.helper.NotificationReceiver;
import com.pelbero.remobackup.helper.socket_communication.IWSSCommunicationCallBack;
import com.pelbero.remobackup.helper.socket_communication.SocketHandler;
import com.pelbero.remobackup.uiClass.AppLogin;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;
import com.pelbero.remobackup.util.AppUtility;
import com.pelbero.remobackup.util.notification;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the broadcast receiver and the socket callback, so the instance that starts the
 * request is the one that receives the reply.
 */
public class NormalCommunication extends BroadcastReceiver implements IWSSCommunicationCallBack {
    /**
     * These fields are set on each onReceive and read later on the worker thread; they stay null
     * until a broadcast arrives.
     */
    private AppUtility utility;
    private Context context;
    private AppPreference preference;

    @Override
    public void onReceive(Context context, Intent intent) {
        utility = new AppUtility(context);
        this.context = context;
        preference = new AppPreference(context);
        initiateNormalCommunication();
    }

    private void initiateNormalCommunication() {
        // Passes this instance as the callback, so the reply comes back through wssCallBack rather
        // than as a return value.
        new SocketHandler(utility.getCommunicationJSON("NCMN"), context, this);
    }

    @Override
    public void wssCallBack(int i, String s, Object o, Object o1) {
        // A null reply is dropped without any preference write or notification.
        if (s != null) {
            JSONObject responseJSON = utility.stringToJSONObject(s);
            doProcess(responseJSON);
        }
    }

    private void doProcess(JSONObject responseJSON) {
        // The work moves to a new thread, so preference writes, bitmap decoding and the
        // notification stay off the callback's thread, and doProcess returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String contentText = "";
                    String bigText = "";
                    boolean notificationFlag = false;
                    if (responseJSON != null && !String.valueOf(responseJSON).isEmpty()) {
                        // getJSONObject throws JSONException when the reply has no NCMN object,
                        // which ends processing in the catch below with no state change.
                        JSONObject object_NCNC = responseJSON.getJSONObject("NCMN");
                        Log.e("run", "parent object = " + object_NCNC.toString());
                        if (object_NCNC != null) {
                            // Device or account deactivated: wipe local data and return to login
                            if (object_NCNC.optString("DVDT", "0").isEmpty() || object_NCNC.optString("DVDT", "0").equals("0")
                                    || object_NCNC.optString("ACDT", "0").isEmpty() || object_NCNC.optString("ACDT", "0").equals("0")) {
                                utility.deleteTableForAccountDeactivation(context);
                                Intent loginIntent = new Intent(context, AppLogin.class);
                                // NEW_TASK is needed to start an activity from a receiver context,
                                // and CLEAR_TASK drops the existing back stack so navigation
                                // cannot return into the wiped session.
                                loginIntent.setFlags((Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                                context.startActivity(loginIntent);
                            } else {
                                int NOD = Integer.valueOf(object_NCNC.optString("NOD"));
                                // An empty BKSZ or UDSZ is read as 0, but a missing key makes
                                // getString throw, which skips every preference write below.
                                String backupSize = object_NCNC.getString("BKSZ").equals("") ? "0" : object_NCNC.getString("BKSZ");
                                String backupDeviceSize = object_NCNC.getString("UDSZ").equals("") ? "0" : object_NCNC.getString("UDSZ");
                                int usedSpaceInPerc = utility.getUsedSpaceInPercentage(Long.valueOf(backupSize), Long.valueOf(backupDeviceSize));
                                // NOD from 2 to 7 gives the about-to-expire text and NOD 1 gives
                                // the tomorrow text; 0, or 8 and above, leave the flag unset
                                // unless space is low. The date shown comes from the EXDT saved by
                                // an earlier reply, since the new one is stored only further down.
                                if (NOD <= 7 && NOD > 1) {
                                    String expiryDate = utility.getDateWithoutTime(preference.getStringPreferenceValue("EXDT"));
                                    contentText = "Your free trial is about to expire";
                                    bigText = "Your free trial is about to expire on " + expiryDate + ".\nYour " + utility.getSizefromBytes(Long.valueOf(backupDeviceSize)) + " of backed up data is safe with us.";
                                    notificationFlag = true;
                                }
                                if (NOD == 1) {
                                    contentText = "Your free trial will expire tomorrow";
                                    bigText = "Your free trial will expire tomorrow.\nYour " + utility.getSizefromBytes(Long.valueOf(backupDeviceSize)) + " of backed up data is safe with us.";
                                    notificationFlag = true;
                                }
                                // This check runs last, so it overrides the trial text: with NOD 3
                                // and 80 percent used, the notification shows the low-space
                                // message.
                                if (usedSpaceInPerc > 70) {
                                    bigText = "You are running out of backup space.\nUpgrade to add more space + FREE 6 months of Remo ONE";
                                    contentText = "You are running out of backup space.";
                                    notificationFlag = true;
                                }
                                if (notificationFlag) {
                                    String previousExpiryDate = preference.getStringPreferenceValue("EXDT");
                                    // A changed expiry date or used percentage clears
                                    // ShowNotification so a fresh alert is posted, while equal
                                    // values keep the flag set and suppress a repeat. For example,
                                    // a stored 72 against a new 75 resets the flag.
                                    if (previousExpiryDate != null) {
                                        if (!previousExpiryDate.equals(object_NCNC.getString("EXDT"))) {
                                            preference.insertBooleanPreference("ShowNotification", false);
                                        } else if (preference.getLongPreferenceValue("usedPercentage") != null && usedSpaceInPerc != preference.getLongPreferenceValue("usedPercentage")) {
                                            preference.insertBooleanPreference("ShowNotification", false);
                                        }
                                    }
                                    // Setting the flag and saving EXDT and usedPercentage here
                                    // records what was announced, and the checks above compare
                                    // against these values on the next reply.
                                    if (!preference.getBooleanPreferenceValue("ShowNotification")) {
                                        preference.insertBooleanPreference("ShowNotification", true);
                                        preference.insertStringPreference("EXDT", object_NCNC.getString("EXDT"));
                                        preference.insertLongPreference("usedPercentage", Long.valueOf(usedSpaceInPerc));
                                        Intent dismissIntent = new Intent(context, NotificationReceiver.class);
                                        dismissIntent.putExtra("notificationId", AppConstant.NOTIFICATION_ID);
                                        // The distinct request codes 123 and 321 keep the two
                                        // PendingIntents apart. With the same code, both intents
                                        // would match the same NotificationReceiver target, and
                                        // FLAG_UPDATE_CURRENT would make them share one intent and
                                        // its notificationId extra.
                                        PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, 123, dismissIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                        Intent upgradeIntent = new Intent(context, NotificationReceiver.class);
                                        upgradeIntent.putExtra("notificationId", 1234);
                                        PendingIntent upgradePendingIntent = PendingIntent.getBroadcast(context, 321, upgradeIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                                                R.mipmap.ic_launcher);
                                        // setOngoing(true) with setAutoCancel(false) keeps the
                                        // notification from being swiped away or cleared by a tap,
                                        // so the Dismiss and Upgrade actions are the visible
                                        // controls. From Android 8 a notification shows only on
                                        // an existing channel: the app's one channel, which the
                                        // upload progress notification also uses.
                                        new notification(context).createNotificationChannel();
                                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notification.CHANNEL_ID)
                                                .setStyle(new NotificationCompat.BigTextStyle().bigText(bigText))
                                                .addAction(R.drawable.ic_update, "Upgrade", upgradePendingIntent)
                                                .addAction(R.drawable.ic_dismiss, "Dismiss", dismissPendingIntent)
                                                .setLargeIcon(icon)
                                                .setColor(ContextCompat.getColor(context, R.color.app_blue))
                                                .setSmallIcon(R.drawable.notification_logo)
                                                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                                                .setOngoing(true)
                                                .setAutoCancel(false)
                                                .setContentTitle("Remo Backup")
                                                .setContentText(contentText);

                                        NotificationManager notificationManager;
                                        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                        // Posting with id 1 makes each new notification from this
                                        // code replace the previous one instead of stacking.
                                        notificationManager.notify(1, builder.build());
                                    }
                                }
                                // These values are saved on every reply that is not a
                                // deactivation, whether or not a notification was posted.
                                preference.insertStringPreference("DVDT", object_NCNC.optString("DVDT", "1"));
                                preference.insertStringPreference("ACDT", object_NCNC.optString("ACDT", "1"));
                                // ACTT becomes the stored SocketTimeOut, or 10000 when the reply
                                // lacks it.
                                preference.insertLongPreference("SocketTimeOut", object_NCNC.optLong("ACTT", 10000));
                                // EXDT is written again even when no notification was posted, so
                                // the next reply's date comparison is made against this reply's
                                // value.
                                preference.insertStringPreference("EXDT", object_NCNC.optString("EXDT", "0"));
                                preference.insertStringPreference("NOD", object_NCNC.optString("NOD", "0"));
                                preference.insertStringPreference("ACDT", object_NCNC.optString("ACDT", "0"));
                                preference.insertStringPreference("Auto_login", object_NCNC.optString("ALGN"));
                                preference.insertStringPreference("BackupUsedSizeInDevice", object_NCNC.optString("DUSZ", "0"));
                                preference.insertStringPreference("BackupFileCountInDevice", object_NCNC.optString("DFCT", "0"));
                                utility.insertNormalCommunicationPreferenceValue(context, object_NCNC);
                            }

                        }
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught here, and any preference writes made before the
                    // failure are kept.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
