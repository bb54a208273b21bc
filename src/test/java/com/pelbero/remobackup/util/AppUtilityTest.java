package com.pelbero.remobackup.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import com.pelbero.remobackup.AppRun;
import com.pelbero.remobackup.model.ModelUploadFileDetails;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;

/**
 * The blob-name, date and request rules that uploads and browsing rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUtilityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppUtility utility = new AppUtility(context);
    private final AppPreference preference = new AppPreference(context);

    @After
    public void tearDown() {
        AppConstant.SYNC_UPLOAD_PROCESS = false;
    }

    @Test
    public void blobNamesFollowTheBrowsingRules() throws Exception {
        File file = AppRun.file("DCIM/Camera/a.jpg", "abc");

        // Device upload: the blob name is also PathWithName, "\"-separated under one root.
        ModelUploadFileDetails device = utility.getFileDetails(Uri.fromFile(file));
        assertEquals(file.getAbsolutePath(), device.getFilePath());
        assertEquals(file.getAbsolutePath(), device.getFileURI());
        assertEquals(3, device.getFileSize());
        assertEquals(String.valueOf(file.lastModified()), device.getFileModifiedDateTime());
        String pathWithName = utility.getChangedFilePath(device.getFilePath());
        assertEquals("Internal Storage\\DCIM\\Camera\\a.jpg", pathWithName);
        // The device screen lists the first segment below its root PARENT_FOLDER_PATH.
        String[] split = pathWithName.split(utility.getSplitString("Internal Storage"));
        assertEquals("DCIM", split[1].split("\\\\")[1]);

        // Sync upload: the path is the sync path, the blob name keeps it, fileURI is the local file.
        AppConstant.SYNC_UPLOAD_PROCESS = true;
        preference.insertStringPreference("PARENT_FOLDER_PATH", "SyncFolder:\\Docs");
        ModelUploadFileDetails sync = utility.getFileDetails(Uri.fromFile(file));
        assertEquals("SyncFolder:\\Docs\\a.jpg", sync.getFilePath());
        assertEquals(file.getAbsolutePath(), sync.getFileURI());
        assertEquals("SyncFolder:\\Docs\\a.jpg", utility.getChangedFilePath(sync.getFilePath()));
        assertEquals("Docs\\a.jpg", utility.getSyncRelativePath(sync.getFilePath()));

        assertNull(utility.getFileDetails(Uri.fromFile(new File(file.getParentFile(), "missing.jpg"))));
    }

    @Test
    public void dateFormattersAndParsersAreInverses() {
        long time = 1700000000123L;
        String normal = utility.getDateForNormalFromMillisecond(time);
        String sync = utility.getDateForSyncFromMillisecond(time);
        assertEquals("2023-11-14T22:13:20.123Z", sync);
        assertEquals(time, utility.getLongDateForNormalFromStringDate(normal));
        assertEquals(time, utility.getLongDateForSyncFromStringDateTimeZone(sync));
        assertEquals(normal, utility.getDateForNormalFromMillisecond(utility.getLongDateForNormalFromStringDate(normal)));
        // Server times may carry another offset.
        assertEquals(time, utility.getLongDateForSyncFromStringDateTimeZone("2023-11-15T03:43:20.123+05:30"));
        // A blob's Last-Modified arrives as Date.toString(), which keeps whole seconds.
        assertEquals(1700000000000L, utility.getLastModifiedDate(new Date(time).toString()));
    }

    @Test
    public void requestsAndReplies() throws Exception {
        assertNull(utility.stringToJSONObject(null));
        assertNull(utility.stringToJSONObject("Connection Error, Please try again"));

        preference.insertStringPreference("Customer_UID", "C1");
        preference.insertStringPreference("DUID", "D1");
        JSONObject request = new JSONObject(utility.getCommunicationJSON("BBAK"));
        assertEquals(1, request.length());
        assertEquals(2, request.getJSONObject("BBAK").length());
        assertEquals("C1", request.getJSONObject("BBAK").getString("CUID"));
        assertEquals("D1", request.getJSONObject("BBAK").getString("DUID"));
    }
}
