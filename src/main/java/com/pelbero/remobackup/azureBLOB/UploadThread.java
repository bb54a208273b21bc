/*
 * Uploads one file to an Azure block blob, and skips it when the blob's stored LastAccessTimeUtc
 * equals the file's formatted last-modified time. run fetches the blob's attributes; a differing
 * time or a 404 RESOURCE_NOT_FOUND leads to startBackup. startBackup probes network reachability,
 * attaches metadata, streams the file, optionally snapshots it and writes database records. Each
 * outcome sets icon visibilities and a message on the entry at fileListPosition in
 * AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST and reports that position to the callback.
 * Outcomes go to shared lists: UPLOADED_FILE_LIST, ALREADY_UPLOADED_FILES_LIST, or both
 * NOT_UPLOADED_FILE_LIST and UPLOAD_ERROR_LIST. AppConstant.SYNC_UPLOAD_PROCESS chooses the sync
 * or device forms of source path, date format and metadata.
 */
package com.pelbero.remobackup.azureBLOB;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.core.Base64;
import com.pelbero.remobackup.dbHelper.DBHelper;
import com.pelbero.remobackup.helper.IAsyncTaskCallback;
import com.pelbero.remobackup.helper.MD5Checksum;
import com.pelbero.remobackup.model.ModelUploadFileDetails;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;
import com.pelbero.remobackup.util.AppUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class UploadThread implements Runnable {
    private final String TAG = "RBTAG";
    private final CloudBlockBlob cloudBlockBlob;
    private final IAsyncTaskCallback asyncTaskCallback;
    private final ModelUploadFileDetails backupItemDetails;
    /**
     * Index into AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST; every status update reads that
     * list at this index, so the entry must stay there while the thread runs.
     */
    private final int fileListPosition;
    private final DBHelper dbHelper;
    private final AppUtility utility;
    private final AppPreference preference;
    private Context context;

    public UploadThread(CloudBlockBlob cloudBlockBlob, ModelUploadFileDetails backupItemDetails, int fileListPosition, Context context, AppPreference preference, DBHelper dbHelper, IAsyncTaskCallback asyncTaskCallback, AppUtility utility) {
        this.cloudBlockBlob = cloudBlockBlob;
        this.backupItemDetails = backupItemDetails;
        this.fileListPosition = fileListPosition;
        this.context = context;
        this.preference = preference;
        this.dbHelper = dbHelper;
        this.asyncTaskCallback = asyncTaskCallback;
        this.utility = utility;
    }

    @Override
    public void run() {
        startBackupWithCheckingDuplicates();
    }

    private boolean checkInternetConnection() {
        try {
            // The probe URL comes from the remobackup.probe system property, with a fixed default.
            // Only a final response code of 200 counts as connected.
            HttpURLConnection urlc = (HttpURLConnection) (new URL(System.getProperty("remobackup.probe", "https://www.google.com")).openConnection());
            // Both timeouts are set, so a slow response cannot block this worker thread.
            urlc.setConnectTimeout(2000);
            urlc.setReadTimeout(2000);
            urlc.connect();
            boolean connected = (urlc.getResponseCode() == 200);
            urlc.disconnect();
            return connected;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void startBackupWithCheckingDuplicates() {
        // The row is marked as uploading before the remote check, so it shows progress while
        // downloadAttributes waits on the network.
        updateBackupItemList(fileListPosition, View.VISIBLE, View.GONE, "uploading...", View.GONE);
        //update progress bar
        asyncTaskCallback.onProgressUpdate(null, fileListPosition, null, null, null);
        try {
            String deviceLastModifiedTime;
            // Throws StorageException when the blob does not exist yet; the catch below turns that
            // 404 into a first upload.
            cloudBlockBlob.downloadAttributes();
            // Each mode formats the file's modified time with the same date style its metadata
            // builder uses for LastAccessTimeUtc, so the two strings can be compared directly.
            if (AppConstant.SYNC_UPLOAD_PROCESS) {
                deviceLastModifiedTime = utility.getDateForSyncFromMillisecond(new File(backupItemDetails.getFileURI()).lastModified());
            } else {
                deviceLastModifiedTime = utility.getDateForNormalFromMillisecond(new File(backupItemDetails.getFilePath()).lastModified());
            }
            // The metadata builders write LastAccessTimeUtc from the file's modified time at
            // upload, so equal strings mean the file has not changed since then and it is counted
            // as already uploaded.
            String blobLastModifiedTime = cloudBlockBlob.getMetadata().get("LastAccessTimeUtc");

            if (!blobLastModifiedTime.equals(deviceLastModifiedTime)) {
                // Recording the path here marks the upload as a new version, and startBackup then
                // inserts no further reference row for it.
                AppConstant.VERSIONING_FILE_MAP.put(backupItemDetails.getFilePath(), backupItemDetails.getFileName());
                if (startBackup())
                    updateBackupItemList(fileListPosition, View.GONE, View.VISIBLE, "Upload Completed", View.GONE);
                //update progress bar
                asyncTaskCallback.onProgressUpdate(null, fileListPosition, null, null, null);
            } else {
                //already uploaded
                updateBackupItemList(fileListPosition, View.GONE, View.VISIBLE, "Upload Completed", View.GONE);
                //update progress bar
                asyncTaskCallback.onProgressUpdate(null, fileListPosition, null, null, null);
                AppConstant.ALREADY_UPLOADED_FILES_LIST.add(backupItemDetails);
            }
        } catch (StorageException e) {
            updateBackupItemList(fileListPosition, View.VISIBLE, View.GONE, "uploading...", View.GONE);
            //update progress bar
            asyncTaskCallback.onProgressUpdate(null, fileListPosition, null, null, null);
            String errorCode = e.getErrorCode();
            int status = e.getHttpStatusCode();
            // Only a missing blob leads to an upload; any other storage error is recorded as a
            // failed upload.
            if (errorCode.equals("RESOURCE_NOT_FOUND") && status == 404) {
                if (startBackup())
                    updateBackupItemList(fileListPosition, View.GONE, View.VISIBLE, "Upload Completed", View.GONE);
                //update progress bar
                asyncTaskCallback.onProgressUpdate(null, fileListPosition, null, null, null);
            } else {
                storeExceptionUploadData(backupItemDetails);
                updateBackupItemList(fileListPosition, View.GONE, View.GONE, "Upload failed", View.VISIBLE);
                asyncTaskCallback.onProgressUpdate(null, fileListPosition, null, null, null);
            }
        }
    }

    /**
     * Returns true once the file is uploaded; a failure is recorded in the error lists.
     */
    private boolean startBackup() {
        // Taken before the connection probe, so the recent-backup record stores when the attempt
        // began rather than when it finished.
        long uploadStartTime = System.currentTimeMillis();
        if (checkInternetConnection()) {
            try {
                Log.i(TAG, "Uploading file: " + backupItemDetails.getFilePath());
                AppConstant.INPROGRESS = true;
                if (AppConstant.SYNC_UPLOAD_PROCESS) {
                    // Metadata is set on the blob reference before upload, so it is sent with the
                    // upload request.
                    cloudBlockBlob.setMetadata(getSyncMetaData(backupItemDetails));
                    File file = new File(backupItemDetails.getFileURI());
                    try (FileInputStream stream = new FileInputStream(file)) {
                        // Sync uploads take the length from the file on disk, while the device
                        // branch below uses the size stored in the details.
                        cloudBlockBlob.upload(stream, file.length());
                    }

                    Log.i(TAG, "File uploaded: " + backupItemDetails.getFilePath());
                    if (preference.getBooleanPreferenceValue(AppConstant.FILE_VERSION)) {
                        // With versioning enabled, a snapshot carrying the same metadata is taken
                        // after each upload, keeping that uploaded state as a separate version.
                        cloudBlockBlob.createSnapshot(getSyncMetaData(backupItemDetails), null, null, null);
                    }
                    // Files whose path was put in VERSIONING_FILE_MAP by the changed-file branch
                    // get no new reference row; only first uploads insert one.
                    if (!AppConstant.VERSIONING_FILE_MAP.containsKey(backupItemDetails.getFilePath()))
                        dbHelper.insertAfterBackupFileReferenceDetails(backupItemDetails, AppConstant.BACKUP_IN_SYNC, preference.getStringPreferenceValue("Login_email_address"));
                    AppConstant.UPLOADED_FILE_LIST.add(backupItemDetails);
                } else {
                    cloudBlockBlob.setMetadata(getDeviceMetaData(backupItemDetails));
                    try (FileInputStream stream = new FileInputStream(new File(backupItemDetails.getFilePath()))) {
                        cloudBlockBlob.upload(stream, backupItemDetails.getFileSize(), null, null, null);
                    }

                    Log.i(TAG, "File uploaded: " + backupItemDetails.getFilePath());
                    if (preference.getBooleanPreferenceValue(AppConstant.FILE_VERSION)) {
                        cloudBlockBlob.createSnapshot(getDeviceMetaData(backupItemDetails), null, null, null);
                    }
                    if (!AppConstant.VERSIONING_FILE_MAP.containsKey(backupItemDetails.getFilePath()))
                        dbHelper.insertAfterBackupFileReferenceDetails(backupItemDetails, AppConstant.BACKUP_IN_DEVICE, preference.getStringPreferenceValue("Login_email_address"));
                    // Only device uploads record a recent-backup row, using the start time taken
                    // above.
                    dbHelper.insertDeviceRecentBackupData(backupItemDetails, uploadStartTime, preference.getStringPreferenceValue("Login_email_address"));
                    AppConstant.UPLOADED_FILE_LIST.add(backupItemDetails);
                }
                return true;
            } catch (StorageException e) {
                AppConstant.INPROGRESS = true;
                storeExceptionUploadData(backupItemDetails);
                e.printStackTrace();
                AppConstant.INPROGRESS = true;
                Log.e(TAG, "StorageException: " + e.getMessage());
            } catch (FileNotFoundException e) {
                AppConstant.INPROGRESS = true;
                storeExceptionUploadData(backupItemDetails);
                e.printStackTrace();
                Log.e(TAG, "FileNotFoundException: " + e.getMessage());
            } catch (IOException e) {
                AppConstant.INPROGRESS = true;
                storeExceptionUploadData(backupItemDetails);
                e.printStackTrace();
                Log.e(TAG, "IOException: " + e.getMessage());
            }
            // Reached after any caught failure in the upload block; the row shows the error icon,
            // and the method returns false.
            updateBackupItemList(fileListPosition, View.GONE, View.GONE, "Upload failed", View.VISIBLE);
        } else {
            AppConstant.INPROGRESS = true;
            storeExceptionUploadData(backupItemDetails);
            // When the probe fails, the last entry in the list gets a different message from
            // earlier entries, and neither shows the error icon; both are recorded as failed.
            if (AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.size() - 1 == fileListPosition) {
                updateBackupItemList(fileListPosition, View.GONE, View.GONE, "uploade", View.GONE);
                //update progress bar
                asyncTaskCallback.onProgressUpdate(null, fileListPosition, null, null, null);
            } else {
                updateBackupItemList(fileListPosition, View.GONE, View.GONE, "uploading...", View.GONE);
                //update progress bar
                asyncTaskCallback.onProgressUpdate(null, fileListPosition, null, null, null);
            }
        }
        return false;
    }

    private HashMap<String, String> getSyncMetaData(ModelUploadFileDetails backupItemDetails) {
        HashMap<String, String> metaData = new HashMap<>();
        metaData.put("Attributes", "32");
        try {
            // A checksum failure is printed and MD5Hash is left out of the map, so the upload
            // still goes ahead.
            metaData.put("MD5Hash", new MD5Checksum().getMD5Checksum(backupItemDetails.getFileURI()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        metaData.put("IsDirectory", "false");
        metaData.put("FENC", "1");
        // Names and paths are Base64-encoded with FENC set to "1", so ContainerBlobDownload
        // decodes them when it lists the blob.
        metaData.put("FileName", Base64.encode(backupItemDetails.getFileName().getBytes()));
        metaData.put("PathWithName", Base64.encode(backupItemDetails.getFilePath().getBytes()));
        metaData.put("RelativePath", Base64.encode(utility.getSyncRelativePath(backupItemDetails.getFilePath()).getBytes()));
        metaData.put("Size", String.valueOf(backupItemDetails.getFileSize()));
        // All three timestamps come from the stored modified time in milliseconds, and
        // LastAccessTimeUtc is the value the duplicate check compares. A non-numeric value throws
        // NumberFormatException out of startBackup.
        metaData.put("LastWriteTimeUtc", utility.getDateForSyncFromMillisecond(Long.parseLong(backupItemDetails.getFileModifiedDateTime())));
        metaData.put("CreationTimeUtc", utility.getDateForSyncFromMillisecond(Long.parseLong(backupItemDetails.getFileModifiedDateTime())));
        metaData.put("LastAccessTimeUtc", utility.getDateForSyncFromMillisecond(Long.parseLong(backupItemDetails.getFileModifiedDateTime())));
        return metaData;
    }

    private HashMap<String, String> getDeviceMetaData(ModelUploadFileDetails backupItemDetails) {
        HashMap<String, String> metaData = new HashMap<>();
        metaData.put("Attributes", "32");
        metaData.put("IsDirectory", "false");
        metaData.put("FENC", "1");
        metaData.put("FileName", Base64.encode(backupItemDetails.getFileName().getBytes()));
        // The path passes through getChangedFilePath before encoding, and RelativePath holds only
        // the file name, unlike the sync form.
        metaData.put("PathWithName", Base64.encode(utility.getChangedFilePath(backupItemDetails.getFilePath()).getBytes()));
        metaData.put("RelativePath", Base64.encode(backupItemDetails.getFileName().getBytes()));
        metaData.put("CreationTimeUtc", utility.getDateForNormalFromMillisecond(Long.parseLong(backupItemDetails.getFileModifiedDateTime())));
        metaData.put("LastAccessTimeUtc", utility.getDateForNormalFromMillisecond(Long.parseLong(backupItemDetails.getFileModifiedDateTime())));
        metaData.put("LastWriteTimeUtc", utility.getDateForNormalFromMillisecond(Long.parseLong(backupItemDetails.getFileModifiedDateTime())));
        metaData.put("Size", String.valueOf(backupItemDetails.getFileSize()));
        return metaData;
    }

    /**
     * Every call hides the cancel icon and the process message; the caller chooses the progress,
     * completed and error icon visibility and the message text.
     */
    private void updateBackupItemList(int fileListPosition, int uploadProgressVisibility, int completedVisibility, String progressMessage, int errorVisibility) {
        AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.get(fileListPosition).setCancelDrawableVisibility(View.GONE);
        AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.get(fileListPosition).setErrorDrawableVisibility(errorVisibility);
        AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.get(fileListPosition).setUploadProgressDrawableVisibility(uploadProgressVisibility);
        AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.get(fileListPosition).setUploadCompletedDrawableVisibility(completedVisibility);
        AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.get(fileListPosition).setUploadProcessMessageVisibility(View.GONE);
        AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.get(fileListPosition).setUploadProgressMessage(progressMessage);
    }

    private void storeExceptionUploadData(ModelUploadFileDetails backupItemDetails) {
        // Every failure is added to both lists, so each list holds the same failed items in the
        // same order.
        AppConstant.NOT_UPLOADED_FILE_LIST.add(backupItemDetails);
        AppConstant.UPLOAD_ERROR_LIST.add(backupItemDetails);
    }
}
