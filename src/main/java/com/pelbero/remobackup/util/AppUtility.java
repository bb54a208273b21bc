/*
 * Helpers that screens call through one instance bound to a context: progress dialogs and
 * snackbars, JSON requests for the socket protocol built from stored preferences and the database,
 * byte and date formatting, and mapping of Uris and paths to upload details and blob names. UI
 * helpers go through runOnMain so socket and worker threads can call them, and one progress dialog
 * object is reused across show and dismiss calls. The request builders read Customer_UID, DUID and
 * Login_email_address from AppPreference, and JSONObject.put drops any key whose stored value is
 * null.
 */
package com.pelbero.remobackup.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.azureBLOB.ContainerBlobDownload;
import com.pelbero.remobackup.dbHelper.DBHelper;
import com.pelbero.remobackup.helper.DeviceInfo;
import com.pelbero.remobackup.model.ModelBlobDetails;
import com.pelbero.remobackup.model.ModelUploadFileDetails;
import com.pelbero.remobackup.uiClass.AppSetting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Shared helpers of the screens: dialogs, files and blob names, dates, and the socket request JSON.
 */
public class AppUtility {
    // Blob metadata times (UTC). "Normal" is the device backup format, "Sync" the sync folder and server format.
    private static final String NORMAL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * XXX prints the zone as Z because every formatter here is set to UTC, and when parsing it
     * also accepts offsets such as +05:30.
     */
    private static final String SYNC_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    /**
     * Prefix of a sync folder path; getChangedFilePath returns paths that start with it unchanged.
     */
    private static final String SYNC_ROOT = "SyncFolder:";
    private final Context context;
    /**
     * Bound to the main looper, so posted runnables run on the main thread whichever thread built
     * this object.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first show and reused after that. It is only touched inside runOnMain, so it
     * is read and written on the main thread.
     */
    private ProgressDialog progressDialog;

    public AppUtility(Context context) {
        this.context = context;
    }

    /**
     * Runs on the main thread at once, or posts there from socket and worker threads.
     */
    private void runOnMain(Runnable runnable) {
        // Comparing loopers tells whether the caller is already on the main thread. Running inline
        // there keeps a show followed by a dismiss in call order, and posted runnables run later
        // in the order they were posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void showProgressDialog(final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                }
                // A null message falls back to a generic wait text. A dialog that is already
                // visible only gets its message updated and is not shown a second time.
                progressDialog.setMessage(message == null ? "Please wait..." : message);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public void dismissProgressDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Does nothing if the dialog was never created or is already hidden.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void showSnackBar(final View view, final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The "Settings" action opens AppSetting with the "SettingsFor" extra.
     */
    public void showSnackBarWithSettingsOption(View view, String message, final Context activity, final String settingsFor) {
        // Unlike showSnackBar, this one does not go through runOnMain, so callers have to be on
        // the main thread.
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).setAction("Settings", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AppSetting.class);
                intent.putExtra("SettingsFor", settingsFor);
                activity.startActivity(intent);
            }
        }).show();
    }

    /**
     * Starts from the held context in a new task, so FLAG_ACTIVITY_CLEAR_TASK alone clears the task.
     */
    public void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean isEnablePermission(int permission) {
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isAutomaticDateAndTimeEnabled(Context context) {
        // Reads the global AUTO_TIME setting with 0 as the default, so a missing setting counts as
        // disabled.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    /**
     * Stops a running container listing.
     */
    public void cancelAsyncTask() {
        ContainerBlobDownload.onCancelAsyncTask();
    }

    //region socket request JSON
    /**
     * {"code":{"CUID":Customer_UID,"DUID":DUID}}, or null if it cannot be built.
     */
    public String getCommunicationJSON(String code) {
        // The code string becomes the outer key; for example, code "X" gives
        // {"X":{"CUID":…,"DUID":…}}.
        try {
            AppPreference preference = new AppPreference(context);
            JSONObject inner = new JSONObject();
            inner.put("CUID", preference.getStringPreferenceValue("Customer_UID"));
            inner.put("DUID", preference.getStringPreferenceValue("DUID"));
            return new JSONObject().put(code, inner).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * MSDT: registers this device under the DUID the app stores once the server accepts it.
     */
    public String getDeviceDetailsJSON() {
        try {
            AppPreference preference = new AppPreference(context);
            DeviceInfo deviceInfo = new DeviceInfo(context);
            JSONObject inner = new JSONObject();
            inner.put("CUID", preference.getStringPreferenceValue("Customer_UID"));
            // This DUID is the serial number followed directly by the login email, with no
            // separator. The other builders send the DUID stored in preferences instead.
            inner.put("DUID", deviceInfo.getDeviceSerialNumber() + preference.getStringPreferenceValue("Login_email_address"));
            inner.put("DIVN", deviceInfo.getModelName());
            // The device type is sent as text, for example 7 becomes "7".
            inner.put("DTYP", String.valueOf(deviceInfo.getDeviceType()));
            inner.put("MFNM", deviceInfo.getManufacturerName());
            inner.put("OSNM", deviceInfo.getOSName());
            inner.put("OSVR", deviceInfo.getOSVersion());
            inner.put("PRAR", deviceInfo.getProcessorArchitecture());
            return new JSONObject().put("MSDT", inner).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * ABAK (device) or ASYK (sync): the files recorded since the last report, with the account id.
     */
    public String getAfterUploadCommunicationJSON(String code, String accountId) {
        try {
            AppPreference preference = new AppPreference(context);
            // Only the ASYK code reads the sync table; ABAK or any other code reads the device
            // table. Rows are filtered by the logged-in email.
            List<ModelBlobDetails> files = DBHelper.getInstance(context).getAfterBackupFileReferenceDetails(
                    code.equals("ASYK") ? AppConstant.BACKUP_IN_SYNC : AppConstant.BACKUP_IN_DEVICE,
                    preference.getStringPreferenceValue("Login_email_address"));
            JSONArray fileArray = new JSONArray();
            for (ModelBlobDetails file : files) {
                // Each row becomes {"FLNM":name,"FLSZ":size}. An empty table gives an empty Files
                // array, and the key is still present.
                fileArray.put(new JSONObject().put("FLNM", file.getBlobFileName()).put("FLSZ", file.getBlobFileSize()));
            }
            JSONObject inner = new JSONObject();
            inner.put("CUID", preference.getStringPreferenceValue("Customer_UID"));
            inner.put("DUID", preference.getStringPreferenceValue("DUID"));
            inner.put("AID", accountId);
            // BKRT is read as a Long, so if the key is unset the value is null and put leaves BKRT
            // out of the request.
            inner.put("BKRT", preference.getLongPreferenceValue("BKRT"));
            inner.put("Files", fileArray);
            return new JSONObject().put(code, inner).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Null for null or non-JSON text.
     */
    public JSONObject stringToJSONObject(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Stores the account values of an NCMN, BBAK or BSYK reply object; fields it lacks keep their stored value.
     */
    public void insertNormalCommunicationPreferenceValue(Context context, JSONObject object) {
        AppPreference preference = new AppPreference(context);
        // Each pair is a reply field followed by the preference key it is stored under, and every
        // value is saved as a string through optString; for example, MXFS goes to
        // MAX_UPLOAD_FILE_SIZE.
        String[][] keys = {{"SBTP", "SBTP"}, {"SUSZ", "BackupUsedSizeInSync"}, {"SFCT", "BackupFileCountInSync"},
                {"LTSK", "BackupLastBackupTimeInSync"}, {"MXFS", AppConstant.MAX_UPLOAD_FILE_SIZE}, {"ALGN", "Auto_login"}};
        for (String[] key : keys) {
            if (object.has(key[0])) {
                preference.insertStringPreference(key[1], object.optString(key[0]));
            }
        }
        if (object.has("VDBK")) {
            // True only for the exact text "1"; "0", "true" or anything else stores false.
            preference.insertBooleanPreference(AppConstant.VIDEO_FILE_BACKUP, object.optString("VDBK").equals("1"));
        }
    }

    /**
     * Wipes the account's local data and preferences after the server reports it deactivated.
     */
    public void deleteTableForAccountDeactivation(Context context) {
        AppPreference preference = new AppPreference(context);
        DBHelper dbHelper = DBHelper.getInstance(context);
        // The login email is read while preferences still hold it, and the three table deletes run
        // before clearPreferenceData. Clearing first would leave the email lookup with null.
        dbHelper.deleteDataDuringAccountDeactivation(preference.getStringPreferenceValue("Login_email_address"));
        dbHelper.deleteSyncTable();
        dbHelper.deleteHomeScreenData();
        preference.clearPreferenceData();
    }
    //endregion

    //region sizes and account
    public String getSizefromBytes(long size) {
        // Zero and negative sizes return "0 B", which also keeps log10 from being given 0 or a
        // negative number.
        if (size <= 0) {
            return "0 B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // group is the floor of the log base 1024 of size, capped at the TB index. For example,
        // 1536 bytes gives about 1.06, so group 1, and 1536/1024 = 1.5 prints as "1.5 KB".
        int group = Math.min((int) (Math.log10(size) / Math.log10(1024)), units.length - 1);
        // The pattern groups thousands and keeps at most two decimals, so a size past the cap,
        // such as 2048 TB, prints as "2,048 TB" with the default locale's separators.
        return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, group)) + " " + units[group];
    }

    public int getUsedSpaceInPercentage(long totalSize, long usedSize) {
        // Integer percent, rounded down, with the multiply done in long before dividing; for
        // example, 250 of 1000 gives 25. A zero total returns 0 instead of dividing by zero.
        return totalSize == 0 ? 0 : (int) (usedSize * 100 / totalSize);
    }

    public String getSubscriptionStatus(String subscriptionType) {
        // Only the exact text "1" counts as Premium; null or any other value gives Free Trial.
        return "1".equals(subscriptionType) ? "Premium" : "Free Trial";
    }

    public String getUID() {
        return UUID.randomUUID().toString();
    }

    public static String getFeedbackSubject() {
        return "Remo Backup Android feedback";
    }

    public static String getFeedbackContent() {
        return "\n\n\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid: " + Build.VERSION.RELEASE;
    }

    public static String getMarketLink(Context context) {
        return "market://details?id=" + context.getPackageName();
    }

    public static String getPlayStoreErrorLink(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }
    //endregion

    //region dates
    private SimpleDateFormat getDateFormat(String pattern) {
        // A new formatter is made on each call because SimpleDateFormat instances are not
        // thread-safe. US locale and UTC make the text the same whatever the device's settings.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public String getDateForNormalFromMillisecond(long millisecond) {
        return getDateFormat(NORMAL_DATE_FORMAT).format(new Date(millisecond));
    }

    /**
     * Inverse of getDateForNormalFromMillisecond; 0 for other text.
     */
    public long getLongDateForNormalFromStringDate(String date) {
        try {
            return getDateFormat(NORMAL_DATE_FORMAT).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public String getDateForSyncFromMillisecond(long millisecond) {
        return getDateFormat(SYNC_DATE_FORMAT).format(new Date(millisecond));
    }

    /**
     * Inverse of getDateForSyncFromMillisecond; also reads server times with another offset. 0 for other text.
     */
    public long getLongDateForSyncFromStringDateTimeZone(String date) {
        try {
            return getDateFormat(SYNC_DATE_FORMAT).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Epoch ms of a Date.toString() text (the blob's Last-Modified); 0 for other text.
     */
    public long getLastModifiedDate(String date) {
        try {
            // The zzz field in the text sets the zone, and the US locale matches the English day
            // and month names that Date.toString writes.
            return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The date part of a server date time, e.g. "2025-01-31" of "2025-01-31T00:00:00.000Z".
     */
    public String getDateWithoutTime(String date) {
        // Splits at the first T or space, so both the T form and the space form keep only the date
        // part. Text with neither comes back whole.
        return date == null ? null : date.split("[T ]")[0];
    }
    //endregion

    //region files and blob names
    public File getRemoBackupDirectory() {
        // The top-level folder in the external storage root. Temp files go in its hidden .temp
        // subfolder, which walkdir skips.
        return new File(Environment.getExternalStorageDirectory(), "Remo Backup");
    }

    public File getTempFolderFile() {
        return new File(getRemoBackupDirectory(), ".temp");
    }

    public void createDirectoryForRemoBackup() {
        getRemoBackupDirectory().mkdirs();
    }

    private File getCaptureDirectory() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + File.separator + "Remo Backup");
    }

    /**
     * A FileProvider Uri of a new capture file (1 image, 2 video), or null without storage.
     */
    public Uri getOutputMediaFileUri(int type) {
        File directory = getCaptureDirectory();
        // Returns null only if the folder is missing and cannot be created; an existing folder
        // skips mkdirs.
        if (!directory.exists() && !directory.mkdirs()) {
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // Names come from the local capture time to the second, as IMG_yyyyMMdd_HHmmss.jpg. Any
        // type other than 1 gets a VID_ name ending in .mp4.
        File file = new File(directory, type == 1 ? "IMG_" + timeStamp + ".jpg" : "VID_" + timeStamp + ".mp4");
        // getLocalPath checks for this same authority, package name plus ".provider", to map these
        // Uris back to the capture folder.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /**
     * Local path of a file Uri, of our capture Uri, or of a media/document content Uri; null if unknown.
     */
    private String getLocalPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ((context.getPackageName() + ".provider").equals(uri.getAuthority())) {
            // For the app's own provider Uris, the last path segment is used as a file name inside
            // the capture folder, which reverses getOutputMediaFileUri.
            return new File(getCaptureDirectory(), uri.getLastPathSegment()).getAbsolutePath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form type:rest, and the limit of 2 keeps any further colons
            // inside rest; for example, "primary:DCIM/a.jpg" gives ["primary","DCIM/a.jpg"].
            String[] id = DocumentsContract.getDocumentId(uri).split(":", 2);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // The part after the colon is resolved against the storage root, whatever volume
                // name comes before it.
                return new File(Environment.getExternalStorageDirectory(), id[id.length - 1]).getAbsolutePath();
            }
            // A raw id carries the file path itself after the colon.
            if (id[0].equals("raw")) {
                return id[1];
            }
            // For other document providers, the last part of the id is looked up as a row _ID in
            // the external files table.
            return queryDataColumn(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns._ID + " = ?", new String[]{id[id.length - 1]});
        }
        // Plain content Uris are queried directly for their DATA column.
        return queryDataColumn(uri, null, null);
    }

    private String queryDataColumn(Uri uri, String selection, String[] selectionArgs) {
        // try-with-resources closes the cursor. Any exception, such as a provider refusing the
        // query, is caught and the method returns null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            // Reads only the first row; a result with no rows or without a DATA column also gives
            // null.
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.MediaColumns.DATA) != -1) {
                return cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Upload details of a local file: in a sync upload the path is the sync path
     * PARENT_FOLDER_PATH + "\" + name, and fileURI is always the local file. Null if unresolved.
     */
    public ModelUploadFileDetails getFileDetails(Uri uri) {
        String path = getLocalPath(uri);
        // Null when the path cannot be resolved, or when it names a folder or a file that does not
        // exist.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        File file = new File(path);
        ModelUploadFileDetails details = new ModelUploadFileDetails();
        details.setFileName(file.getName());
        // For example, with a stored parent "SyncFolder:\Docs", the file a.pdf gets the path
        // "SyncFolder:\Docs\a.pdf".
        details.setFilePath(AppConstant.SYNC_UPLOAD_PROCESS
                ? new AppPreference(context).getStringPreferenceValue("PARENT_FOLDER_PATH") + "\\" + file.getName()
                : file.getAbsolutePath());
        details.setFileURI(file.getAbsolutePath());
        details.setFileSize(file.length());
        // Stored as epoch milliseconds in text; File.lastModified gives 0 when the time cannot be
        // read.
        details.setFileModifiedDateTime(String.valueOf(file.lastModified()));
        details.setCancelDrawableVisibility(View.VISIBLE);
        return details;
    }

    public ModelUploadFileDetails getFileDetailsInOffline(Uri uri, String containerType) {
        return getFileDetails(uri);
    }

    /**
     * Blob name of an upload, also a device blob's PathWithName: a sync path stays as it is; a
     * device path becomes "\"-separated under the root "Internal Storage".
     */
    public String getChangedFilePath(String filePath) {
        if (filePath.startsWith(SYNC_ROOT)) {
            return filePath;
        }
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Cutting off the root leaves a leading slash, which becomes the backslash after the
        // label; for example, root + "/DCIM/a.jpg" gives label + "\DCIM\a.jpg". Paths outside the
        // root keep their whole path, with slashes turned into backslashes.
        String relativePath = filePath.startsWith(root + "/") ? filePath.substring(root.length()) : filePath;
        return context.getString(R.string.internal_storage) + relativePath.replace("/", "\\");
    }

    /**
     * Path below SyncFolder:, e.g. "Docs\a.pdf" of "SyncFolder:\Docs\a.pdf".
     */
    public String getSyncRelativePath(String filePath) {
        // Cuts at the first backslash. A path with no backslash has indexOf -1, so the whole path
        // comes back.
        return filePath.substring(filePath.indexOf("\\") + 1);
    }

    /**
     * A regex matching the text literally (paths hold "\", "." and ":").
     */
    public String getSplitString(String text) {
        return Pattern.quote(text);
    }

    public String getFileType(String fileName) {
        // Takes the text after the last dot, in lower case. A name with no dot is used whole as
        // its extension, so a file named "jpg" counts as an Image.
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase(Locale.US);
        // matches needs the whole extension to equal one of the alternatives, so "jpgx" falls
        // through to File.
        if (extension.matches("jpg|jpeg|png|gif|bmp|webp|heic|heif")) {
            return "Image";
        } else if (extension.matches("mp4|3gp|mkv|avi|mov|webm|m4v|wmv")) {
            return "Video";
        } else if (extension.matches("mp3|wav|aac|m4a|ogg|flac|amr|wma")) {
            return "Audio";
        }
        return "File";
    }

    public Object getFileDrawable(String fileName) {
        // Only images get the photo icon; video, audio and other files all share the file icon.
        return ContextCompat.getDrawable(context, getFileType(fileName).equals("Image") ? R.drawable.ic_select_photo : R.drawable.ic_select_file);
    }

    public DisplayImageOptions getImageLoaderOption() {
        // Images are cached in memory and on disk with EXIF orientation applied, and the photo
        // icon shows while they load.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_select_photo)
                .showImageForEmptyUri(R.drawable.image_for_empty_url)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * Makes a downloaded file known to the media store.
     */
    public void scanDeviceStorage(Context context, String path) {
        // No MIME types and no callback are passed, so the caller is never told when the scan
        // finishes.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Media-scans the files below a folder, skipping hidden entries such as ".temp".
     */
    public void walkdir(File directory) {
        List<String> paths = new ArrayList<>();
        collectFiles(directory, paths);
        // All found paths go to one scanFile call, and nothing is called when no files were found.
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
        }
    }

    private void collectFiles(File directory, List<String> paths) {
        // listFiles returns null for a missing or unreadable folder, which ends that branch
        // without an error.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                // Skipping names that start with a dot also skips whole hidden folders, so nothing
                // under .temp is scanned.
                if (file.getName().startsWith(".")) {
                    continue;
                }
                if (file.isDirectory()) {
                    collectFiles(file, paths);
                } else {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
    }
    //endregion
}
