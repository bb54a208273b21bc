/*
 * Reads blobs from an Azure Storage container. The container URI is the first comma-separated
 * field of a credential string. The code either downloads one block blob to a local path, or lists
 * every blob and turns its metadata into ModelBlobDetails. The listing runs on a plain thread and
 * fills an instance map, sync or device according to AppConstant.SYNC_PROCESS. It copies that map
 * into the matching shared AppConstant map only if AppConstant.ASYNC_TASK_PROGRESS is still true
 * at the end, and onCancelAsyncTask clears that flag. downloadParticularBlob downloads one blob in
 * an AsyncTask, rescans device storage, then calls the IAsyncTaskCallback with all-null arguments,
 * as the thread does.
 */
package com.pelbero.remobackup.azureBLOB;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlob;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.blob.ListBlobItem;
import com.microsoft.azure.storage.core.Base64;
import com.pelbero.remobackup.dbHelper.DBHelper;
import com.pelbero.remobackup.helper.IAsyncTaskCallback;
import com.pelbero.remobackup.model.ModelBlobDetails;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;
import com.pelbero.remobackup.util.AppUtility;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class ContainerBlobDownload {
    private IAsyncTaskCallback iAsyncTaskCallback;
    /**
     * Listing results for a non-sync run, keyed by storage blob name; cleared at the start of each
     * run on this instance and copied into the shared device map when the run finishes
     * uncancelled.
     */
    private Map<String, ModelBlobDetails> deviceBlobDetailsMap = new HashMap<>();
    /**
     * Listing results for a sync run, holding only blobs whose first name segment is SyncFolder:,
     * keyed by storage blob name.
     */
    private Map<String, ModelBlobDetails> syncBlobDetailsMap = new HashMap<>();
    private DBHelper dbHelper;
    private AppUtility utility;
    private Context context;
    /**
     * Static so that onCancelAsyncTask can reach it without an instance.
     */
    private static AsyncTask asyncTask;

    /**
     * Both arguments are cast, so a context that is not a Context or a callback that is not an
     * IAsyncTaskCallback throws ClassCastException here, before any work starts.
     */
    public ContainerBlobDownload(Object context, Object iAsyncTaskCallback) {
        this.context = (Context) context;
        this.iAsyncTaskCallback = (IAsyncTaskCallback) iAsyncTaskCallback;
        dbHelper = DBHelper.getInstance(this.context);
        utility = new AppUtility(this.context);

    }

    /**
     * With a non-null singleBlobDownload only the one named blob is downloaded to downloadPath;
     * with null the whole container is listed and the shared maps are rebuilt.
     */
    public void fetchingIndividualDeviceBlobDetails(final String storageBlobName, final Object downloadPath, final Object credential, final String singleBlobDownload) {
        // Only element 0 of the split credential is read below, as the container URI.
        final String[] credentialValue = getCredentialValue(credential);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set before any work so that a cancel issued during this run clears it and stops
                // the listing loop from handling further items.
                AppConstant.ASYNC_TASK_PROGRESS = true;
                // Only the map for the current mode is cleared; the other mode's map keeps
                // whatever an earlier run on this instance left in it.
                if (AppConstant.SYNC_PROCESS) {
                    syncBlobDetailsMap.clear();
                } else {
                    deviceBlobDetailsMap.clear();
                }
                try {
                    final CloudBlobContainer container = new CloudBlobContainer(new URI(credentialValue[0]));
                    if (singleBlobDownload != null) {
                        CloudBlockBlob blob;
                        try {
                            blob = container.getBlockBlobReference(storageBlobName);
                            // A missing target directory only prints a stack trace, so the
                            // callback still fires.
                            try (FileOutputStream outputStream = new FileOutputStream(String.valueOf(downloadPath))) {
                                blob.download(outputStream);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The shared map, and for sync also the sync table, are emptied before
                        // listing, so readers see an empty result while the listing runs and after
                        // a cancel.
                        if (AppConstant.SYNC_PROCESS) {
                            dbHelper.deleteSyncTable();
                            AppConstant.SYNC_CONTAINER_BLOB_DETAILS_MAP.clear();
                        } else {
                            AppConstant.INDIVIDUAL_DEVICE_CONTAINER_BLOB_DETAILS_MAP.clear();
                        }
                        // The second argument requests a flat listing, so blobs in every virtual
                        // folder come back as individual items rather than as directory entries.
                        for (ListBlobItem blobItem : container.listBlobs(null, true)) {
                            // Once the flag is cleared the loop still walks the remaining items
                            // but skips them.
                            if (AppConstant.ASYNC_TASK_PROGRESS) {
                                if (blobItem instanceof CloudBlob) {
                                    ((CloudBlob) blobItem).downloadAttributes();
                                    ModelBlobDetails blobDetails = new ModelBlobDetails();
                                    blobDetails.setStorageBlobName(((CloudBlob) blobItem).getName());
                                    String fileMetadataFENC = ((CloudBlob) blobItem).getMetadata().get("FENC");
                                    // FENC equal to "1" marks FileName and PathWithName as
                                    // Base64-encoded, the form UploadThread writes; any other
                                    // value, or no FENC at all, reads them as plain text.
                                    if (fileMetadataFENC != null) {
                                        if (fileMetadataFENC.equals("1")) {
                                            blobDetails.setBlobFileName(new String(Base64.decode(((CloudBlob) blobItem).getMetadata().get("FileName"))));
                                            blobDetails.setBlobFilePath(new String(Base64.decode(((CloudBlob) blobItem).getMetadata().get("PathWithName"))));
                                        } else {
                                            blobDetails.setBlobFileName(((CloudBlob) blobItem).getMetadata().get("FileName"));
                                            blobDetails.setBlobFilePath(((CloudBlob) blobItem).getMetadata().get("PathWithName"));
                                        }
                                    } else {
                                        blobDetails.setBlobFileName(((CloudBlob) blobItem).getMetadata().get("FileName"));
                                        blobDetails.setBlobFilePath(((CloudBlob) blobItem).getMetadata().get("PathWithName"));
                                    }
                                    blobDetails.setBlobFileSize(((CloudBlob) blobItem).getMetadata().get("Size"));
                                    blobDetails.setBlobFileUri(String.valueOf(blobItem.getStorageUri().getPrimaryUri()));
                                    // The uploaded time is the blob's Last-Modified property,
                                    // reformatted by the utility.
                                    blobDetails.setBlobUploadedTime(String.valueOf(utility.getLastModifiedDate(String.valueOf(((CloudBlob) blobItem).getProperties().getLastModified()))));
                                    String blobLastAccessedTime = ((CloudBlob) blobItem).getMetadata().get("LastAccessTimeUtc");
                                    // A blob without LastAccessTimeUtc metadata gets the current
                                    // time, formatted by getDateForNormalFromMillisecond.
                                    if (blobLastAccessedTime == null) {
                                        blobLastAccessedTime = utility.getDateForNormalFromMillisecond(new Date().getTime());
                                    }

                                    if (AppConstant.SYNC_PROCESS) {
                                        //check and add only sync blob
                                        if (((CloudBlob) blobItem).getName().split("/")[0].equals("SyncFolder:")) {
                                            blobDetails.setBlobFileLastAccessTime(String.valueOf(utility.getLongDateForSyncFromStringDateTimeZone(blobLastAccessedTime)));
                                            syncBlobDetailsMap.put(blobDetails.getStorageBlobName(), blobDetails);
                                            dbHelper.insertSyncContainerBlobDetails(blobDetails);
                                        }
                                    } else {
                                        blobDetails.setBlobFileLastAccessTime(String.valueOf(utility.getLongDateForNormalFromStringDate(blobLastAccessedTime)));
                                        deviceBlobDetailsMap.put(blobDetails.getStorageBlobName(), blobDetails);
                                    }
                                }
                            }
                        }
                    }

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (StorageException | NoSuchElementException e) {
                    // A storage error, also one the listing's iterator wraps, keeps the partial
                    // listing out of the shared maps, as a cancel does.
                    AppConstant.ASYNC_TASK_PROGRESS = false;
                    e.printStackTrace();
                }

                // The publish step applies only to a full listing; after a single download
                // ASYNC_TASK_PROGRESS stays true and no shared map is touched.
                if (singleBlobDownload == null) {
                    // Folder records for the logged-in email are read from the database; only the
                    // sync branch below uses them.
                    List<ModelBlobDetails> blobDetailsList = dbHelper.getCreateFolderDetails(new AppPreference(context).getStringPreferenceValue("Login_email_address"));
                    // A cancelled or failed run publishes no partial listing; the shared maps
                    // stay as they were cleared at its start.
                    if (AppConstant.ASYNC_TASK_PROGRESS) {
                        if (AppConstant.SYNC_PROCESS) {
                            AppConstant.SYNC_CONTAINER_BLOB_DETAILS_MAP.clear();
                            // The shared map gets a copy of this instance's map, so a later run on
                            // the same instance does not clear it.
                            AppConstant.SYNC_CONTAINER_BLOB_DETAILS_MAP = new HashMap<>(syncBlobDetailsMap);
                            if (blobDetailsList != null) {
                                for (ModelBlobDetails blobDetails : blobDetailsList) {
                                    // Folder records are keyed by file path rather than by blob
                                    // name, and they never replace an entry that is already
                                    // present.
                                    if (!AppConstant.SYNC_CONTAINER_BLOB_DETAILS_MAP.containsKey(blobDetails.getBlobFilePath())) {
                                        AppConstant.SYNC_CONTAINER_BLOB_DETAILS_MAP.put(blobDetails.getBlobFilePath(), blobDetails);
                                    }
                                }
                            }
                        } else {
                            AppConstant.INDIVIDUAL_DEVICE_CONTAINER_BLOB_DETAILS_MAP.clear();
                            AppConstant.INDIVIDUAL_DEVICE_CONTAINER_BLOB_DETAILS_MAP = new HashMap<>(deviceBlobDetailsMap);
                        }
                    }
                    // Cleared after publishing, so the flag no longer reports a running listing.
                    AppConstant.ASYNC_TASK_PROGRESS = false;
                }

                try {
                    // The callback fires after every kind of run, including failed or cancelled
                    // ones, always with null arguments.
                    if (iAsyncTaskCallback != null)
                        iAsyncTaskCallback.onCallBack(null, null, null, null);
                } catch (NullPointerException e) {
                }
            }
        }).start();

    }

    /**
     * Stops the listing thread above through ASYNC_TASK_PROGRESS, and cancels the static asyncTask
     * field when it is set.
     */
    public static void onCancelAsyncTask() {
        // Clearing the flag stops the listing loop; an already running single download is not
        // interrupted by it.
        AppConstant.ASYNC_TASK_PROGRESS = false;
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
    }

    /**
     * Suppresses the lint warning for the anonymous AsyncTask, which holds a reference to this
     * instance and its Context.
     */
    @SuppressLint("StaticFieldLeak")
    public void downloadParticularBlob(final String storageBlobName, final Object downloadPath, final Object credential) {
        final String[] credentialValue = getCredentialValue(credential);

        // doInBackground downloads off the main thread; onPostExecute then calls back on the main
        // thread whether the download succeeded or failed.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    CloudBlobContainer container = new CloudBlobContainer(new URI(credentialValue[0]));
                    CloudBlockBlob blob;
                    try {
                        blob = container.getBlockBlobReference(storageBlobName);
                        try (FileOutputStream outputStream = new FileOutputStream(String.valueOf(downloadPath))) {
                            blob.download(outputStream);
                        }
                        // After the file is written, the utility walks external storage and scans
                        // the new path; an IOException skips both steps.
                        utility.walkdir(Environment.getExternalStorageDirectory());
                        utility.scanDeviceStorage(context, String.valueOf(downloadPath));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (StorageException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (iAsyncTaskCallback != null) {
                    iAsyncTaskCallback.onCallBack(null, null, null, null);
                }
            }
        }.execute("");
    }

    private String[] getCredentialValue(Object credential) {
        // Splits on every comma without trimming; a credential with no comma yields a one-element
        // array, which still supplies index 0.
        return credential.toString().split(",");
    }
}
