/*
 * Activity that offers a further upload or a view of uploaded files. onCreate binds the views,
 * sets up the toolbar and builds the AppUtility and AppPreference helpers that every later handler
 * uses. The upload button runs through a series of gates before DialogUpload opens: busy checks on
 * static AppConstant flags, then a storage permission check chosen by Android version, then the
 * Wi-Fi-only setting in backupprocess. A file returned through onActivityResult becomes a
 * ModelUploadFileDetails. assignDataToUpload filters it by the video and photo backup settings and
 * puts it in the shared AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST before handing over to
 * AppDataUploadBackup.
 */
package com.pelbero.remobackup.uiClass;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Browser;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.helper.DeviceInfo;
import com.pelbero.remobackup.helper.IDialogCallBack;
import com.pelbero.remobackup.helper.RemoBACKUP;
import com.pelbero.remobackup.helper.internet_connectivity.Connectivity;
import com.pelbero.remobackup.model.ModelUploadFileDetails;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;
import com.pelbero.remobackup.util.AppUtility;

import java.util.ArrayList;

public class AppAfterCompleteBackup extends AppCompatActivity implements View.OnClickListener, IDialogCallBack {

    /**
     * Request codes compared in onActivityResult; a result with either code takes its file from
     * AppConstant.capture_fileURI instead of from the returned intent.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 200;
    private Toolbar toolbar;
    private AppPreference preference;
    private AppUtility utility;
    private Button btnUpload, btnViewUploadDetails;
    /**
     * Holds the all-files-access dialog last built by allfilepermission.
     */
    private AlertDialog alert;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_completed);
        if (!(getResources().getBoolean(R.bool.isTablet)))  //non-tablet devices are locked to portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Views are bound first because setToolBarProperties needs the toolbar field; the helpers
        // are built last, but still before any click can reach onClick.
        findViewById();
        setToolBarProperties();
        initializeProperties();
    }


    /**
     * Binds the toolbar and both buttons; the activity itself handles both button clicks, while
     * the logo click leaves this screen for AppDevices.
     */
    private void findViewById() {
        toolbar = findViewById(R.id.app_tool_bar);
        toolbar.findViewById(R.id.img_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // CLEAR_TOP brings an existing AppDevices to the front and removes the activities
                // above it. JUMP_TO names the page to open. The flags are checked in order, so
                // ALL_DEVICE_PROCESS wins when both are set, and CurrentDevice is used when
                // neither is.
                Intent intent = new Intent(AppAfterCompleteBackup.this, AppDevices.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (AppConstant.ALL_DEVICE_PROCESS)
                    intent.putExtra("JUMP_TO", "AppAllDevice");
                else if (AppConstant.SYNC_PROCESS)
                    intent.putExtra("JUMP_TO", "SyncFolder");
                else
                    intent.putExtra("JUMP_TO", "CurrentDevice");

                startActivity(intent);
            }
        });
        btnUpload = findViewById(R.id.btn_upload_after);
        btnUpload.setOnClickListener(this);

        btnViewUploadDetails = findViewById(R.id.btn_view_upload_files);
        btnViewUploadDetails.setOnClickListener(this);

    }


    private void setToolBarProperties() {
        setSupportActionBar(toolbar);
        // Clearing the title leaves the toolbar showing only its own child views, such as the logo
        // bound above.
        getSupportActionBar().setTitle(null);
    }

    private void initializeProperties() {

        utility = new AppUtility(this);
        preference = new AppPreference(this);
    }



    @Override
    public void onClick(View view) {
        // Two buttons share this handler: btn_view_upload_files is matched by id, and any other
        // view is treated as the upload button.
        if (view.getId() == R.id.btn_view_upload_files) {
            // During a sync upload, this goes back to the SyncFolder page of AppDevices and stores
            // SYNC_FOLDER_INITIATED as false before that page starts. Otherwise it opens this
            // device's details, using the DUID stored in preferences and the model name from
            // DeviceInfo.
            if (AppConstant.SYNC_UPLOAD_PROCESS) {
                finish();
                Intent intent = new Intent(this, AppDevices.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("JUMP_TO", "SyncFolder");
                preference.insertBooleanPreference("SYNC_FOLDER_INITIATED", false);
                startActivity(intent);
            } else {
                finish();
                Intent intent = new Intent(this, IndividualDeviceDetails.class);
                intent.putExtra("DeviceUniqueId", preference.getStringPreferenceValue("DUID"));
                intent.putExtra("DeviceName", new DeviceInfo(this).getModelName());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);


            }
        } else {

            // The first gate blocks only when both the static INPROGRESS flag and the stored
            // BackupInProgress preference are true; either one alone lets the click go on to the
            // sync and device checks.
            if (AppConstant.INPROGRESS && preference.getBooleanPreferenceValue("BackupInProgress")) {

                utility.showSnackBar(view, "Backup in progress, please wait");
            } else if (!AppConstant.isSYNC_BACKUP_INPROGRESS && !AppConstant.isDEVICE_BACKUP_INPROGRESS) {
                // Reached only when neither a sync nor a device backup is running. The branches
                // split by API level: 31 and 32 (above R, below TIRAMISU) check three storage
                // permissions, 33 and up rely on all-files access, and 30 or lower, R included,
                // check read and write only.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {


                    // The warning shows only when isEnablePermission is false for every permission
                    // listed; if any one reports enabled, backupprocess runs.
                    if (!utility.isEnablePermission(checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) &&
                            !utility.isEnablePermission(checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) &&
                            !utility.isEnablePermission(checkCallingOrSelfPermission(Manifest.permission.MANAGE_EXTERNAL_STORAGE))) {
                        Snackbar snackbar = Snackbar.make(btnUpload, "Please enable permission in settings", Snackbar.LENGTH_LONG);
                        snackbar.setAction("Settings", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                // The Settings action opens this app's details page in system
                                // settings, addressed by its package name, in a new task that
                                // stays out of history and recents.
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getPackageName()));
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

                    // On API 33 and up, all-files access is the only check; without it, the user
                    // is asked through allfilepermission rather than sent to the app details page.
                    if (Environment.isExternalStorageManager()) {
                        backupprocess();
                    } else {
                        allfilepermission();
                    }
                } else {
                    // Same rule as above with two permissions: the upload is blocked only if read
                    // and write are both reported as not enabled.
                    if (!utility.isEnablePermission(checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) &&
                            !utility.isEnablePermission(checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                        Snackbar snackbar = Snackbar.make(btnUpload, "Please enable permission in settings", Snackbar.LENGTH_LONG);
                        snackbar.setAction("Settings", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getPackageName()));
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
                }
            } else {
                // A sync backup is reported first when both flags are set.
                if (AppConstant.isSYNC_BACKUP_INPROGRESS)
                    utility.showSnackBar(view, "Sync backup in progress, please wait while it is completed");
                else
                    utility.showSnackBar(view, "Device backup in progress, please wait while it is completed");
            }
        }
    }




    /**
     * Asks for all-files access in a dialog that cannot be cancelled. Yes opens the system page
     * for granting it to this package; No only closes the dialog. Nothing here checks the grant
     * again, so the upload button has to be pressed again afterwards.
     */
    public void allfilepermission() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("To access files on device folders and subfolders, app need all file access, please enable it now to proceed further.")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);

                        }
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // The title is set on the created dialog rather than on the builder, and the dialog is
        // kept in alert.
        alert = builder.create();
        alert.setTitle("All files access required");
        alert.show();
    }

    /**
     * Final gate before DialogUpload. When BackupOverWIFI is stored true, the dialog opens only on
     * a connected Wi-Fi network; a non-Wi-Fi connection gets a snackbar with a WIFI settings
     * option, and no connection gets a plain snackbar. When the setting is false, the dialog opens
     * at once.
     */
    private void backupprocess() {

        if (preference.getBooleanPreferenceValue("BackupOverWIFI")) {
            if (Connectivity.isConnected(this)) {
                if (Connectivity.isConnectedWifi(this)) {
                    DialogUpload dialogUpload = new DialogUpload();
                    dialogUpload.show(getSupportFragmentManager(), "");
                } else
                    utility.showSnackBarWithSettingsOption(btnUpload,
                            "Backup over WIFI is enabled.\nChange settings to upload.", this, "WIFI");
            } else
                utility.showSnackBar(btnUpload, "Please check internet connection");
        } else {
            DialogUpload dialogUpload = new DialogUpload();
            dialogUpload.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Ignores every argument and always shows the photo-backup-disabled snackbar with its Photo
     * settings option, the same message assignDataToUpload gives for a blocked image.
     */
    @Override
    public void onCallBackFromDialog(Object callbackObject, String action, int position, boolean status) {
        utility.showSnackBarWithSettingsOption(btnUpload, "Photo Backup is disable.\nChange the settings to upload",
                this, "Photo");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result starts a fresh selection: the shared list is replaced before the request
        // code is read, so assignDataToUpload leaves at most one file in it.
        AppConstant.IN_APPLICATION = false;
        AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST = new ArrayList<>();

        Log.i("camera_result", "onActivityResult: ");
        // Camera image and video results both use the shared capture URI; cancelled and failed
        // results only show a toast and never reach assignDataToUpload.
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                assignDataToUpload(null, AppConstant.capture_fileURI);
            } else if (resultCode == RESULT_CANCELED) {
                // user cancelled Image capture
                Toast.makeText(getApplicationContext(), "Captured image cancelled", Toast.LENGTH_SHORT).show();
            } else {
                // failed to capture image
                Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == CAMERA_CAPTURE_VIDEO_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                assignDataToUpload(null, AppConstant.capture_fileURI);
            } else if (resultCode == RESULT_CANCELED) {
                // user cancelled recording
                Toast.makeText(getApplicationContext(), "User video recording cancelled", Toast.LENGTH_SHORT).show();
            } else {
                // failed to record video
                Toast.makeText(getApplicationContext(), "Sorry! Failed to record video", Toast.LENGTH_SHORT).show();
            }
        } else if (data != null) {
            // Any other request code that returns data takes its URI from the intent; the URI is
            // turned into a string here and parsed again in assignDataToUpload.
            assignDataToUpload(String.valueOf(data.getData()), AppConstant.capture_fileURI);
        }
    }

    /**
     * Turns one URI into file details, filters them by the backup settings and, if they pass,
     * hands over to AppDataUploadBackup. A null returnUri selects returnCaptureUri: a camera
     * result arrives as (null, capture URI), while a picked file arrives as (its URI string,
     * capture URI) and only the string is used.
     */
    private void assignDataToUpload(String returnUri, Uri returnCaptureUri) {
        ModelUploadFileDetails fileDetails = null;
        if (returnUri == null)
            fileDetails = utility.getFileDetails(returnCaptureUri);
        else
            fileDetails = utility.getFileDetails(Uri.parse(returnUri));

        if (fileDetails != null) {

            // Video files are refused while VIDEO_FILE_BACKUP is stored false, with the type taken
            // from the file name by getFileType; because this check comes first, a video never
            // reaches the photo check.
            if (!preference.getBooleanPreferenceValue(AppConstant.VIDEO_FILE_BACKUP) &&
                    utility.getFileType(fileDetails.getFileName()).equals("Video")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.logo_512));
                builder.setTitle("Remo Backup");
                builder.setMessage("Upgrade to backup video files");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Upgrade", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The upgrade link is APP_UPGRADE_URL with the stored Auto_login value
                        // appended; EXTRA_APPLICATION_ID asks the browser to reuse one window for
                        // this app.
                        Intent upgradeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstant.APP_UPGRADE_URL
                                + preference.getStringPreferenceValue("Auto_login")));
                        upgradeIntent.putExtra(Browser.EXTRA_APPLICATION_ID, RemoBACKUP.getInstance().getPackageName());
                        utility.startActivity(upgradeIntent);

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                // The buttons are styled after show(), because AlertDialog builds its button views
                // when first shown. Both get the app blue colour, mixed case and the medium text
                // size, applied in pixels.
                Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_blue));
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_blue));
                positiveButton.setAllCaps(false);
                positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
                negativeButton.setAllCaps(false);
                negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));

                // Returning here leaves the selection list empty and this activity open.
                return;
            } else if (!preference.getBooleanPreferenceValue("EnablePhotoBackup") &&
                    utility.getFileType(fileDetails.getFileName()).equals("Image")) {
                // Images are refused while EnablePhotoBackup is stored false, with the same
                // snackbar that onCallBackFromDialog shows.
                utility.showSnackBarWithSettingsOption(btnUpload, "Photo Backup is disable.\nChange the settings to upload",
                        this, "Photo");
                return;
            }
        }

        // A null fileDetails adds nothing, so the list stays empty and the toast below is shown
        // instead of moving on.
        if (fileDetails != null)
            AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.add(fileDetails);

        if (AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.size() != 0) {
            // This activity finishes before AppDataUploadBackup starts; the chosen file travels
            // only through the static list, not through the intent.
            finish();
            Intent intent = new Intent(this, AppDataUploadBackup.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            utility.startActivity(intent);
        } else
            Toast.makeText(this, "Please Select valid file", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
