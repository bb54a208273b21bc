/*
 * Shows a summary of the sync-folder backup and lists its top-level folders, and starts uploads
 * and refreshes from the menu, the upload button and pull-to-refresh. A refresh goes from a
 * connectivity check to a socket request built by AppUtility, whose reply stores account values
 * and may start a blob-detail download; its callback sets the SYNC_FOLDER_INITIATED preference and
 * redraws. Later visits read the stored details from DBHelper instead. Shown values come from
 * AppPreference keys and the static AppConstant.SYNC_CONTAINER_BLOB_DETAILS_MAP. Several static
 * AppConstant mode flags are set to sync before each screen launch or network step.
 */
package com.pelbero.remobackup.uiClass;

import static android.Manifest.permission.MANAGE_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.adapter.CurrentDeviceAdapter;
import com.pelbero.remobackup.azureBLOB.ContainerBlobDownload;
import com.pelbero.remobackup.dbHelper.DBHelper;
import com.pelbero.remobackup.helper.IAsyncTaskCallback;
import com.pelbero.remobackup.helper.IItemClickListener;
import com.pelbero.remobackup.helper.internet_connectivity.CheckConnectivity;
import com.pelbero.remobackup.helper.internet_connectivity.Connectivity;
import com.pelbero.remobackup.helper.internet_connectivity.IConnectivityCallBack;
import com.pelbero.remobackup.helper.socket_communication.IWSSCommunicationCallBack;
import com.pelbero.remobackup.helper.socket_communication.SocketHandler;
import com.pelbero.remobackup.model.ModelBlobDetails;
import com.pelbero.remobackup.model.NamePathModel;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;
import com.pelbero.remobackup.util.AppUtility;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

@SuppressLint("NonConstantResourceId")
public class AppSyncFolder extends Fragment implements View.OnClickListener, IAsyncTaskCallback, IWSSCommunicationCallBack, IItemClickListener, SwipeRefreshLayout.OnRefreshListener, IConnectivityCallBack {


    private Toolbar toolbar;
    private TextView tvDeviceName, tvLastBackUpValue, tvBackupCaption, tvSpaceUsedValue, tvRecentBackupCount,
            tvBackUpFilesValue, tvNoDataMessage, tvCaption;
    private TableRow trDeviceName;
    private GifImageView gifImageView;
    private RecyclerView recyclerView;
    /**
     * Replaced by a new instance on every fetch, so only the latest download is referenced here.
     */
    private ContainerBlobDownload containerBlobDownload;
    private AppPreference preference;
    private Button btnUpload;
    private AppUtility utility;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Keeps the all-files-access dialog built in allfilepermission; it is reassigned each time
     * that dialog is shown.
     */
    private AlertDialog alert;

    public AppSyncFolder() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_current_device, container, false);
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        toolbar = view.findViewById(R.id.app_tool_bar);
        toolbar.setVisibility(View.GONE);

        trDeviceName = view.findViewById(R.id.tr_device_name);
        trDeviceName.setVisibility(View.GONE);

        tvDeviceName = view.findViewById(R.id.tv_device_name);
        tvCaption = view.findViewById(R.id.tv_caption);

        tvBackUpFilesValue = view.findViewById(R.id.tv_backup_value);
        recyclerView = view.findViewById(R.id.rv_back_up_list);

        // Each "Gathering..." text is a placeholder that stays until setValue writes the stored
        // values.
        tvBackUpFilesValue.setText("Gathering...");


        gifImageView = view.findViewById(R.id.gif_view);

        // If the GIF resource cannot be read, the error is only logged and the view is left
        // without an image.
        try {
            GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.animation_logo_light_grey);
            gifImageView.setImageDrawable(gifFromResource);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        tvLastBackUpValue = view.findViewById(R.id.tv_last_back_up_value);
        tvLastBackUpValue.setText("Gathering...");

        tvBackupCaption = view.findViewById(R.id.tv_backup_caption_label);
        tvBackupCaption.setText("Backed Up Files: ");

        tvSpaceUsedValue = view.findViewById(R.id.tv_space_used_value);
        tvSpaceUsedValue.setText("Gathering...");

        tvRecentBackupCount = view.findViewById(R.id.tv_recent_back_up_value);
        tvRecentBackupCount.setText("Gathering...");

        btnUpload = view.findViewById(R.id.btn_upload);
        btnUpload.setOnClickListener(this);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat
                .getColor(getActivity(), R.color.app_blue));
        swipeRefreshLayout.setOnRefreshListener(this);

        tvNoDataMessage = view.findViewById(R.id.tv_empty_message);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onViewCreated, so every view field is bound before utility
        // and preference are created here.
        setHasOptionsMenu(true);

        utility = new AppUtility(getActivity());

        preference = new AppPreference(getActivity());
        // Resets the parent path to the sync root on every creation; onItemClick later overwrites
        // it with the chosen folder.
        preference.insertStringPreference("PARENT_FOLDER_PATH", "SyncFolder:");


        tvCaption.setText("Sync Folder");
        tvDeviceName.setText("Sync Folder");

        // On the first visit nothing is stored yet, so the spinner shows and the network refresh
        // starts; later visits draw from the database without a network call.
        if (!preference.getBooleanPreferenceValue("SYNC_FOLDER_INITIATED")) {

            AppConstant.DEVICE_PROCESS = false;
            AppConstant.SYNC_PROCESS = true;
            AppConstant.ALL_DEVICE_PROCESS = false;

            gifImageView.setVisibility(View.VISIBLE);
            CheckConnectivity.isInternetConnected(getActivity(), this, "Normal");
        } else {

            // The static map is replaced with the database copy before setValue reads it in
            // setAdapter.
            AppConstant.SYNC_CONTAINER_BLOB_DETAILS_MAP = DBHelper.getInstance(getActivity()).getSyncDetails();
            setValue();
        }
    }

    /**
     * Marks a fetch as running; onCallBack clears the same preference when the download reports
     * back.
     */
    private void fetchingDetails(String accountName, String containerName, String blobUrl) {
        preference.insertBooleanPreference("fetching_is_in_progress", true);
        containerBlobDownload = new ContainerBlobDownload(getActivity(), this);
        // The three values travel as one comma-and-space joined string in the third argument, in
        // the order URL, account, container; the other arguments are passed as null.
        containerBlobDownload.fetchingIndividualDeviceBlobDetails(null, null,
                blobUrl + ", " + accountName + ", " + containerName, null);
    }


    @SuppressLint("Recycle")
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_app_devices, menu);


        // Visibility is set by position, so this depends on the item order in menu_app_devices;
        // items at index 2 and 3 are hidden on this screen.
        menu.getItem(0).setVisible(true);
        menu.getItem(1).setVisible(true);
        menu.getItem(2).setVisible(false);
        menu.getItem(3).setVisible(false);
        menu.getItem(4).setVisible(true);


    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // While a refresh runs, menu taps are refused and false is returned so the selection is
        // not consumed here.
        if (swipeRefreshLayout.isRefreshing())
            return false;

        // Any running async task is cancelled before any item is handled, including ones that
        // match no branch below.
        utility.cancelAsyncTask();

        int itemId = item.getItemId();

        if (itemId == R.id.item_sync) {
            onRefresh();

        } else if (itemId == R.id.item_upload) {

            syncUpload();

        } else if (itemId == R.id.item_settings) {

            try {
                Intent intent = new Intent(getActivity(), AppSetting.class);
                utility.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        // True is returned for every item that gets past the refresh check, even one that matches
        // no branch.
        return true;
    }


    @Override
    public void onClick(View v) {

        // Taps are ignored during a refresh, as in the menu handler.
        if (swipeRefreshLayout.isRefreshing())
            return;

        if (v.getId() == R.id.btn_upload) {

            syncUpload();


        } else {

            // Any view other than the upload button that is routed here opens the device details
            // screen in sync mode with the placeholder id "empty".
            AppConstant.DEVICE_PROCESS = false;
            AppConstant.SYNC_PROCESS = true;
            AppConstant.ALL_DEVICE_PROCESS = false;

            Intent intent = new Intent(getActivity(), IndividualDeviceDetails.class);
            intent.putExtra("DeviceId", "empty");
            intent.putExtra("DeviceName", "SyncFolder");
            utility.startActivity(intent);
        }

    }

    /**
     * Picks the storage permission check by platform level: above Lollipop and below Tiramisu the
     * runtime permissions are read; from Tiramisu up, all-files access is required. At Lollipop or
     * lower nothing happens.
     */
    private void syncUpload() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

            // The snackbar appears only when all three checks report the permission missing; if
            // any one of them is granted, the backup path runs.
            if (!utility.isEnablePermission(getActivity().checkCallingOrSelfPermission(READ_EXTERNAL_STORAGE))
                    && !utility.isEnablePermission(getActivity().checkCallingOrSelfPermission(WRITE_EXTERNAL_STORAGE))
                    && !utility.isEnablePermission(getActivity().checkCallingOrSelfPermission(MANAGE_EXTERNAL_STORAGE))) {


                Snackbar snackbar = Snackbar.make(btnUpload, "Please enable permission in settings", Snackbar.LENGTH_LONG);
                snackbar.setAction("Settings", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The package URI opens this app's own details page in system settings.
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);

                    }
                });
                snackbar.show();

            } else {
                backupprocess();

            }
        } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) {

            // Without all-files access, the user is asked through a dialog instead of being sent
            // straight to settings.
            if (Environment.isExternalStorageManager()) {
                backupprocess();
            } else {
                allfilepermission();
            }

        }
    }

    /**
     * Checks run in priority order and the first match wins: a general backup in progress (needs
     * both the static flag and the preference), then a sync or device backup, then a running
     * upload, then the Wi-Fi preference, else the upload dialog opens directly.
     */
    private void backupprocess() {

        // Backup in progress

        if (AppConstant.INPROGRESS && preference.getBooleanPreferenceValue("BackupInProgress")) {

            utility.showSnackBar(btnUpload, "Backup in progress, please wait...");

        }
        // Sync or/and Device backup in progress...
        else if (AppConstant.isSYNC_BACKUP_INPROGRESS
                || AppConstant.isDEVICE_BACKUP_INPROGRESS) {

            if (AppConstant.isSYNC_BACKUP_INPROGRESS) {

                utility.showSnackBar(btnUpload, "Sync backup in progress, please wait...");
            } else {
                utility.showSnackBar(btnUpload, "Device backup in progress, please wait...");
            }
        }
        // Sync Upload already in progress...
        else if (AppConstant.isUploadInProgress) {

        }
        // Back up over Wifi only.
        else if (preference.getBooleanPreferenceValue("BackupOverWIFI")) {

            // With the BackupOverWIFI preference on, the dialog opens only if
            // Connectivity.isConnected reports true; otherwise a snackbar asks to check the
            // connection.
            if (Connectivity.isConnected(getActivity())) {
                // The upload and mode flags are set to sync before DialogUpload is shown.
                AppConstant.DEVICE_UPLOAD_PROCESS = false;
                AppConstant.SYNC_UPLOAD_PROCESS = true;
                AppConstant.DEVICE_PROCESS = false;
                AppConstant.SYNC_PROCESS = true;
                AppConstant.ALL_DEVICE_PROCESS = false;

                new DialogUpload().show(getParentFragmentManager(), "");
            } else {
                utility.showSnackBar(btnUpload, "Please check internet connection");
            }

        }
        //  Backup over Wifi/Cellular both.
        else {
            AppConstant.DEVICE_UPLOAD_PROCESS = false;
            AppConstant.SYNC_UPLOAD_PROCESS = true;
            AppConstant.DEVICE_PROCESS = false;
            AppConstant.SYNC_PROCESS = true;
            AppConstant.ALL_DEVICE_PROCESS = false;

            new DialogUpload().show(getFragmentManager(), "");
        }
    }

    /**
     * Builds a non-cancelable dialog; "Yes" opens the system page for granting all-files access to
     * this package, and "No" only dismisses it.
     */
    public void allfilepermission() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("To access files on device folders and subfolders, " +
                        "app need all file access, please enable it now to proceed further.")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            intent = new Intent(ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        }
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        startActivity(intent);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //  Action for 'NO' Button
                        dialog.dismiss();

                    }
                });
        alert = builder.create();
        alert.setTitle("All files access required");
        alert.show();


    }


    /**
     * Download callback; it may arrive off the main thread, so all view work is posted to the UI
     * thread. After it, later visits take the database path in onActivityCreated.
     */
    @Override
    public void onCallBack(String value, String responseString, Object from, Object extraValue) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                gifImageView.setVisibility(View.GONE);

                // Setting this flag makes the next onActivityCreated skip the network and load
                // from DBHelper.
                preference.insertBooleanPreference("SYNC_FOLDER_INITIATED", true);
                preference.insertBooleanPreference("fetching_is_in_progress", false);

                setValue();

                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    @Override
    public void onProgressUpdate(String formatValue, int progressValue, Object value, Object from, Object extraValue) {

    }

    /**
     * Fills the summary labels from preferences and rebuilds the folder list; it posts to the UI
     * thread so it works from callbacks too. Activity.runOnUiThread runs the Runnable at once when
     * already on the UI thread, so only then does the catch below see errors from inside it.
     */
    private void setValue() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // An empty stored size becomes "0"; for example, "" is parsed as 0 bytes and
                    // passed to getSizefromBytes.
                    tvSpaceUsedValue.setText(utility.getSizefromBytes(Long.parseLong(preference.getStringPreferenceValue("BackupUsedSizeInSync").equals("") ? "0" : preference.getStringPreferenceValue("BackupUsedSizeInSync"))));

                    String lastBackupTime = preference.getStringPreferenceValue("BackupLastBackupTimeInSync");
                    // An empty or "0" time shows "Backup not initiated "; otherwise the parsed
                    // time is shown relative to now at one-second granularity.
                    tvLastBackUpValue.setText(lastBackupTime.isEmpty() || lastBackupTime.equals("0")
                            ? "Backup not initiated " : String.valueOf(DateUtils.getRelativeTimeSpanString(utility.getLongDateForSyncFromStringDateTimeZone(lastBackupTime),
                            System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS)));

                    String noOfFileCount = preference.getStringPreferenceValue("BackupFileCountInSync");

                    // Both the backed-up count and the recent count show the same stored value,
                    // with "0" when empty.
                    tvBackUpFilesValue.setText(noOfFileCount.isEmpty() ? "0" : noOfFileCount);

                    tvRecentBackupCount.setText(!noOfFileCount.isEmpty() ? noOfFileCount : "0");
                    setRvProperties();

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new LinearLayoutManager is set on every redraw before the adapter is replaced.
     */
    private void setRvProperties() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        setAdapter();
    }

    /**
     * Groups the sync blobs by top-level folder: each folder name appears once, described by the
     * first blob met for it, and the list order follows the map's value iteration.
     */
    private void setAdapter() {

        try {
            ArrayList<Object> namePathModelArrayList = new ArrayList<>();
            ArrayList<String> syncFolderArrayList = new ArrayList<>();
            ArrayList<ModelBlobDetails> syncBlobList = new ArrayList<>();
            ModelBlobDetails modelBlobDetails;

            // Copies the map values so the loop works on a list snapshot rather than on the static
            // map.
            syncBlobList.addAll(AppConstant.SYNC_CONTAINER_BLOB_DETAILS_MAP.values());

            NamePathModel namePathModel;
            String folderName;

            for (int i = 0; i < syncBlobList.size(); i++) {
                modelBlobDetails = syncBlobList.get(i);

                // Blobs without a file path are skipped and add no folder.
                if (modelBlobDetails.getBlobFilePath() != null) {
                    // Top-level folder is the first backslash-separated segment of the path
                    folderName = modelBlobDetails.getBlobFilePath().split("\\\\")[0];
                    // The linear contains check keeps one entry per folder; later blobs of the
                    // same folder are ignored.
                    if (!syncFolderArrayList.contains(folderName)) {
                        namePathModel = new NamePathModel();
                        namePathModel.setFileName(folderName);
                        // Path, size and upload time come from that first blob only, not from a
                        // total over the folder.
                        namePathModel.setFilePath(modelBlobDetails.getStorageBlobName());
                        namePathModel.setFileSize(modelBlobDetails.getBlobFileSize());
                        namePathModel.setFileTime(modelBlobDetails.getBlobUploadedTime());

                        namePathModelArrayList.add(namePathModel);
                        syncFolderArrayList.add(folderName);
                    }
                }

            }

            // An empty list hides the RecyclerView and shows the empty-data message instead.
            if (namePathModelArrayList.size() != 0) {
                recyclerView.setVisibility(View.VISIBLE);
                tvNoDataMessage.setVisibility(View.GONE);
                CurrentDeviceAdapter currentDeviceAdapter = new CurrentDeviceAdapter(getActivity(), this,
                        null, namePathModelArrayList);
                recyclerView.setAdapter(currentDeviceAdapter);
            } else {
                recyclerView.setVisibility(View.GONE);
                tvNoDataMessage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The clicked object is cast to String and used as both the parent folder path and the root
     * name; a non-String value throws, and that exception is only logged.
     */
    @Override
    public void onItemClick(Object object, int position, String value, Object object2) {

        if (swipeRefreshLayout.isRefreshing())
            return;

        try {

            AppConstant.DEVICE_PROCESS = false;
            AppConstant.SYNC_PROCESS = true;
            AppConstant.ALL_DEVICE_PROCESS = false;

            // Stores the chosen folder as the parent path before the file-details screen opens.
            new AppPreference(getActivity()).insertStringPreference("PARENT_FOLDER_PATH", (String) object);

            Intent intent = new Intent(getActivity(), IndividualDeviceBackupFileDetails.class);
            // From Tiramisu up, the intent also carries FLAG_ACTIVITY_NEW_TASK.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("RootName", (String) object);
            intent.putExtra("DeviceName", "SyncFolder");
            intent.putExtra("DeviceUniqueId", preference.getStringPreferenceValue("DUID"));
            intent.putExtra("DeviceId", "empty");
            utility.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets sync mode, starts the spinner and the GIF, then hands off to connectionCallBack through
     * the connectivity check.
     */
    @Override
    public void onRefresh() {

        AppConstant.DEVICE_PROCESS = false;
        AppConstant.SYNC_PROCESS = true;
        AppConstant.ALL_DEVICE_PROCESS = false;

        swipeRefreshLayout.setRefreshing(true);
        gifImageView.setVisibility(View.VISIBLE);
        CheckConnectivity.isInternetConnected(getActivity(), this, "Normal");

    }

    /**
     * Socket reply handler: it checks the two account values, then either goes back to login, or
     * stores the reply and downloads details from the first container, or redraws from stored
     * values.
     */
    @Override
    public void wssCallBack(int statusCode, String responseValue, Object errorMessage, Object extraValue) {

        // A reply that comes after the fragment has left its activity is dropped.
        if (getActivity() == null) return;
        if (responseValue != null) {
            // A "{}" response ends the refresh without updating the values. A null response also
            // shows the text from the "errorMessage" argument.
            if (!responseValue.equals("{}")) {
                JSONObject jsonObject = utility.stringToJSONObject(responseValue);
                JSONObject jsonObjectBSYR = jsonObject.optJSONObject("BSYK");
                // optString with default "0" means a missing DVDT or ACDT key is treated the same
                // as an empty or "0" value and leads to the login screen.
                if (jsonObjectBSYR.optString("DVDT", "0").isEmpty() || jsonObjectBSYR.optString("DVDT", "0").equals("0")
                        || jsonObjectBSYR.optString("ACDT", "0").isEmpty() || jsonObjectBSYR.optString("ACDT", "0").equals("0")) {
                    // The local account tables are cleared before the activity closes.
                    utility.deleteTableForAccountDeactivation(getActivity());
                    // finish() only requests closing, so getActivity() still returns the activity
                    // when the login intent is built and started below.
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), AppLogin.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    utility.startActivity(intent);
                } else {
                    // The reply's values are saved to preferences before the container check, so
                    // setValue in every later branch shows them.
                    utility.insertNormalCommunicationPreferenceValue(getActivity(), jsonObjectBSYR);
                    try {
                        if (jsonObjectBSYR.optJSONArray("Containers") != null) {
                            // Only the first container is used; any further entries in the array
                            // are ignored.
                            JSONObject jsonObjectContainers = (JSONObject) jsonObjectBSYR.optJSONArray("Containers").get(0);

                            // The blob URL is CURI with SAST appended directly, with no separator
                            // added.
                            fetchingDetails(jsonObjectContainers.getString("ACCN"),
                                    jsonObjectContainers.getString("CNTN"), jsonObjectContainers.getString("CURI") + jsonObjectContainers.getString("SAST"));

                        } else {

                            // With no Containers array, the refresh ends and the screen redraws
                            // without a download; the GIF is not hidden in this branch.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    swipeRefreshLayout.setRefreshing(false);
                                    setValue();
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An empty Containers array or an entry without its keys ends the refresh
                        // with the values the reply brought.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gifImageView.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                setValue();
                            }
                        });
                    }
                }
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        gifImageView.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

            }
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    gifImageView.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    // The "errorMessage" argument is expected to hold the error text in this path.
                    // It must not be null here.
                    Toast.makeText(getActivity(), errorMessage.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * When connected, a SocketHandler is created with the "BSYK" communication JSON and this
     * fragment as callback, and the reply comes back through wssCallBack.
     */
    @Override
    public void connectionCallBack(Boolean isConnected, Object from) {

        if (isConnected) {
            new SocketHandler(utility.getCommunicationJSON("BSYK"), getActivity(), this);
        } else {
            // Without a connection, the spinner and the gif stop.
            swipeRefreshLayout.setRefreshing(false);
            gifImageView.setVisibility(View.GONE);
            utility.showSnackBar(btnUpload, AppConstant.NO_INTERNET_MESSAGE);
        }
    }
}
