/*
 * Tests saving a backed-up file to the device through DialogBlobSave. The file is backed up into
 * "Save", its row is long-pressed, and context item 2 opens the dialog under the tag "Send To".
 * The explorer list is scanned for the "Saved" folder, which is clicked and then confirmed with
 * the done button. The test then waits for the success toast and compares the saved file's
 * contents. setUp adds external storage and grants the all-files access op so that the dialog can
 * list and write it.
 */
package com.pelbero.remobackup.uiClass;

import static com.pelbero.remobackup.uiClass.IndividualDeviceBackupFileDetailsTest.expectRows;
import static com.pelbero.remobackup.AppRun.file;
import static com.pelbero.remobackup.uiClass.IndividualDeviceBackupFileDetailsTest.open;
import static com.pelbero.remobackup.uiClass.IndividualDeviceBackupFileDetailsTest.openThisDevice;
import static com.pelbero.remobackup.uiClass.IndividualDeviceBackupFileDetailsTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.os.Environment;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.pelbero.remobackup.AppRun;
import com.pelbero.remobackup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Saving a backed-up file to a folder on the device through DialogBlobSave's explorer. */
@RunWith(RobolectricTestRunner.class)
public class DialogBlobSaveTest {

    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
        // The user has granted all-files access.
        Application app = RuntimeEnvironment.getApplication();
        // Registers an external storage directory so that Environment.getExternalStorageDirectory
        // points somewhere the explorer can list.
        ShadowEnvironment.addExternalDir("sdcard");
        // Marks MANAGE_EXTERNAL_STORAGE as allowed for this app's uid and package in
        // AppOpsManager.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void saveABackedUpFileIntoAChosenFolder() throws Exception {
        AppDevices home = AppRun.newUser();
        AppRun.backUp(false, file("Save/s.txt", "backed-up content"));
        File target = new File(Environment.getExternalStorageDirectory(), "Saved");
        // The target folder must exist before the dialog opens so that it appears in the explorer
        // list.
        target.mkdirs();
        IndividualDeviceBackupFileDetails root = openThisDevice(home).get();
        row(root, "Save").performClick();
        IndividualDeviceBackupFileDetails folder = open(IndividualDeviceBackupFileDetails.class).get();
        expectRows(folder, "s.txt");

        row(folder, "s.txt").performLongClick();
        // Calls the activity's context-item handler directly with a menu item whose id is 2, the
        // item that opens the save dialog.
        folder.onContextItemSelected(new RoboMenuItem(2));
        // The dialog fragment is added asynchronously, so the test waits until the fragment
        // manager can find it by tag.
        AppRun.waitUntil(() -> folder.getSupportFragmentManager().findFragmentByTag("Send To") != null);
        DialogFragment dialog = (DialogFragment) folder.getSupportFragmentManager().findFragmentByTag("Send To");
        ListView explorer = dialog.getView().findViewById(R.id.list_view);
        int position = 0;
        // Advances through the explorer adapter until the entry equals "Saved"; the position found
        // is used for the click.
        while (!explorer.getAdapter().getItem(position).equals("Saved")) {
            position++;
        }
        // The click passes a null view and uses the position as both position and id.
        explorer.performItemClick(null, position, position);
        dialog.getView().findViewById(R.id.img_done).performClick();

        File saved = new File(target, "s.txt");
        // Saving happens in the background; the toast marks completion before the file is read.
        AppRun.waitUntil(() -> "s.txt saved successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("backed-up content", Files.readString(saved.toPath()));
    }
}
