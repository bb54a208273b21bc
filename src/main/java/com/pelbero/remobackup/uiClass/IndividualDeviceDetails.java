/*
 * Loads a device's backup listing and then opens the screen that browses it. onCreate sends a BBAK
 * or BSYK request, whose reply comes to wssCallBack. A good reply stores its values and starts the
 * container download, and a missing reply closes the screen. ContainerBlobDownload then calls
 * onCallBack, which works out the root folder and moves on. AppConstant.SYNC_PROCESS is read again
 * in each of these steps, so it must not change while they run. Socket and download replies may
 * arrive off the main thread, so screen changes go through runOnUiThread.
 */
package com.pelbero.remobackup.uiClass;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelbero.remobackup.R;
import com.pelbero.remobackup.azureBLOB.ContainerBlobDownload;
import com.pelbero.remobackup.helper.IAsyncTaskCallback;
import com.pelbero.remobackup.helper.socket_communication.IWSSCommunicationCallBack;
import com.pelbero.remobackup.helper.socket_communication.SocketHandler;
import com.pelbero.remobackup.model.ModelBlobDetails;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;
import com.pelbero.remobackup.util.AppUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a device's backup listing before browsing it: BBAK (BSYK in sync mode) for the device,
 * the container listing through ContainerBlobDownload, the listing's root into
 * PARENT_FOLDER_PATH, then IndividualDeviceBackupFileDetails.
 */
public class IndividualDeviceDetails extends AppCompatActivity implements IWSSCommunicationCallBack, IAsyncTaskCallback {

    private String deviceUniqueId, deviceName;
    private AppUtility utility;
    private AppPreference preference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utility = new AppUtility(this);
        preference = new AppPreference(this);
        // In sync mode the stored DUID is used and any DeviceUniqueId extra is ignored.
        deviceUniqueId = AppConstant.SYNC_PROCESS ? preference.getStringPreferenceValue("DUID")
                : getIntent().getStringExtra("DeviceUniqueId");
        deviceName = getIntent().getStringExtra("DeviceName");
        utility.showProgressDialog(null);
        // The key chosen here must match the one wssCallBack reads; both come from SYNC_PROCESS.
        new SocketHandler(getCommunicationJSON(AppConstant.SYNC_PROCESS ? "BSYK" : "BBAK"), this, this);
    }

    private String getCommunicationJSON(String type) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject inner = new JSONObject();
            inner.put("CUID", preference.getStringPreferenceValue("Customer_UID"));
            inner.put("DUID", deviceUniqueId);
            jsonObject.put(type, inner);
            return jsonObject.toString();
        } catch (Exception ignored) {
        }
        // Any failure while building the JSON is swallowed and null is returned.
        return null;
    }

    @Override
    public void wssCallBack(int status, String JSON, Object errorMessage, Object callBackURL) {
        JSONObject reply = utility.stringToJSONObject(JSON);
        JSONObject jsonObject = reply != null ? reply.optJSONObject(AppConstant.SYNC_PROCESS ? "BSYK" : "BBAK") : null;
        // No parsed reply or no object under the request key: the screen closes, with a toast only
        // when an error message was given.
        if (jsonObject == null) {
            close(errorMessage != null ? errorMessage.toString() : null);
        } else if (jsonObject.optString("DVDT", "0").isEmpty() || jsonObject.optString("DVDT", "0").equals("0")
                || jsonObject.optString("ACDT", "0").isEmpty() || jsonObject.optString("ACDT", "0").equals("0")) {
            // optString defaults to "0", so a missing DVDT or ACDT counts the same as "0"; e.g.
            // {"DVDT":"1","ACDT":"0"} takes this path, deletes the local tables and returns to
            // login.
            utility.dismissProgressDialog();
            utility.deleteTableForAccountDeactivation(this);
            finish();
            Intent intent = new Intent(this, AppLogin.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            utility.startActivity(intent);
        } else {
            utility.insertNormalCommunicationPreferenceValue(this, jsonObject);
            try {
                // Only the first container is used; a missing Containers array throws
                // NullPointerException, and a missing key throws JSONException, both caught below.
                JSONObject container = (JSONObject) jsonObject.optJSONArray("Containers").get(0);
                // The connection string is laid out as <CURI><SAST>, <ACCN>, <CNTN>: the first two
                // are joined with no separator, the rest with ", ".
                new ContainerBlobDownload(this, this).fetchingIndividualDeviceBlobDetails(null, null,
                        container.getString("CURI") + container.getString("SAST") + ", "
                                + container.getString("ACCN") + ", " + container.getString("CNTN"), null);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                close(null);
            }
        }
    }

    /**
     * The listing is in place: its root (first "\" segment of a blob path; "Internal Storage", the
     * root AppUtility.getChangedFilePath gives, for an empty listing) becomes the parent folder.
     */
    @Override
    public void onCallBack(String value, String type, Object result, Object extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sync mode uses the fixed "SyncFolder:" root and skips the scan of blob paths.
                String rootName = AppConstant.SYNC_PROCESS ? "SyncFolder:" : getString(R.string.internal_storage);
                if (!AppConstant.SYNC_PROCESS) {
                    for (ModelBlobDetails details : AppConstant.INDIVIDUAL_DEVICE_CONTAINER_BLOB_DETAILS_MAP.values()) {
                        if (details.getBlobFilePath() != null) {
                            // The literal "\\\\" is the regex for one backslash, e.g. "Internal
                            // Storage\DCIM\a.jpg" gives "Internal Storage"; the first entry with a
                            // non-null path wins, in the map's own order.
                            rootName = details.getBlobFilePath().split("\\\\")[0];
                            break;
                        }
                    }
                }
                // Written before the next screen starts, so it can read the root as its parent
                // folder.
                preference.insertStringPreference("PARENT_FOLDER_PATH", rootName);
                utility.dismissProgressDialog();
                // Finishing first means back from the browsing screen skips this loading screen.
                finish();
                Intent intent = new Intent(IndividualDeviceDetails.this, IndividualDeviceBackupFileDetails.class);
                intent.putExtra("RootName", rootName);
                intent.putExtra("DeviceName", deviceName);
                intent.putExtra("DeviceUniqueId", deviceUniqueId);
                utility.startActivity(intent);
            }
        });
    }

    @Override
    public void onProgressUpdate(String value, int progress, Object result, Object extra, Object extra2) {
    }

    /**
     * Called from the socket callback, so the dialog, toast and finish are posted to the UI
     * thread.
     */
    private void close(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                utility.dismissProgressDialog();
                if (message != null) {
                    Toast.makeText(IndividualDeviceDetails.this, message, Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
    }
}
