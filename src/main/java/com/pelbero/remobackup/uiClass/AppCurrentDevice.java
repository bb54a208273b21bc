/*
 * Shows the home screen for the current device: a card with backup file count, space used and a
 * relative last-backup time, plus a list of recent backups, and starts uploads or opens the device
 * detail screen. getHomePageValue copies a cached server response from DBHelper into AppPreference
 * string keys, and doWork reads those keys on the UI thread to fill the card. doWork runs every 30
 * seconds from a background thread and again on each onResume. A pull-to-refresh or the sync menu
 * item checks connectivity, then sends a socket request; wssCallBack caches the reply, copies it
 * into preferences and redraws. Static flags in AppConstant record which backup, sync or upload
 * mode is active.
 */
package com.pelbero.remobackup.uiClass;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.pelbero.remobackup.dbHelper.DBHelper;
import com.pelbero.remobackup.helper.DeviceInfo;
import com.pelbero.remobackup.helper.IItemClickListener;
import com.pelbero.remobackup.helper.internet_connectivity.CheckConnectivity;
import com.pelbero.remobackup.helper.internet_connectivity.Connectivity;
import com.pelbero.remobackup.helper.internet_connectivity.IConnectivityCallBack;
import com.pelbero.remobackup.helper.socket_communication.IWSSCommunicationCallBack;
import com.pelbero.remobackup.helper.socket_communication.SocketHandler;
import com.pelbero.remobackup.model.ModelUploadFileDetails;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;
import com.pelbero.remobackup.util.AppUtility;
import com.pelbero.remobackup.util.notification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class AppCurrentDevice extends Fragment implements IItemClickListener, IWSSCommunicationCallBack, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, IConnectivityCallBack {
    /**
     * Root view from onCreateView; doWork looks up the card's text views in it on every run
     * instead of holding them in fields.
     */
    private View view;
    /**
     * Captured in onCreateView so the polling thread and the socket callback can post to the UI
     * thread; both skip posting while it is null.
     */
    private Activity activity;
    private Toolbar toolbar;
    private TextView tvCaption;
    private LinearLayout llContent, llBackupFile, llOverlay;
    private TableRow trDeviceName;
    private RecyclerView recyclerView;
    private Button btnUpload;
    private TextView tvRecentBackupCount, tvNoDataMessage;

    private AppPreference preference;
    private DeviceInfo deviceInfo;
    /**
     * Rows from DBHelper for the logged-in email; null is shown as a count of 0 with the empty
     * message.
     */
    private List<ModelUploadFileDetails> uploadFileDetailsList;
    private DBHelper dbHelper;
    private AppUtility utility;

    /**
     * Kept so onDestroy can dismiss the all-files-access dialog if it is still showing.
     */
    private AlertDialog alert;
    /**
     * Loading animation shown by onRefresh and hidden again by connectionCallBack on failure or by
     * wssCallBack when a reply arrives.
     */
    private GifImageView gifImageView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Polling thread started in initTimeThread and interrupted in onDestroyView.
     */
    private Thread timeThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_current_device, container, false);
        activity = getActivity();
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The shared layout includes a toolbar and a device name row; this screen hides both and
        // shows the content section instead.
        toolbar = view.findViewById(R.id.app_tool_bar);
        toolbar.setVisibility(View.GONE);

        trDeviceName = view.findViewById(R.id.tr_device_name);
        trDeviceName.setVisibility(View.GONE);

        llContent = view.findViewById(R.id.ll_content_layout);
        llContent.setVisibility(View.VISIBLE);

        gifImageView = view.findViewById(R.id.gif_view);
        // Decoding the GIF resource can throw; the failure is only printed and the view stays
        // without the animation.
        try {
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.animation_logo_light_grey);
            gifImageView.setImageDrawable(gifDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        llOverlay = view.findViewById(R.id.ll_overlay_layout);

        llBackupFile = view.findViewById(R.id.ll_back_up_file);
        // The backup-file row and the upload button both use this fragment's onClick, which tells
        // them apart by view id.
        llBackupFile.setOnClickListener(this);

        tvCaption = view.findViewById(R.id.tv_caption);

        recyclerView = view.findViewById(R.id.rv_back_up_list);

        tvRecentBackupCount = view.findViewById(R.id.tv_recent_back_up_value);

        btnUpload = view.findViewById(R.id.btn_upload);
        btnUpload.setOnClickListener(this);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.app_blue));
        swipeRefreshLayout.setOnRefreshListener(this);

        tvNoDataMessage = view.findViewById(R.id.tv_empty_message);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the framework would not invoke onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        deviceInfo = new DeviceInfo(getActivity());
        utility = new AppUtility(getActivity());
        preference = new AppPreference(getActivity());
        dbHelper = DBHelper.getInstance(getActivity());


        tvCaption.setText(deviceInfo.getModelName());

        // Order matters: checkIsFirstSignedIn may rewrite OVERLAY_SCREEN before setOverlayScreen
        // reads it, and the helpers created above must exist before the thread's first doWork uses
        // them.
        checkIsFirstSignedIn();
        getHomePageValue();
        initTimeThread();
        initiateRecentBackupData();
        setOverlayScreen();

        // Each tap adds one to OverLayScreen_Count, marks the overlay as seen and hides it; commit
        // writes synchronously, so a restart right after still sees the new values.
        llOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getActivity().getSharedPreferences("OverlayScreenPreference", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Example: count 2 plus this tap gives 3, so the next entry from the splash screen
                // computes 3 == 3 and keeps OVERLAY_SCREEN true; at count 1 it would write false
                // and show the overlay again.
                editor.putLong("OverLayScreen_Count", preferences.getLong("OverLayScreen_Count", 0L) + 1L);
                editor.putBoolean("OVERLAY_SCREEN", true);
                editor.commit();
                llOverlay.setVisibility(View.GONE);
            }
        });
    }

    // Coming from the splash screen, the overlay is marked as seen only once it has been dismissed three times
    private void checkIsFirstSignedIn() {
        SharedPreferences preferences = getActivity().getSharedPreferences("OverlayScreenPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The flag is cleared in onPause, onDestroy and onDetach, so this rewrite happens only on
        // the first creation after the flag was set; otherwise the stored value is left as it is.
        if (AppConstant.FROM_SPLASH_SCREEN_FOR_SHOWING_OVERLAY_SCREEN) {
            editor.putBoolean("OVERLAY_SCREEN", preferences.getLong("OverLayScreen_Count", 0L) == 3L);
            editor.commit();
        }
    }

    /**
     * A missing OVERLAY_SCREEN reads as false, so on a fresh install the overlay is visible until
     * the first tap.
     */
    private void setOverlayScreen() {
        if (!getActivity().getSharedPreferences("OverlayScreenPreference", Context.MODE_PRIVATE).getBoolean("OVERLAY_SCREEN", false)) {
            llOverlay.setVisibility(View.VISIBLE);
        } else {
            llOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Each server field is copied with "0" when absent; if no cached record exists, the
     * preferences keep the values from the last successful copy.
     */
    private void getHomePageValue() {
        String normalCommunicationResponse = dbHelper.getNormalCommunicationData(getActivity(), "NormalCommunicationResponse");
        if (normalCommunicationResponse != null) {

            JSONObject normalCommunication = utility.stringToJSONObject(normalCommunicationResponse);

            preference.insertStringPreference("BackupTotalSizeInContainer", normalCommunication.optString("BKSZ", "0"));
            preference.insertStringPreference("BackupUsedSizeInContainer", normalCommunication.optString("UDSZ", "0"));
            preference.insertStringPreference("BackupUsedSizeInDevice", normalCommunication.optString("DUSZ", "0"));

            preference.insertStringPreference("BackupFileCountInContainer", normalCommunication.optString("BFCT", "0"));
            preference.insertStringPreference("BackupFileCountInDevice", normalCommunication.optString("DFCT", "0"));
            preference.insertStringPreference("BackupContainerLastBackupTime", normalCommunication.optString("LTBK", "0"));

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list and redraws the card at once instead of waiting up to 30 seconds for
        // the next timed doWork.
        try {
            initiateRecentBackupData();
            doWork();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The thread is started once per onActivityCreated, that is once per view of this fragment,
     * and onDestroyView interrupts it.
     */
    private void initTimeThread() {
        timeThread = new Thread(new CountDownRunner());
        timeThread.start();
    }

    /**
     * Runs doWork, then sleeps 30 seconds, until the thread is interrupted; doWork only posts a
     * runnable, so an interrupt almost always lands in sleep.
     */
    private class CountDownRunner implements Runnable {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    doWork();
                    Thread.sleep(30000L); //set for 30 second
                } catch (InterruptedException e) {
                    // Catching InterruptedException clears the interrupt status, so it is set
                    // again here to make the while check end the loop.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    // Any other exception is printed and the loop keeps polling.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts the redraw to the UI thread because it is called from the polling thread as well as
     * from onResume and wssCallBack; it does nothing while activity is null.
     */
    public void doWork() {
        try {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Refreshes the preference keys from the cached response first, so the
                            // values below match the latest stored server reply.
                            getHomePageValue();

                            TextView tvLastBackupValue = view.findViewById(R.id.tv_last_back_up_value);
                            TextView tvBackupValue = view.findViewById(R.id.tv_backup_value);
                            TextView tvSpaceUsedValue = view.findViewById(R.id.tv_space_used_value);

                            tvBackupValue.setText(preference.getStringPreferenceValue("BackupFileCountInDevice"));

                            //set dynamic backup file size here
                            String backupUsedSizeInDevice = preference.getStringPreferenceValue("BackupUsedSizeInDevice");
                            // An empty preference maps to "0" so Long.valueOf does not throw; for
                            // example "1048576" passes 1048576 bytes to getSizefromBytes. A
                            // non-numeric value throws and is caught below.
                            tvSpaceUsedValue.setText(utility.getSizefromBytes(Long.valueOf(backupUsedSizeInDevice.isEmpty() ? "0" : backupUsedSizeInDevice)));
                            Log.e("run", "value = " + backupUsedSizeInDevice);

                            String lastBackupTime = preference.getStringPreferenceValue("BackupContainerLastBackupTime");

                            // Empty or "0" means no backup yet and gives the fixed text; otherwise
                            // the stored time is parsed to epoch milliseconds and DateUtils
                            // formats it relative to now at one-second resolution, such as "5
                            // minutes ago".
                            String dateTime = (!lastBackupTime.isEmpty() && !lastBackupTime.equals("0")) ? String.valueOf(DateUtils.getRelativeTimeSpanString(utility.getLongDateForSyncFromStringDateTimeZone(lastBackupTime), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS)) : "Backup not initiated ";

                            tvLastBackupValue.setText(dateTime);

                        } catch (Exception e) {
                            // Any failure in this block is only logged, and the card keeps its
                            // previous text until the next run.
                            Log.d("TAG", "run: 16");
                        }
                    }
                });
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


    }

    /**
     * Reloads the rows from the database on each call, keyed by the stored login email, so the
     * count and list follow the latest stored backups.
     */
    private void initiateRecentBackupData() {

        uploadFileDetailsList = new ArrayList<>();

        uploadFileDetailsList = dbHelper.getDeviceRecentBackupDetails(preference.getStringPreferenceValue("Login_email_address"));

        // A non-null but empty list shows a count of 0 here and is switched to the empty message
        // in setAdapter.
        if (uploadFileDetailsList != null) {
            recyclerView.setVisibility(View.VISIBLE);
            tvNoDataMessage.setVisibility(View.GONE);
            tvRecentBackupCount.setText(String.valueOf(uploadFileDetailsList.size()));
            setRvProperties();
        } else {
            tvRecentBackupCount.setText("0");
            recyclerView.setVisibility(View.GONE);
            tvNoDataMessage.setVisibility(View.VISIBLE);
        }

    }

    private void setRvProperties() {
        // Sets a new vertical layout manager on every load before the adapter is attached.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        setAdapter();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * Builds a new adapter from the current rows on every load; with zero rows it shows the empty
     * message and hides the list.
     */
    private void setAdapter() {

        if (uploadFileDetailsList.size() != 0) {
            tvNoDataMessage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            CurrentDeviceAdapter currentDeviceAdapter = new CurrentDeviceAdapter(getActivity(), this, uploadFileDetailsList, null);
            recyclerView.setAdapter(currentDeviceAdapter);
        } else {
            tvNoDataMessage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * Items are shown or hidden by position 0 to 4 in menu_app_devices, so the menu must hold at
     * least five items and reordering them changes which ones are hidden.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_app_devices, menu);
        menu.getItem(0).setVisible(true);
        menu.getItem(1).setVisible(true);
        menu.getItem(2).setVisible(false);
        menu.getItem(3).setVisible(false);
        menu.getItem(4).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // While a refresh is running, menu taps are ignored and reported as not handled.
        if (swipeRefreshLayout.isRefreshing())
            return false;

        // Any running async task from the utility is cancelled before the selected action starts.
        utility.cancelAsyncTask();
        Intent intent;
        // Ids not listed here do nothing but are still reported as handled.
        switch (item.getItemId()) {
            case R.id.item_upload:
                deviceBackup();
                break;
            case R.id.item_sync:
                onRefresh();
                break;
            case R.id.item_settings:
                try {
                    intent = new Intent(getActivity(), AppSetting.class);
                    utility.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
        return true;
    }


    @Override
    public void onClick(View v) {
        // Clicks are ignored during a refresh; the upload button starts a backup and the
        // backup-file row, the only other registered view, opens the device detail screen.
        if (!swipeRefreshLayout.isRefreshing()) {
            if (v.getId() == R.id.btn_upload)
                deviceBackup();
            else {
                // Marks device mode and clears the sync and all-device modes in the static flags
                // before the detail screen starts.
                AppConstant.DEVICE_PROCESS = true;
                AppConstant.SYNC_PROCESS = false;
                AppConstant.ALL_DEVICE_PROCESS = false;

                Intent intent = new Intent(getActivity(), IndividualDeviceDetails.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The detail screen receives the device id stored under "DUID" and the model name
                // shown in the caption.
                intent.putExtra("DeviceUniqueId", preference.getStringPreferenceValue("DUID"));
                intent.putExtra("DeviceName", deviceInfo.getModelName());
                utility.startActivity(intent);
            }
        }
    }

    // Run time storage permission check before starting a backup
    private void deviceBackup() {
        // Below API 33 the snackbar appears only when all three storage permission checks fail; if
        // any one is granted the backup proceeds.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (!utility.isEnablePermission(getActivity().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) && !utility.isEnablePermission(getActivity().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) && !utility.isEnablePermission(getActivity().checkCallingOrSelfPermission(Manifest.permission.MANAGE_EXTERNAL_STORAGE))) {
                Snackbar snackbar = Snackbar.make(btnUpload, "Please enable permission in settings", Snackbar.LENGTH_LONG);
                snackbar.setAction("Settings", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        // Opens this app's system details page; the flags keep that page out of
                        // the back stack and the recent apps list.
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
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
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the backup requires all-files access, checked through
            // isExternalStorageManager.
            if (Environment.isExternalStorageManager()) {
                backupprocess();
            } else {
                allfilepermission();
            }
        }
    }

    public void allfilepermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog cannot be dismissed by back or an outside tap; Yes opens the all-files-access
        // settings page for this package and No only closes it.
        builder.setMessage("To access files on device folders and subfolders, app need all file access, please enable it now to proceed further.")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        }
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        startActivity(intent);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // Stored in the field so onDestroy can dismiss it.
        alert = builder.create();
        alert.setTitle("All files access required");
        alert.show();
    }

    private void backupprocess() {
        // A backup counts as in progress only when both the static flag and the persisted
        // BackupInProgress preference say so.
        if (AppConstant.INPROGRESS && preference.getBooleanPreferenceValue("BackupInProgress")) {
            utility.showSnackBar(view, "Backup in progress, please wait...");
        } else if (!AppConstant.isSYNC_BACKUP_INPROGRESS && !AppConstant.isDEVICE_BACKUP_INPROGRESS) {
            // With no backup running but an upload in progress, the upload progress screen opens
            // instead of a new upload dialog.
            if (AppConstant.isUploadInProgress) {
                Intent intent = new Intent(getActivity(), AppDataUploadBackup.class);
                utility.startActivity(intent);
            } else {
                // When BackupOverWIFI is set, the upload dialog opens only if Connectivity reports
                // a connection; when it is not set, the dialog opens without that check.
                if (preference.getBooleanPreferenceValue("BackupOverWIFI")) {
                    if (Connectivity.isConnected(getActivity())) {
                        // Marks a device upload and device mode and clears the sync and all-device
                        // modes before the upload dialog is shown.
                        AppConstant.DEVICE_UPLOAD_PROCESS = true;
                        AppConstant.SYNC_UPLOAD_PROCESS = false;
                        AppConstant.DEVICE_PROCESS = true;
                        AppConstant.SYNC_PROCESS = false;
                        AppConstant.ALL_DEVICE_PROCESS = false;
                        new DialogUpload().show(getFragmentManager(), "");
                    } else {
                        utility.showSnackBar(view, "Please check internet connection");
                    }
                } else {

                    // Same flag settings as the connected branch above, so both paths open the
                    // dialog in the same mode.
                    AppConstant.DEVICE_UPLOAD_PROCESS = true;
                    AppConstant.SYNC_UPLOAD_PROCESS = false;
                    AppConstant.DEVICE_PROCESS = true;
                    AppConstant.SYNC_PROCESS = false;
                    AppConstant.ALL_DEVICE_PROCESS = false;
                    new DialogUpload().show(getFragmentManager(), "");
                }
            }
        } else {


            // When both sync and device backups are flagged, the sync message wins.
            if (AppConstant.isSYNC_BACKUP_INPROGRESS) {
                utility.showSnackBar(view, "Sync backup in progress, please wait...");

            } else {
                utility.showSnackBar(view, "Device backup in progress, please wait...");

            }
        }
    }


    @Override
    public void onItemClick(Object itemData, int itemPosition, String flag, Object extra) {

    }

    @Override
    public void onPause() {
        // Clears the splash flag so returning to this screen later does not run the overlay reset
        // in checkIsFirstSignedIn again.
        AppConstant.FROM_SPLASH_SCREEN_FOR_SHOWING_OVERLAY_SCREEN = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        AppConstant.FROM_SPLASH_SCREEN_FOR_SHOWING_OVERLAY_SCREEN = false;

        // Dismissing a still-showing dialog before the host goes away avoids a leaked window.
        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Ends the polling of this view; the next view's onActivityCreated starts a new thread.
        timeThread.interrupt();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        AppConstant.FROM_SPLASH_SCREEN_FOR_SHOWING_OVERLAY_SCREEN = false;

        super.onDetach();
    }

    @Override
    public void onRefresh() {
        // The spinner and animation stay visible until connectionCallBack reports no connection or
        // wssCallBack receives the reply.
        gifImageView.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(true);
        CheckConnectivity.isInternetConnected(getActivity(), this, "Normal");
    }

    @Override
    public void connectionCallBack(Boolean connectionStatus, @Nullable Object extra) {
        // On a connection a SocketHandler sends the "NCMN" request JSON, and its reply arrives in
        // wssCallBack.
        if (connectionStatus) {
            new SocketHandler(utility.getCommunicationJSON("NCMN"), getActivity(), this);
        } else {
            // Without a connection the refresh indicators are stopped here, since no socket reply
            // will arrive to stop them.
            swipeRefreshLayout.setRefreshing(false);
            gifImageView.setVisibility(View.GONE);
            utility.showSnackBar(view, AppConstant.NO_INTERNET_MESSAGE);
        }
    }

    @Override
    public void wssCallBack(int responseCode, String serverResponse, Object message, @Nullable Object extra) {
        if (activity != null) {
            // The reply may arrive off the UI thread, so all view work is posted; the indicators
            // are cleared first whatever the outcome.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        gifImageView.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);

                        if (serverResponse != null) {
                            // A reply of "{}" carries no data and only stops the refresh.
                            if (!serverResponse.equals("{}")) {
                                JSONObject envelope = utility.stringToJSONObject(serverResponse);
                                if (envelope != null) {
                                    JSONObject head = envelope.optJSONObject("NCMN");

                                    // If DVDT or ACDT is missing, empty or "0", local tables are
                                    // cleared, this activity finishes and the login screen opens
                                    // on a cleared task; the return skips caching the reply. For
                                    // example {"NCMN":{"DVDT":"0"}} takes this path.
                                    if ((head.optString("DVDT", "0").isEmpty() || head.optString("DVDT", "0").equals("0")) || (head.optString("ACDT", "0").isEmpty() || head.optString("ACDT", "0").equals("0"))) {
                                        utility.deleteTableForAccountDeactivation(getActivity());
                                        activity.finish();

                                        Intent intent = new Intent(getActivity(), AppLogin.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        utility.startActivity(intent);
                                        return;
                                    }

                                    // Caches the reply so getHomePageValue, which doWork calls
                                    // next, reads these new values instead of the older record.
                                    dbHelper.insertNormalCommunicationDetails(getActivity(), String.valueOf(head));

                                    // The two device keys are written here directly as well as by
                                    // the utility helper on the next line.
                                    preference.insertStringPreference("BackupUsedSizeInDevice", head.optString("DUSZ", "0"));
                                    preference.insertStringPreference("BackupFileCountInDevice", head.optString("DFCT", "0"));

                                    utility.insertNormalCommunicationPreferenceValue(getActivity(), head);

                                    doWork();

                                    initiateRecentBackupData();


                                }
                            } else {
                                // The refresh indicator is stopped again and any progress dialog
                                // from the utility is dismissed.
                                swipeRefreshLayout.setRefreshing(false);
                                utility.dismissProgressDialog();
                            }
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            utility.dismissProgressDialog();
                            // A null response shows the callback message as a toast; a null
                            // message would throw and only be logged by the catch below.
                            Toast.makeText(getActivity(), message.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.d("TAG", "run: 17");
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cancels the app notification each time this fragment becomes visible.
        notification notification = new notification(getContext());
        notification.cancelNotification();
    }
}
