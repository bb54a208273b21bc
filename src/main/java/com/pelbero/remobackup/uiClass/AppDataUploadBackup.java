/*
 * Shows the files queued in AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST and runs a manual upload
 * of them, or queues them offline when the Wi-Fi-only preference is on and there is no Wi-Fi. An
 * Upload click checks automatic date and time, the Wi-Fi rule and the single-file size limit, then
 * runs a connectivity check tagged "Normal". connectionCallBack then locks the list and sends a
 * BSYK or BBAK socket request, whose reply in wssCallBack gives account state, free space and a
 * container for initiateBackup. The blob upload reports through onProgressUpdate and onCallBack,
 * which triggers a second connectivity check and an ASYK or ABAK request whose reply ends on
 * AppAfterCompleteBackup. State is shared through static AppConstant fields and this class's
 * static views, and SYNC_UPLOAD_PROCESS picks the sync or device variant at each step.
 */
package com.pelbero.remobackup.uiClass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.adapter.NewBackupDataAdapter;
import com.pelbero.remobackup.azureBLOB.AZUREBlobContainerUpload;
import com.pelbero.remobackup.dbHelper.DBHelper;
import com.pelbero.remobackup.helper.IAsyncTaskCallback;
import com.pelbero.remobackup.helper.IItemClickListener;
import com.pelbero.remobackup.helper.RemoBACKUP;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implemented interfaces route list taps, view clicks, upload progress and completion, socket
 * replies and connectivity results back into this one activity.
 */
public class AppDataUploadBackup extends AppCompatActivity implements IItemClickListener, View.OnClickListener, IAsyncTaskCallback, IWSSCommunicationCallBack, IConnectivityCallBack {


    /**
     * Set only by initiateAfterBackupCommunication, and dismissed when the after-upload reply
     * arrives in wssCallBack.
     */
    private ProgressDialog progressDialog;

    /**
     * Static, so these hold the views of whichever instance was created last.
     */
    public static RecyclerView recyclerView;
    public static Context context;
    private Toolbar toolbar;
    private TextView tvChangeSettings;
    private TableRow trWifiIntimation;
    private Button btnUpload;
    public static TextView tvCount, tvSize, tvCountLabel, tvSizeLabel;
    private ImageLoader imageLoader;
    private notification notification;
    private String alertMessagePrefix;
    public static NewBackupDataAdapter backupDataAdapter;
    /**
     * Local flag that decides whether back asks for confirmation and what the adapter is built
     * with; it becomes true when an upload starts or is found running in onResume.
     */
    private boolean isUploadInitiated = false;
    private AppUtility utility;
    /**
     * Account id handed over by onCallBack, read later in connectionCallBack when the check is not
     * tagged "Normal".
     */
    private String uploadAccountId = null;
    private AppPreference preference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_upload_data);

        // An empty selection closes the screen; finish() does not return, so the setup below still
        // runs and shows zero files.
        if (AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.size() == 0) {
            finish();
        }

        // Phones are locked to portrait; tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // context must be set before the helper below, because AppUtility and AppPreference are
        // built from it.
        context = this;
        // Calls the no-argument helper of this class, not the View lookup.
        findViewById();

        initializeImageLoader();

        setToolBarProperties();

        // Totals are shown before the adapter is attached, both read from the same shared
        // selection list.
        setUploadedCountProperties();
        initializeAdapter();


        /*
         * Notification creation for upload progress.
         * */

        notification = new notification(context);
        // The channel is created before the notification is first shown.
        notification.createNotificationChannel();
        notification.initAndShowScanningProgressNotification();


    }

    /**
     * Builds the helpers, binds the views and labels the button for the Wi-Fi rule; with the
     * preference off the label stays as laid out until onResume sets it.
     */
    private void findViewById() {
        utility=new AppUtility(context);
        preference=new AppPreference(context);
        trWifiIntimation = findViewById(R.id.tr_backup_over_wifi_intimation);
        tvChangeSettings = findViewById(R.id.tv_change_settings);
        toolbar = findViewById(R.id.app_tool_bar);
        recyclerView = findViewById(R.id.rv_recycler_view);
        btnUpload = findViewById(R.id.btn_upload);
        tvCount = findViewById(R.id.tv_total_count);
        tvCountLabel = findViewById(R.id.tv_total_label);
        tvSize = findViewById(R.id.tv_total_size);
        tvSizeLabel = findViewById(R.id.tv_total_size_label);
        // In Wi-Fi-only mode without Wi-Fi the button reads "Ok" and the notice row is shown,
        // because a click then queues the files offline instead of uploading.
        if(preference.getBooleanPreferenceValue("BackupOverWIFI")) {
            if(!Connectivity.isConnectedWifi(context)) {
                trWifiIntimation.setVisibility(View.VISIBLE);
                btnUpload.setText("Ok");
            } else {
                btnUpload.setText("Upload");
                trWifiIntimation.setVisibility(View.GONE);
            }
        }
        btnUpload.setOnClickListener(this);
        tvChangeSettings.setOnClickListener(this);
    }

    private void initializeImageLoader() {
        // The image loader is initialised with the default configuration on each create, before
        // the adapter receives it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
    }

    private void setToolBarProperties() {
        setSupportActionBar(toolbar);
        // A null title leaves only the toolbar's own laid-out views visible.
        getSupportActionBar().setTitle(null);
        // The logo closes this screen and reopens AppDevices; ALL_DEVICE_PROCESS is checked before
        // SYNC_UPLOAD_PROCESS, and "CurrentDevice" is the fallback.
        toolbar.findViewById(R.id.img_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                Intent _intent = new Intent(AppDataUploadBackup.this, AppDevices.class);
                if(AppConstant.ALL_DEVICE_PROCESS)
                    _intent.putExtra("JUMP_TO", "AppAllDevice");
                else if(AppConstant.SYNC_UPLOAD_PROCESS)
                    _intent.putExtra("JUMP_TO", "SyncFolder");
                else
                    _intent.putExtra("JUMP_TO", "CurrentDevice");
                _intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                utility.startActivity(_intent);
            }
        });

    }

    private void initializeAdapter() {
        LinearLayoutManager _layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(_layoutManager);
        // The adapter receives the current isUploadInitiated value, so it is rebuilt here whenever
        // that flag changes (connectionCallBack, reInitializeList).
        backupDataAdapter = new NewBackupDataAdapter(this, isUploadInitiated, imageLoader);
        recyclerView.setAdapter(backupDataAdapter);
    }

    /**
     * Counts and sums the selection; for example three files of 1000, 2500 and 500 bytes give a
     * count of 3 and a size formatted from 4000 bytes.
     */
    private void setUploadedCountProperties() {
        tvCount.setText(String.valueOf(AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.size()));
        long _totalSize = 0;
        for(ModelUploadFileDetails _selectedFile: AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST) {
            _totalSize = _totalSize + _selectedFile.getFileSize();
        }
        tvSize.setText(new AppUtility(this).getSizefromBytes(_totalSize));
    }

    //region Adapter Callback
    @Override
    public void onItemClick(Object item, int position, String parameter, Object result) {
        // position is used directly as an index into the shared selection list, so it must match
        // the list order the adapter shows.
        AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.remove(position);
        setUploadedCountProperties();

        // With items left the list is redrawn; once the last item is gone the list and button are
        // hidden.
        if (AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.size() != 0)
            backupDataAdapter.notifyDataSetChanged();

        else {
                recyclerView.setVisibility(View.GONE);
                btnUpload.setVisibility(View.GONE);
        }

        // An emptied selection ends this screen and starts AppDevices in a fresh, cleared task.
        if (AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.size() == 0) {
            finish();
            Intent _intent = new Intent(this, AppDevices.class);
            _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(_intent);
        }
    }
    //endregion

    @Override
    public void onClick(View view) {
        // Only the Upload button and the change-settings text are registered, so every other click
        // here is the settings link.
        if (view.getId() == R.id.btn_upload) {
            // Upload is refused while automatic date and time is off; the dialog offers the system
            // date settings.
            if (!utility.isAutomaticDateAndTimeEnabled(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.logo_512));
                builder.setTitle("Remo Backup");
                builder.setMessage("Device date & time setting mismatched. Please enable automatic date & time in settings.");
                builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent _intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
                        startActivityForResult(_intent, 4321);
                    }
                });
                builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

                // Dialog buttons exist only after show(), so they are styled afterwards.
                Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                btnNegative.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_blue));
                Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnPositive.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_blue));
                btnPositive.setAllCaps(false);
                btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
                btnNegative.setAllCaps(false);
                btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
            } else {
                // Wi-Fi-only mode without Wi-Fi stores the selection in the database for the
                // logged-in email, then returns to AppDevices instead of uploading.
                if(preference.getBooleanPreferenceValue("BackupOverWIFI") && !Connectivity.isConnectedWifi(context)) {
                    AlertDialog.Builder _builder = new AlertDialog.Builder(context);
                    _builder.setIcon(ContextCompat.getDrawable(context, R.drawable.logo_512));
                    _builder.setTitle("Remo Backup");
                    _builder.setMessage("Selected files will be uploaded when device connects to Wi-Fi.");
                    _builder.setCancelable(false);
                    _builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // The stored record type follows the process: OFFLINE_SYNC_BACKUP for
                            // sync uploads, OFFLINE_DEVICE_BACKUP otherwise.
                            if(AppConstant.SYNC_UPLOAD_PROCESS) {
                                DBHelper.getInstance(context).insertOfflineBackupData(context,
                                        preference.getStringPreferenceValue("Login_email_address"),
                                        AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST,
                                        AppConstant.OFFLINE_SYNC_BACKUP);
                            } else {
                                DBHelper.getInstance(context).insertOfflineBackupData(context,
                                        preference.getStringPreferenceValue("Login_email_address"),
                                        AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST,
                                        AppConstant.OFFLINE_DEVICE_BACKUP);
                            }
                            finish();
                            Intent _intent = new Intent(AppDataUploadBackup.this, AppDevices.class);
                            _intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            utility.startActivity(_intent);
                        }
                    });
                    AlertDialog alertDialog = _builder.create();
                    alertDialog.show();
                    Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btnPositive.setTextColor(ContextCompat.getColor(context, R.color.app_blue));
                    btnPositive.setAllCaps(false);
                    btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
                    // Returning here skips the size check and the upload path below.
                    return;
                }

                /*
                 * Proceed only if each selected file is within the single file size limit of the user's package
                 * */
                long _largestSize = 0;
                // Only the largest file is compared with the limit stored as a string under
                // MAX_UPLOAD_FILE_SIZE; for a limit of 100 and files of 40 and 120 the largest is
                // 120, so the alert is shown. A non-numeric stored limit makes Long.valueOf throw
                // NumberFormatException.
                for (ModelUploadFileDetails _selectedFile : AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST)
                    _largestSize = Math.max(_largestSize, _selectedFile.getFileSize());
                // On success the progress dialog stays up through the connectivity check, and the
                // flow continues in connectionCallBack with type "Normal".
                if (_largestSize <= Long.valueOf(preference.getStringPreferenceValue(AppConstant.MAX_UPLOAD_FILE_SIZE))) {
                    utility.showProgressDialog(null);
                    CheckConnectivity.isInternetConnected(getApplicationContext(), this, "Normal");
                } else {
                    alertMessagePrefix = "You are trying to upload the file larger than single file size limit(" + utility.getSizefromBytes(Long.valueOf(preference.getStringPreferenceValue(AppConstant.MAX_UPLOAD_FILE_SIZE))) + ").\n";
                    // The link span covers the ten characters right after alertMessagePrefix, so with
                    // "Click here..." appended they land on "Click here"; changing the prefix text
                    // keeps the link aligned only if the span bounds still come from
                    // alertMessagePrefix.length().
                    showAlertMessage("Remo Backup", alertMessagePrefix + "Click here to upgrade your account.", alertMessagePrefix.length(), alertMessagePrefix.length() + 10);

                }
            }
        } else {
            // Opened by the change-settings text next to the Wi-Fi notice.
            Intent _intent = new Intent(this, AppSetting.class);
            _intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            utility.startActivity(_intent);
        }
    }

    /*
   * Starts the backup communication for either the sync upload or the device upload process.
   * */
    private void checkUploadProcess() {
        // The reply is read in wssCallBack under the same key, BSYK or BBAK, chosen again from
        // SYNC_UPLOAD_PROCESS.
        if(AppConstant.SYNC_UPLOAD_PROCESS) {
            new SocketHandler(utility.getCommunicationJSON("BSYK"), this, this);
        }else {
            new SocketHandler(utility.getCommunicationJSON("BBAK"), this, this);
        }
    }

    /**
     * classObject is cast to Class, so anything else passed here throws ClassCastException;
     * CLEAR_TOP reuses an existing instance of the target if one is on the stack.
     */
    private void goTo(Object classObject) {
        finish();
        Intent intent = new Intent(RemoBACKUP.getInstance(), (Class<?>) classObject);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Sets the global flags that onResume and onUserLeaveHint read, then starts the blob upload
     * with the container details from the server reply.
     */
    private void initiateBackup(String accountName, String containerName, String containerURI, String accountId) {
        AppConstant.isUploadInitiated = true;
        AppConstant.isUploadInProgress = true;
        // The first message always reads "1 out of N"; later counts come from onProgressUpdate.
        notification.showNotification("Uploading files...", "Uploading 1 out of " + AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.size() + " files");

        // The activity is passed in both parameters; it implements IAsyncTaskCallback, whose
        // onProgressUpdate and onCallBack below follow the upload.
        new AZUREBlobContainerUpload(this, this, "ManualBackup")
                .initiateBackup(accountName, containerName, containerURI, accountId);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The static flag survives the activity being recreated, so a running upload gets its
        // locked, uploaded-count view rebuilt here.
        if (AppConstant.isUploadInProgress) {
            btnUpload.setClickable(false);
            btnUpload.setEnabled(false);
            btnUpload.setText("Uploading...");

            isUploadInitiated = true;
            // Rebuilt with the in-progress flag, which is true in this branch.
            backupDataAdapter = new NewBackupDataAdapter(this, AppConstant.isUploadInProgress, imageLoader);
            recyclerView.setAdapter(backupDataAdapter);

            tvSizeLabel.setVisibility(View.GONE);
            utility = new AppUtility(this);
            tvSize.setVisibility(View.GONE);
            tvCountLabel.setText("Files Uploaded: ");
            tvCount.setText(String.valueOf(AppConstant.UPLOADED_FILE_LIST.size()));
            btnUpload.setBackgroundColor(ContextCompat.getColor(this, R.color.app_text_grey));

            // Sets a field on the adapter, not its notify method.
            backupDataAdapter.notifyDataSetChanged = true;
            if (AppConstant.BUILDER != null) {
                // The file size is kept as a string and parsed, so a non-numeric value throws; the
                // bar shows PROGRESS_VALUE out of the selection size, such as 4 of 10.
                AppConstant.BUILDER.setContentText(AppConstant.uploadingFILENAME + "( " + utility.getSizefromBytes(Long.parseLong(AppConstant.uploadingFILESIZE)) + " ) uploading...");
                AppConstant.BUILDER.setProgress(AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.size(), AppConstant.PROGRESS_VALUE, false);
                AppConstant.NOTIFICATION_MANAGER.notify(AppConstant.NOTIFICATION_ID, AppConstant.BUILDER.build());
            }
        } else {
            // With no upload running the Wi-Fi label is re-evaluated on each resume, since the
            // connection may change while the screen is away; with the preference off it is always
            // "Upload".
            if(preference.getBooleanPreferenceValue("BackupOverWIFI")) {
                if(!Connectivity.isConnectedWifi(context)) {
                    trWifiIntimation.setVisibility(View.VISIBLE);
                    btnUpload.setText("Ok");
                } else {
                    btnUpload.setText("Upload");
                    trWifiIntimation.setVisibility(View.GONE);
                }
            }else {
                btnUpload.setText("Upload");
                trWifiIntimation.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Re-posts the upload notification when the user leaves via Home; it reads the global flag
        // and relies on AppConstant.BUILDER having been created.
        if (AppConstant.isUploadInitiated) {
            AppConstant.NOTIFICATION_MANAGER.notify(AppConstant.NOTIFICATION_ID, AppConstant.BUILDER.build());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores a fixed string; onCreate never reads savedInstanceState back.
        outState.putString("SavedInstance", "Value");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {

        // Runs on every destroy, including a rotation on tablets, so BackupInProgress is cleared
        // even when the screen is only recreated.
        preference.insertBooleanPreference("BackupInProgress", false);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation only before an upload has started; afterwards it leaves
        // normally.
        if (!isUploadInitiated) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setCancelable(false);
            dialog.setMessage("Upload not initiated. Are you sure, you want to exit?");
            dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            // "No" only lets the dialog close and keeps the screen.
            dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            // Showing Alert Message
            AlertDialog alert = dialog.create();
            alert.show();
            Button btnNegative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnNegative.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_blue));
            btnNegative.setAllCaps(false);
            btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
            Button btnPositive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            btnPositive.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_blue));
            btnPositive.setAllCaps(false);
            btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
        } else
            super.onBackPressed();
    }

    //region WSS CallBack
    @Override
    public void wssCallBack(int code, String message, Object error, Object type) {
        // One callback serves both socket replies: a BSYK/BBAK object means the pre-upload reply,
        // otherwise the ASYK/ABAK after-upload reply is looked for.
        JSONObject obj;

        if (message != null) {
            // A reply of exactly "{}" is treated as no answer and gives the Upload button back.
            if(!message.equals("{}")) {
                if(AppConstant.SYNC_UPLOAD_PROCESS)
                    obj = utility.stringToJSONObject(message).optJSONObject("BSYK");
                else
                    obj = utility.stringToJSONObject(message).optJSONObject("BBAK");
                // Finding the pre-upload key decides which branch handles this reply.
                if (obj != null) {
                    utility.dismissProgressDialog();
                    // optString defaults to "0", so a missing, empty or "0" DVDT or ACDT counts as
                    // a deactivated account: local tables are wiped and the login screen opens.
                    if (obj.optString("DVDT", "0").isEmpty() || obj.optString("DVDT", "0").equals("0") ||
                            obj.optString("ACDT", "0").isEmpty() || obj.optString("ACDT", "0").equals("0")) {
                        utility.deleteTableForAccountDeactivation(this);
                        finish();
                        Intent _startLoginActivity = new Intent(this, AppLogin.class);
                        _startLoginActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        utility.startActivity(_startLoginActivity);
                    } else {
                        JSONObject _jsonObject;
                        try {
                            // Only the first container in the response is used; an empty
                            // "Containers" array throws JSONException, which is caught below and
                            // gives the Upload button back as an unanswered request does.
                            _jsonObject = (JSONObject) obj.getJSONArray("Containers").get(0);
                            // A missing BKLS counts as 0 free space, so any selection with a size
                            // above 0 fails the space check below.
                            long _freeSpace = Long.parseLong(_jsonObject.optString("BKLS", "0"));
                            long _size = getUploadFileSize();
                            // BKSZ and UDSZ are required; a missing key throws JSONException and
                            // lands in the catch below.
                            long percentage = utility.getUsedSpaceInPercentage(Long.valueOf(obj.getString("BKSZ")), Long.valueOf(obj.getString("UDSZ")));
                            // At 95 percent used or more the full-space alert wins even if BKLS
                            // would be enough; for example 96 shows it.
                            if (percentage >= 95) {
                                alertMessagePrefix = "You have consumed all your " + utility.getSizefromBytes(Long.valueOf(obj.getString("BKSZ"))) + " backup space.\n";
                                showAlertMessage("Your cloud backup space is full", alertMessagePrefix + "Click here to see our Special Offers.", alertMessagePrefix.length(), alertMessagePrefix.length() + 10);
                            } else {
                                // Free space must cover the whole selection; with BKLS 500 and
                                // files totalling 600 the not-enough-space alert is shown.
                                if (_freeSpace >= _size) {
                                    // CURI is required (getString) and gets the SAST value
                                    // appended; the other fields fall back to empty strings when
                                    // missing.
                                    initiateBackup(
                                            _jsonObject.optString("ACCN"),
                                            _jsonObject.optString("CNTN"),
                                            _jsonObject.getString("CURI") + _jsonObject.optString("SAST"),
                                            _jsonObject.optString("ACID"));
                                } else {
                                    alertMessagePrefix = "You don\u2019t have enough cloud backup space to upload the selected files.\n";
                                    showAlertMessage("Not Enough Space!!!", alertMessagePrefix + "Click here to see our Special Offers.", alertMessagePrefix.length(), alertMessagePrefix.length() + 10);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The recovery runs on the UI thread because it resets views and shows
                            // a toast.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    reInitializeList();
                                    Toast.makeText(AppDataUploadBackup.this, "Server not responding, Please try after some times", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } else {
                    // Closes the dialog opened by initiateAfterBackupCommunication.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    JSONObject _jsonObject;
                    if (AppConstant.SYNC_UPLOAD_PROCESS)
                        _jsonObject = utility.stringToJSONObject(message).optJSONObject("ASYK");
                    else
                        _jsonObject = utility.stringToJSONObject(message).optJSONObject("ABAK");

                    // Only USTS equal to "1" deletes the stored communication references for this
                    // account, split into sync and device types.
                    if(_jsonObject != null && _jsonObject.optString("USTS", "0").equals("1")) {
                        AppPreference _preference = new AppPreference(getApplicationContext());
                        if(AppConstant.SYNC_UPLOAD_PROCESS) {
                            DBHelper.getInstance(getApplicationContext()).deleteAfterBackupCommunicationReferenceDetails(AppConstant.BACKUP_IN_SYNC, _preference.getStringPreferenceValue("Login_email_address"));
                        } else {
                            DBHelper.getInstance(getApplicationContext()).deleteAfterBackupCommunicationReferenceDetails(AppConstant.BACKUP_IN_DEVICE, _preference.getStringPreferenceValue("Login_email_address"));
                        }
                    }

                    // Any ASYK/ABAK object, confirmed or not, clears the selection list and map
                    // and moves on to the completion screen.
                    if (_jsonObject != null) {
                        AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.clear();
                        AppConstant.SELECTED_FILE_LIST_TO_BACKUP_MAP.clear();
                        goTo(AppAfterCompleteBackup.class);
                    }
                }
            } else {
                // Empty reply path: restores the Upload button and reports that the server did not
                // respond.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        utility.dismissProgressDialog();
                        reInitializeList();
                        Toast.makeText(AppDataUploadBackup.this, "Server not responding, Please try after some times", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else{
            // A null message means a failed request; the error object's text is shown.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    utility.dismissProgressDialog();
                    reInitializeList();
                    Toast.makeText(AppDataUploadBackup.this, error.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }



    }

    /**
     * Builds on the UI thread an alert whose characters from start to end act as a link. Ok
     * restores the Upload state via reInitializeList; both the link and "Get Special Offers"
     * restart AppDevices in a cleared task and open the upgrade page in a browser.
     */
    private void showAlertMessage(String titleMessage, String alertMessage, int start, int end) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(AppDataUploadBackup.this);

                builder.setCancelable(false);
                builder.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.logo_512));
                builder.setTitle(titleMessage);
                builder.setMessage(alertMessage);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        reInitializeList();
                        dialogInterface.dismiss();

                    }
                });
                builder.setNegativeButton("Get Special Offers", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                        Intent _intent = new Intent(AppDataUploadBackup.this, AppDevices.class);
                        _intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(_intent);

                        // The page address is APP_UPGRADE_URL with the stored Auto_login value
                        // appended.
                        Intent _openBrowserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(AppConstant.APP_UPGRADE_URL+new AppPreference(getApplicationContext()).getStringPreferenceValue("Auto_login")));
                        // EXTRA_APPLICATION_ID lets the browser reuse one window for links opened
                        // from this package.
                        _openBrowserIntent.putExtra(Browser.EXTRA_APPLICATION_ID,
                                RemoBACKUP.getInstance().getPackageName());
                        startActivity(_openBrowserIntent);
                    }
                });

                // Showing Alert Message
                final AlertDialog dialog = builder.create();
                dialog.show();
                // The message view exists only after show(), so the spannable text is set
                // afterwards.
                TextView tvMessage1 = dialog.findViewById(android.R.id.message);
                SpannableString s = new SpannableString(alertMessage);

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        dialog.dismiss();
                        finish();
                        Intent _intent = new Intent(AppDataUploadBackup.this, AppDevices.class);
                        _intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(_intent);

                        Intent _openBrowserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(AppConstant.APP_UPGRADE_URL +new AppPreference(getApplicationContext()).getStringPreferenceValue("Auto_login")));
                        _openBrowserIntent.putExtra(Browser.EXTRA_APPLICATION_ID,
                                RemoBACKUP.getInstance().getPackageName());
                        startActivity(_openBrowserIntent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // No default link styling; colour and style come from the other spans
                    }
                };

                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.rgb(0, 175, 240));
                StyleSpan italicSpan = new StyleSpan(android.graphics.Typeface.ITALIC);

                // Example: a 60-character prefix puts colour, italics and the click target on
                // characters 60 to 70, the words "Click here".
                s.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                s.setSpan(italicSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                s.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvMessage1.setText(s);
                // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the
                // text is only styled.
                tvMessage1.setMovementMethod(LinkMovementMethod.getInstance());

                Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                btnNegative.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_blue));
                Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnPositive.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_blue));
                btnPositive.setAllCaps(false);
                btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
                btnNegative.setAllCaps(false);
                btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
            }
        });

    }

    /**
     * Sums file sizes with long arithmetic; an empty selection gives 0.
     */
    private long getUploadFileSize() {
        long _size = 0;
        for (int i = 0; i < AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.size(); i++) {
            _size = _size + AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.get(i).getFileSize();
        }
        return _size;
    }
    //endregion


    //region AsyncTask Callback
    @Override
    public void onCallBack(String accountId, String type, Object result, Object extra) {
        // A non-null accountId means the upload finished: the id is kept and a connectivity check
        // tagged "AfterCommunication" leads to the after-upload request. A null id returns to
        // AppDevices with a toast.
        utility.dismissProgressDialog();
        if (accountId != null) {
            notification.showNotification("Backup successfull", "");
            uploadAccountId = accountId;
            CheckConnectivity.isInternetConnected(getBaseContext(), this, "AfterCommunication");
        }
        else {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent _intent = new Intent(AppDataUploadBackup.this, AppDevices.class);
                        _intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(_intent);

                        // String.valueOf turns a null extra into "null", so that case gets the
                        // retry message.
                        if (String.valueOf(extra).equals("Success"))
                            Toast.makeText(AppDataUploadBackup.this, "Already exists", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(AppDataUploadBackup.this, String.valueOf(extra) + "\nPlease try after some times", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    @Override
    public void onProgressUpdate(String message, int position, Object key, Object extra, Object result) {

        // The button is locked again on each update, keeping it disabled for the whole upload.
        btnUpload.setClickable(false);
        btnUpload.setEnabled(false);
        btnUpload.setBackgroundColor(ContextCompat.getColor(this, R.color.app_text_grey));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the row at the reported position is redrawn.
                backupDataAdapter.notifyItemChanged(position);
                tvCount.setText(String.valueOf(AppConstant.UPLOADED_FILE_LIST.size()));

                // The next file number is the uploaded count plus one; with 3 of 10 uploaded it
                // reads "Uploading 4 out of 10 files".
                int _count = AppConstant.UPLOADED_FILE_LIST.size() + 1;
                notification.showNotification("Uploading files...", "Uploading " + _count + " out of " + AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.size() + " files");

            }
        });

    }
    //endregion

    private void initiateAfterBackupCommunication(String accountId) {
        // The dialog is shown only while the activity is not closing, since a dialog cannot be
        // attached to a finishing window.
        if (!((Activity) context).isFinishing()) {
            utility.dismissProgressDialog();
            progressDialog = ProgressDialog.show(context, null, "Please wait... ", true, false);
        }

        // The reply to this ASYK or ABAK request is handled in the after-upload branch of
        // wssCallBack.
        if(AppConstant.SYNC_UPLOAD_PROCESS)
            new SocketHandler(utility.getAfterUploadCommunicationJSON("ASYK", accountId), this, this);
        else
            new SocketHandler(utility.getAfterUploadCommunicationJSON("ABAK", accountId), this, this);
    }

    /**
     * Returns the screen to its pre-upload state and clears both global in-progress flags; the
     * cancel icons and the rebuilt adapter come back only when files remain, otherwise
     * isUploadInitiated keeps its value.
     */
    private void reInitializeList() {
        btnUpload.setClickable(true);
        btnUpload.setEnabled(true);

        btnUpload.setText("Upload");

            tvSizeLabel.setVisibility(View.VISIBLE);
            tvSize.setVisibility(View.VISIBLE);
            tvCountLabel.setText("Total files: ");
            tvCount.setText(String.valueOf(AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.size()));
            btnUpload.setBackgroundColor(ContextCompat.getColor(this, R.color.app_blue));

        AppConstant.isSYNC_BACKUP_INPROGRESS = false;
        AppConstant.isDEVICE_BACKUP_INPROGRESS = false;

        if (AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.size() != 0) {
            isUploadInitiated = false;
            for (int i = 0; i < AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.size(); i++) {
                AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.get(i).setCancelDrawableVisibility(View.VISIBLE);
            }
            initializeAdapter();
        }
    }

    /**
     * "Normal" comes from the Upload click; any other type continues the after-upload step, and
     * only once onCallBack has stored an account id.
     */
    @Override
    public void connectionCallBack(Boolean isConnected, Object type) {
        if(isConnected) {

            if(type.equals("Normal")) {
                btnUpload.setClickable(false);
                btnUpload.setEnabled(false);
                btnUpload.setText("Uploading...");
                // Result lists are cleared so the uploaded count starts from 0 for this run.
                AppConstant.UPLOADED_FILE_LIST.clear();
                AppConstant.NOT_UPLOADED_FILE_LIST.clear();

                tvSizeLabel.setVisibility(View.GONE);
                tvSize.setVisibility(View.GONE);
                tvCountLabel.setText("Uploaded Files: ");
                tvCount.setText(String.valueOf(AppConstant.UPLOADED_FILE_LIST.size()));
                btnUpload.setBackgroundColor(ContextCompat.getColor(this, R.color.app_text_grey));

                // The in-progress flags mirror the process type, while the upload flags stay false
                // until initiateBackup sets them.
                AppConstant.isSYNC_BACKUP_INPROGRESS = AppConstant.SYNC_UPLOAD_PROCESS;
                AppConstant.isDEVICE_BACKUP_INPROGRESS = AppConstant.DEVICE_UPLOAD_PROCESS;
                AppConstant.isUploadInitiated = false;
                AppConstant.isUploadInProgress = false;

                // An empty selection stops here with a snackbar instead of sending a request.
                if (AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.size() != 0) {
                    isUploadInitiated = true;
                    for (int i = 0; i < AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.size(); i++) {
                        // Cancel icons are hidden so no file can be removed during the upload, and
                        // the adapter is rebuilt before the request goes out.
                        AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.get(i).setCancelDrawableVisibility(View.GONE);
                    }
                    initializeAdapter();
                    checkUploadProcess();
                }else {
                    utility.dismissProgressDialog();
                    utility.showSnackBar(btnUpload, "Please select Photo(s)");
                }

            } else if(uploadAccountId != null) {
                initiateAfterBackupCommunication(uploadAccountId);
            }
        } else {
            // Without internet either phase stops here; the dialog is closed and a snackbar shows
            // the no-internet message.
            utility.dismissProgressDialog();
            utility.showSnackBar(btnUpload, AppConstant.NO_INTERNET_MESSAGE);
        }
    }
}
