package com.pelbero.remobackup.uiClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.BlobListingDetails;
import com.microsoft.azure.storage.blob.CloudBlob;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.ListBlobItem;
import com.pelbero.remobackup.AppRun;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.dbHelper.DBHelper;
import com.pelbero.remobackup.helper.MD5Checksum;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Backing files up from the upload screens, as a user does, into Azurite through the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataUploadBackupTest {

    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
        // AppConstant's upload flags and selection list are static, so they are reset before each
        // test rather than carried over from the previous one.
        AppConstant.SYNC_UPLOAD_PROCESS = false;
        AppConstant.isUploadInProgress = false;
        AppConstant.isUploadInitiated = false;
        AppConstant.INPROGRESS = false;
        AppConstant.isDEVICE_BACKUP_INPROGRESS = false;
        AppConstant.isSYNC_BACKUP_INPROGRESS = false;
        AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.clear();
        // The user has granted all-files access and keeps automatic date & time on.
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        // Cleared so the Uri ids handed out by choose restart at 0 in each test.
        MediaStoreStandIn.FILES.clear();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }


    /**
     * Returns the first attached fragment of the given type, or null when none is attached yet.
     * Callers poll it through waitUntil until the fragment shows up.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** This Device tab, Upload: the upload dialog. */
    private static DialogUpload openUpload(AppDevices home) {
        // The tab is found among the home activity's attached fragments. Its Upload button brings
        // up DialogUpload, which is waited for before it is returned.
        AppCurrentDevice tab = fragment(home, AppCurrentDevice.class);
        tab.getView().findViewById(R.id.btn_upload).performClick();
        AppRun.waitUntil(() -> fragment(home, DialogUpload.class) != null);
        return fragment(home, DialogUpload.class);
    }

    /** Ticks the named images in the photo picker, folder by folder, and taps Done. */
    private static AppDataUploadBackup pickPhotos(DialogUpload dialog, String... folderAndName) {
        // folderAndName is read in pairs, a folder and then a file name. For example, "Camera",
        // "a.jpg", "Pictures", "b.png" runs the loop twice, ticking a.jpg in Camera and then b.png
        // in Pictures.
        dialog.getDialog().findViewById(R.id.tr_choose_photos).performClick();
        SelectMultipleImage picker = AppRun.next(SelectMultipleImage.class);
        RecyclerView folders = picker.findViewById(R.id.rv_recycler_view);
        // The folder list fills in after the picker starts, so rows are read only once its adapter
        // is set and at least one row is laid out.
        AppRun.waitUntil(() -> folders.getAdapter() != null && folders.getChildCount() > 0);
        for (int i = 0; i < folderAndName.length; i += 2) {
            String folder = folderAndName[i];
            // Rows are matched on their displayed folder name, and the first match is opened
            // before the search stops.
            for (int r = 0; r < folders.getChildCount(); r++) {
                View row = folders.getChildAt(r);
                if (((TextView) row.findViewById(R.id.tv_folder_name)).getText().toString().equals(folder)) {
                    row.performClick();
                    break;
                }
            }
            GridView grid = picker.findViewById(R.id.gridview);
            // Waits for the opened folder's grid to lay out its images.
            AppRun.waitUntil(() -> grid.getChildCount() > 0);
            for (int c = 0; c < grid.getCount(); c++) {
                // Grid position c is paired with entry c of AppConstant.DEVICE_IMAGE_MAP's list
                // for the folder, so both are taken to share one order. Matching on "/" plus the
                // name keeps a.jpg from also ticking a file such as ca.jpg.
                String path = AppConstant.DEVICE_IMAGE_MAP.get(folder).get(c).getPath();
                if (path.endsWith("/" + folderAndName[i + 1])) {
                    grid.getChildAt(c).findViewById(R.id.imageView1).performClick();
                }
            }
            // Back returns to the folder list, which is waited for before the next pair is
            // handled.
            picker.findViewById(R.id.img_back_arrow).performClick();
            AppRun.waitUntil(() -> folders.getChildCount() > 0);
        }
        // Done starts AppDataUploadBackup with the ticked photos, and that activity is returned
        // for the test to upload.
        picker.findViewById(R.id.img_done).performClick();
        return AppRun.next(AppDataUploadBackup.class);
    }

    private static CloudBlobContainer deviceContainer() throws Exception {
        // The container name is built from the Customer_UID preference saved for the signed-in
        // account.
        String cuid = new AppPreference(RuntimeEnvironment.getApplication()).getStringPreferenceValue("Customer_UID");
        // Lists the development storage account's containers whose names start with "c" + cuid +
        // "-d" and returns the first one, or null when there is none.
        for (CloudBlobContainer c : CloudStorageAccount.getDevelopmentStorageAccount().createCloudBlobClient().listContainers("c" + cuid + "-d")) {
            return c;
        }
        return null;
    }

    private static Map<String, CloudBlob> blobs(CloudBlobContainer container) throws Exception {
        Map<String, CloudBlob> blobs = new HashMap<>();
        // The true argument asks for a flat listing, so blobs under virtual folders such as
        // Internal Storage/DCIM/Camera appear by full name. downloadAttributes fills in each
        // blob's metadata, which a listing without metadata details leaves empty.
        for (ListBlobItem item : container.listBlobs(null, true)) {
            CloudBlob blob = (CloudBlob) item;
            blob.downloadAttributes();
            blobs.put(blob.getName(), blob);
        }
        return blobs;
    }

    /** The text of the latest dialog, or a snackbar's, shown in the activity's windows. */
    static boolean shows(Activity activity, String text) {
        // The latest dialog counts only while it is showing. Otherwise, or when its tree has no
        // match, the activity's own window is searched.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text))
                || find(activity.getWindow().getDecorView(), text);
    }

    /** Taps the latest dialog's positive button. */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new account's home screen, once its Sync Folder tab has listed the (empty) sync folder. */
    public static AppDevices newUser() throws Exception {
        AppDevices home = AppRun.newUser();
        // Polls the SYNC_FOLDER_INITIATED preference, so tests begin only after it has been set to
        // true.
        AppRun.waitUntil(() -> new AppPreference(home).getBooleanPreferenceValue("SYNC_FOLDER_INITIATED"));
        return home;
    }

    private static boolean find(View view, String text) {
        // A match needs a TextView that is shown and whose text equals the target exactly. A
        // hidden view, or a longer text that merely contains the target, does not count.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        // Otherwise the search goes depth first through the children and stops at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void photosInTwoFoldersAreBackedUp() throws Exception {
        // skip.jpg sits in the same folder but is never ticked, so it must be absent from the
        // container.
        AppRun.file("DCIM/Camera/a.jpg", "photo a");
        AppRun.file("DCIM/Camera/skip.jpg", "not ticked");
        AppRun.file("Pictures/b.png", "photo b");
        AppDevices home = newUser();
        // Each photo (7 B) is within the single-file limit, though both together (14 B) are not.
        new AppPreference(home).insertStringPreference(AppConstant.MAX_UPLOAD_FILE_SIZE, "10");
        AppDataUploadBackup upload = pickPhotos(openUpload(home), "Camera", "a.jpg", "Pictures", "b.png");
        // The count is two because only the ticked photos are listed.
        assertEquals("2", ((TextView) upload.findViewById(R.id.tv_total_count)).getText().toString());
        upload.findViewById(R.id.btn_upload).performClick();
        AppAfterCompleteBackup done = AppRun.next(AppAfterCompleteBackup.class);

        Map<String, CloudBlob> blobs = blobs(deviceContainer());
        // Blob names are the device path under an "Internal Storage/" root with forward slashes.
        // Comparing the whole key set also proves skip.jpg was left out.
        assertEquals(new HashSet<>(Arrays.asList("Internal Storage/DCIM/Camera/a.jpg", "Internal Storage/Pictures/b.png")), blobs.keySet());
        Map<String, String> meta = blobs.get("Internal Storage/DCIM/Camera/a.jpg").getMetadata();
        // FileName and PathWithName are stored as Base64 text, and the path form uses backslashes.
        assertEquals("a.jpg", new String(Base64.decode(meta.get("FileName"), 0)));
        assertEquals("Internal Storage\\DCIM\\Camera\\a.jpg", new String(Base64.decode(meta.get("PathWithName"), 0)));
        // Size is the byte count: "photo a" is 7 bytes.
        assertEquals("7", meta.get("Size"));
        assertEquals("1", meta.get("FENC"));
        // Kept so the end of the test can check that a second upload of the same photo leaves this
        // blob unchanged.
        String etag = blobs.get("Internal Storage/DCIM/Camera/a.jpg").getProperties().getEtag();
        String log = new String(Files.readAllBytes(new File("target/stubs/backend.log").toPath()));
        String cuid = new AppPreference(RuntimeEnvironment.getApplication()).getStringPreferenceValue("Customer_UID");
        // The backend log must hold an ABAK record for this customer.
        assertTrue(log.contains("recorded ABAK: {\"CUID\":\"" + cuid + "\""));

        // View uploaded files opens this device's backup; Upload opens the upload choices.
        done.findViewById(R.id.btn_view_upload_files).performClick();
        // View uploaded files starts IndividualDeviceDetails.
        assertEquals(IndividualDeviceDetails.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        done.findViewById(R.id.btn_upload_after).performClick();
        // Upload reopens the upload dialog on the completion screen itself.
        AppRun.waitUntil(() -> fragment(done, DialogUpload.class) != null);

        // The logo leads to the This Device tab: the recent backups, and after a refresh the backend's totals.
        done.findViewById(R.id.img_logo).performClick();
        AppDevices back = AppRun.next(AppDevices.class);
        AppCurrentDevice tab = fragment(back, AppCurrentDevice.class);
        // Recent backups counts the two files just sent, while the backup count stays 0 until
        // onRefresh asks the backend.
        assertEquals("2", ((TextView) tab.getView().findViewById(R.id.tv_recent_back_up_value)).getText().toString());
        TextView count = tab.getView().findViewById(R.id.tv_backup_value);
        assertEquals("0", count.getText().toString());
        tab.onRefresh();
        AppRun.waitUntil(() -> count.getText().toString().equals("2"));
        // Space used is 28 B: two 7-byte files, each counted twice, just as AppCurrentDeviceTest
        // expects 10 B for one 5-byte file, so 2 × 7 × 2 = 28.
        assertEquals("28 B", ((TextView) tab.getView().findViewById(R.id.tv_space_used_value)).getText().toString());

        // The same photos again: reported as already there, not sent again.
        upload = pickPhotos(openUpload(back), "Camera", "a.jpg", "Pictures", "b.png");
        upload.findViewById(R.id.btn_upload).performClick();
        // The repeat upload returns to the home screen rather than to the completion screen.
        AppRun.next(AppDevices.class);
        assertEquals("Already exists", ShadowToast.getTextOfLatestToast());
        RecyclerView rows = upload.findViewById(R.id.rv_recycler_view);
        // Both rows stay in the upload list, and the first one shows the success mark.
        AppRun.waitUntil(() -> rows.getChildCount() == 2);
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.img_upload_succeed).getVisibility());
        // An unchanged ETag shows the blob was not written again.
        assertEquals(etag, blobs(deviceContainer()).get("Internal Storage/DCIM/Camera/a.jpg").getProperties().getEtag());
    }

    /** Taps a row of the upload dialog; the picker or camera it starts for a result, or null. */
    private static Intent tap(FragmentActivity host, int row) {
        // Drains every intent already queued, whether started for a result or not, so the reads
        // after the click see only what this row started.
        while (shadowOf(host).getNextStartedActivityForResult() != null || shadowOf(host).getNextStartedActivity() != null) {
        }
        fragment(host, DialogUpload.class).getDialog().findViewById(row).performClick();
        // A plain start is discarded. Only a start for a result is returned, as the picker or
        // camera whose answer the test sends back, and null is returned when the row started none.
        shadowOf(host).getNextStartedActivity();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    /** Stand-in for the system's media store: content://media/external/file/N has the N-th shared file as _data. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Paths of the files handed out so far, where a file's index in this list is the N in its
         * Uri.
         */
        static final List<String> FILES = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // The cursor has only the _data column, holding the file path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            String id = uri.getLastPathSegment();
            // A last segment that is not all digits, or an index past the end, gives an empty
            // cursor. For example, with one file registered, .../file/0 returns its path and
            // .../file/1 returns no rows.
            if (id.matches("\\d+") && Integer.parseInt(id) < FILES.size()) {
                cursor.addRow(new Object[]{FILES.get(Integer.parseInt(id))});
            }
            return cursor;
        }

        /**
         * The remaining operations do nothing and return null or 0.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** A picker's answer: the media store's Uri of the file, handed back to the host's onActivityResult. */
    private static void choose(FragmentActivity host, int row, File file) {
        Intent picker = tap(host, row);
        MediaStoreStandIn.FILES.add(file.getAbsolutePath());
        Uri uri = Uri.parse("content://media/external/file/" + (MediaStoreStandIn.FILES.size() - 1));
        // Sends RESULT_OK with the Uri as data back to the host that started the picker, as the
        // picker itself would.
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void fileAudioAndCapturedPhotoAreBackedUp() throws Exception {
        File pdf = AppRun.file("Download/report.pdf", "a report");
        File song = AppRun.file("Music/song.mp3", "a song");
        AppDevices home = newUser();
        openUpload(home);
        // The three uploads run one after another, and the later ones start from the completion
        // screen's Upload button.
        choose(home, R.id.tr_choose_files, pdf);
        AppRun.next(AppDataUploadBackup.class).findViewById(R.id.btn_upload).performClick();
        AppAfterCompleteBackup done = AppRun.next(AppAfterCompleteBackup.class);

        done.findViewById(R.id.btn_upload_after).performClick();
        AppRun.waitUntil(() -> fragment(done, DialogUpload.class) != null);
        choose(done, R.id.tr_select_audio, song);
        AppRun.next(AppDataUploadBackup.class).findViewById(R.id.btn_upload).performClick();
        AppAfterCompleteBackup again = AppRun.next(AppAfterCompleteBackup.class);

        // The camera saves the photo into the file behind the Uri it is given and answers OK.
        again.findViewById(R.id.btn_upload_after).performClick();
        AppRun.waitUntil(() -> fragment(again, DialogUpload.class) != null);
        // The camera is started for a result with an EXTRA_OUTPUT Uri. The test writes the photo
        // into DCIM/Remo Backup under that Uri's last path segment and answers OK with no data.
        Intent camera = tap(again, R.id.tr_capture_photo);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        AppRun.file("DCIM/Remo Backup/" + output.getLastPathSegment(), "a photo");
        shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
        AppRun.next(AppDataUploadBackup.class).findViewById(R.id.btn_upload).performClick();
        AppRun.next(AppAfterCompleteBackup.class);

        Map<String, CloudBlob> blobs = blobs(deviceContainer());
        assertTrue(blobs.containsKey("Internal Storage/Download/report.pdf"));
        assertTrue(blobs.containsKey("Internal Storage/Music/song.mp3"));
        assertTrue(blobs.containsKey("Internal Storage/DCIM/Remo Backup/" + output.getLastPathSegment()));
        // Exactly three blobs, so no upload added anything else.
        assertEquals(3, blobs.size());
    }

    @Test
    public void videoOnTrialAndImageWithPhotoBackupOffAreRefused() throws Exception {
        File video = AppRun.file("Movies/clip.mp4", "a clip");
        File photo = AppRun.file("Download/photo.jpg", "a photo");
        AppDevices home = newUser();
        openUpload(home);
        // The video row starts no picker for this account, and an upgrade dialog appears instead.
        assertEquals(null, tap(home, R.id.tr_choose_videos));
        AppRun.waitUntil(() -> shows(home, "Upgrade to backup video files"));
        ShadowDialog.getLatestDialog().dismiss();
        openUpload(home);
        // The same rule applies when a video comes in through the general file picker: the .mp4 is
        // refused after the picker answers.
        choose(home, R.id.tr_choose_files, video);
        AppRun.waitUntil(() -> shows(home, "Upgrade to backup video files"));
        ShadowDialog.getLatestDialog().dismiss();

        // Photo backup switched off in the settings (as AppSetting's switch stores it).
        Context app = RuntimeEnvironment.getApplication();
        AppPreference preference = new AppPreference(app);
        DBHelper.getInstance(app).updateSettingsPhotoBackupDetails(false, preference.getStringPreferenceValue("Login_email_address"));
        preference.insertBooleanPreference("EnablePhotoBackup", false);
        openUpload(home);
        // With photo backup off, the photos row starts nothing, and a .jpg from the file picker is
        // refused with the same message.
        assertEquals(null, tap(home, R.id.tr_choose_photos));
        AppRun.waitUntil(() -> shows(home, "Photo Backup is disable.\nChange the settings to upload"));
        openUpload(home);
        choose(home, R.id.tr_choose_files, photo);
        AppRun.waitUntil(() -> shows(home, "Photo Backup is disable.\nChange the settings to upload"));
        // No upload screen was started, and the container stays empty.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertEquals(0, blobs(deviceContainer()).size());
    }

    private static File sparse(String path, long size) throws Exception {
        // The file is created empty and then extended with setLength, so a large size needs no
        // data written.
        File file = AppRun.file(path, "");
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(size);
        }
        return file;
    }

    @Test
    public void selectionOverTheFileLimitOrTheFreeSpaceOrEmptyUploadsNothing() throws Exception {
        // 101L << 20 is 101 × 1,048,576 = 105,906,176 bytes, just over the 100 MB single-file
        // limit. 3L << 30 below is 3 GiB.
        File big = sparse("Download/big.zip", 101L << 20);
        File huge = sparse("Download/huge.zip", 3L << 30);
        AppDevices home = newUser();
        openUpload(home);
        choose(home, R.id.tr_choose_files, big);
        AppDataUploadBackup upload = AppRun.next(AppDataUploadBackup.class);
        upload.findViewById(R.id.btn_upload).performClick();
        AppRun.waitUntil(() -> shows(upload, "You are trying to upload the file larger than single file size limit(100 MB).\nClick here to upgrade your account."));

        // On a plan whose file limit is above the free space, the backend's free space (BKLS) decides.
        new AppPreference(home).insertStringPreference(AppConstant.MAX_UPLOAD_FILE_SIZE, String.valueOf(8L << 30));
        openUpload(home);
        choose(home, R.id.tr_choose_files, huge);
        AppDataUploadBackup second = AppRun.next(AppDataUploadBackup.class);
        second.findViewById(R.id.btn_upload).performClick();
        AppRun.waitUntil(() -> shows(second, "You don\u2019t have enough cloud backup space to upload the selected files.\nClick here to see our Special Offers."));
        // Neither refused file reached storage.
        assertEquals(0, blobs(deviceContainer()).size());
        // Confirms the free-space dialog so the picker step starts clear of it.
        ok();

        // Done in the photo picker with nothing ticked opens no upload.
        openUpload(home).getDialog().findViewById(R.id.tr_choose_photos).performClick();
        SelectMultipleImage picker = AppRun.next(SelectMultipleImage.class);
        picker.findViewById(R.id.img_done).performClick();
        // The picker asks for photos with a toast and starts nothing.
        assertEquals("Please select Photo(s)", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(picker).getNextStartedActivity());

        // A file deleted after it was chosen: its row shows the failure, not a completed upload.
        File gone = AppRun.file("Download/gone.txt", "gone");
        openUpload(home);
        choose(home, R.id.tr_choose_files, gone);
        AppDataUploadBackup third = AppRun.next(AppDataUploadBackup.class);
        // Deleted after the upload screen has built its row but before Upload is tapped.
        gone.delete();
        third.findViewById(R.id.btn_upload).performClick();
        AppRun.next(AppDevices.class);
        // The missing file surfaces as the generic connection-error toast.
        assertEquals("Connection error\nPlease try after some times", ShadowToast.getTextOfLatestToast());
        RecyclerView rows = third.findViewById(R.id.rv_recycler_view);
        AppRun.waitUntil(() -> rows.getChildCount() == 1);
        // The row shows the error mark and hides the success mark.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.img_error).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.img_upload_succeed).getVisibility());
    }

    @Test
    public void photoInTheSyncFolderIsUploadedWithVersions() throws Exception {
        File photo = AppRun.file("DCIM/Camera/s.jpg", "version 1");
        AppDevices home = newUser();
        AppSyncFolder tab = fragment(home, AppSyncFolder.class);
        // The Sync Folder tab's own Upload button is used, so the photo goes to the sync container
        // rather than the device one.
        tab.getView().findViewById(R.id.btn_upload).performClick();
        AppRun.waitUntil(() -> fragment(home, DialogUpload.class) != null);
        pickPhotos(fragment(home, DialogUpload.class), "Camera", "s.jpg").findViewById(R.id.btn_upload).performClick();
        AppAfterCompleteBackup done = AppRun.next(AppAfterCompleteBackup.class);

        String cuid = new AppPreference(home).getStringPreferenceValue("Customer_UID");
        // The sync container is named "c" + cuid + "-sync" and is taken by reference rather than
        // found by listing.
        CloudBlobContainer container = CloudStorageAccount.getDevelopmentStorageAccount().createCloudBlobClient().getContainerReference("c" + cuid + "-sync");
        // The blob sits under "SyncFolder:/". Its MD5Hash must equal the local file's checksum,
        // and RelativePath is Base64 text.
        Map<String, String> meta = blobs(container).get("SyncFolder:/s.jpg").getMetadata();
        assertEquals(new MD5Checksum().getMD5Checksum(photo.getAbsolutePath()), meta.get("MD5Hash"));
        assertEquals("s.jpg", new String(Base64.decode(meta.get("RelativePath"), 0)));
        String log = new String(Files.readAllBytes(new File("target/stubs/backend.log").toPath()));
        // The backend log must hold an ASYK record for this customer.
        assertTrue(log.contains("recorded ASYK: {\"CUID\":\"" + cuid + "\""));

        // View uploaded files: the Sync Folder tab's root folder lists it.
        done.findViewById(R.id.btn_view_upload_files).performClick();
        AppDevices back = AppRun.next(AppDevices.class);
        // The home screen is new, so the sync tab's listing is awaited again before its count is
        // read.
        AppRun.waitUntil(() -> new AppPreference(back).getBooleanPreferenceValue("SYNC_FOLDER_INITIATED"));
        AppSyncFolder syncTab = fragment(back, AppSyncFolder.class);
        assertEquals("1", ((TextView) syncTab.getView().findViewById(R.id.tv_backup_value)).getText().toString());
        RecyclerView folders = syncTab.getView().findViewById(R.id.rv_back_up_list);
        AppRun.waitUntil(() -> folders.getChildCount() == 1);
        // The single root row opens the folder's file list, which must show s.jpg.
        folders.getChildAt(0).performClick();
        IndividualDeviceBackupFileDetails folder = AppRun.next(IndividualDeviceBackupFileDetails.class);
        AppRun.waitUntil(() -> shows(folder, "s.jpg"));

        // Changed on the device, it is uploaded again as a new version; the old one stays as a snapshot.
        Files.writeString(photo.toPath(), "version 2");
        // Moves the modified time forward one minute (60,000 ms), so the change shows in the
        // timestamp as well as in the content.
        photo.setLastModified(photo.lastModified() + 60000);
        syncTab.getView().findViewById(R.id.btn_upload).performClick();
        AppRun.waitUntil(() -> fragment(back, DialogUpload.class) != null);
        pickPhotos(fragment(back, DialogUpload.class), "Camera", "s.jpg").findViewById(R.id.btn_upload).performClick();
        AppRun.next(AppAfterCompleteBackup.class);
        List<String> versions = new ArrayList<>();
        // Listing with SNAPSHOTS returns snapshots beside the current blob. Each item is
        // downloaded and tagged " snapshot" when it is one.
        for (ListBlobItem item : container.listBlobs(null, true, EnumSet.of(BlobListingDetails.SNAPSHOTS), null, null)) {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            ((CloudBlob) item).download(content);
            versions.add(content + (((CloudBlob) item).isSnapshot() ? " snapshot" : ""));
        }
        // The expected set is the current "version 2" plus one snapshot of each uploaded version.
        // Compared as sets, so order and any duplicate are ignored.
        assertEquals(new HashSet<>(Arrays.asList("version 1 snapshot", "version 2", "version 2 snapshot")), new HashSet<>(versions));
    }

    private static boolean uploaded(String name) {
        try {
            // A listing failure is rethrown as AssertionError, so the polling check fails the test
            // instead of returning false.
            return blobs(deviceContainer()).containsKey(name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void withWifiOnlyTheSelectionIsUploadedWhenWifiComesOn() throws Exception {
        AppRun.file("DCIM/Camera/w.jpg", "wifi photo");
        AppDevices home = newUser();
        // Backup only on Wi-Fi switched on (as AppSetting's switch stores it); the phone is on mobile data.
        AppPreference preference = new AppPreference(home);
        DBHelper.getInstance(home).updateSettingsBackupOnlyOnWIFIDetails(true, preference.getStringPreferenceValue("Login_email_address"));
        preference.insertBooleanPreference("BackupOverWIFI", true);
        AppDataUploadBackup upload = pickPhotos(openUpload(home), "Camera", "w.jpg");
        // With Wi-Fi-only backup on, the upload screen shows the Wi-Fi notice row.
        assertEquals(View.VISIBLE, upload.findViewById(R.id.tr_backup_over_wifi_intimation).getVisibility());
        upload.findViewById(R.id.btn_upload).performClick();
        // Upload sends nothing yet: it explains the wait, and after OK the app returns home with
        // the container still empty.
        AppRun.waitUntil(() -> shows(upload, "Selected files will be uploaded when device connects to Wi-Fi."));
        ok();
        AppRun.next(AppDevices.class);
        assertEquals(0, blobs(deviceContainer()).size());

        ConnectivityManager cm = home.getSystemService(ConnectivityManager.class);
        // Makes the active network a connected Wi-Fi network, then broadcasts that Wi-Fi is
        // enabled. The held selection must then upload without another tap.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        home.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        AppRun.waitUntil(() -> uploaded("Internal Storage/DCIM/Camera/w.jpg"));
        String cuid = preference.getStringPreferenceValue("Customer_UID");
        // The ABAK record is polled for rather than read once, because the upload finishes in the
        // background. Read failures become AssertionError, as in uploaded.
        AppRun.waitUntil(() -> {
            try {
                return new String(Files.readAllBytes(new File("target/stubs/backend.log").toPath())).contains("recorded ABAK: {\"CUID\":\"" + cuid + "\"");
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }
}
