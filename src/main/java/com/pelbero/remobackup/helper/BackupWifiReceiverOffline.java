package com.pelbero.remobackup.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import com.pelbero.remobackup.azureBLOB.AZUREBlobContainerUpload;
import com.pelbero.remobackup.dbHelper.DBHelper;
import com.pelbero.remobackup.helper.internet_connectivity.CheckConnectivity;
import com.pelbero.remobackup.helper.internet_connectivity.Connectivity;
import com.pelbero.remobackup.helper.internet_connectivity.IConnectivityCallBack;
import com.pelbero.remobackup.helper.socket_communication.IWSSCommunicationCallBack;
import com.pelbero.remobackup.helper.socket_communication.SocketHandler;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;
import com.pelbero.remobackup.util.AppUtility;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *  BroadcastReceiver which starts the offline backup once Wi-Fi is enabled
 *
 */
public class BackupWifiReceiverOffline extends BroadcastReceiver implements IConnectivityCallBack, IWSSCommunicationCallBack, IAsyncTaskCallback {

    private Context context;
    private AppPreference preference;
    private AppUtility utility;
    private Timer timer;
    private DBHelper dbHelper;
    private String uploadAccountId;

    /**
     * Only a matching Wi-Fi-enabled broadcast with "BackupOverWIFI" set creates a Timer and
     * schedules work on it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        initializeContext(context);

        //Check Wifi is enabled
        if (  preference.getBooleanPreferenceValue("BackupOverWIFI")  && intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_ENABLED) {
            timer = new Timer();
            // Polls every 500 ms from the broadcast until Connectivity reports a connection,
            // because the Wi-Fi state can be enabled before the network is usable.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        boolean isConnected = Connectivity.isConnected(context);
                        if (isConnected) {

                            // Cancel before starting the backup so the poll cannot start it a
                            // second time.
                            timer.cancel(); //Cancel the timer
                            initiateBackup();   //Initiate the backup process
                        }
                    }catch (Exception e){
                        Log.d("TAG", "run: 13");
                    }
                }
            }, 0, 500);
        }
    }

    /**
     * Initiate the backup process
     */
    private void initiateBackup() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Proceeds when either flag shows no backup is running; otherwise it retries
                    // every 500 ms until one clears.
                    if (!AppConstant.INPROGRESS || !preference.getBooleanPreferenceValue("BackupInProgress")) {
                        timer.cancel();
                        AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.clear();
                        // These flags choose the device path: onCallBack and wssCallBack read
                        // SYNC_UPLOAD_PROCESS to decide which offline records to delete and which
                        // response key ("BBAK" or "BSYK") to parse.
                        AppConstant.SYNC_UPLOAD_PROCESS = false;
                        AppConstant.DEVICE_UPLOAD_PROCESS = true;
                        List list = (List)dbHelper.getOfflineBackupData(context, preference.getStringPreferenceValue("Login_email_address"), AppConstant.OFFLINE_DEVICE_BACKUP);
                        // With no stored device backup rows nothing more happens, and the sync
                        // pass in wssCallBack is never reached.
                        if (list != null && list.size() > 0) {
                            //Check is there any Internet connection available
                            CheckConnectivity.isInternetConnected(context, BackupWifiReceiverOffline.this, "Normal");
                        }
                    }
                }catch (Exception e){
                    Log.d("TAG", "run: 14");
                }
            }
        }, 0, 500);
    }

    /* initialize context and preference helper class objects*/
    private void initializeContext(Context context) {
        preference = new AppPreference(context);
        utility = new AppUtility(context);
        dbHelper = DBHelper.getInstance(context);
    }

    /**
     * Get connectivity call back
     *
     * @param isConnected
     * @param requestTag
     */
    @Override
    public void connectionCallBack(Boolean isConnected, Object requestTag) {
        // The tag passed to isInternetConnected comes back as requestTag: "Normal" starts the
        // device request, "SYNC" the sync request, and anything else, here "AfterCommunication",
        // sends the ABAK report (ASYK in the sync pass) for the stored uploadAccountId.
        if (isConnected) {
            if (requestTag.equals("Normal")) {
                new SocketHandler(utility.getCommunicationJSON("BBAK"), context, this);
            } else if (requestTag.equals("SYNC")) {
                new SocketHandler(utility.getCommunicationJSON("BSYK"), context, this);
            } else {
                initiateAfterBackupCommunication(uploadAccountId);
            }
        }
    }

    /**
     * After backup communication
     *
     * @param uploadAccountId
     */
    private void initiateAfterBackupCommunication(String uploadAccountId) {
        new SocketHandler(utility.getAfterUploadCommunicationJSON(AppConstant.SYNC_UPLOAD_PROCESS ? "ASYK" : "ABAK", uploadAccountId), context, this);
    }

    @Override
    public void onProgressUpdate(String uploadAccountId, int position, Object connType, Object lParam, Object rParam) {

    }
    /**
     * After Communication callback
     *
     * @param uploadAccountId
     * @param callbackData
     * @param callbackFrom
     * @param callbackMethod
     */
    @Override
    public void onCallBack(String uploadAccountId, String callbackData, Object callbackFrom, Object callbackMethod) {

        // Runs on every callback, even when uploadAccountId is null, so the offline rows of the
        // current mode are removed; those of the other mode stay queued.
        if (AppConstant.SYNC_UPLOAD_PROCESS) {
            dbHelper.deleteOfflineBackupData(preference.getStringPreferenceValue("Login_email_address"), AppConstant.OFFLINE_SYNC_BACKUP);
        } else {
            dbHelper.deleteOfflineBackupData(preference.getStringPreferenceValue("Login_email_address"), AppConstant.OFFLINE_DEVICE_BACKUP);
        }

        // The id is kept in a field because connectionCallBack gets no id and reads it from there
        // for the ABAK or ASYK message.
        if(uploadAccountId != null) {
            this.uploadAccountId = uploadAccountId;
            dbHelper.deleteOfflineBackupData(preference.getStringPreferenceValue("Login_email_address"), AppConstant.SYNC_UPLOAD_PROCESS ? AppConstant.OFFLINE_SYNC_BACKUP : AppConstant.OFFLINE_DEVICE_BACKUP);
            CheckConnectivity.isInternetConnected(context, this, "AfterCommunication");
        }
    }

    /**
     * Socket communication callback
     *
     * @param statusCode
     * @param message
     * @param errorMessage
     * @param obj
     */
    @Override
    public void wssCallBack(int statusCode, String message, Object errorMessage, Object obj) {
        // An empty JSON object "{}" counts as no response.
        if (message != null && !message.equals("{}")) {

            JSONObject jsonObject = null;
            if(AppConstant.SYNC_UPLOAD_PROCESS){
                jsonObject = utility.stringToJSONObject(message).optJSONObject("BSYK");
            }else {
                jsonObject = utility.stringToJSONObject(message).optJSONObject("BBAK");
            }

            // A BBAK or BSYK object means a container reply; without one the message is treated
            // as the ABAK or ASYK reply.
            if (jsonObject != null) {
                //Initiate and copy selected file to backup folder
                utility.dismissProgressDialog();
                try {
                    JSONObject jsonBackupAccDetails = (JSONObject) jsonObject.getJSONArray("Containers").get(0);
                    // A missing "BKLS" reads as 0, so any non-empty selection is over the limit.
                    long backupLimit = Long.parseLong(jsonBackupAccDetails.optString("BKLS", "0"));

                    // Example: a limit of 1000 bytes with selected files of 600 and 500 bytes, a
                    // total of 1100, shows the toast and starts no upload.
                    if (backupLimit < getUploadFileSize()){
                        Toast.makeText(context, "You are trying to upload beyond the limit. \nYour limit is: " +
                                utility.getSizefromBytes(backupLimit),Toast.LENGTH_LONG).show();
                    }else {
                        // The storage URL is "CURI" with "SAST" appended; "CURI" is required and
                        // throws JSONException if absent.
                        initiateBackup(jsonBackupAccDetails.optString("ACCN"), jsonBackupAccDetails.optString("CNTN"), jsonBackupAccDetails.getString("CURI") + jsonBackupAccDetails.optString("SAST"),
                                jsonBackupAccDetails.optString("ACID"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                JSONObject jsonAfterBackup = utility.stringToJSONObject(message).optJSONObject(AppConstant.SYNC_UPLOAD_PROCESS ? "ASYK" : "ABAK");

                if(jsonAfterBackup != null && jsonAfterBackup.optString("USTS", "0").equals("1")){
                    dbHelper.deleteAfterBackupCommunicationReferenceDetails(AppConstant.SYNC_UPLOAD_PROCESS ? AppConstant.BACKUP_IN_SYNC : AppConstant.BACKUP_IN_DEVICE, preference.getStringPreferenceValue("Login_email_address"));
                }

                if(jsonAfterBackup != null) {
                    AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.clear();
                    AppConstant.SELECTED_FILE_LIST_TO_BACKUP_MAP.clear();
                }
                // After any non-container reply, switch to sync mode and start the sync pass if
                // sync rows exist.
                AppConstant.SYNC_UPLOAD_PROCESS = true;
                AppConstant.DEVICE_UPLOAD_PROCESS = false;
                List list = (List)dbHelper.getOfflineBackupData(context, preference.getStringPreferenceValue("Login_email_address"), AppConstant.OFFLINE_SYNC_BACKUP);
                if (list != null && list.size() > 0) {
                    CheckConnectivity.isInternetConnected(context, this, "SYNC");
                }
            }
        }
    }

    /**
     * @return total upload file size
     */
    private long getUploadFileSize(){
        long totalFileSize = 0;
        for(int i = 0; i < AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.size(); i++){
            totalFileSize = totalFileSize + AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.get(i).getFileSize();
        }
        return totalFileSize;
    }

    /**
     * Start the backup process
     *
     * @param accountName
     * @param containerName
     * @param azureStorageUrl
     * @param accountId
     */
    private void initiateBackup(String accountName, String containerName, String azureStorageUrl, String accountId) {
        AppConstant.isUploadInitiated = true;
        AppConstant.isUploadInProgress = true;
        new AZUREBlobContainerUpload(context, this, "AutoBackup").initiateBackup(accountName, containerName, azureStorageUrl, accountId);
    }
}
