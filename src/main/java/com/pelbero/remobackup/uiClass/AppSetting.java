/*
 * Builds the account settings screen for the backup app: it fills labels and check boxes from
 * AppPreference and DBHelper, writes each toggle back to the database, and then mirrors the
 * database values into preferences through setPreference. onCreate must run findViewById, then
 * setToolBarProperties, then initializeData, because each step uses fields that the step before it
 * assigned. The screen also clears the cache directory, opens support, feedback, rating, help and
 * upgrade pages, and runs logout. Logout wipes local tables, preferences, the scheduled
 * communication alarm and the temp folder, then returns to the login screen. A passcode dialog
 * checks a four-character code before the code is stored.
 */
package com.pelbero.remobackup.uiClass;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Browser;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.dbHelper.DBHelper;
import com.pelbero.remobackup.helper.RemoBACKUP;
import com.pelbero.remobackup.helper.RemoBackupService;
import com.pelbero.remobackup.helper.communication.NormalCommunication;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;
import com.pelbero.remobackup.util.AppUtility;

import java.io.File;

/**
 * Registered as the click listener for the upgrade and clear-cache buttons; both go through the
 * single onClick switch on the view id.
 */
public class AppSetting extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared database singleton; settings rows are keyed by the logged-in email address read from
     * preferences.
     */
    private DBHelper dbHelper;
    private Button btnClearCache;
    private AppUtility utility;
    /**
     * Value labels that show stored sizes, the account email and the version text; the size labels
     * are filled from byte counts by AppUtility.getSizefromBytes.
     */
    private TextView tvCache, tvSettingsAppVersion, tvEmailAddress, tvSyncSpaceUsed, tvBackupSpaceUsed;
    /**
     * Labels that show "Enabled" or "Disabled" next to each toggle; they are kept in step with
     * their check boxes through enabledLabel.
     */
    private TextView tvPhotoBackupEnable, tvBackupOverWifi, tvFileVersioning;
    private AppPreference preference;
    private Button btnUpgrade;
    private Toolbar toolbar;
    private ScrollView scrollView;
    private TextView tvSubscriptionType, tvPasscodeEnable;
    /**
     * Toggles whose state is loaded from preferences or the database and written back through
     * DBHelper insert calls.
     */
    private CheckBox chkEnableFileVersioning, chkEnablePhotoBackup, chkEnableBackupOverWifi, chkEnablePasscode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);
        // Phones are locked to portrait; the isTablet resource decides this, so tablets keep free
        // rotation.
        if (! getResources().getBoolean(R.bool.isTablet)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Preference and utility must exist before findViewById, because that method already reads
        // preferences to fill the subscription label and the check boxes.
        preference = new AppPreference(this);
        utility = new AppUtility(this);
        dbHelper = DBHelper.getInstance(this);
        findViewById();
        setToolBarProperties();
        initializeData();
    }

    private void findViewById() {
        toolbar = findViewById(R.id.app_tool_bar);
        scrollView = findViewById(R.id.scroll_view);
        tvEmailAddress = findViewById(R.id.tv_email_address_value);
        tvSettingsAppVersion = findViewById(R.id.tv_settings_app_version);
        tvCache = findViewById(R.id.tv_clear_cache_value);
        tvBackupSpaceUsed = findViewById(R.id.tv_backup_space_used_value);
        tvSyncSpaceUsed = findViewById(R.id.tv_sync_space_used_value);
        tvPhotoBackupEnable = findViewById(R.id.tv_photo_backup);
        tvBackupOverWifi = findViewById(R.id.tv_backup_over_wifi);
        tvPasscodeEnable = findViewById(R.id.tv_passcode);
        tvSubscriptionType = findViewById(R.id.tv_upgrade_my_account_value);
        tvFileVersioning = findViewById(R.id.tv_file_versioning);
        // Subscription label is the status text for the stored "SBTP" value followed by the total
        // container size in parentheses, for example "status (2 GB)". An empty stored size reads
        // as "0", as the used sizes do in initializeData.
        String backupTotalSizeInContainer = preference.getStringPreferenceValue("BackupTotalSizeInContainer");
        tvSubscriptionType.setText(utility.getSubscriptionStatus(preference.getStringPreferenceValue("SBTP")) + " (" + utility.getSizefromBytes(Long.parseLong(backupTotalSizeInContainer.isEmpty() ? "0" : backupTotalSizeInContainer)) + ")");
        chkEnablePasscode = findViewById(R.id.chk_enable_passcode);
        chkEnableBackupOverWifi = findViewById(R.id.chk_enable_backup_over_wifi);
        chkEnableFileVersioning = findViewById(R.id.chk_enable_file_versioning);
        // These first check states come from preferences; initializeData later overwrites the
        // photo backup state with the database value.
        chkEnableBackupOverWifi.setChecked(preference.getBooleanPreferenceValue("BackupOverWIFI"));
        chkEnablePhotoBackup = findViewById(R.id.chk_enable_photo_backup);
        chkEnablePhotoBackup.setChecked(preference.getBooleanPreferenceValue("EnablePhotoBackup"));
        btnClearCache = findViewById(R.id.btn_clear_cache);
        btnUpgrade = findViewById(R.id.btn_upgrade);
    }

    private void initializeData() {
        btnUpgrade.setOnClickListener(this);
        String backupSpaceInContainer = preference.getStringPreferenceValue("BackupUsedSizeInContainer");
        // An empty stored size is treated as "0", so a fresh install shows a zero size instead of
        // failing in parseLong.
        tvBackupSpaceUsed.setText(utility.getSizefromBytes(Long.parseLong(backupSpaceInContainer.isEmpty() ? "0" : backupSpaceInContainer)));
        // Same empty-to-zero rule as above, applied to the sync usage value.
        String backupSpaceUsedInSync = !preference.getStringPreferenceValue("BackupUsedSizeInSync").equals("") ? preference.getStringPreferenceValue("BackupUsedSizeInSync") : "0";
        tvSyncSpaceUsed.setText(utility.getSizefromBytes(Long.parseLong(backupSpaceUsedInSync)));
        btnUpgrade.setOnClickListener(this);
        tvPasscodeEnable.setText(enabledLabel(preference.getBooleanPreferenceValue("EnablePasscode")));
        btnClearCache.setOnClickListener(this);
        tvCache.setText("10MB");
        tvEmailAddress.setText(preference.getStringPreferenceValue("Login_email_address"));
        tvSettingsAppVersion.setText(String.valueOf(Build.VERSION.SDK_INT));
        // File versioning is the one toggle whose initial state comes from preferences alone; the
        // photo backup and passcode toggles below are read from the database.
        chkEnableFileVersioning.setChecked(preference.getBooleanPreferenceValue(AppConstant.FILE_VERSION));
        chkEnablePhotoBackup.setChecked((Boolean) dbHelper.getSettingsValue("SettingsPhotoBackupEnable", preference.getStringPreferenceValue("Login_email_address")));
        chkEnablePasscode.setChecked((Boolean) dbHelper.getSettingsValue("SettingsPasscodeEnable", preference.getStringPreferenceValue("Login_email_address")));
        // Labels are set from the check boxes only after every box holds its final value, so the
        // text matches what the user sees.
        tvPasscodeEnable.setText(enabledLabel(chkEnablePasscode.isChecked()));
        tvPhotoBackupEnable.setText(enabledLabel(chkEnablePhotoBackup.isChecked()));
        tvBackupOverWifi.setText(enabledLabel(chkEnableBackupOverWifi.isChecked()));
        tvFileVersioning.setText(enabledLabel(chkEnableFileVersioning.isChecked()));
        // Versioning changes are written to both preferences and the database at once; unlike the
        // other toggles, this path does not call setPreference.
        chkEnableFileVersioning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tvFileVersioning.setText(enabledLabel(isChecked));
                preference.insertBooleanPreference(AppConstant.FILE_VERSION, isChecked);
                dbHelper.updateSettingsFileVersioningDetails(isChecked, preference.getStringPreferenceValue("Login_email_address"));
            }
        });

        // The click handler is installed from the checked-change callback, so it exists only after
        // the box has changed state at least once. Each change replaces the previous handler.
        chkEnablePasscode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                tvPasscodeEnable.setText(enabledLabel(isChecked));
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Turning the box on opens the passcode dialog, which stores the code only
                        // if it validates. Turning it off stores an empty code with the flag
                        // false.
                        if (chkEnablePasscode.isChecked()) {
                            enablePassword();
                        } else {
                            dbHelper.updateSettingsPasscodeDetails("", false, preference.getStringPreferenceValue("Login_email_address"));
                            tvPasscodeEnable.setText(enabledLabel(false));
                            setPreference();
                        }
                    }
                });
            }
        });

        chkEnablePhotoBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // The click handler captures isChecked from the latest state change and writes
                // that value to the database, then refreshes preferences from it.
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dbHelper.updateSettingsPhotoBackupDetails(isChecked, preference.getStringPreferenceValue("Login_email_address"));
                        tvPhotoBackupEnable.setText(enabledLabel(isChecked));
                        setPreference();
                    }
                });
            }
        });
        chkEnableBackupOverWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Same pattern as photo backup: the captured state is saved to the database and
                // then copied into preferences by setPreference.
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tvBackupOverWifi.setText(enabledLabel(isChecked));
                        dbHelper.updateSettingsBackupOnlyOnWIFIDetails(isChecked, preference.getStringPreferenceValue("Login_email_address"));
                        setPreference();
                    }
                });
            }
        });
        // Copies the database flags into preferences once on open, so preferences agree with what
        // the screen loaded.
        setPreference();
        setCacheSize();
        // When the caller passes a "SettingsFor" extra, the screen scrolls to the version row. The
        // work is posted to the scroll view so it runs after layout, when child positions are
        // known.
        if (getIntent().getStringExtra("SettingsFor") != null) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        tvSettingsAppVersion.getParent().requestChildFocus(tvSettingsAppVersion, tvSettingsAppVersion);
                    } catch (Exception e) {
                        Log.d("TAG", "run: 19");
                    }
                }
            });
        }
    }

    /**
     * Reads the passcode, photo backup and Wi-Fi-only flags for the current email from the
     * database and stores them in preferences. It is called after every database write so that
     * other code reading preferences sees the new values.
     */
    private void setPreference() {

        preference.insertBooleanPreference("EnablePasscode",
                (Boolean) dbHelper.getSettingsValue("SettingsPasscodeEnable", preference.getStringPreferenceValue("Login_email_address")));
        preference.insertBooleanPreference("EnablePhotoBackup",
                (Boolean) dbHelper.getSettingsValue("SettingsPhotoBackupEnable", preference.getStringPreferenceValue("Login_email_address")));
        preference.insertBooleanPreference("BackupOverWIFI",
                (Boolean) dbHelper.getSettingsValue("SettingsBackupOnlyOnWifi", preference.getStringPreferenceValue("Login_email_address")));
    }

    /**
     * Adds the lengths of the direct entries of the cache directory only; files inside subfolders
     * are not counted, and a subfolder contributes its own length value.
     */
    private void setCacheSize() {
        long cacheSize = 0;
        for (File file : this.getCacheDir().listFiles()) {
            cacheSize += file.length();
        }
        tvCache.setText(utility.getSizefromBytes(cacheSize));
    }

    /**
     * Deletes a file or a whole directory tree depth-first: children go first, so each directory
     * is empty when its own delete runs. It stops and returns false at the first entry that cannot
     * be deleted and leaves the rest in place. A null or missing path also returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * The action bar title is cleared so only the toolbar layout shows. The logo acts as a home
     * button back to AppDevices.
     */
    private void setToolBarProperties() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        toolbar.findViewById(R.id.img_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(AppSetting.this, AppDevices.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The tab to open is chosen from static process flags in priority order: all
                // devices, then sync folder, and otherwise the current device.
                if (AppConstant.ALL_DEVICE_PROCESS)
                    intent.putExtra("JUMP_TO", "AppAllDevice");
                else if (AppConstant.SYNC_PROCESS)
                    intent.putExtra("JUMP_TO", "SyncFolder");
                else
                    intent.putExtra("JUMP_TO", "CurrentDevice");
                utility.startActivity(intent);

            }
        });
    }

    /**
     * Opens the support page in a browser. EXTRA_APPLICATION_ID tags the request with this
     * package, so the browser can reuse the same tab on repeat taps.
     */
    public void onAppSupport(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstant.SUPPORT_URL));
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
        startActivity(intent);
    }

    /**
     * Builds a send intent with a fixed recipient, subject and body, and shows a chooser so the
     * user picks the mail app.
     */
    public void onAppFeedBack(View view) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType(AppConstant.FEEDBACK_TYPE);
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppConstant.FEEDBACK_MAIL_ID});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, AppUtility.getFeedbackSubject());
        sendIntent.putExtra(Intent.EXTRA_TEXT, AppUtility.getFeedbackContent());
        startActivity(Intent.createChooser(sendIntent, AppConstant.FEEDBACK_TITLE));
    }

    public void onAppRateUs(View view) {
        Uri uri = Uri.parse(AppUtility.getMarketLink(getApplicationContext()));
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY together with NEW_DOCUMENT and MULTIPLE_TASK opens the store page as its own
        // task, so pressing back returns here and not to a leftover store screen.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(AppUtility.getPlayStoreErrorLink(getApplicationContext()))));
        }
    }

    public void onClickHelp(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.backupvendor.example/help-manual/backup/"));
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, RemoBACKUP.getInstance().getPackageName());
        utility.startActivity(intent);
    }

    /**
     * Inflates the settings menu; every item in it leads to the logout check in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_app_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Logout is refused while an upload runs, and a snackbar asks the user to wait. Any
            // selected item otherwise starts the logout confirmation.
            if (AppConstant.isUploadInProgress)
                Snackbar.make(toolbar, "Backup in progress, please wait...", Snackbar.LENGTH_SHORT).show();
            else
                logoutProcess();
        } catch (Exception e) {

        }
        return super.onOptionsItemSelected(item);
    }

    private void logoutProcess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure, you want to log out?");
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dbHelper.deleteSyncTable();
                dbHelper.deleteHomeScreenData();
                dbHelper.deleteOfflineBackupData(null, null);
                resetPreferenceValue();
                stopRepeatCommunication();
                dialog.dismiss();
                deleteDirectory(utility.getRemoBackupDirectory());
                goToLogin();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        // Dialog buttons exist only after show(); getButton returns null before that, so the
        // styling has to come after this call.
        alertDialog.show();
        Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_blue));
        Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnPositive.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_blue));
        btnPositive.setAllCaps(false);
        btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
        btnNegative.setAllCaps(false);
        btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
    }

    /**
     * Deletes the temp folder tree first and removes the given root folder only when the temp
     * folder no longer exists. Nothing happens if the root is not a directory or the temp folder
     * is absent.
     */
    private void deleteDirectory(File file) {
        if (file.isDirectory() && utility.getTempFolderFile().exists()) {
            deleteLocalFile(utility.getTempFolderFile());
            if (!utility.getTempFolderFile().exists()) {
                file.delete();
            }
        }
    }

    /**
     * Recursive delete with the same stop-at-first-failure rule as deleteDir, but it assumes a
     * non-null file and a readable listing.
     */
    private boolean deleteLocalFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();

            for (File child : files) {
                boolean success = deleteLocalFile(child);
                if (!success) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    private void stopRepeatCommunication() {
        // Cancelling needs a PendingIntent that matches the one used to schedule the alarm: same
        // request code, same target receiver class. A different code or target would leave the
        // alarm running.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                123456,
                new Intent(AppSetting.this, NormalCommunication.class),
                PendingIntent.FLAG_MUTABLE);
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        manager.cancel(pendingIntent);
    }

    /**
     * Closes this screen and starts login with CLEAR_TASK so the user cannot go back into the
     * logged-out session.
     */
    private void goToLogin() {
        finish();
        Intent intent = new Intent(AppSetting.this, AppLogin.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        utility.startActivity(intent);
    }


    private void resetPreferenceValue() {
        onUserLogout();
    }

    /**
     * Removes every stored preference, including login email, sizes and toggle flags.
     */
    private void onUserLogout() {

        preference.clearPreferenceData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_clear_cache) {
            clearCache();
        } else if (v.getId() == R.id.btn_upgrade) {
            // The upgrade link is the base upgrade URL with the stored "Auto_login" value appended
            // directly.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstant.APP_UPGRADE_URL + preference.getStringPreferenceValue("Auto_login")));
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, RemoBACKUP.getInstance().getPackageName());
            utility.startActivity(intent);
        }
    }

    /**
     * Deletes the cache directory tree, then recounts it so the label shows what actually remains.
     */
    private void clearCache() {
        deleteDir(getCacheDir());
        setCacheSize();
    }

    /**
     * Shows a dialog for a new passcode and its confirmation. The code is saved and the passcode
     * service started only when both trimmed entries are exactly four characters and equal. Cancel
     * stores an empty passcode and clears the toggle.
     */
    private void enablePassword() {
        View alertLayout = LayoutInflater.from(this).inflate(R.layout.activity_enable_password, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(alertLayout);
        final EditText edtNewPassword = alertLayout.findViewById(R.id.edt_new_password);
        edtNewPassword.setTypeface(Typeface.DEFAULT);
        final EditText edtConfirmPassword = alertLayout.findViewById(R.id.edt_confirm_password);
        edtConfirmPassword.setTypeface(Typeface.DEFAULT);
        builder.setCancelable(false);
        // The buttons get null listeners here and real ones in onShow. A builder listener would
        // always close the dialog, while a listener set directly on the button keeps it open when
        // validation fails.
        builder.setPositiveButton("Ok", null);
        builder.setNegativeButton("Cancel", null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btnPositive.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_blue));
                btnPositive.setAllCaps(false);
                btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String newPassword = edtNewPassword.getText().toString().trim();
                        String confirmPassword = edtConfirmPassword.getText().toString().trim();
                        // Example: "12345" fails the length check and keeps focus on the first
                        // field. "1234" with confirmation "1243" clears the confirm field and
                        // shows the mismatch error.
                        if (newPassword.length() != 4) {
                            edtNewPassword.requestFocus();
                            edtNewPassword.setError("Password should be in 4 character(s)");
                        } else if (!newPassword.equals(confirmPassword)) {
                            edtConfirmPassword.requestFocus();
                            edtConfirmPassword.setText("");
                            edtConfirmPassword.setError("Password doesn't match");
                        } else {
                            alertDialog.dismiss();
                            dbHelper.updateSettingsPasscodeDetails(newPassword, true, preference.getStringPreferenceValue("Login_email_address"));
                            tvPasscodeEnable.setText(enabledLabel(true));
                            // Setting the box here fires its checked-change callback, which
                            // updates the label and installs a fresh click handler.
                            chkEnablePasscode.setChecked(true);
                            startService();
                            setPreference();
                        }
                    }
                });
                Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                btnNegative.setAllCaps(false);
                btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
                btnNegative.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_blue));
                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel both closes the dialog and writes passcode-off to the database,
                        // so the check box never stays checked without a stored code.
                        dialog.dismiss();
                        dbHelper.updateSettingsPasscodeDetails("", false, preference.getStringPreferenceValue("Login_email_address"));
                        tvPasscodeEnable.setText(enabledLabel(false));
                        chkEnablePasscode.setChecked(false);
                        setPreference();
                    }
                });
            }
        });
        alertDialog.show();
        // Pressing Enter or Done in the confirm field runs the same validation and save steps as
        // the Ok button.
        edtConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    String newPassword = edtNewPassword.getText().toString().trim();
                    String confirmPassword = edtConfirmPassword.getText().toString().trim();
                    if (newPassword.length() != 4) {
                        edtNewPassword.requestFocus();
                        edtNewPassword.setError("Password should be in 4 character(s)");
                    } else if (!newPassword.equals(confirmPassword)) {
                        edtConfirmPassword.requestFocus();
                        edtConfirmPassword.setText("");
                        edtConfirmPassword.setError("Password doesn't match");
                    } else {
                        alertDialog.dismiss();
                        dbHelper.updateSettingsPasscodeDetails(newPassword, true, preference.getStringPreferenceValue("Login_email_address"));
                        tvPasscodeEnable.setText(enabledLabel(true));
                        chkEnablePasscode.setChecked(true);
                        startService();
                        setPreference();
                    }
                }
                // Returning false lets the default editor action run as well, after this handler.
                return false;
            }
        });
    }

    /**
     * Starts the backup service once a passcode has been stored; it runs only from the passcode
     * success path.
     */
    private void startService() {
        AppSetting.this.startService(new Intent(AppSetting.this, RemoBackupService.class));
    }

    /**
     * Converts a flag to the label text shown beside each toggle: true gives "Enabled", false
     * gives "Disabled".
     */
    private String enabledLabel(boolean enabled) {
        return enabled ? "Enabled" : "Disabled";
    }

}
