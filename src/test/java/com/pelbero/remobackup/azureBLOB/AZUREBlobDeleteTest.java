/*
 * Checks deleting from the sync folder screen. A folder in the selection is refused with a
 * snackbar, while a selected file is deleted after a confirmation dialog. The outcome is verified
 * three ways: the rows on screen, the blob listing that blobs() reads straight from the sync
 * container, and the record the backend writes to its log. Shared helpers from
 * IndividualDeviceBackupFileDetailsTest create the user and files and open the screen.
 */
package com.pelbero.remobackup.azureBLOB;

import static com.pelbero.remobackup.uiClass.IndividualDeviceBackupFileDetailsTest.expectRows;
import static com.pelbero.remobackup.uiClass.IndividualDeviceBackupFileDetailsTest.newUserWithSyncFiles;
import static com.pelbero.remobackup.uiClass.IndividualDeviceBackupFileDetailsTest.openSyncFolder;
import static com.pelbero.remobackup.uiClass.IndividualDeviceBackupFileDetailsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.microsoft.azure.storage.blob.BlobListingDetails;
import com.microsoft.azure.storage.blob.CloudBlob;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.ListBlobItem;
import com.pelbero.remobackup.AppRun;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.helper.socket_communication.IWSSCommunicationCallBack;
import com.pelbero.remobackup.helper.socket_communication.SocketHandler;
import com.pelbero.remobackup.uiClass.AppDevices;

import com.pelbero.remobackup.uiClass.IndividualDeviceBackupFileDetails;
import com.pelbero.remobackup.util.AppPreference;
import com.pelbero.remobackup.util.AppUtility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Deleting files from the sync folder through its selection bar, checked in Azurite and the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AZUREBlobDeleteTest {

    @Before
    public void setUp() throws Exception {
        // Clears the database and snackbar singletons so nothing from an earlier test carries
        // over.
        AppRun.newProcess();
    }

    /** The sync container's blobs and snapshots, sorted, by the SAS the stand-in hands the app. */
    public static List<String> blobs(Context context) throws Exception {
        // A one-element array lets the callback, which runs off the main thread, hand the reply
        // back.
        String[] reply = new String[1];
        // Asks with the same BSYK request the app's sync upload uses; only the first container in
        // the reply is read.
        new SocketHandler(new AppUtility(context).getCommunicationJSON("BSYK"), context,
                (IWSSCommunicationCallBack) (status, json, error, url) -> reply[0] = json);
        AppRun.waitUntil(() -> reply[0] != null);
        JSONObject c = new JSONObject(reply[0]).getJSONObject("BSYK").getJSONArray("Containers").getJSONObject(0);
        List<String> names = new ArrayList<>();
        // A flat listing with SNAPSHOTS details returns each blob and each of its snapshots as
        // separate items, with no directory entries, so the cast to CloudBlob holds.
        for (ListBlobItem item : new CloudBlobContainer(new URI(c.getString("CURI") + c.getString("SAST")))
                .listBlobs(null, true, EnumSet.of(BlobListingDetails.SNAPSHOTS), null, null)) {
            // Snapshots share their blob's name, so the suffix keeps the two apart in the list.
            names.add(((CloudBlob) item).getName() + (((CloudBlob) item).isSnapshot() ? "@snapshot" : ""));
        }
        // Sorting fixes the order, and a name sorts before its own snapshot, e.g.
        // SyncFolder:/a.txt before SyncFolder:/a.txt@snapshot.
        Collections.sort(names);
        return names;
    }

    @Test
    public void deleteAFileFromTheSyncFolder() throws Exception {
        AppDevices home = newUserWithSyncFiles("a.txt", "aaa");
        AppPreference preference = new AppPreference(home);
        // file versioning is on by default, so each upload also made a snapshot
        assertEquals(List.of("SyncFolder:/Docs/x.txt", "SyncFolder:/Docs/x.txt@snapshot", "SyncFolder:/a.txt", "SyncFolder:/a.txt@snapshot"), blobs(home));

        IndividualDeviceBackupFileDetails screen = openSyncFolder(home).get();
        expectRows(screen, "Docs", "a.txt");

        // Selecting the Docs folder and pressing delete must show the refusal snackbar rather than
        // a dialog.
        row(screen, "Docs").performLongClick();
        ((Toolbar) screen.findViewById(R.id.cab_stub)).getMenu().performIdentifierAction(R.id.delete, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please select only file(s)", ((TextView) screen.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // Long-clicking Docs again removes it from the selection, so only a.txt is picked for the
        // next delete.
        row(screen, "Docs").performLongClick();

        row(screen, "a.txt").performLongClick();
        ((Toolbar) screen.findViewById(R.id.cab_stub)).getMenu().performIdentifierAction(R.id.delete, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure, you want to delete?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        expectRows(screen, "Docs");
        // Both the deleted file and its snapshot are gone, while Docs/x.txt and its snapshot
        // remain.
        assertEquals(List.of("SyncFolder:/Docs/x.txt", "SyncFolder:/Docs/x.txt@snapshot"), blobs(home));
        // The backend log must hold this exact ASDT record, with the account's Customer_UID used
        // for both CUID and AID and the device's DUID.
        assertTrue(Files.readString(Paths.get("target/stubs/backend.log")).contains("recorded ASDT: {\"CUID\":\""
                + preference.getStringPreferenceValue("Customer_UID") + "\",\"DUID\":\"" + preference.getStringPreferenceValue("DUID")
                + "\",\"AID\":\"" + preference.getStringPreferenceValue("Customer_UID") + "\",\"SKFC\":1,\"SKSZ\":\"3\"}"));
    }
}
