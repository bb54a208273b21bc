/*
 * Drives the NormalCommunication check the way the alarm does and feeds it replies, then checks
 * the preferences it stores, the alerts it posts and the wipe of an unknown account. fireAlarm
 * zeroes SocketTimeOut and hands the next scheduled alarm's saved intent straight to onReceive.
 * reply calls wssCallBack with a built NCMN reply whose ACTT value doubles as a marker: the wait
 * ends once that value shows up in SocketTimeOut. alert and tap read notification id 1 and run
 * NotificationReceiver on one of its action intents.
 */
package com.pelbero.remobackup.helper.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelbero.remobackup.AppRun;
import com.pelbero.remobackup.dbHelper.DBHelper;
import com.pelbero.remobackup.helper.NotificationReceiver;
import com.pelbero.remobackup.uiClass.AppCurrentDevice;
import com.pelbero.remobackup.uiClass.AppDataUploadBackupTest;
import com.pelbero.remobackup.uiClass.AppDevices;
import com.pelbero.remobackup.uiClass.AppLogin;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The 5-minute status check (NCMN) against the stand-in, its trial and space alerts, and the
 * wipe of an account the stand-in no longer knows.
 */
@RunWith(RobolectricTestRunner.class)
public class NormalCommunicationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppPreference preference = new AppPreference(context);
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
    }

    /** Fires the alarm AppDevices scheduled and waits for its reply to be stored. */
    void fireAlarm(NormalCommunication check) throws Exception {
        // Zeroing first means a later wait for a nonzero SocketTimeOut can only be met by the
        // reply this alarm brings.
        preference.insertLongPreference("SocketTimeOut", 0);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The saved intent of the alarm's PendingIntent is delivered by calling onReceive
        // directly; this fails if no alarm was scheduled.
        check.onReceive(context, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
    }

    static Intent startedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void backgroundCheckRefreshesTheStoredFigures() throws Exception {
        AppRun.newUser();
        File photo = new File(context.getExternalFilesDir(null), "p.jpg");
        Files.writeString(photo.toPath(), "12345");
        AppRun.backUp(false, photo);
        // The upload alone does not refresh the stored count; only the check does.
        assertEquals("0", preference.getStringPreferenceValue("BackupFileCountInDevice"));
        fireAlarm(new NormalCommunication());
        AppRun.waitUntil(() -> "1".equals(preference.getStringPreferenceValue("BackupFileCountInDevice")));
        // the file and the snapshot file versioning keeps of it
        assertEquals("10", preference.getStringPreferenceValue("BackupUsedSizeInDevice"));
        assertEquals("14", preference.getStringPreferenceValue("NOD"));
        assertEquals("0", preference.getStringPreferenceValue("SBTP"));
        assertEquals(0, shadowOf(notifications).size());
    }

    /** Hands the check a reply as the stand-in would send it, and waits until it is processed. */
    void reply(NormalCommunication check, String nod, long used, int marker) {
        // Only NOD, UDSZ and ACTT vary between calls; EXDT, BKSZ and the other fields stay fixed.
        check.wssCallBack(AppConstant.WSS_SUCCESS, "{\"NCMN\":{\"DVDT\":\"1\",\"ACDT\":\"1\",\"NOD\":\"" + nod
                + "\",\"EXDT\":\"2030-01-08T00:00:00.000Z\",\"BKSZ\":\"1000\",\"UDSZ\":\"" + used + "\",\"ACTT\":" + marker
                + ",\"ALGN\":\"token\"}}", null, null);
        // Waits until the check has stored this reply's ACTT, so each call sees the previous reply
        // fully processed; markers must differ from call to call.
        AppRun.waitUntil(() -> Long.valueOf(marker).equals(preference.getLongPreferenceValue("SocketTimeOut")));
    }

    String alert() {
        Notification notification = shadowOf(notifications).getNotification(1);
        if (notification != null) {
            // Android 8 and later post a notification only on a channel the app has created.
            assertNotNull(notification.getChannelId());
            assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        }
        // Returns null when no alert is posted, e.g. after a dismissal has removed it.
        return notification == null ? null : shadowOf(notification).getContentText().toString();
    }

    void tap(String action) {
        // An alert must already be posted; an action title that matches none of its actions does
        // nothing.
        for (Notification.Action a : shadowOf(notifications).getNotification(1).actions) {
            if (a.title.toString().equals(action)) {
                new NotificationReceiver().onReceive(context, shadowOf(a.actionIntent).getSavedIntent());
            }
        }
    }

    @Test
    public void trialAndSpaceAlertsArePostedOnceAndTheirActionsWork() throws Exception {
        AppRun.newUser();
        NormalCommunication check = new NormalCommunication();
        fireAlarm(check);
        // The backend's real reply to the fired alarm sets SocketTimeOut to 10000, which is how
        // the wait knows that reply arrived.
        AppRun.waitUntil(() -> preference.getLongPreferenceValue("SocketTimeOut") == 10000);
        // The stored expiry equals the one every built reply carries, so the expiry date itself
        // never changes in the steps below.
        preference.insertStringPreference("EXDT", "2030-01-08T00:00:00.000Z");

        // NOD 8 posts nothing and NOD 7 posts the trial alert, with UDSZ held at 700.
        reply(check, "8", 700, 1);
        assertNull(alert());
        reply(check, "7", 700, 2);
        assertEquals("Your free trial is about to expire", alert());
        tap("Dismiss");
        assertNull(alert());
        // The same figures after a dismissal do not bring the alert back.
        reply(check, "7", 700, 3);
        assertNull(alert());
        // posted again only when the expiry date or the used share changes
        reply(check, "1", 690, 4);
        assertEquals("Your free trial will expire tomorrow", alert());
        reply(check, "20", 710, 5);
        assertEquals("You are running out of backup space.", alert());
        // Drops any activity already queued, so the next read finds the one that Upgrade starts.
        startedActivity();
        tap("Upgrade");
        assertNull(alert());
        // The upgrade page URL ends with the ALGN value from the reply.
        assertEquals(AppConstant.APP_UPGRADE_URL + "token", startedActivity().getDataString());
    }

    static void expectLogin() {
        Intent[] login = new Intent[1];
        // Other activities may be started first, so started intents are consumed until one targets
        // AppLogin.
        AppRun.waitUntil(() -> (login[0] = startedActivity()) != null && login[0].getComponent() != null
                && login[0].getComponent().getClassName().equals(AppLogin.class.getName()));
        // The flags must be exactly these two, which clears the back stack behind the login
        // screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login[0].getFlags());
    }

    @Test
    public void anAccountTheStandInNoLongerKnowsIsWipedAndSentToLogin() throws Exception {
        // The Sync Folder tab's first load must end first: asked with the removed account, it sends to login too.
        AppDevices home = AppDataUploadBackupTest.newUser();
        String email = preference.getStringPreferenceValue("Login_email_address");
        // An account id the backend does not know makes the next check wipe the account.
        preference.insertStringPreference("Customer_UID", "removed");
        fireAlarm(new NormalCommunication());
        expectLogin();
        assertNull(preference.getStringPreferenceValue("Login_email_address"));
        // The wipe also deletes the account's settings rows from the database.
        assertEquals(0, DBHelper.getInstance(context).getSettingsDataCount(email));

        home = AppRun.logIn(email);
        preference.insertStringPreference("Customer_UID", "removed");
        AppCurrentDevice tab = null;
        // If the pager holds no AppCurrentDevice, tab stays null and onRefresh fails.
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof AppCurrentDevice) tab = (AppCurrentDevice) f;
        }
        tab.onRefresh();
        expectLogin();
        // The refresh path finishes the home screen as well as starting login.
        assertTrue(home.isFinishing());
        assertNull(preference.getStringPreferenceValue("Login_email_address"));
    }
}
