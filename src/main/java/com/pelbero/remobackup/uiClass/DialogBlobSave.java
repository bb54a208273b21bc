/*
 * Shows a folder browser in a dialog where the user picks a local folder, then downloads one
 * stored blob into it. The argument string carries both the blob name and the file name, which
 * onCreateDialog splits; onActivityCreated then builds the FileManager and EventHandler list, and
 * its current directory becomes the download target. Tapping done checks storage permission for
 * the running Android version and calls savingfile, which starts a connectivity check.
 * connectionCallBack sends a socket request, wssCallBack reads the container details from the
 * reply and passes them to ContainerBlobDownload, and onCallBack finishes by deleting any temp
 * copy, closing the dialog and opening the details screen.
 */
package com.pelbero.remobackup.uiClass;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.azureBLOB.ContainerBlobDownload;
import com.pelbero.remobackup.helper.IAsyncTaskCallback;
import com.pelbero.remobackup.helper.download_file_explorer.EventHandler;
import com.pelbero.remobackup.helper.download_file_explorer.FileManager;
import com.pelbero.remobackup.helper.internet_connectivity.CheckConnectivity;
import com.pelbero.remobackup.helper.internet_connectivity.IConnectivityCallBack;
import com.pelbero.remobackup.helper.socket_communication.IWSSCommunicationCallBack;
import com.pelbero.remobackup.helper.socket_communication.SocketHandler;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;
import com.pelbero.remobackup.util.AppUtility;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as its own callback for connectivity, socket replies, the blob download and list
 * taps, so the whole save flow runs through the overrides below.
 */
public class DialogBlobSave extends DialogFragment implements IAsyncTaskCallback,
        IWSSCommunicationCallBack, AdapterView.OnItemClickListener, IConnectivityCallBack {

    /**
     * Static, so it is shared by every instance and holds whatever activity was last passed to
     * newInstance; the permission checks and settings intents read it, so newInstance must run
     * before the done button is tapped.
     */
    private static Activity mactivity;
    private FileManager mFileMag;
    private EventHandler mHandler;
    private EventHandler.TableRow mTable;
    /**
     * True while back presses navigate or ask to exit; set to false once the user confirms exit,
     * so a later back at the start folder dismisses at once.
     */
    private boolean mUseBackKey = true;
    private ListView lvListView;
    private ImageView imgBack, imgDone;
    private TextView mPathLabel, tvNoFilesMessage;
    /**
     * parentPath is the folder the browser opened in, captured in initialize; back navigation goes
     * no higher than it.
     */
    private String parentPath, deviceUniqueId, storageBlobName, fileName;
    private AlertDialog alert;
    private ContainerBlobDownload containerBlobDownload;
    private AppPreference preference;
    private AppUtility utility;

    /**
     * The combined string is expected to hold the blob name, then the fixed delimiter that
     * onCreateDialog splits on, then the file name; the device id goes into the request sent in
     * connectionCallBack.
     */
    public static DialogBlobSave newInstance(Activity activity, String storageBlobNameAndFileName, String deviceUniqueId) {
        mactivity = activity;
        DialogBlobSave dialogBlobSave = new DialogBlobSave();
        Bundle bundle = new Bundle();
        bundle.putString("deviceUniqueId", deviceUniqueId);
        bundle.putString("storageBlobNameAndFileName", storageBlobNameAndFileName);
        dialogBlobSave.setArguments(bundle);
        return dialogBlobSave;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        deviceUniqueId = this.getArguments().getString("deviceUniqueId");
        // Index 1 of the split is the file name and index 0 the blob name; a string without the
        // delimiter splits into one element, and reading index 1 throws
        // ArrayIndexOutOfBoundsException.
        fileName = this.getArguments().getString("storageBlobNameAndFileName").split("\\*\\*\\*\\*\\*Morgan\\*\\*\\*\\*\\*")[1];
        storageBlobName = this.getArguments().getString("storageBlobNameAndFileName").split("\\*\\*\\*\\*\\*Morgan\\*\\*\\*\\*\\*")[0];
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_save_in_file_explorer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //getting widget views
        mPathLabel = view.findViewById(R.id.tv_caption);
        imgBack = view.findViewById(R.id.img_back_arrow);
        imgDone = view.findViewById(R.id.img_done);
        tvNoFilesMessage = view.findViewById(R.id.tv_no_files);
        //back to previous screen
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the on-screen arrow through the same onKeyDown logic as a back press; the
                // event is null because onKeyDown never reads it.
                DialogBlobSave.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });
        //saving file to the selected path
        imgDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //check write permission
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    if (!(utility.isEnablePermission(mactivity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            || utility.isEnablePermission(mactivity.checkCallingOrSelfPermission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)))) {
                        Snackbar snackbar = Snackbar.make(mPathLabel, "Please enable permission in settings", Snackbar.LENGTH_LONG);
                        snackbar.setAction("Settings", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The package URI makes the settings screen open this app's
                                // details page rather than the general list.
                                intent.setData(Uri.parse("package:" + mactivity.getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        });
                        snackbar.show();
                    } else {
                        savingfile();
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (Environment.isExternalStorageManager()) {
                        savingfile();
                    } else {
                        allfilepermission();
                    }
                } else {
                    // Covers API 30 and lower, since the first branch needs a level above R;
                    // either write or read permission lets the save go ahead.
                    if (!(utility.isEnablePermission(mactivity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            || utility.isEnablePermission(mactivity.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)))) {
                        Snackbar snackbar = Snackbar.make(mPathLabel, "Please enable permission in settings", Snackbar.LENGTH_LONG);
                        snackbar.setAction("Settings", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + mactivity.getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        });
                        snackbar.show();
                    } else {
                        savingfile();
                    }
                }
            }
        });
        //getting the list view
        lvListView = view.findViewById(R.id.list_view);
        //setting on list item click listener
        lvListView.setOnItemClickListener(this);
    }

    /**
     * Every path disables the done button and shows a progress dialog before starting work, so a
     * second tap cannot start a second save while one is running. The temp-folder branch copies
     * through EventHandler.BackgroundWork; every other branch starts the download chain through
     * CheckConnectivity, which continues in connectionCallBack.
     */
    public void savingfile(){
        try {
            if (utility.getRemoBackupDirectory().exists()) {
                File tempFolderFile = utility.getTempFolderFile();
                if (tempFolderFile.exists()) {
                    File tempFile = new File(tempFolderFile, fileName);
                    if (tempFile.exists()) {
                        if (tempFile.length() < 0) {
                            //file is already in the temp folder, copy it to the selected path
                            utility.showProgressDialog("Saving " + tempFile.getName());
                            imgDone.setEnabled(false);
                            imgDone.setClickable(false);
                            //saving downloaded file from temp folder to regular folder
                            String[] params = new String[]{String.valueOf(tempFile), mFileMag.getCurrentDir()};
                            mHandler.new BackgroundWork(DialogBlobSave.this).execute(params);
                        } else {
                            //downloading file from blob
                            utility.showProgressDialog(null);
                            imgDone.setEnabled(false);
                            imgDone.setClickable(false);
                            // The "Normal" tag goes to CheckConnectivity with this dialog as the
                            // callback, so its result arrives in connectionCallBack.
                            CheckConnectivity.isInternetConnected(getActivity(), DialogBlobSave.this, "Normal");
                        }
                    } else {
                        //downloading file from blob
                        utility.showProgressDialog(null);
                        imgDone.setEnabled(false);
                        imgDone.setClickable(false);
                        CheckConnectivity.isInternetConnected(getActivity(), DialogBlobSave.this, "Normal");
                    }
                } else {
                    //downloading file from blob
                    utility.showProgressDialog(null);
                    imgDone.setEnabled(false);
                    imgDone.setClickable(false);
                    CheckConnectivity.isInternetConnected(getActivity(), DialogBlobSave.this, "Normal");
                }
            } else {
                //downloading file from blob
                utility.showProgressDialog(null);
                imgDone.setEnabled(false);
                imgDone.setClickable(false);
                CheckConnectivity.isInternetConnected(getActivity(), DialogBlobSave.this, "Normal");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The prompt cannot be cancelled, so the user has to choose: Yes opens the all-files settings
     * screen and the save goes on in onActivityResult, while No only shows a toast and the save
     * does not go ahead.
     */
    public void allfilepermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("To access files on device folders and subfolders, app need all file access, please enable it now to proceed further.").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        requestAllFilesAccessPermission();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        Toast.makeText(getActivity(), "Permissions need to give for saving", Toast.LENGTH_SHORT).show();
                    }
                });
        alert = builder.create();
        alert.setTitle("All files access required");
        alert.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1234 is the request code used by requestAllFilesAccessPermission; whether to save is
        // decided by reading isExternalStorageManager again, not by resultCode.
        if (requestCode == 1234 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                savingfile();
            } else {
                Toast.makeText(getActivity(),"Permissions need to give for saving",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 12345 calls savingfile without reading grantResults; any other code shows
        // the permission toast.
        if (requestCode == 12345) {
            savingfile();
        } else {
            Toast.makeText(getActivity(),"Permissions need to give for saving",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Opens the all-files access screen only on API 33 and above, and only when access is not
     * already granted, so on lower levels or with access already granted the Yes button does
     * nothing.
     */
    private void requestAllFilesAccessPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.parse("package:" + mactivity.getPackageName());
                intent.setData(uri);
                startActivityForResult(intent, 1234);
            }
        }
    }
    //build the request json for socket communication
    private String getCommunicationJSON(String type) {
        // Builds a one-key object such as {"BBAK":{"CUID":stored
        // Customer_UID,"DUID":deviceUniqueId}}; any exception gives null, which is then handed to
        // SocketHandler as it is.
        String jsonString = null;
        try {
            JSONObject jsonObjectGlobal = new JSONObject();
            JSONObject jsonObjectInner = new JSONObject();
            jsonObjectInner.put("CUID", preference.getStringPreferenceValue("Customer_UID"));
            jsonObjectInner.put("DUID", deviceUniqueId);
            jsonObjectGlobal.put(type, jsonObjectInner);
            jsonString = jsonObjectGlobal.toString();
        } catch (Exception e) {
            jsonString = null;
        }
        return jsonString;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated, so the views that initialize fills in already exist;
        // preference and utility are created only here, so the click handlers and callbacks that
        // use them depend on this having run.
        super.onActivityCreated(savedInstanceState);
        preference = new AppPreference(getActivity());
        utility = new AppUtility(getActivity());
        setDialogProperties();
        initialize(savedInstanceState);
    }
    //this method is to set the dialog properties
    private void setDialogProperties() {
        //setting dialog properties
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the current window attributes first so that only width and gravity change and the
        // other window settings stay as they were.
        layoutParams.copyFrom(getDialog().getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        // The dialog cannot be cancelled by touch or by the default back handling, so it closes
        // only through the exit prompt, an empty server reply or a finished download.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setAttributes(layoutParams);
    }
    //this method is to initialize Eventhandler class and get initial file list to show
    private void initialize(Bundle savedInstanceState) {
        //initialize FileManager
        mFileMag = new FileManager();
        // Hidden files are left out and sort type 3 is passed to FileManager as it stands.
        mFileMag.setShowHiddenFiles(false);
        mFileMag.setSortType(3);
        //start location, restored if available
        if (savedInstanceState != null) {
            // After a configuration change the browser reopens at the folder stored under the
            // "location" key; otherwise EventHandler chooses the starting folder.
            mHandler = new EventHandler(getActivity(), mFileMag, savedInstanceState.getString("location"));
        } else {
            mHandler = new EventHandler(getActivity(), mFileMag);
        }
        //list text color
        int color = ContextCompat.getColor(getActivity(), R.color.app_text_black);
        // The colour and thumbnail settings must be set on the handler before the TableRow adapter
        // is created and attached below.
        mHandler.setTextColor(color);
        //enable image thumbnails
        mHandler.setShowThumbnails(true);
        //initializing TableRow
        mTable = mHandler.new TableRow();
        //setting ListAdapter
        mHandler.setListAdapter(mTable);
        //setting ListView
        lvListView.setAdapter(mTable);
        //getting current path
        parentPath = mFileMag.getCurrentDir();
        //setting the caption
        mPathLabel.setText("Choose path to save : " + mFileMag.getCurrentDir());

    }

    //this method is for item selection from list view
    @Override
    public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
        // The row text is the entry name, and the full path is made by adding "/" and that name to
        // the current folder, e.g. "/storage/emulated/0" + "/" + "Download".
        String filename = mHandler.getData(pos);
        boolean multiSelected = mHandler.isMultiSelected();
        File f = new File(mFileMag.getCurrentDir() + "/" + filename);
        // multi-select
        if (multiSelected)
            mTable.addMultiPosition(pos, f.getPath());
        else if (f.isDirectory()) { //navigate into directories
            // Unreadable folders are not entered; the user sees a toast and the list stays where
            // it was.
            if (f.canRead()) { //navigate only into readable directories
                //clean current thumbnails
                mHandler.stopThumbnailThread();
                // The thumbnail thread is stopped before the list switches folders, so thumbnail
                // work for the old listing stops before the new one is loaded.
                mHandler.updateDirectory(mFileMag.getNextDir(filename, false));
                mPathLabel.setText("Choose path to save : " + mFileMag.getCurrentDir());
                // An empty folder hides the list and shows the no-files message instead, and the
                // else branch undoes this when the user moves to a folder that has entries.
                if(f.list().length==0) {
                    tvNoFilesMessage.setVisibility(View.VISIBLE);
                    lvListView.setVisibility(View.GONE);
                } else {
                    tvNoFilesMessage.setVisibility(View.GONE);
                    lvListView.setVisibility(View.VISIBLE);
                }
                // Entering a subfolder turns back navigation on again, so a back press after this
                // climbs one level instead of closing the dialog.
                if (!mUseBackKey)
                    mUseBackKey = true;
            } else {
                Toast.makeText(getActivity(), "Can't read folder due to permissions", Toast.LENGTH_SHORT).show();
            }
        }
    }
    //this is a back button callback onKeyDown
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true when the key is handled here: the search key, or a back press inside a
        // subfolder. At the start folder it shows the exit prompt, or dismisses if exit was
        // already confirmed, and returns false in both cases.
        String currentDir = mFileMag.getCurrentDir();
        if (keyCode == KeyEvent.KEYCODE_SEARCH) { //search key is consumed
            return true;
        }
        // A back press while multi-select is on only turns multi-select off and leaves the current
        // folder unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK && mUseBackKey && !currentDir.equals(parentPath)) { //back inside a sub folder
            if (mHandler.isMultiSelected()) {
                mTable.killMultiSelect(true);
                Toast.makeText(getActivity(), "Multi-select is now off", Toast.LENGTH_SHORT).show();
            } else {
                //clean current thumbnails
                mHandler.stopThumbnailThread();
                // Moves one level up and then runs the same empty-folder check as onItemClick, so
                // the message and the list stay in step with the folder shown.
                mHandler.updateDirectory(mFileMag.getPreviousDir());
                mPathLabel.setText("Choose path to save : " + mFileMag.getCurrentDir());
                File f = new File(mFileMag.getCurrentDir());
                if(f.list().length==0) {
                    tvNoFilesMessage.setVisibility(View.VISIBLE);
                    lvListView.setVisibility(View.GONE);
                } else {
                    tvNoFilesMessage.setVisibility(View.GONE);
                    lvListView.setVisibility(View.VISIBLE);
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && mUseBackKey && currentDir.equals(parentPath)) {    // if we are at the end of the branch
            //ask before closing the dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setMessage("Are you sure, you want to exit?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    DialogBlobSave.this.dismiss();
                    // Set after dismiss so that any further back press in this state takes the
                    // direct dismiss branch below.
                    mUseBackKey = false;
                    mPathLabel.setText("Choose path to save : " + mFileMag.getCurrentDir());
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // The buttons are coloured after show, because AlertDialog only creates its buttons
            // when it is shown.
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.app_blue));
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.app_blue));

            //kill multi-select if we are at the end of the branch
            if (mHandler.isMultiSelected()) {
                mTable.killMultiSelect(true);
                Toast.makeText(getActivity(), "Multi-select is now off", Toast.LENGTH_SHORT).show();
            }
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && !mUseBackKey &&
                currentDir.equals(parentPath)) { //exit already confirmed
            // Reached only after exit was confirmed while at the start folder, so the dialog
            // closes without asking again.
            dismiss();
        }
        return false;
    }
    /**
     * The credentials are joined into one comma-separated string in the order token, account,
     * container, e.g. "T, A, C". The blob is written to the folder shown now plus "/" and
     * fileName, so the folder the user is in when the reply arrives is where the file is saved.
     */
    private void fetchingDetailsFromStorage(String accountName, String containerName, String sastToken) {
        containerBlobDownload = new ContainerBlobDownload(getActivity(), this);
        containerBlobDownload.downloadParticularBlob(storageBlobName, mFileMag.getCurrentDir() + "/" + fileName, sastToken + ", " + accountName + ", " + containerName);
    }

    /**
     * Download progress is not shown; the progress dialog from connectionCallBack stays up until
     * onCallBack.
     */
    @Override
    public void onProgressUpdate(String progress, int percentage, Object progressContext, Object logSize, Object combinationCount) {

    }

    @Override
    public void onCallBack(String callBackID, String taskID, final Object result, Object failObject) {
        // Removes any copy of the file left in the temp folder, so a leftover temp file is not
        // used by the next save of the same name.
        if (utility.getRemoBackupDirectory().exists()) {
            File tempFolderFile = utility.getTempFolderFile();
            if (tempFolderFile.exists()) {
                File tempFile = new File(tempFolderFile, fileName);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }
        }

        // Toasts, dialogs and view changes have to run on the main thread, and the download
        // callback may arrive on another thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    imgDone.setEnabled(true);
                    imgDone.setClickable(true);
                    Toast.makeText(getActivity(), fileName + " saved successfully", Toast.LENGTH_SHORT).show();
                    utility.dismissProgressDialog();
                    DialogBlobSave.this.dismiss();
                    // Asks the device to scan the target folder so the saved file shows up in
                    // other apps.
                    utility.scanDeviceStorage(getActivity(), mFileMag.getCurrentDir());
                    Intent intent = new Intent(getActivity(), IndividualDeviceBackupFileDetails.class);
                    utility.startActivity(intent);
                    DialogBlobSave.this.dismiss();
                } catch (Exception e) {
                    Log.d("TAG", "run: 20");
                }
            }
        });
    }

    @Override
    public void wssCallBack(int requestCode, final String response, Object errorMessage, Object foreignobject) {
        // A null reply shows errorMessage's text as a toast and keeps the dialog open for
        // another try; an empty "{}" reply re-enables the button and closes the dialog.
        if (response != null) {
            if (!response.equals("{}")) {
                JSONObject responseJSON;
                // The key read here has to match the one getCommunicationJSON used in
                // connectionCallBack, and both are chosen by the same AppConstant.SYNC_PROCESS
                // flag.
                if (AppConstant.SYNC_PROCESS) {
                    responseJSON = utility.stringToJSONObject(response).optJSONObject("BSYK");
                } else {
                    responseJSON = utility.stringToJSONObject(response).optJSONObject("BBAK");
                }

                //missing DVDT or ACDT means the account was deactivated
                if (responseJSON != null && (responseJSON.optString("DVDT", "0").isEmpty() || responseJSON.optString("DVDT", "0").equals("0")
                        || responseJSON.optString("ACDT", "0").isEmpty() || responseJSON.optString("ACDT", "0").equals("0"))) {
                    // A DVDT or ACDT value that is empty, "0", or absent (optString then returns
                    // the default "0") clears the stored account data and sends the user to the
                    // login screen with the task cleared.
                    utility.deleteTableForAccountDeactivation(getActivity());//deleting the preference for account deactivation
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), AppLogin.class);//sending the user to appLogin
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    utility.startActivity(intent);
                    return;
                }
                // The reply is stored with utility before the download starts, so later screens
                // see the updated values even if the container step fails.
                utility.insertNormalCommunicationPreferenceValue(getActivity(), responseJSON);

                JSONObject container;
                try {
                    // Only the first container is used; the token passed on is CURI followed
                    // directly by SAST, with nothing between them.
                    container = (JSONObject) responseJSON.getJSONArray("Containers").get(0);
                    fetchingDetailsFromStorage(container.getString("ACCN"), container.getString("CNTN"), container.getString("CURI") + container.getString("SAST"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without a usable container keeps the dialog open for another try.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            utility.dismissProgressDialog();
                            imgDone.setEnabled(true);
                            imgDone.setClickable(true);
                            Toast.makeText(getActivity(), "Server not responding, Please try after some times", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        imgDone.setEnabled(true);
                        imgDone.setClickable(true);
                        utility.dismissProgressDialog();
                        DialogBlobSave.this.dismiss();
                    }
                });
            }
        } else {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    utility.dismissProgressDialog();
                    imgDone.setEnabled(true);
                    imgDone.setClickable(true);
                    Toast.makeText(getActivity(), errorMessage.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void connectionCallBack(Boolean status, Object foreignObject) {
        // On success the waiting dialog is replaced by one that names the file, and a socket
        // request is opened whose reply comes back to wssCallBack. On failure the done button is
        // re-enabled and the no-internet message is shown.
        if (status) {
            utility.dismissProgressDialog();
            utility.showProgressDialog("Saving " + fileName + " ...");
            if (AppConstant.SYNC_PROCESS) {
                new SocketHandler(getCommunicationJSON("BSYK"), getActivity(), this);
            } else {
                new SocketHandler(getCommunicationJSON("BBAK"), getActivity(), this);
            }
        } else {
            imgDone.setEnabled(true);
            imgDone.setClickable(true);
            utility.dismissProgressDialog();
            Toast.makeText(getActivity(), AppConstant.NO_INTERNET_MESSAGE, Toast.LENGTH_SHORT).show();
        }
    }
}
