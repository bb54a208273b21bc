/*
 * Checks the This Device tab of a new user's home screen. The test reads the empty-state values,
 * dismisses the overlay with a tap, then checks the figures after one file is backed up and the
 * Sync menu item refreshes the tab. pollers finds the tab's CountDownRunner threads by scanning
 * every live thread's stack. The test compares those sets before and after the activity is
 * recreated, to see that the old tab's poller stops and a new one starts.
 */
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
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppCurrentDeviceTest {
    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
    }

    /** The tab's live polling threads (its CountDownRunner). */
    static Set<Thread> pollers() {
        // A Set, so a thread whose stack holds several CountDownRunner frames is counted once.
        // Matching on the end of the class name catches the nested class whatever its package.
        Set<Thread> threads = new HashSet<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().endsWith("AppCurrentDevice$CountDownRunner")) threads.add(thread);
            }
        });
        return threads;
    }

    @Test
    public void showsThisDeviceAndAPullRefreshesIt() throws Exception {
        // Threads already running before this user exists, so later comparisons count only the
        // pollers this test started.
        Set<Thread> before = pollers();
        AppDevices home = AppRun.newUser();
        View tab = Screen.tab(home, AppCurrentDevice.class).getView();
        assertEquals(Build.MODEL, Screen.text(tab, R.id.tv_caption));
        assertEquals("0", Screen.text(tab, R.id.tv_backup_value));
        assertEquals("0 B", Screen.text(tab, R.id.tv_space_used_value));
        // The expected text ends with a space, and the match is exact, space included.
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
        // The refresh finishes asynchronously, so values are read only once the swipe indicator
        // has stopped.
        AppRun.waitUntil(() -> !swipe.isRefreshing());
        assertEquals("1", Screen.text(tab, R.id.tv_backup_value));
        assertEquals("10 B", Screen.text(tab, R.id.tv_space_used_value)); // the file and its version
        assertNotEquals("Backup not initiated ", Screen.text(tab, R.id.tv_last_back_up_value));
        assertEquals("1", Screen.text(tab, R.id.tv_recent_back_up_value));
        assertEquals(Collections.singletonList("note.txt"), Screen.rows(tab.findViewById(R.id.rv_back_up_list)));

        // Recreated, as on rotation: the old tab's polling thread ends and the new tab's runs.
        Set<Thread> mine = pollers();
        // What is left is the poller of the tab created for this user, and exactly one is
        // expected.
        mine.removeAll(before);
        assertEquals(1, mine.size());
        home.recreate();
        // Both conditions are needed. The old tab's thread must have died, and the count must
        // again be above the baseline, which a poller from the recreated tab makes true.
        AppRun.waitUntil(() -> mine.stream().noneMatch(Thread::isAlive) && pollers().size() > before.size());
    }
}
