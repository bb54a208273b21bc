/*
 * Deletes the blobs listed in AppConstant.SELECTED_BLOB_TO_DELETE_LIST from the container at the
 * given URI, working on a background AsyncTask. Each blob that existed and was removed is recorded
 * in AppConstant.DELETED_BLOB_LIST, and the caller is then told through IAsyncTaskCallback.
 */
package com.pelbero.remobackup.azureBLOB;

import android.app.Activity;
import android.os.AsyncTask;

import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.DeleteSnapshotsOption;
import com.pelbero.remobackup.helper.IAsyncTaskCallback;
import com.pelbero.remobackup.model.NamePathModel;
import com.pelbero.remobackup.util.AppConstant;

import java.net.URI;
import java.net.URISyntaxException;

public class AZUREBlobDelete {
    private Activity activity;
    private IAsyncTaskCallback iAsyncTaskCallback;

    /**
     * The argument must be both an Activity and an IAsyncTaskCallback, or a cast throws.
     */
    public AZUREBlobDelete(Object classObj) {
        activity = (Activity) classObj;
        iAsyncTaskCallback = (IAsyncTaskCallback) classObj;
    }

    public void deleteBlob(final String storageName, final String storageKey, final String storageURI, final String deviceID) {

        AsyncTask<String, Void, Object> asyncTask = new AsyncTask<String, Void, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(String... strings) {
                try {
                    CloudBlobContainer container = new CloudBlobContainer(new URI(storageURI));

                    for (NamePathModel model : AppConstant.SELECTED_BLOB_TO_DELETE_LIST) {

                        // Only names with a dot after the first character are deleted: "photo.jpg"
                        // passes, while ".nomedia" and "folder" are skipped.
                        if (model.getFileName().lastIndexOf(".") > 0) {
                            // Deletion includes the blob's snapshots. A false result means no blob
                            // existed at that path, so nothing is recorded.
                            boolean result = container.getBlockBlobReference(model.getFilePath()).deleteIfExists(DeleteSnapshotsOption.INCLUDE_SNAPSHOTS, null, null, null);
                            if (result) {
                                AppConstant.DELETED_BLOB_LIST.add(model);
                            }
                        }
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (iAsyncTaskCallback != null) {
                    // The callback always receives "DELETE" and the device ID, whether or not
                    // anything was removed. The caller must read DELETED_BLOB_LIST to learn the
                    // outcome.
                    iAsyncTaskCallback.onCallBack("DELETE", deviceID, null, null);
                }
            }
        };

        asyncTask.execute("");

    }
}
