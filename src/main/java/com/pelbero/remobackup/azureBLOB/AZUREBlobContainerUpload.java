/*
 * Uploads every file in AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST to an Azure Storage blob
 * container whose URI is passed to initiateBackup. An AsyncTask queues one UploadThread per file
 * on a five-thread pool and waits for all of them to finish. Progress and results travel through
 * shared static state in AppConstant: onPreExecute resets the flags and result lists, each row's
 * icon visibilities are written into its model for the list adapter, and onProgressUpdate
 * refreshes the notification. Connectivity is probed before each file, and any file that cannot be
 * queued is recorded in both error lists. When the pool finishes, onPostExecute clears the
 * in-progress flags, stores the elapsed time and reports one of three outcomes to the
 * IAsyncTaskCallback.
 */
package com.pelbero.remobackup.azureBLOB;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.pelbero.remobackup.dbHelper.DBHelper;
import com.pelbero.remobackup.helper.IAsyncTaskCallback;
import com.pelbero.remobackup.model.ModelProgressUpdate;
import com.pelbero.remobackup.model.ModelUploadFileDetails;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;
import com.pelbero.remobackup.util.AppUtility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AZUREBlobContainerUpload {
    private final String TAG = "RBTAG";
    private Context context;
    private AppUtility utility;
    private String backupType;
    private IAsyncTaskCallback asyncTaskCallback;
    private AppPreference preference;
    private DBHelper dbHelper;
    /**
     * Hands each file its row index in list order, starting from the value left by any earlier
     * call on the same instance.
     */
    private int itemCounter = 0;

    /**
     * mContext must be a Context and callBack an IAsyncTaskCallback, or a cast throws. type is
     * compared with "AutoBackup" to decide whether the notification is made ongoing.
     */
    public AZUREBlobContainerUpload(Object mContext, Object callBack, String type) {
        context = (Context) mContext;
        utility = new AppUtility(context);
        preference = new AppPreference(context);
        dbHelper = DBHelper.getInstance(context);
        backupType = type;
        asyncTaskCallback = (IAsyncTaskCallback) callBack;
    }

    public void initiateBackup(final String storageName, final String storageKey, final String storageURI, final String accountID) {

        AsyncTask<String, ModelProgressUpdate, String> uploadAsync = new AsyncTask<String, ModelProgressUpdate, String>() {
            @Override
            protected void onPreExecute() {
                // The four result lists are reset here, on the UI thread before the background
                // work starts. This is what makes the end-of-run counts in onPostExecute describe
                // only this run.
                AppConstant.isUploadInitiated = true;
                AppConstant.isUploadInProgress = true;

                AppConstant.ALREADY_UPLOADED_FILES_LIST.clear();
                AppConstant.UPLOAD_ERROR_LIST.clear();

                AppConstant.UPLOADED_FILE_LIST.clear();

                AppConstant.NOT_UPLOADED_FILE_LIST.clear();

                // Only automatic backups that already have a notification builder get an ongoing
                // notification, with an empty Intent as its content intent.
                if (backupType.equals("AutoBackup") && AppConstant.BUILDER != null) {
                    Intent notificationIntent = new Intent();
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    AppConstant.BUILDER.setContentIntent(pendingIntent);
                    AppConstant.BUILDER.setOngoing(true);
                }

                preference.insertBooleanPreference("BackupInProgress", true);

                // onPostExecute subtracts this start time to store the BKRT duration.
                preference.insertLongPreference("initialTimeToUpload", System.currentTimeMillis());
                super.onPreExecute();
            }

            @Override
            protected void onProgressUpdate(ModelProgressUpdate... values) {

                // Only the first published value is used. Its upload value is the running count of
                // queued files, and the notification uses the list size as its maximum, so the
                // third of ten files shows 3 of 10.
                ModelProgressUpdate modelProgressUpdate = values[0];
                ModelUploadFileDetails modelUploadFileDetails = modelProgressUpdate.getFileDetails();
                AppConstant.uploadingFILENAME = modelUploadFileDetails.getFileName();
                AppConstant.uploadingFILESIZE = String.valueOf(modelUploadFileDetails.getFileSize());
                AppConstant.uploadingPROGRESSVALUE = modelProgressUpdate.getUploadValue();
                AppConstant.PROGRESS_VALUE = modelProgressUpdate.getUploadValue();
                if (AppConstant.BUILDER != null) {
                    AppConstant.BUILDER.setContentText(modelUploadFileDetails.getFileName() + " (" + utility.getSizefromBytes(modelUploadFileDetails.getFileSize()) + ")" + " uploading...");
                    AppConstant.BUILDER.setProgress(AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.size(), AppConstant.PROGRESS_VALUE, false);
                    AppConstant.NOTIFICATION_MANAGER.notify(AppConstant.NOTIFICATION_ID, AppConstant.BUILDER.build());
                }
            }

            @Override
            protected String doInBackground(String... strings) {

                // Requires a non-empty selection, because get(0) throws on an empty list. The
                // first file is announced with count 1 before the container is opened.
                final ModelUploadFileDetails modelUploadFileDetails = AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.get(0);
                publishProgress(getProgressUpdate(modelUploadFileDetails, 1));
                try {
                    CloudBlobContainer container = new CloudBlobContainer(new URI(storageURI));
                    startLoopForUploadProcess(container);
                    String result;

                    // This is checked only after startLoopForUploadProcess returns, which is after
                    // the pool has terminated, so every entry added to the error list during the
                    // run is counted.
                    if (AppConstant.UPLOAD_ERROR_LIST.size() == 0) {
                        result = "Success";
                    } else {
                        result = "Connection error";
                    }

                    return result;

                } catch (StorageException e) {
                    e.printStackTrace();
                    return e.getMessage();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    return e.getMessage();
                }
            }

            private void startLoopForUploadProcess(CloudBlobContainer container) {

                AppConstant.VERSIONING_FILE_MAP.clear();

                AppConstant.INPROGRESS = true;

                // Unless this is a sync upload, the device's recent-backup table is emptied before
                // any file is queued.
                if (!AppConstant.SYNC_UPLOAD_PROCESS)
                    dbHelper.deleteDeviceRecentBackupTableData();

                Runtime.getRuntime().availableProcessors();
                // At most five uploads run at once; further UploadThreads wait in the pool's
                // queue.
                ExecutorService executor = Executors.newFixedThreadPool(5);

                int uploadCount = 0;
                for (ModelUploadFileDetails modelUploadFileDetails : AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST) {

                    Log.i(TAG, "Number of files to upload: " + AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.size());

                    int itemPosition = itemCounter++;

                    // Each row is marked in progress before the connection probe, so a file that
                    // then fails still passes through this state in its model.
                    updateBackupItemList(itemPosition, View.VISIBLE, View.GONE, "uploading...", View.GONE);

                    // The probe runs on this background thread once per file. A slow network can
                    // therefore add up to about 4 s of connect and read timeouts per file before
                    // the file is treated as offline.
                    if (checkInternetConnection()) {

                        AppConstant.INPROGRESS = true;
                        // uploadCount rises only for files that are actually queued, so skipped
                        // files do not advance the notification progress.
                        publishProgress(getProgressUpdate(modelUploadFileDetails, ++uploadCount));

                        try {

                            AppConstant.INPROGRESS = true;

                            // The blob name is utility.getChangedFilePath applied to the local
                            // path. The UploadThread receives the row position along with the
                            // shared helpers.
                            CloudBlockBlob blob = container.getBlockBlobReference(utility.getChangedFilePath(modelUploadFileDetails.getFilePath()));
                            Log.e("filepath", utility.getChangedFilePath(modelUploadFileDetails.getFilePath()));
                            UploadThread thread = new UploadThread(blob, modelUploadFileDetails, itemPosition, context, preference, dbHelper, asyncTaskCallback, utility);
                            executor.execute(thread);

                            Log.i(TAG, "File " + modelUploadFileDetails.getFilePath() + " Added to the queue");

                        } catch (URISyntaxException e) {
                            AppConstant.INPROGRESS = true;
                            storeExceptionUploadData(modelUploadFileDetails);
                            e.printStackTrace();
                            Log.e(TAG, "URISyntaxException: " + e.getMessage());
                        } catch (StorageException e) {
                            AppConstant.INPROGRESS = true;
                            storeExceptionUploadData(modelUploadFileDetails);
                            e.printStackTrace();
                            Log.e(TAG, "StorageException: " + e.getMessage());
                        }
                    } else {

                        // Only the last row gets the "uploade" label.
                        if (AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.size() - 1 == itemPosition) {
                            updateBackupItemList(itemPosition, View.GONE, View.GONE, "uploade", View.VISIBLE);
                            asyncTaskCallback.onProgressUpdate(null, itemPosition, null, null, null);
                        } else {
                            // Rows other than the last keep the "uploading..." message but show
                            // the error icon. In both branches the callback receives only the row
                            // position.
                            updateBackupItemList(itemPosition, View.GONE, View.GONE, "uploading...", View.VISIBLE);//uploading error
                            asyncTaskCallback.onProgressUpdate(null, itemPosition, null, null, null);

                        }
                        AppConstant.INPROGRESS = true;
                        // Offline files go into the same two lists as files that failed to queue,
                        // so both count towards the error total in onPostExecute.
                        storeExceptionUploadData(modelUploadFileDetails);
                    }
                }
                // shutdown lets queued uploads finish but accepts no new ones. The loop below then
                // blocks this background thread until every UploadThread has ended.
                executor.shutdown();
                while (!executor.isTerminated()) {
                }
                System.out.println("Finished uploading");
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                {

                    preference.insertBooleanPreference("BackupInProgress", false);

                    AppConstant.INPROGRESS = false;
                    if (AppConstant.NOTIFICATION_MANAGER != null) {
                        AppConstant.NOTIFICATION_MANAGER.cancel(AppConstant.NOTIFICATION_ID);
                    }
                    AppConstant.isDEVICE_BACKUP_INPROGRESS = false;


                    AppConstant.isSYNC_BACKUP_INPROGRESS = false;


                    AppConstant.isUploadInitiated = false;
                    AppConstant.isUploadInProgress = false;
                    // BKRT holds the run's elapsed milliseconds: a run started at 1000 and ending
                    // at 61000 stores 60000.
                    preference.insertLongPreference("BKRT", System.currentTimeMillis() - preference.getLongPreferenceValue("initialTimeToUpload"));

                    // There are three outcomes. If errors plus already-uploaded files cover the
                    // whole selection, doInBackground's result is passed on; for example, 4
                    // selected with 1 error and 3 already uploaded sums to 4 and sends s.
                    // Otherwise, any error sends "Uploading error". With no errors, the accountID
                    // is sent as the first argument.
                    if ((AppConstant.UPLOAD_ERROR_LIST.size() + AppConstant.ALREADY_UPLOADED_FILES_LIST.size()) == AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.size()) {
                        asyncTaskCallback.onCallBack(null, null, null, s);
                    } else if (AppConstant.UPLOAD_ERROR_LIST.size() != 0) {
                        asyncTaskCallback.onCallBack(null, null, null, "Uploading error");
                    } else {
                        asyncTaskCallback.onCallBack(accountID, null, null, null);
                    }
                }
            }
        };
        uploadAsync.execute("");
    }

    /**
     * Reports a connection only on an HTTP 200 from the probe, with 2 s connect and read timeouts;
     * any IOException means no connection.
     */
    private boolean checkInternetConnection() {
        boolean isConnect = false;
        try {
            HttpURLConnection urlc = (HttpURLConnection) (new URL(System.getProperty("remobackup.probe", "https://www.google.com")).openConnection());
            urlc.setConnectTimeout(2000);
            urlc.setReadTimeout(2000);
            urlc.connect();
            isConnect = (urlc.getResponseCode() == 200);
            urlc.disconnect();
        } catch (IOException e) {
            isConnect = false;
            e.printStackTrace();
        }
        return isConnect;
    }

    /**
     * The cancel icon is always hidden.
     */
    private void updateBackupItemList(int position, int progressVisibility, int completedVisibility, String progressMessage, int errorVisibility) {
        // Each position must be valid in the shared list. Besides the three icons passed in, the
        // message view is set to GONE while its text is still updated.
        AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.get(position).setCancelDrawableVisibility(View.GONE);
        AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.get(position).setErrorDrawableVisibility(errorVisibility);
        AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.get(position).setUploadProgressDrawableVisibility(progressVisibility);
        AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.get(position).setUploadCompletedDrawableVisibility(completedVisibility);
        AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.get(position).setUploadProcessMessageVisibility(View.GONE);
        AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.get(position).setUploadProgressMessage(progressMessage);
    }

    private ModelProgressUpdate getProgressUpdate(ModelUploadFileDetails modelUploadFileDetails, int uploadCount) {
        ModelProgressUpdate progressUpdate = new ModelProgressUpdate();
        progressUpdate.setFileDetails(modelUploadFileDetails);
        progressUpdate.setUploadValue(uploadCount);
        return progressUpdate;
    }

    /**
     * This class adds to NOT_UPLOADED_FILE_LIST and UPLOAD_ERROR_LIST only here, so both receive
     * the same entries. Only the error list feeds the outcome checks.
     */
    private void storeExceptionUploadData(ModelUploadFileDetails modelUploadFileDetails) {
        AppConstant.NOT_UPLOADED_FILE_LIST.add(modelUploadFileDetails);//exception
        AppConstant.UPLOAD_ERROR_LIST.add(modelUploadFileDetails);
    }
}
