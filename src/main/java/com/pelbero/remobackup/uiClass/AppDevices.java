/*
 * Runs the signed-in home screen: a three-tab pager (this device, all devices, sync folder) plus
 * the entry point for files that are captured or picked for upload. On creation it copies
 * per-account settings from the database into preferences and binds views. It then either jumps
 * straight to a tab named by the JUMP_TO extra or runs a startup exchange over the socket: device
 * details (reply key MSDT) when no DUID is stored, then normal communication (NCMN), then restore
 * data (RSTR). Each reply arrives in wssCallBack, which sends the next request. Static fields in
 * AppConstant (notification builder and manager, selected-file list, upload flags) tie this screen
 * to the upload activity and its progress notification.
 */
package com.pelbero.remobackup.uiClass;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Browser;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.dbHelper.DBHelper;
import com.pelbero.remobackup.helper.DeviceInfo;
import com.pelbero.remobackup.helper.IDialogCallBack;
import com.pelbero.remobackup.helper.RemoBACKUP;
import com.pelbero.remobackup.helper.communication.NormalCommunication;
import com.pelbero.remobackup.helper.internet_connectivity.CheckConnectivity;
import com.pelbero.remobackup.helper.internet_connectivity.IConnectivityCallBack;
import com.pelbero.remobackup.helper.socket_communication.IWSSCommunicationCallBack;
import com.pelbero.remobackup.helper.socket_communication.SocketHandler;
import com.pelbero.remobackup.model.ModelUploadFileDetails;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;
import com.pelbero.remobackup.util.AppUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Receives three kinds of callbacks: socket replies (wssCallBack), connectivity checks
 * (connectionCallBack) and dialog results (onCallBackFromDialog).
 */
public class AppDevices extends AppCompatActivity implements IWSSCommunicationCallBack, IConnectivityCallBack, IDialogCallBack {
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Tab titles in the same order as the fragments added in setViewPagerProperties; onBackPressed
     * compares the current item's title with index 0, so the two orders must stay in step.
     */
    private String viewPagerArray[] = new String[]{
            "This Device", "All Devices", "Sync Folder"};

    /**
     * Both camera codes are matched in onActivityResult; any other code except 2508 that returns
     * data is treated as a picked file.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 200;
    private AppUtility utility;
    private AppPreference preference;
    private DBHelper dbHelper;
    /**
     * Set by the first back press on the first tab and cleared by a Handler 2000 ms later; a
     * second press inside that window finishes the task.
     */
    private boolean exit = false;
    /**
     * Public and static so other classes can read it; stays null until
     * getHomeScreenValueAndContinue fills it from the database.
     */
    public static List<Object> allDeviceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);
        // Hardware acceleration is requested for the window only on API 33 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // Phones are locked to portrait; when the isTablet resource is true, orientation is left
        // free.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        initializeProperties();
        // Rebuilds the shared notification builder on every creation, replacing any earlier one
        // held in AppConstant.
        initializeNotification();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /*To initialize variables and assign memory*/
    private void initializeProperties() {
        utility = new AppUtility(this);
        preference = new AppPreference(this);
        dbHelper = DBHelper.getInstance(this);
        // A zero settings count for the logged-in email means a first run for this account:
        // default settings rows are inserted and a folder is created on external storage; mkdir
        // creates only the last path segment.
        if (dbHelper.getSettingsDataCount(preference.getStringPreferenceValue("Login_email_address")) == 0) {
            dbHelper.insertSettingsInitialSettings();
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Remo Backup");
            if (!folder.exists()) {
                folder.mkdir();
            }
        }
        // Settings are read per login email and mirrored into preferences, so other screens can
        // read them without querying the database; the casts assume each stored value is already a
        // Boolean or a String.
        preference.insertBooleanPreference("EnablePasscode", (Boolean) dbHelper.getSettingsValue("SettingsPasscodeEnable", preference.getStringPreferenceValue("Login_email_address")));
        preference.insertBooleanPreference("EnablePhotoBackup", (Boolean) dbHelper.getSettingsValue("SettingsPhotoBackupEnable", preference.getStringPreferenceValue("Login_email_address")));
        preference.insertBooleanPreference("BackupOverWIFI", (Boolean) dbHelper.getSettingsValue("SettingsBackupOnlyOnWifi", preference.getStringPreferenceValue("Login_email_address")));
        preference.insertBooleanPreference(AppConstant.FILE_VERSION, (Boolean) dbHelper.getSettingsValue("SettingsFileVersioning", preference.getStringPreferenceValue("Login_email_address")));
        preference.insertStringPreference("Application Password", (String) dbHelper.getSettingsValue("SettingsPasscode", preference.getStringPreferenceValue("Login_email_address")));
        // Views must be bound before the toolbar and the ViewPager are used in
        // setToolBarProperties and goTo.
        findViewById();
        setToolBarProperties();
        goTo();
    }

    private void goTo() {
        // JUMP_TO "SyncFolder" opens tab 2 and "AppAllDevice" opens tab 1; both skip the network
        // exchange and build the tabs at once.
        if (getIntent().getStringExtra("JUMP_TO") != null && getIntent().getStringExtra("JUMP_TO").equals("SyncFolder")) {
            setViewPagerProperties();
            viewPager.setCurrentItem(2);
        } else if (getIntent().getStringExtra("JUMP_TO") != null && getIntent().getStringExtra("JUMP_TO").equals("AppAllDevice")) {
            setViewPagerProperties();
            viewPager.setCurrentItem(1);
        } else {
            // A stored DUID means the device was registered before: the repeating alarm is
            // ensured, and a cached NCMN reply lets the tabs be built offline; without a cache the
            // "Normal" connectivity check leads to a fresh NCMN request.
            if (preference.getStringPreferenceValue("DUID") != null) {
                initiateRepeatNormalCommunication();
                utility.showProgressDialog(null);
                if (dbHelper.getNormalCommunicationData(this, "NormalCommunicationResponse") != null) {
                    getHomeScreenValueAndContinue();
                } else {
                    utility.showProgressDialog(null);
                    CheckConnectivity.isInternetConnected(getApplicationContext(), this, "Normal");
                }
            } else {
                // No DUID yet, so the "MasterData" check leads connectionCallBack to send device
                // details, whose reply carries MSDT.
                utility.showProgressDialog(null);
                CheckConnectivity.isInternetConnected(getApplicationContext(), this, "MasterData");
            }
        }
    }

    private void findViewById() {
        toolbar = findViewById(R.id.app_tool_bar);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
    }

    private void setToolBarProperties() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        utility.createDirectoryForRemoBackup();
    }

    private void initializeNotification() {
        // Tapping the notification opens the upload screen; SINGLE_TOP with CLEAR_TOP reuses an
        // existing instance, and NO_HISTORY keeps it off the back stack.
        Intent notificationIntent = new Intent(this, AppDataUploadBackup.class);
        notificationIntent.putExtra("NotificationMessage", "click from notification");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so the tap
        // always delivers this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        AppConstant.BUILDER = new NotificationCompat.Builder(this);
        // API 22 and below gets the white upload icon; newer versions get the black one.
        if (android.os.Build.VERSION.SDK_INT <= 22) {
            AppConstant.BUILDER.setSmallIcon(R.drawable.ic_file_upload_white);
        } else {
            AppConstant.BUILDER.setSmallIcon(R.drawable.ic_file_upload_black);
        }
        AppConstant.BUILDER.setLargeIcon(bm)
                .setColor(ContextCompat.getColor(this, R.color.app_blue))
                .setContentTitle(this.getResources().getString(R.string.app_name))
                .setContentIntent(pendingIntent)
                .setOngoing(false)
                .setAutoCancel(false);
        // Kept static so onUserLeaveHint, onResume and onDestroy, and the upload code reading
        // AppConstant, post to the same manager.
        AppConstant.NOTIFICATION_MANAGER = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Progress max is the current size of the selected-file list; with an empty list the max
        // is 0.
        AppConstant.BUILDER.setProgress(AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.size(), AppConstant.PROGRESS_VALUE, false);
    }

    private void initiateRepeatNormalCommunication() {
        // Closes any progress dialog first; goTo shows it again right after this call.
        utility.dismissProgressDialog();
        Intent normalCom = new Intent(this, NormalCommunication.class);
        // FLAG_NO_CREATE returns null when no pending broadcast exists for request code 123456 and
        // this intent, so the alarm is registered only once and not reset on each launch.
        boolean alarmRunning = (PendingIntent.getBroadcast(getApplicationContext(), 123456, normalCom, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (!alarmRunning) {
            // Fires at once, then roughly every 5 * 60 * 1000 = 300000 ms (five minutes), waking
            // the device; the interval is inexact, so the system may batch it.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 5 * 60 * 1000,
                    PendingIntent.getBroadcast(getApplicationContext(), 123456, normalCom, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /*To copy the stored normal communication values to preferences and show the home screen tabs*/
    private void getHomeScreenValueAndContinue() {
        // Refreshed on each call, so the device list matches the latest stored restore data.
        allDeviceList = dbHelper.getAllDeviceList();
        String JSONResponse = dbHelper.getNormalCommunicationData(this, "NormalCommunicationResponse");
        utility.dismissProgressDialog();
        if (JSONResponse != null) {
            // Six counters and times are copied into preferences, each defaulting to "0" when its
            // key is missing; the tabs are built only when a cached reply exists, otherwise only
            // the dialog closes.
            JSONObject JSON = utility.stringToJSONObject(JSONResponse);
            preference.insertStringPreference("BackupTotalSizeInContainer", JSON.optString("BKSZ", "0"));
            preference.insertStringPreference("BackupUsedSizeInContainer", JSON.optString("UDSZ", "0"));
            preference.insertStringPreference("BackupUsedSizeInDevice", JSON.optString("DUSZ", "0"));
            preference.insertStringPreference("BackupFileCountInContainer", JSON.optString("BFCT", "0"));
            preference.insertStringPreference("BackupFileCountInDevice", JSON.optString("DFCT", "0"));
            preference.insertStringPreference("BackupContainerLastBackupTime", JSON.optString("LTBK", "0"));
            setViewPagerProperties();
        }
    }

    /*To set tab properties*/
    private void setViewPagerProperties() {
        // A new adapter and three new fragments are made on each call; positions 0, 1 and 2 match
        // viewPagerArray and the indexes used in goTo.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new AppCurrentDevice(), viewPagerArray[0]);
        adapter.addFragment(new AppAllDevices(), viewPagerArray[1]);
        adapter.addFragment(new AppSyncFolder(), viewPagerArray[2]);
        // runOnUiThread runs at once on the UI thread and posts otherwise, so the same method
        // serves goTo and the socket callback.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    viewPager.setAdapter(adapter);
                    tabLayout.setupWithViewPager(viewPager);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // With three pages, a limit of 3 keeps every tab's fragment alive while switching tabs.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Holds fragments and titles in two parallel lists; addFragment appends to both, so position i
     * always pairs fragment i with title i.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result resets IN_APPLICATION and replaces the selected-file list with an empty
        // one, so only this result's file is queued.
        AppConstant.IN_APPLICATION = false;
        AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST = new ArrayList<>();
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            //user is returning from capturing an image using the camera
            if (resultCode == RESULT_OK) {
                // The camera wrote to AppConstant.capture_fileURI, so a null path tells
                // assignDataToUpload to use that URI.
                assignDataToUpload(null, AppConstant.capture_fileURI);
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "Captured image cancelled", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == CAMERA_CAPTURE_VIDEO_REQUEST_CODE) {
            //user is returning from capturing a video using the camera
            if (resultCode == RESULT_OK) {
                assignDataToUpload(null, AppConstant.capture_fileURI);
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "User video recording cancelled", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Sorry! Failed to record video", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 2508) {
            // Request code 2508 only shows the photo-backup-disabled snackbar with a settings
            // shortcut.
            utility.showSnackBarWithSettingsOption(viewPager, "Photo Backup is disable.\nChange the settings to upload", this, "Photo");
        } else if (data != null) {
            // A picked file's content URI is passed as a string and parsed again in
            // assignDataToUpload.
            assignDataToUpload(String.valueOf(data.getData()), AppConstant.capture_fileURI);
        }
    }

    /**
     * Videos are refused when VIDEO_FILE_BACKUP is off (upgrade dialog) and images when
     * EnablePhotoBackup is off (snackbar); otherwise the file is queued and the upload screen
     * starts. Example: a captured image with photo backup on gives a list of size 1 and opens
     * AppDataUploadBackup.
     */
    private void assignDataToUpload(String filePath, Uri capture_fileURI) {
        ModelUploadFileDetails details = null;
        if (filePath == null) {
            details = utility.getFileDetails(capture_fileURI);
        } else {
            details = utility.getFileDetails(Uri.parse(filePath));
        }
        if (details != null) {
            if (!preference.getBooleanPreferenceValue(AppConstant.VIDEO_FILE_BACKUP) && utility.getFileType(details.getFileName()).equals("Video")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AppDevices.this);
                builder.setCancelable(false);
                builder.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.logo_512));
                builder.setTitle("Remo Backup");
                builder.setMessage("Upgrade to backup video files");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Upgrade", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(AppConstant.APP_UPGRADE_URL + preference.getStringPreferenceValue("Auto_login")));
                        // EXTRA_APPLICATION_ID lets the browser reuse one window for links coming
                        // from this package.
                        i.putExtra(Browser.EXTRA_APPLICATION_ID, RemoBACKUP.getInstance().getPackageName());
                        utility.startActivity(i);
                    }
                });
                final AlertDialog alert = builder.create();
                alert.show();
                // Buttons are fetched after show(), because AlertDialog.getButton returns null
                // before the dialog is shown.
                Button btnNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                btnNegative.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_blue));
                Button btnPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                btnPositive.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_blue));
                btnPositive.setAllCaps(false);
                // COMPLEX_UNIT_PX is used because getDimension already returns pixels, so the size
                // is not scaled twice.
                btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
                btnNegative.setAllCaps(false);
                btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
                return;
            } else if (!preference.getBooleanPreferenceValue("EnablePhotoBackup") && utility.getFileType(details.getFileName()).equals("Image")) {
                utility.showSnackBarWithSettingsOption(viewPager, "Photo Backup is disable.\nChange the settings to upload", this, "Photo");
                return;
            }
        }
        // A null result from getFileDetails adds nothing; with the list reset in onActivityResult,
        // the "select valid file" toast follows.
        if (details != null) {
            AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.add(details);
        }
        if (AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.size() != 0) {
            utility.startActivity(new Intent(this, AppDataUploadBackup.class));
        } else {
            Toast.makeText(AppDevices.this, "Please select valid file", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving the app, for example with Home, posts the progress notification only once an
        // upload has started and the manager exists.
        if (AppConstant.isUploadInitiated && AppConstant.NOTIFICATION_MANAGER != null) {
            AppConstant.NOTIFICATION_MANAGER.notify(AppConstant.NOTIFICATION_ID, AppConstant.BUILDER.build());
        }
    }

    @Override
    protected void onDestroy() {
        if (AppConstant.NOTIFICATION_MANAGER != null) {
            // cancelAll removes every notification this app has posted, including upload progress.
            AppConstant.NOTIFICATION_MANAGER.cancelAll();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The notification is posted once with the builder as it stands, then again after the text
        // and progress are refreshed; uploadingFILESIZE must hold a parseable long.
        if (AppConstant.isUploadInProgress) {
            if (AppConstant.BUILDER != null) {
                AppConstant.NOTIFICATION_MANAGER.notify(AppConstant.NOTIFICATION_ID, AppConstant.BUILDER.build());
                AppConstant.BUILDER.setContentText(AppConstant.uploadingFILENAME + "( " + utility.getSizefromBytes(Long.parseLong(AppConstant.uploadingFILESIZE)) + " ) uploading...");
                AppConstant.BUILDER.setProgress(AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.size(), AppConstant.PROGRESS_VALUE, false);
                AppConstant.NOTIFICATION_MANAGER.notify(AppConstant.NOTIFICATION_ID, AppConstant.BUILDER.build());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the first tab, back is blocked during an upload and otherwise needs two presses
        // within 2000 ms to exit; on any other tab it returns to tab 0.
        if (viewPagerArray[viewPager.getCurrentItem()].equals(viewPagerArray[0])) {
            if (AppConstant.isUploadInProgress) {
                Snackbar.make(toolbar, "Backup is Inprogress", Snackbar.LENGTH_SHORT).show();
            } else {
                if (exit) {
                    finishAndRemoveTask();
                }
                exit = true;
                Snackbar.make(toolbar, "Press once again to exit", Snackbar.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        exit = false;
                    }
                }, 2000);
            }
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void wssCallBack(int statusCode, String callBackString, Object errorMessage, Object obj) {
        // A null reply means an error whose message is in errorMessage. "{}" means an empty reply,
        // and only the progress dialog is closed.
        if (callBackString != null) {
            if (!callBackString.equals("{}")) {
                JSONObject JSON = utility.stringToJSONObject(callBackString);
                // Replies are told apart by their top-level key, which forms the chain MSDT, then
                // NCMN, then RSTR, each step sending the next request.
                if (JSON.optJSONObject("MSDT") != null) {
                    // Only an MSTS of "1" (default "0") stores the DUID, built as the device
                    // serial number followed by the login email, and moves on to NCMN.
                    if (JSON.optJSONObject("MSDT").optString("MSTS", "0").equals("1")) {
                        preference.insertStringPreference("DUID", new DeviceInfo(this).getDeviceSerialNumber() + preference.getStringPreferenceValue("Login_email_address"));
                        new SocketHandler(utility.getCommunicationJSON("NCMN"), this, this);
                    }
                } else if (JSON.optJSONObject("NCMN") != null) {
                    JSONObject normalCommMSDT = JSON.optJSONObject("NCMN");
                    // An empty or "0" DVDT or ACDT clears local account tables, finishes this
                    // screen and opens login in a new task.
                    if (normalCommMSDT.optString("DVDT").isEmpty() || normalCommMSDT.optString("DVDT").equals("0") || normalCommMSDT.optString("ACDT").isEmpty() || normalCommMSDT.optString("ACDT").equals("0")) {
                        utility.dismissProgressDialog();
                        utility.deleteTableForAccountDeactivation(this);
                        finish();
                        Intent signedOut = new Intent(this, AppLogin.class);
                        signedOut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        utility.startActivity(signedOut);
                    } else {
                        preference.insertStringPreference("EXDT", normalCommMSDT.optString("EXDT", "0"));
                        preference.insertStringPreference("NOD", normalCommMSDT.optString("NOD", "0"));
                        // The saved reply is the cache that goTo and getHomeScreenValueAndContinue
                        // read on later launches.
                        dbHelper.insertNormalCommunicationDetails(this, String.valueOf(normalCommMSDT));
                        utility.insertNormalCommunicationPreferenceValue(this, normalCommMSDT);
                        new SocketHandler(utility.getCommunicationJSON("RSTR"), this, this);
                    }
                } else if (JSON.optJSONObject("RSTR") != null) {
                    // Stores the Devices array from the restore reply, ensures the repeating
                    // alarm, then builds the tabs from the cached NCMN reply.
                    dbHelper.insertAppRestoreDetails(JSON.optJSONObject("RSTR").optJSONArray("Devices"));
                    initiateRepeatNormalCommunication();
                    getHomeScreenValueAndContinue();
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        utility.dismissProgressDialog();
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Showing the error runs inside try, so a failure here is only logged.
                    try {
                        utility.dismissProgressDialog();
                        Toast.makeText(AppDevices.this, errorMessage.toString(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.d("TAG", "run: 18");
                    }
                }
            });
        }
    }

    @Override
    public void connectionCallBack(Boolean isConnected, Object reqCode) {
        if (isConnected) {
            // "Normal" sends an NCMN request; any other code, such as "MasterData" from goTo,
            // sends device details. When offline the dialog closes and a long toast appears.
            if (reqCode.equals("Normal")) {
                new SocketHandler(utility.getCommunicationJSON("NCMN"), this, this);
            } else {
                new SocketHandler(utility.getDeviceDetailsJSON(), this, this);
            }
        } else {
            utility.dismissProgressDialog();
            Toast.makeText(this, AppConstant.NO_INTERNET_MESSAGE, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCallBackFromDialog(Object o, String tag, int id, boolean processData) {
        // Every dialog callback, whatever its arguments, shows the photo-backup-disabled snackbar.
        utility.showSnackBarWithSettingsOption(viewPager, "Photo Backup is disable.\nChange the settings to upload", this, "Photo");
    }
}
