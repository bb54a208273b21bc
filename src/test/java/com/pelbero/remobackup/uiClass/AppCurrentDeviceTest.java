package com.pelbero.remobackup.uiClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelbero.remobackup.AppRun;
import com.pelbero.remobackup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppCurrentDeviceTest {
    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
    }

    @Test
    public void showsThisDeviceAndAPullRefreshesIt() throws Exception {
        AppDevices home = AppRun.newUser();
        View tab = Screen.tab(home, AppCurrentDevice.class).getView();
        assertEquals(Build.MODEL, Screen.text(tab, R.id.tv_caption));
        assertEquals("0", Screen.text(tab, R.id.tv_backup_value));
        assertEquals("0 B", Screen.text(tab, R.id.tv_space_used_value));
        assertEquals("Backup not initiated ", Screen.text(tab, R.id.tv_last_back_up_value));
        assertEquals("0", Screen.text(tab, R.id.tv_recent_back_up_value));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_empty_message).getVisibility());
        View overlay = tab.findViewById(R.id.ll_overlay_layout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        AppRun.backUp(false, AppRun.file("note.txt", "hello"));
        shadowOf(home).clickMenuItem(R.id.item_sync);
        SwipeRefreshLayout swipe = tab.findViewById(R.id.swipe_refresh_layout);
        AppRun.waitUntil(() -> !swipe.isRefreshing());
        assertEquals("1", Screen.text(tab, R.id.tv_backup_value));
        assertEquals("10 B", Screen.text(tab, R.id.tv_space_used_value)); // the file and its version
        assertNotEquals("Backup not initiated ", Screen.text(tab, R.id.tv_last_back_up_value));
        assertEquals("1", Screen.text(tab, R.id.tv_recent_back_up_value));
        assertEquals(Collections.singletonList("note.txt"), Screen.rows(tab.findViewById(R.id.rv_back_up_list)));
    }
}
