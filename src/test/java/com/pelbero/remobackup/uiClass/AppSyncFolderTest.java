/*
 * Checks the Sync Folder tab of AppDevices. Before any backup it shows zero files, "Backup not
 * initiated " and the empty message. After a sync backup and a refresh from the menu, it shows the
 * count, the used space, a last-backup time and a single "SyncFolder:" row. Tapping that row opens
 * IndividualDeviceBackupFileDetails for the folder and sets the static SYNC_PROCESS flag, and a
 * long press on the refreshed row opens exactly one screen.
 */
package com.pelbero.remobackup.uiClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.pelbero.remobackup.AppRun;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.util.AppConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppSyncFolderTest {
    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
    }

    @Test
    public void listsTheSyncFolderAndOpensIt() throws Exception {
        AppDevices home = AppRun.newUser();
        View tab = Screen.tab(home, AppSyncFolder.class).getView();
        // The used-space field reads "Gathering..." while the figures load, so the test waits
        // until it changes.
        AppRun.waitUntil(() -> !"Gathering...".equals(Screen.text(tab, R.id.tv_space_used_value)));
        assertEquals("Sync Folder", Screen.text(tab, R.id.tv_caption));
        assertEquals("0", Screen.text(tab, R.id.tv_backup_value));
        // The expected text ends with a space, exactly as the screen sets it.
        assertEquals("Backup not initiated ", Screen.text(tab, R.id.tv_last_back_up_value));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_empty_message).getVisibility());

        AppRun.backUp(true, AppRun.file("sync.txt", "hello"));
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        shadowOf(home).clickMenuItem(R.id.item_sync);
        SwipeRefreshLayout swipe = tab.findViewById(R.id.swipe_refresh_layout);
        // The refresh runs asynchronously; the spinner stopping marks the moment the figures are
        // final.
        AppRun.waitUntil(() -> !swipe.isRefreshing());
        assertEquals("1", Screen.text(tab, R.id.tv_backup_value));
        assertEquals("10 B", Screen.text(tab, R.id.tv_space_used_value)); // the file and its version
        assertNotEquals("Backup not initiated ", Screen.text(tab, R.id.tv_last_back_up_value));
        RecyclerView list = tab.findViewById(R.id.rv_back_up_list);
        // The sync folder is listed as one row whose text is "SyncFolder:".
        assertEquals(Collections.singletonList("SyncFolder:"), Screen.rows(list));

        Screen.row(list, "SyncFolder:").performClick();
        IndividualDeviceBackupFileDetails folder = AppRun.next(IndividualDeviceBackupFileDetails.class);
        // The opened screen gets the folder name without the trailing colon as its DeviceName
        // extra.
        assertEquals("SyncFolder", folder.getIntent().getStringExtra("DeviceName"));
        assertTrue(AppConstant.SYNC_PROCESS);

        // Once a folder was browsed, a long press on the refreshed row opens it too: once, not again on release.
        shadowOf(home).clickMenuItem(R.id.item_sync);
        AppRun.waitUntil(() -> !swipe.isRefreshing());
        // Holds the row down and releases it in one gesture.
        IndividualDeviceBackupFileDetailsTest.pressAndHold(list, Screen.row(list, "SyncFolder:"));
        AppRun.next(IndividualDeviceBackupFileDetails.class);
        // AppRun.next took the one started screen, so an empty queue proves the release did not
        // start a second one.
        assertNull(shadowOf(home.getApplication()).getNextStartedActivity());
    }
}
