/*
 * Covers the AppSetting screen opened from the home menu. It checks the account figures and cache
 * size shown, the three toggles (each written to both the database and preferences and read back
 * by a new instance), the links and the feedback mail from the About rows, the passcode lock
 * enforced by RemoBackupService, and log out. Static package-level helpers open the screen, read a
 * TextView, take the next started activity, tap an About row, fill the passcode dialog, and make
 * the app look backgrounded and then foregrounded to the polling service. setUp clears the static
 * in-application and upload flags before each test.
 */
package com.pelbero.remobackup.uiClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelbero.remobackup.AppRun;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.azureBLOB.AZUREBlobDeleteTest;
import com.pelbero.remobackup.dbHelper.DBHelper;
import com.pelbero.remobackup.helper.RemoBackupService;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen: account figures, toggles, links, the passcode lock and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingTest {

    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
        // IN_APPLICATION is static, so it is cleared here in case an earlier test left it set.
        AppConstant.IN_APPLICATION = false;
        AppConstant.isUploadInProgress = false;
    }

    static AppSetting openSettings(Activity home) {
        // Fires the home screen's settings menu item; the AppSetting it starts is then taken from
        // the started-activity queue.
        shadowOf(home).clickMenuItem(R.id.item_settings);
        return AppRun.next(AppSetting.class);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call consumes one start,
        // and it yields null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the row of the About section that shows this text. */
    static Intent tap(AppSetting settings, String label) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches any text that contains the label, ignoring case, so the loop
        // below clicks only views whose whole text equals the label.
        settings.findViewById(R.id.scroll_view).findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (((TextView) view).getText().toString().equals(label)) view.performClick();
        }
        // Returns the intent started by that click, or null if the row started nothing.
        return started();
    }

    @Test
    public void settingsShowTheAccountStoreTheTogglesAndOpenTheLinks() throws Exception {
        AppDevices home = AppRun.newUser();
        AppPreference preference = new AppPreference(home);
        String email = preference.getStringPreferenceValue("Login_email_address");
        File cached = new File(home.getCacheDir(), "thumb.bin");
        // A 2048-byte file in the cache directory, which the screen should show as "2 KB".
        Files.write(cached.toPath(), new byte[2048]);
        AppSetting settings = openSettings(home);
        assertEquals(email, text(settings, R.id.tv_email_address_value));
        assertEquals("Free Trial (2 GB)", text(settings, R.id.tv_upgrade_my_account_value));
        // A new user has backed nothing up, so both used-space figures read "0 B".
        assertEquals("0 B", text(settings, R.id.tv_backup_space_used_value));
        assertEquals("0 B", text(settings, R.id.tv_sync_space_used_value));
        assertEquals("2 KB", text(settings, R.id.tv_clear_cache_value));
        settings.findViewById(R.id.btn_clear_cache).performClick();
        // Clearing the cache must both delete the file and refresh the label.
        assertEquals("0 B", text(settings, R.id.tv_clear_cache_value));
        assertFalse(cached.exists());

        // Each click flips a toggle, so the assertions below show the new user's defaults were
        // versioning on, photo backup on and Wi-Fi-only off.
        settings.findViewById(R.id.chk_enable_file_versioning).performClick();
        settings.findViewById(R.id.chk_enable_photo_backup).performClick();
        settings.findViewById(R.id.chk_enable_backup_over_wifi).performClick();
        assertEquals("Disabled", text(settings, R.id.tv_file_versioning));
        assertEquals("Disabled", text(settings, R.id.tv_photo_backup));
        assertEquals("Enabled", text(settings, R.id.tv_backup_over_wifi));
        DBHelper db = DBHelper.getInstance(home);
        // Each toggle is stored per email in the settings table and also mirrored in preferences;
        // both copies are checked.
        assertEquals(List.of(false, false, true), List.of(db.getSettingsValue("SettingsFileVersioning", email),
                db.getSettingsValue("SettingsPhotoBackupEnable", email), db.getSettingsValue("SettingsBackupOnlyOnWifi", email)));
        assertEquals(List.of(false, false, true), List.of(preference.getBooleanPreferenceValue(AppConstant.FILE_VERSION),
                preference.getBooleanPreferenceValue("EnablePhotoBackup"), preference.getBooleanPreferenceValue("BackupOverWIFI")));
        // A fresh AppSetting instance must load the stored values back into its checkboxes.
        AppSetting again = Robolectric.buildActivity(AppSetting.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.chk_enable_file_versioning)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.chk_enable_photo_backup)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.chk_enable_backup_over_wifi)).isChecked());
        // with versioning off an upload keeps no snapshot
        preference.insertStringPreference("PARENT_FOLDER_PATH", "SyncFolder:");
        AppRun.backUp(true, AppRun.file("v.txt", "v"));
        // Only the file's own blob exists, with no extra version copy, because versioning was
        // switched off above.
        assertEquals(List.of("SyncFolder:/v.txt"), AZUREBlobDeleteTest.blobs(home));

        settings.findViewById(R.id.btn_upgrade).performClick();
        // The upgrade link is the base URL with the stored auto-login token appended.
        assertEquals(AppConstant.APP_UPGRADE_URL + preference.getStringPreferenceValue("Auto_login"), started().getDataString());
        assertEquals(AppConstant.SUPPORT_URL, tap(settings, "Support").getDataString());
        // The Feedback row starts a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT; the
        // mail address is the first entry of EXTRA_EMAIL.
        Intent send = tap(settings, "Feedback").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(AppConstant.FEEDBACK_MAIL_ID, send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("market://details?id=com.pelbero.remobackup", tap(settings, "Rate us").getDataString());
        assertEquals("http://www.backupvendor.example/help-manual/backup/", tap(settings, "Help").getDataString());
    }

    /** Fills the passcode dialog and presses Ok: the errors of both fields. */
    static String enterPasscode(String code, String confirm) {
        // Idling first lets the dialog opened by the previous click be shown before it is fetched
        // as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText first = dialog.findViewById(R.id.edt_new_password), second = dialog.findViewById(R.id.edt_confirm_password);
        // Errors from a previous attempt are cleared so that each result reflects only this press.
        first.setError(null);
        second.setError(null);
        first.setText(code);
        second.setText(confirm);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result is "first error|second error|confirm text", and a missing error prints as
        // "null"; for example, "null|null|0321" means the pair was accepted.
        return first.getError() + "|" + second.getError() + "|" + second.getText();
    }

    static ActivityManager.RunningAppProcessInfo process(int importance) {
        // A running-process entry under the app's own package name; its importance decides whether
        // the app looks backgrounded or in front.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.pelbero.remobackup", 1, new String[]{"com.pelbero.remobackup"});
        process.importance = importance;
        return process;
    }

    /** Leaves the app and comes back, as RemoBackupService polls it. */
    static void leaveAndReturn(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        AppPreference preference = new AppPreference(context);
        // Reports the process as cached and waits until the service's polling has recorded the
        // move to the background as APP_IN_BACKGROUND_FIRST = 1.
        shadowOf(manager).setProcesses(List.of(process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)));
        AppRun.waitUntil(() -> Long.valueOf(1).equals(preference.getLongPreferenceValue("APP_IN_BACKGROUND_FIRST")));
        // Reporting it as foreground again must bring the flag back to 0, after which the tests
        // look for the lock screen.
        shadowOf(manager).setProcesses(List.of(process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));
        AppRun.waitUntil(() -> Long.valueOf(0).equals(preference.getLongPreferenceValue("APP_IN_BACKGROUND_FIRST")));
    }

    @Test
    public void passcodeLocksTheAppUntilSwitchedOff() throws Exception {
        AppDevices home = AppRun.newUser();
        AppSetting settings = openSettings(home);
        settings.findViewById(R.id.chk_enable_passcode).performClick();
        // "12" is shorter than four characters, so only the first field gets an error and the
        // confirm text stays "12".
        assertEquals("Password should be in 4 character(s)|null|12", enterPasscode("12", "12"));
        // A mismatched pair puts the error on the confirm field and empties it, hence the trailing
        // "|".
        assertEquals("null|Password doesn't match|", enterPasscode("0321", "0312"));
        assertEquals("null|null|0321", enterPasscode("0321", "0321"));
        // A valid matching pair closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Enabled", text(settings, R.id.tv_passcode));
        // Enabling the passcode starts RemoBackupService. The test builds that service itself from
        // the same intent so that its polling actually runs.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RemoBackupService.class.getName(), service.getComponent().getClassName());
        // startCommand(0, 1) delivers the start with no flags and start id 1.
        ServiceController<RemoBackupService> lockService = Robolectric.buildService(RemoBackupService.class, service).create().startCommand(0, 1);

        leaveAndReturn(home);
        AppPassword lock = AppRun.next(AppPassword.class);
        AppRun.type(lock, R.id.edt_password, "1111");
        lock.findViewById(R.id.btn_proceed).performClick();
        // A wrong code keeps the lock screen open and shows an error on the field.
        assertFalse(lock.isFinishing());
        assertEquals("Wrong passcode", ((EditText) lock.findViewById(R.id.edt_password)).getError().toString());
        AppRun.type(lock, R.id.edt_password, "0321");
        lock.findViewById(R.id.btn_proceed).performClick();
        assertTrue(lock.isFinishing());
        // The right code finishes the lock screen and opens AppDevices.
        assertEquals(AppDevices.class.getName(), started().getComponent().getClassName());

        settings.findViewById(R.id.chk_enable_passcode).performClick();
        assertEquals("Disabled", text(settings, R.id.tv_passcode));
        leaveAndReturn(home);
        // After the passcode is turned off, a full background-and-return cycle, a one-second wait
        // and an idle main looper must start no activity at all.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started());
        // Destroying the service stops its polling before the next test.
        lockService.destroy();
    }

    @Test
    public void logOut() throws Exception {
        // This test uses the newUser helper from AppDataUploadBackupTest instead of AppRun's.
        AppDevices home = AppDataUploadBackupTest.newUser();
        // a file the Sync Folder tab lists
        new AppPreference(home).insertStringPreference("PARENT_FOLDER_PATH", "SyncFolder:");
        AppRun.backUp(true, AppRun.file("s.txt", "s"));
        AppSyncFolder sync = Screen.tab(home, AppSyncFolder.class);
        // Refreshing the Sync Folder tab and waiting for its single row makes sure there are sync
        // details for log out to remove.
        sync.onRefresh();
        SwipeRefreshLayout swipe = sync.getView().findViewById(R.id.swipe_refresh_layout);
        AppRun.waitUntil(() -> !swipe.isRefreshing() && Screen.rows(sync.getView().findViewById(R.id.rv_back_up_list)).size() == 1);
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        // Exactly one alarm is scheduled before log out; the check after log out expects none.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        AppSetting settings = openSettings(home);
        // With an upload marked as running, log out is refused with a snackbar and no dialog.
        AppConstant.isUploadInProgress = true;
        shadowOf(settings).clickMenuItem(R.id.item_logout);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Backup in progress, please wait...", Screen.snackbar(settings));
        AppConstant.isUploadInProgress = false;

        shadowOf(settings).clickMenuItem(R.id.item_logout);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure, you want to log out?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog clears the session and restarts at AppLogin.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = started();
        assertEquals(AppLogin.class.getName(), login.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK replaces the whole back stack, so back cannot return
        // to logged-in screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(settings.isFinishing());
        AppPreference preference = new AppPreference(home);
        // Log out must remove the stored email and customer id, cancel the alarm and empty the
        // sync details table.
        assertNull(preference.getStringPreferenceValue("Login_email_address"));
        assertNull(preference.getStringPreferenceValue("Customer_UID"));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(DBHelper.getInstance(home).getSyncDetails().isEmpty());
    }
}
