/*
 * Robolectric tests that create a fresh account, back files up through AppRun, open
 * IndividualDeviceBackupFileDetails and check its rows, caption, sort orders, folder creation and
 * the PARENT_FOLDER_PATH preference after back presses. Screens are reached with open,
 * openThisDevice or openSyncFolder, which take the activity the app just started. expectRows first
 * lets the screen's pending AsyncTask reloads finish, then waits for an exact row list. row finds
 * a laid-out row to click. setUp clears the static database and snackbar singletons before each
 * test so no state carries over from an earlier one.
 */
package com.pelbero.remobackup.uiClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.pelbero.remobackup.AppRun;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.util.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Browsing a backup (a device's and the sync folder), sorting it and creating folders in it, against
 * the stand-in and Azurite.
 */
@RunWith(RobolectricTestRunner.class)
public class IndividualDeviceBackupFileDetailsTest {

    @Before
    public void setUp() throws Exception {
        // Must run before any screen is built, or DBHelper's static instance from the previous
        // test would be reused.
        AppRun.newProcess();
    }


    /** Waits for the next started activity and opens it with a controller (for pause/resume). */
    static <T extends Activity> ActivityController<T> open(Class<T> type) {
        // A one-slot array lets the lambda store the intent it polled; getNextStartedActivity also
        // removes it from the queue, so each call consumes one start.
        Intent[] started = new Intent[1];
        AppRun.waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Fails at once if the app started some other activity first; waitUntil gives up after its
        // 30 s limit if none was started.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // setup() runs create, start and resume, so the returned controller is already resumed and
        // can be paused and resumed again.
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    /** The rows laid out on a phone-sized screen, by name. */
    static List<String> rows(RecyclerView list) {
        // An exact 1080x1920 size makes RecyclerView bind only the rows that fit, so the result
        // holds the visible rows only, in child order.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row must have tv_back_up_file_name; a row without it throws a
            // NullPointerException here.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_back_up_file_name)).getText().toString());
        }
        return names;
    }

    /**
     * Waits until the reloads the screen has started are shown (it starts one in onCreate, one in
     * onResume and one when its menu is built, each with a new adapter and no selection; they run
     * one after another, so a task queued behind them ends last), then until the screen lists
     * exactly these rows, in this order.
     */
    public static void expectRows(Activity screen, String... names) {
        // Idling first lets onCreate and onResume queue their reload tasks before the marker task
        // below is queued behind them.
        shadowOf(Looper.getMainLooper()).idle();
        boolean[] reloaded = {false};
        // An empty marker task: AsyncTask.execute runs tasks one at a time in order, so its
        // onPostExecute on the main looper means every earlier reload has delivered its result.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                reloaded[0] = true;
            }
        }.execute();
        AppRun.waitUntil(() -> reloaded[0]);
        RecyclerView list = screen.findViewById(R.id.rv_device_backup_file_type);
        List<String> expected = Arrays.asList(names);
        try {
            // Polls because the adapter may still bind rows after the reload ends.
            AppRun.waitUntil(() -> rows(list).equals(expected));
        } catch (AssertionError e) {
            // On timeout the comparison is repeated with assertEquals so the failure shows both
            // lists instead of only "timed out".
            assertEquals(expected, rows(list));
        }
    }

    /** Waits until the row is listed (the list loads and lays out after the screen opens). */
    static View row(RecyclerView list, String name) {
        try {
            AppRun.waitUntil(() -> rows(list).contains(name));
        } catch (AssertionError e) {
            throw new AssertionError(name + " not listed: " + rows(list));
        }
        // The index in rows() equals the child index, since rows() reads children in order right
        // after layout.
        return list.getChildAt(rows(list).indexOf(name));
    }

    public static View row(Activity screen, String name) {
        return row((RecyclerView) screen.findViewById(R.id.rv_device_backup_file_type), name);
    }

    static String caption(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_caption)).getText().toString();
    }

    static String parentPath() {
        // The screen keeps its current folder in this preference; tests read it to see which
        // folder a back press left it on.
        return new AppPreference(RuntimeEnvironment.getApplication()).getStringPreferenceValue("PARENT_FOLDER_PATH");
    }

    /** From the This Device tab to the root of this device's backup. */
    static ActivityController<IndividualDeviceBackupFileDetails> openThisDevice(AppDevices home) {
        // The This Device tab's backup item leads through IndividualDeviceDetails, which must be
        // consumed before the file screen's start can be read.
        home.findViewById(R.id.ll_back_up_file).performClick();
        AppRun.next(IndividualDeviceDetails.class);
        return open(IndividualDeviceBackupFileDetails.class);
    }

    /** A new user whose sync folder holds Docs/x.txt and, at its root, the given file. */
    public static AppDevices newUserWithSyncFiles(String rootFile, String text) throws Exception {
        AppDevices home = AppRun.newUser();
        AppPreference preference = new AppPreference(home);
        // backUp places files under PARENT_FOLDER_PATH, so x.txt lands under Docs and, after the
        // reset below, the root file lands at the sync folder's root.
        preference.insertStringPreference("PARENT_FOLDER_PATH", "SyncFolder:\\Docs");
        AppRun.backUp(true, AppRun.file("x.txt", "x"));
        preference.insertStringPreference("PARENT_FOLDER_PATH", "SyncFolder:");
        AppRun.backUp(true, AppRun.file(rootFile, text));
        return home;
    }

    /** From the Sync Folder tab (refreshed) through its folder row to the sync folder's root. */
    public static ActivityController<IndividualDeviceBackupFileDetails> openSyncFolder(AppDevices home) {
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Tab index 2 holds AppSyncFolder; the logo tests later expect to return to this same
        // index.
        AppSyncFolder tab = Screen.tab(home, AppSyncFolder.class);
        tab.onRefresh();
        RecyclerView folders = tab.getView().findViewById(R.id.rv_back_up_list);
        SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.swipe_refresh_layout);
        // The tab ignores a tap while it refreshes.
        AppRun.waitUntil(() -> !swipe.isRefreshing() && rows(folders).equals(Arrays.asList("SyncFolder:")));
        row(folders, "SyncFolder:").performClick();
        return open(IndividualDeviceBackupFileDetails.class);
    }

    @Test
    public void browseADevicesBackupFromAllDevices() throws Exception {
        AppDevices home = AppRun.newUser();
        // Three files give the root one folder (DCIM) and one file (a.txt), and DCIM one subfolder
        // (Trip) and one file.
        AppRun.backUp(false, AppRun.file("DCIM/b.txt", "bb"), AppRun.file("DCIM/Trip/c.txt", "c"), AppRun.file("a.txt", "a"));
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView devices = home.findViewById(R.id.rv_all_device);
        // More than one row means this device's entry is likely among them; the loop below taps
        // the row named "robolectric", the device model Robolectric reports.
        AppRun.waitUntil(() -> devices.getChildCount() > 1);
        for (int i = 0; i < devices.getChildCount(); i++) {
            TextView name = devices.getChildAt(i).findViewById(R.id.tv_devices_name);
            if (name != null && name.getText().toString().equals("robolectric")) {
                devices.getChildAt(i).performClick();
            }
        }
        AppRun.next(IndividualDeviceDetails.class);
        ActivityController<IndividualDeviceBackupFileDetails> rootController = open(IndividualDeviceBackupFileDetails.class);
        IndividualDeviceBackupFileDetails root = rootController.get();
        // Folders come before files.
        expectRows(root, "DCIM", "a.txt");
        assertEquals("robolectric > Internal Storage", caption(root));

        row(root, "DCIM").performClick();
        // Pausing the root lets the later resume reload it, as the back navigation does on a
        // device.
        rootController.pause();
        IndividualDeviceBackupFileDetails dcim = open(IndividualDeviceBackupFileDetails.class).get();
        expectRows(dcim, "Trip", "b.txt");
        assertEquals("robolectric > Internal Storage\\DCIM", caption(dcim));

        // d.txt is uploaded after b.txt, and the expected order after refresh puts it first among
        // files: by default newer files come first, after folders.
        AppRun.backUp(false, AppRun.file("DCIM/d.txt", "ddd"));
        dcim.onRefresh();
        // Back is ignored while the refresh runs.
        dcim.onBackPressed();
        // The first back press arrives while the refresh runs, so the screen stays open and only
        // the second press closes it.
        assertFalse(dcim.isFinishing());
        expectRows(dcim, "Trip", "d.txt", "b.txt");

        dcim.onBackPressed();
        assertTrue(dcim.isFinishing());
        // Leaving DCIM drops the last segment: "Internal Storage\DCIM" becomes "Internal Storage",
        // without the device name shown in the caption.
        assertEquals("Internal Storage", parentPath());
        rootController.resume();
        expectRows(root, "DCIM", "a.txt");
        assertEquals("robolectric > Internal Storage", caption(root));

        root.findViewById(R.id.img_logo).performClick();
        assertTrue(root.isFinishing());
        ViewPager tabs = AppRun.next(AppDevices.class).findViewById(R.id.viewpager);
        // The logo returns to tab 1, the All Devices tab this browse started from.
        assertEquals(1, tabs.getCurrentItem());
    }

    @Test
    public void browseTheSyncFolder() throws Exception {
        AppDevices home = newUserWithSyncFiles("y.txt", "yy");
        ActivityController<IndividualDeviceBackupFileDetails> rootController = openSyncFolder(home);
        IndividualDeviceBackupFileDetails root = rootController.get();
        expectRows(root, "Docs", "y.txt");
        assertEquals("SyncFolder:", caption(root));
        row(root, "Docs").performClick();
        rootController.pause();
        IndividualDeviceBackupFileDetails docs = open(IndividualDeviceBackupFileDetails.class).get();
        expectRows(docs, "x.txt");
        assertEquals("SyncFolder:\\Docs", caption(docs));

        // Back with the selection bar open only closes the bar.
        row(docs, "x.txt").performLongClick();
        assertTrue(IndividualDeviceBackupFileDetails.mCab.isActive());
        docs.onBackPressed();
        assertFalse(docs.isFinishing());
        // Closing the bar leaves the folder path untouched; only the next back press pops it.
        assertEquals("SyncFolder:\\Docs", parentPath());
        docs.onBackPressed();
        assertTrue(docs.isFinishing());
        assertEquals("SyncFolder:", parentPath());
        rootController.resume();
        expectRows(root, "Docs", "y.txt");

        root.findViewById(R.id.img_logo).performClick();
        ViewPager tabs = AppRun.next(AppDevices.class).findViewById(R.id.viewpager);
        // Returns to tab 2, the Sync Folder tab.
        assertEquals(2, tabs.getCurrentItem());
    }

    /** A finger on the row, through the list: held past the long-press timeout, then lifted. */
    static void pressAndHold(RecyclerView list, View row) {
        long down = SystemClock.uptimeMillis();
        // Real touch events go through the list's own touch handling; y is 10 px below the row's
        // top so the press lands inside the row.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, row.getTop() + 10, 0));
        // Advancing the looper clock 50 ms past the long-press timeout fires the pending
        // long-press callback before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, row.getTop() + 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyTheSelectedRowIsMarkedAsTheListScrolls() throws Exception {
        AppDevices home = newUserWithSyncFiles("y.txt", "yy");
        List<File> files = new ArrayList<>();
        // Eight files plus Docs and y.txt make ten rows, so some rows are bound only after
        // scrolling.
        for (int i = 0; i < 8; i++) {
            files.add(AppRun.file("f" + i + ".txt", "f"));
        }
        AppRun.backUp(true, files.toArray(new File[0]));
        RecyclerView list = openSyncFolder(home).get().findViewById(R.id.rv_device_backup_file_type);
        pressAndHold(list, row(list, "Docs"));
        assertTrue(IndividualDeviceBackupFileDetails.mCab.isActive());

        // On the phone's screen the rows further down are bound as they scroll into view.
        list.requestLayout();
        Set<String> marked = new HashSet<>();
        do {
            // Each 50 px step is checked, so every row that scrolls into view, including rebound
            // or recycled ones, is inspected.
            list.scrollBy(0, 50);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).findViewById(R.id.indicator_view).getVisibility() == View.VISIBLE) {
                    marked.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_back_up_file_name)).getText().toString());
                }
            }
        } while (list.canScrollVertically(1));
        // Only the pressed row may be marked; a recycled row that still showed the mark would add
        // its name here.
        assertEquals(Set.of("Docs"), marked);
    }

    static void sortBy(IndividualDeviceBackupFileDetails screen, int icon) {
        // The sort dialog is found by the empty tag it is added under.
        shadowOf(screen).clickMenuItem(R.id.item_sort);
        AppRun.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("") instanceof DialogSort);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("");
        dialog.getView().findViewById(icon).performClick();
        dialog.getView().findViewById(R.id.btn_sort_apply).performClick();
        // Waiting for the fragment to go makes sure the apply was handled before rows are checked.
        AppRun.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("") == null);
    }

    @Test
    public void sortByNameDateAndSizeKeepsFoldersFirst() throws Exception {
        AppDevices home = AppRun.newUser();
        // Sibling names that Sort and c.txt begin: neither is listed in or opened as the other.
        AppRun.backUp(false, AppRun.file("Sort/b.txt", "bbb"), AppRun.file("Sort/c.txt.d/z.txt", "zzzzz"), AppRun.file("Sorted/x.txt", "x"));
        // Each pause puts the next upload more than a second later, so b, a and c get strictly
        // ascending times.
        Thread.sleep(1100);
        AppRun.backUp(false, AppRun.file("Sort/a.txt", "a"));
        Thread.sleep(1100);
        AppRun.backUp(false, AppRun.file("Sort/c.txt", "cc"));
        ActivityController<IndividualDeviceBackupFileDetails> rootController = openThisDevice(home);
        row(rootController.get(), "Sort").performClick();
        IndividualDeviceBackupFileDetails screen = open(IndividualDeviceBackupFileDetails.class).get();
        // Default order: folder first, then newest first, c, a, b.
        expectRows(screen, "c.txt.d", "c.txt", "a.txt", "b.txt");

        sortBy(screen, R.id.img_sort_by_name_asc);
        expectRows(screen, "c.txt.d", "a.txt", "b.txt", "c.txt");
        sortBy(screen, R.id.img_sort_by_name_desc);
        expectRows(screen, "c.txt.d", "c.txt", "b.txt", "a.txt");
        sortBy(screen, R.id.img_sort_by_date_asc);
        // Oldest first gives b, a, c, the upload order.
        expectRows(screen, "c.txt.d", "b.txt", "a.txt", "c.txt");
        sortBy(screen, R.id.img_sort_by_date_desc);
        expectRows(screen, "c.txt.d", "c.txt", "a.txt", "b.txt");
        sortBy(screen, R.id.img_sort_by_size_asc);
        // Ascending size traced: a 1, c 2, b 3; the folder stays first whatever the sort.
        expectRows(screen, "c.txt.d", "a.txt", "c.txt", "b.txt");
        sortBy(screen, R.id.img_sort_by_size_desc);
        expectRows(screen, "c.txt.d", "b.txt", "c.txt", "a.txt");
        row(screen, "c.txt").performClick();
        // Tapping a file opens BlobFileView instead of another listing screen.
        assertEquals(BlobFileView.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    static String createFolder(String name) {
        // A condition that is already true just idles the main looper once, so the dialog opened
        // by the menu item is shown.
        AppRun.waitUntil(() -> true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.edt_user_name);
        // Clearing the error means any error read below comes from this attempt, not an earlier
        // one.
        edit.setError(null);
        edit.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Null means the name was accepted; otherwise the dialog's error text is returned.
        return edit.getError() == null ? null : edit.getError().toString();
    }

    @Test
    public void createAFolderInTheSyncFolder() throws Exception {
        AppDevices home = AppRun.newUser();
        new AppPreference(home).insertStringPreference("PARENT_FOLDER_PATH", "SyncFolder:");
        AppRun.backUp(true, AppRun.file("y.txt", "yy"));
        IndividualDeviceBackupFileDetails screen = openSyncFolder(home).get();
        expectRows(screen, "y.txt");

        shadowOf(screen).clickMenuItem(R.id.item_create_folder);
        // A name of spaces is rejected as empty.
        assertEquals("Please enter folder name", createFolder("  "));
        assertEquals("Folder name does'nt contain: \n /,\\", createFolder("a/b"));
        assertEquals("Folder name does'nt contain: \n /,\\", createFolder("a\\b"));
        assertEquals(null, createFolder("Music"));
        // A valid name dismisses the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        expectRows(screen, "Music", "y.txt");

        shadowOf(screen).clickMenuItem(R.id.item_create_folder);
        // A dot in the name is accepted and the entry is listed as a folder, ahead of y.txt.
        assertEquals(null, createFolder("v1.2"));
        expectRows(screen, "Music", "v1.2", "y.txt");
        shadowOf(screen).clickMenuItem(R.id.item_create_folder);
        // A name already listed in this folder is rejected.
        assertEquals("Sorry, Folder name is already exists", createFolder("Music"));
    }
}
