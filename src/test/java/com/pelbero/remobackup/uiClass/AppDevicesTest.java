/*
 * Drives the AppDevices home screen under Robolectric, starting each test from AppRun's fresh
 * process and a newly signed-up user. The first test checks what the first entry stores: the
 * device id in preferences, the status reply cached in the database, the device list, and a
 * repeating alarm. It also checks the tab titles and that a later launch of AppLogin goes straight
 * back home. The second test walks the back button from a side tab to the first tab and then to
 * exit. tearDown clears the static upload flag so that a test which sets it cannot pass it on to
 * the next one.
 */
package com.pelbero.remobackup.uiClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.pelbero.remobackup.AppRun;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.dbHelper.DBHelper;
import com.pelbero.remobackup.helper.DeviceInfo;
import com.pelbero.remobackup.helper.communication.NormalCommunication;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppDevicesTest {
    @Before
    public void setUp() throws Exception {
        // Called before every test so that no test sees activities, preferences or static state
        // left over from an earlier one.
        AppRun.newProcess();
    }

    @After
    public void tearDown() {
        // isUploadInProgress is a static field shared across the JVM, so it is reset here even
        // when the back-button test fails midway.
        AppConstant.isUploadInProgress = false;
    }

    @Test
    public void firstEntryRegistersThisDeviceAndALaterEntryShowsTheStoredStatus() throws Exception {
        AppDevices home = AppRun.newUser();
        AppPreference preference = new AppPreference(home);
        String email = preference.getStringPreferenceValue("Login_email_address");
        // The stored DUID is the device serial number with the login email appended; for example,
        // serial "S1" and email "a@b" give "S1a@b".
        assertEquals(new DeviceInfo(home).getDeviceSerialNumber() + email, preference.getStringPreferenceValue("DUID"));
        // Reads the status JSON back from the database under "NormalCommunicationResponse", so
        // this checks that the reply was stored and not only shown.
        JSONObject status = new JSONObject(DBHelper.getInstance(home).getNormalCommunicationData(home, "NormalCommunicationResponse"));
        assertEquals("1", status.getString("DVDT"));
        assertEquals(status.getString("BKSZ"), preference.getStringPreferenceValue("BackupTotalSizeInContainer"));
        // allDeviceList is static and holds the last loaded list; a new user is expected to have
        // exactly two entries.
        assertEquals(2, AppDevices.allDeviceList.size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().get(0);
        // 5 * 60 * 1000 is 300000 ms, a repeat every five minutes.
        assertEquals(5 * 60 * 1000, alarm.interval);
        // The alarm's PendingIntent must target NormalCommunication, which is what the alarm runs
        // on each tick.
        assertEquals(NormalCommunication.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        ViewPager pager = home.findViewById(R.id.viewpager);
        // Index 2 is the third page of the pager.
        assertEquals("Sync Folder", pager.getAdapter().getPageTitle(2));

        // Launching AppLogin again while the login is stored should forward to AppDevices;
        // AppRun.next takes that started activity.
        Robolectric.buildActivity(AppLogin.class).setup();
        AppDevices again = AppRun.next(AppDevices.class);
        assertNotNull(((ViewPager) again.findViewById(R.id.viewpager)).getAdapter());
    }

    @Test
    public void backReturnsToTheFirstTabAndExitsOnASecondPress() throws Exception {
        AppDevices home = AppRun.newUser();
        ViewPager pager = home.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        // A back press on any tab other than the first only moves the pager to tab 0.
        home.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(home.isFinishing());

        AppConstant.isUploadInProgress = true;
        // While an upload runs, back shows a snackbar instead of starting the exit sequence.
        home.onBackPressed();
        assertEquals("Backup is Inprogress", Screen.snackbar(home));
        assertFalse(home.isFinishing());
        AppConstant.isUploadInProgress = false;
        // Advancing the main looper five seconds lets any delayed main-thread work from the
        // earlier presses run before the two-press exit is tried.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        home.onBackPressed();
        assertEquals("Press once again to exit", Screen.snackbar(home));
        assertFalse(home.isFinishing());
        // The second press right after the "Press once again" hint finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
