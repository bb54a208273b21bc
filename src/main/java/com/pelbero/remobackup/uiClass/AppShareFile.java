/*
 * Shares one backed-up file, either publicly through a link built from a fresh unique id and
 * handed to the system share sheet, or privately with one email address. Both paths end in the
 * same two-step socket exchange: startShareCommunication first sends a BSYK or BBAK request,
 * chosen by AppConstant.SYNC_PROCESS, to fetch account and container details. wssCallBack then
 * sends a PBSR or PRSR request built from the returned container and account ids. The
 * isPrivateShare flag is set by onActivityResult or connectionCallBack before that exchange
 * starts, and it decides which second request goes out. The two share checkboxes are kept mutually
 * exclusive. publicSharePassword and privateShareUserName carry dialog input into the request
 * JSON.
 */
package com.pelbero.remobackup.uiClass;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.dbHelper.DBHelper;
import com.pelbero.remobackup.helper.IDialogCallBack;
import com.pelbero.remobackup.helper.internet_connectivity.CheckConnectivity;
import com.pelbero.remobackup.helper.internet_connectivity.IConnectivityCallBack;
import com.pelbero.remobackup.helper.socket_communication.IWSSCommunicationCallBack;
import com.pelbero.remobackup.helper.socket_communication.SocketHandler;
import com.pelbero.remobackup.model.ModelBlobDetails;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;
import com.pelbero.remobackup.util.AppUtility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own dialog, socket, connectivity and checkbox listener. As a checkbox
 * listener it is registered only on the password-protection checkbox, so its onCheckedChanged
 * always refers to that box.
 */
public class AppShareFile extends AppCompatActivity implements IDialogCallBack, IWSSCommunicationCallBack, CompoundButton.OnCheckedChangeListener, IConnectivityCallBack {
    private Toolbar toolbar;
    private AppUtility utility;
    private AppPreference preference;
    private CheckBox chkPublicShare, chkPrivateShare, chkPasswordProtection;
    private Button btnPublicShare, btnPrivateShare, btnPrivateShareAddUser, btnClearUser;
    private TextView tvCaption, tvBlobFileName, tvPublicShareFilePath, tvPrivateShareUser;
    private ImageView imgBlobView;
    private CardView cvClearUsers, cvPrivateShare, cvPrivateShareAddUser;
    private LinearLayout llPublicSharingLayout, llPrivateShareLayout;
    private ModelBlobDetails modelBlobDetails;
    /**
     * shareUniqueId is sent as SRID and embedded in shareBlobURL, so the shown link and the
     * registered share always use the same id. An empty publicSharePassword means no password. An
     * empty privateShareUserName means no recipient, and privateShareProperties tests exactly
     * that.
     */
    private String shareUniqueId, shareBlobURL, deviceName, deviceUniqueId, storageBlobName, fileName, publicSharePassword = "", privateShareUserName = "";
    /**
     * isPrivateShare is assigned only in onActivityResult and connectionCallBack, each just before
     * startShareCommunication reads it. wssCallBack reads it again when the first response
     * arrives.
     */
    private Boolean isPrivateShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_file);
        // The screen is locked to portrait only when the resource flag says the device is not a
        // tablet.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        utility = new AppUtility(this);
        // utility must exist before the views are bound, because the button listeners and
        // initializeValue use it. The views must be bound before the toolbar is configured and
        // before setInitializeValue writes text and images into them.
        findViewById();
        setToolBarProperties();
        initializeValue();
    }

    private void findViewById() {
        toolbar = findViewById(R.id.app_tool_bar);
        tvCaption = findViewById(R.id.tv_caption);
        imgBlobView = findViewById(R.id.img_blob_file_image);
        tvBlobFileName = findViewById(R.id.tv_blob_file_name);
        tvPublicShareFilePath = findViewById(R.id.tv_public_sharing_path);
        chkPublicShare = findViewById(R.id.chk_public_sharing);
        chkPasswordProtection = findViewById(R.id.chk_password_protected);
        // Only this checkbox routes to the activity's onCheckedChanged, which opens the four-digit
        // password dialog.
        chkPasswordProtection.setOnCheckedChangeListener(this);
        chkPrivateShare = findViewById(R.id.chk_private_sharing);
        btnPublicShare = findViewById(R.id.btn_public_share);
        btnPrivateShareAddUser = findViewById(R.id.btn_private_share_add_user);
        btnClearUser = findViewById(R.id.btn_private_share_clear_all_user);
        btnPrivateShare = findViewById(R.id.btn_private_share);
        cvClearUsers = findViewById(R.id.cv_private_share_clear_all_user);
        cvPrivateShare = findViewById(R.id.cv_private_share);
        cvPrivateShareAddUser = findViewById(R.id.cv_add_user);
        tvPrivateShareUser = findViewById(R.id.tv_private_share_users);
        llPublicSharingLayout = findViewById(R.id.ll_public_sharing_enable);
        llPrivateShareLayout = findViewById(R.id.ll_private_share);
        // These initial states are set before any listener is attached, so no listener fires here;
        // public sharing is the default mode.
        chkPublicShare.setChecked(true);
        chkPrivateShare.setChecked(false);
        btnPrivateShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until connectionCallBack re-enables it, so a second
                // tap cannot start another connectivity check while one is pending.
                btnPrivateShare.setClickable(false);
                btnPrivateShare.setEnabled(false);
                privateShare();
            }
        });
        chkPublicShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Checking public unchecks private, which fires the private listener's else
                    // branch and clears the recipient. CompoundButton fires listeners only on an
                    // actual state change, so the two listeners do not loop.
                    chkPrivateShare.setChecked(!isChecked);
                    llPublicSharingLayout.setVisibility(View.VISIBLE);
                    publicSharePassword = "";
                } else {
                    llPublicSharingLayout.setVisibility(View.GONE);
                    publicSharePassword = "";
                }
                // This runs in both branches. If the box was checked, unchecking it fires
                // onCheckedChanged, which clears publicSharePassword as well.
                chkPasswordProtection.setChecked(false);
            }
        });
        chkPrivateShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    chkPublicShare.setChecked(!isChecked);
                    llPrivateShareLayout.setVisibility(View.VISIBLE);
                    // privateShareProperties chooses between the add-user card and the share/clear
                    // cards, depending on whether a recipient is set.
                    privateShareProperties();
                } else {
                    // The recipient is cleared before privateShareProperties runs, so the inner
                    // cards are left in their no-recipient state for the next time private mode
                    // opens.
                    tvPrivateShareUser.setText("");
                    privateShareUserName = "";
                    privateShareProperties();
                    llPrivateShareLayout.setVisibility(View.GONE);
                }
            }
        });
        btnPublicShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap makes a new id, so every public share yields a distinct link. The same
                // id then goes to the server as SRID in the PBSR request.
                shareUniqueId = utility.getUID();
                shareBlobURL = "http://my.backup-service.example/publicshare?srid=" + shareUniqueId;
                tvPublicShareFilePath.setText(shareBlobURL);
                // This only opens the chooser; the share is registered with the server later, from
                // onActivityResult.
                publicShare();
            }
        });
        btnPrivateShareAddUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addUserForPrivateShare();
            }
        });
        btnClearUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the stored name and the label, then refreshing, swaps the share and
                // clear cards back to the add-user card.
                tvPrivateShareUser.setText("");
                privateShareUserName = "";
                privateShareProperties();
            }
        });
        llPrivateShareLayout.setVisibility(View.GONE);
        llPublicSharingLayout.setVisibility(View.VISIBLE);
    }

    private void setToolBarProperties() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        toolbar.findViewById(R.id.img_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current screen closes and AppDevices is brought back with CLEAR_TOP. JUMP_TO
                // picks the tab from the global flags, and ALL_DEVICE_PROCESS takes precedence
                // over SYNC_PROCESS.
                finish();
                Intent intent = new Intent(AppShareFile.this, AppDevices.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (AppConstant.ALL_DEVICE_PROCESS) {
                    intent.putExtra("JUMP_TO", "AppAllDevice");
                } else if (AppConstant.SYNC_PROCESS) {
                    intent.putExtra("JUMP_TO", "SyncFolder");
                } else {
                    intent.putExtra("JUMP_TO", "CurrentDevice");
                }
                utility.startActivity(intent);
            }
        });
    }

    private void initializeValue() {
        preference = new AppPreference(AppShareFile.this);
        deviceName = getIntent().getStringExtra("DeviceName");
        deviceUniqueId = getIntent().getStringExtra("DeviceUniqueId");
        // The extra holds the storage blob name and the file name joined by a delimiter
        fileName = getIntent().getStringExtra("StorageBlobNameAndFileName").split("\\*\\*\\*\\*\\*Morgan\\*\\*\\*\\*\\*")[1];
        // storageBlobName is the key for the global blob-detail maps and is sent as BLBN in the
        // share request.
        storageBlobName = getIntent().getStringExtra("StorageBlobNameAndFileName").split("\\*\\*\\*\\*\\*Morgan\\*\\*\\*\\*\\*")[0];
        // An id is generated up front so a link can be shown before the user taps share.
        shareUniqueId = utility.getUID();
        setInitializeValue();
    }

    private void setInitializeValue() {
        tvCaption.setText(deviceName);
        if (AppConstant.SYNC_PROCESS) {
            // The details come from whichever global map matches the current mode. The entry for
            // storageBlobName must exist, because modelBlobDetails is dereferenced immediately
            // below.
            modelBlobDetails = AppConstant.SYNC_CONTAINER_BLOB_DETAILS_MAP.get(storageBlobName);
        } else {
            modelBlobDetails = AppConstant.INDIVIDUAL_DEVICE_CONTAINER_BLOB_DETAILS_MAP.get(storageBlobName);
        }
        shareBlobURL = "http://my.backup-service.example/publicshare?srid=" + shareUniqueId;
        // A null size is treated as "0". A size of "2048" becomes 2048 bytes, which
        // getSizefromBytes formats for display under the file name.
        long blobSize = Long.parseLong(modelBlobDetails.getBlobFileSize() == null ? "0" : modelBlobDetails.getBlobFileSize());
        tvBlobFileName.setText(fileName + "\n" + utility.getSizefromBytes(blobSize));
        tvPublicShareFilePath.setText(shareBlobURL);
        File blobFile = new File(utility.getTempFolderFile(), modelBlobDetails.getBlobFileName());
        getImageLoader().displayImage("file://" + blobFile.toString(), imgBlobView, utility.getImageLoaderOption(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The file-type icon is shown while loading and again on failure or cancel; the
                // real bitmap replaces it only on successful completion.
                imgBlobView.setImageDrawable((Drawable) utility.getFileDrawable(modelBlobDetails.getBlobFileName()));
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                imgBlobView.setImageDrawable((Drawable) utility.getFileDrawable(modelBlobDetails.getBlobFileName()));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imgBlobView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                imgBlobView.setImageDrawable((Drawable) utility.getFileDrawable(modelBlobDetails.getBlobFileName()));
            }
        });
    }

    private ImageLoader getImageLoader() {
        // Returns the shared ImageLoader instance after initializing it with the default
        // configuration for this context.
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        return imageLoader;
    }

    private void publicShare() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, fileName);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBlobURL);
        // The request code 1001 is not checked on return; onActivityResult treats any return as
        // the end of a public share.
        startActivityForResult(Intent.createChooser(sendIntent, "Title"), 1001);
    }

    private void privateShare() {
        // The check runs with the "Normal" mode string and reports back through
        // connectionCallBack. Only that callback sets isPrivateShare to true and starts the
        // exchange.
        CheckConnectivity.isInternetConnected(getApplicationContext(), AppShareFile.this, "Normal");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the chooser always starts the public path, whatever resultCode is.
        isPrivateShare = false;
        startShareCommunication();
    }

    private void startShareCommunication() {
        DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
        // For a private share, the progress dialog is skipped when the passcode setting is enabled
        // for the logged-in email. The public path always shows it.
        if (isPrivateShare) {
            if (!(Boolean) dbHelper.getSettingsValue("SettingsPasscodeEnable", preference.getStringPreferenceValue("Login_email_address"))) {
                utility.showProgressDialog(null);
            }
        } else {
            utility.showProgressDialog(null);
        }
        // The key chosen here must match the key wssCallBack looks up in the response, so
        // SYNC_PROCESS must not change between the two.
        if (AppConstant.SYNC_PROCESS) {
            new SocketHandler(getCommunicationJSON("BSYK"), AppShareFile.this, AppShareFile.this);
        } else {
            new SocketHandler(getCommunicationJSON("BBAK"), AppShareFile.this, AppShareFile.this);
        }
    }

    /**
     * Builds {"BBAK":{"CUID":...,"DUID":...}} (or with BSYK as the key) from the stored customer
     * id and this device's id. It returns null if building fails.
     */
    private String getCommunicationJSON(String key) {
        JSONObject root;
        JSONObject requestJSON;
        try {
            root = new JSONObject();
            requestJSON = new JSONObject();
            requestJSON.put("CUID", preference.getStringPreferenceValue("Customer_UID"));
            requestJSON.put("DUID", deviceUniqueId);
            root.put(key, requestJSON);
        } catch (Exception exception) {
            return null;
        }
        return root.toString();
    }

    /**
     * Builds the second request. For PBSR it holds CUID, SPWD (the four-digit password or ""),
     * AID, CNTID, BLBN, SRID, NTWK "Android", FLNM, FLSZ and FLLM. For PRSR it uses SEID with the
     * recipient email plus a fixed MSG instead of SRID and NTWK.
     */
    private String getShareCommunicationJSON(String requestKey, String credentialKey, String credentialValue, String containerID, String accountId) {
        JSONObject requestJSON = new JSONObject(), request;
        try {
            requestJSON.put("CUID", preference.getStringPreferenceValue("Customer_UID"));
            requestJSON.put(credentialKey, credentialValue);
            requestJSON.put("AID", accountId);
            requestJSON.put("CNTID", containerID);
            requestJSON.put("BLBN", storageBlobName);
            if (requestKey.equals("PBSR")) {
                requestJSON.put("SRID", shareUniqueId);
                requestJSON.put("NTWK", "Android");
            } else {
                requestJSON.put("MSG", "sharing with my friend");
            }
            requestJSON.put("FLNM", fileName);
            requestJSON.put("FLSZ", modelBlobDetails.getBlobFileSize());
            // The last-access value must be a numeric epoch-milliseconds string, because
            // Long.parseLong throws otherwise.
            requestJSON.put("FLLM", getLastModified(Long.parseLong(modelBlobDetails.getBlobFileLastAccessTime())));
            request = new JSONObject();
            request.put(requestKey, requestJSON);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // org.json escapes "/" as "\/"; those are sent as plain slashes, while the other escapes
        // (quotes and backslashes inside values) stay.
        return request.toString().replace("\\/", "/");
    }

    private String getLastModified(long timeStamp) {
        // The format uses a 12-hour clock in the device's default time zone. The replace calls
        // normalize locale markers, so "02:05:09 pm" and "02:05:09 p.m." both end as "02:05:09
        // PM".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
        return format.format(new Date(timeStamp)).replace(".", "").replace("am", "AM").replace("pm", "PM");
    }

    private void addUserForPrivateShare() {
        View view = LayoutInflater.from(AppShareFile.this).inflate(R.layout.dialog_enter_input, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(AppShareFile.this);
        builder.setView(view);
        final TextView tvLabel = view.findViewById(R.id.tv_label);
        final EditText edtUserName = view.findViewById(R.id.edt_user_name);
        // Input is limited to one line of at most 30 characters.
        edtUserName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        edtUserName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        edtUserName.setMaxLines(1);
        tvLabel.setText("Enter email address");
        builder.setCancelable(false);
        builder.setTitle(null);
        // Null listeners here are replaced in onShow, so an invalid entry shows an error instead
        // of the dialog's default dismiss-on-click.
        builder.setPositiveButton("Ok", null);
        builder.setNegativeButton("Cancel", null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnPositive.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_blue));
                btnPositive.setAllCaps(false);
                btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entry must be non-empty and contain "@"; for example, "bob" gets the
                        // invalid-address error. A valid entry becomes the recipient and
                        // immediately starts privateShare, so adding a user also sends the share.
                        String userName = edtUserName.getText().toString().trim();
                        if (userName.length() != 0) {
                            if (userName.contains("@")) {
                                dialog.dismiss();
                                privateShareUserName = userName;
                                privateShare();
                            } else {
                                edtUserName.setError("Please enter valid email address");
                            }
                        } else {
                            edtUserName.setError("Please enter email address");
                        }
                    }
                });
                Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                btnNegative.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_blue));
                btnNegative.setAllCaps(false);
                btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        edtUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // The keyboard Enter key or the IME Done action runs the same validation as Ok.
                // Returning false lets the editor's default handling continue.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    String userName = edtUserName.getText().toString().trim();
                    if (userName.length() != 0) {
                        if (userName.contains("@")) {
                            alertDialog.dismiss();
                            privateShareUserName = userName;
                            privateShare();
                        } else {
                            edtUserName.setError("Please enter valid email address");
                        }
                    } else {
                        edtUserName.setError("Please enter email address");
                    }
                }
                return false;
            }
        });
        alertDialog.show();
    }

    /**
     * With a recipient, the name, share card and clear card are shown and the add-user card is
     * hidden; without one, the reverse. When private mode is off, the whole section is hidden.
     */
    private void privateShareProperties() {
        if (chkPrivateShare.isChecked()) {
            llPrivateShareLayout.setVisibility(View.VISIBLE);
            if (privateShareUserName.length() != 0) {
                tvPrivateShareUser.setVisibility(View.VISIBLE);
                cvPrivateShare.setVisibility(View.VISIBLE);
                cvClearUsers.setVisibility(View.VISIBLE);
                cvPrivateShareAddUser.setVisibility(View.GONE);
            } else {
                tvPrivateShareUser.setText("");
                tvPrivateShareUser.setVisibility(View.GONE);
                cvPrivateShare.setVisibility(View.GONE);
                cvClearUsers.setVisibility(View.GONE);
                cvPrivateShareAddUser.setVisibility(View.VISIBLE);
            }
        } else {
            llPrivateShareLayout.setVisibility(View.GONE);
        }
    }

    /* Toolbar Menu Properties */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.item_settings) {
            try {
                Intent intent = new Intent(AppShareFile.this, AppSetting.class);
                new AppUtility(AppShareFile.this).startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns true for every item, so all menu selections are treated as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCallBackFromDialog(Object status, String datas, int requestCode, boolean isYes) {
        // setChecked runs before the assignment, so any listener side effect from the checkbox
        // change is overwritten and datas always ends up as the password. The other branch treats
        // datas as the recipient and refreshes the private-share cards.
        if (isYes) {
            chkPasswordProtection.setChecked((Boolean) status);
            publicSharePassword = datas;
        } else {
            privateShareUserName = datas;
            tvPrivateShareUser.setText(datas);
            privateShareProperties();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
        // Opens a numeric password dialog that takes at most 4 digits and accepts exactly 4. For
        // example, "123" gets the length error.
        if (isChecked) {
            View view = LayoutInflater.from(AppShareFile.this).inflate(R.layout.dialog_enter_input, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(AppShareFile.this);
            builder.setView(view);
            final TextView tvLabel = view.findViewById(R.id.tv_label);
            final EditText edtPassword = view.findViewById(R.id.edt_user_name);
            edtPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            edtPassword.setMaxLines(1);
            edtPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            tvLabel.setText("Enter password");
            builder.setCancelable(false);
            builder.setTitle(null);
            builder.setPositiveButton("Ok", null);
            builder.setNegativeButton("Cancel", null);
            final AlertDialog alertDialog = builder.create();
            edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        String passWord = edtPassword.getText().toString().trim();
                        if (passWord.length() != 0) {
                            if (passWord.length() == 4) {
                                // The box is already checked here, so setChecked(true) does not
                                // fire this listener again or reopen the dialog.
                                chkPasswordProtection.setChecked(true);
                                publicSharePassword = passWord;
                                alertDialog.dismiss();
                            } else {
                                edtPassword.setError("Password should have 4 character");
                            }
                        } else {
                            edtPassword.setError("Please enter password");
                        }
                    }
                    return false;
                }
            });
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btnPositive.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_blue));
                    btnPositive.setAllCaps(false);
                    btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
                    btnPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String passWord = edtPassword.getText().toString().trim();
                            if (passWord.length() != 0) {
                                if (passWord.length() == 4) {
                                    chkPasswordProtection.setChecked(true);
                                    publicSharePassword = passWord;
                                    dialog.dismiss();
                                } else {
                                    edtPassword.setError("Password should have 4 character");
                                }
                            } else {
                                edtPassword.setError("Please enter password");
                            }
                        }
                    });
                    Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    btnNegative.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_blue));
                    btnNegative.setAllCaps(false);
                    btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
                    btnNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling unchecks the box, which re-enters this method through the
                            // else branch and clears the password again.
                            chkPasswordProtection.setChecked(false);
                            publicSharePassword = "";
                            dialog.dismiss();
                        }
                    });
                }
            });
            alertDialog.show();
        } else {
            // With protection off, PBSR sends an empty SPWD.
            publicSharePassword = "";
        }
    }

    @Override
    public void wssCallBack(int statusCode, String responseData, final Object errorMessage, Object status) {
        if (responseData != null) {
            if (responseData.equals("{}")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        utility.dismissProgressDialog();
                    }
                });
            } else {
                JSONObject backupFileDetails;
                if (AppConstant.SYNC_PROCESS) {
                    backupFileDetails = utility.stringToJSONObject(responseData).optJSONObject("BSYK");
                } else {
                    backupFileDetails = utility.stringToJSONObject(responseData).optJSONObject("BBAK");
                }
                if (backupFileDetails != null) {
                    // An empty or "0" DVDT or ACDT is handled as deactivation: local tables are
                    // wiped and the login screen starts with CLEAR_TASK, ending the share.
                    if (backupFileDetails.optString("DVDT").isEmpty()
                            || backupFileDetails.optString("DVDT").equals("0")
                            || backupFileDetails.optString("ACDT").isEmpty()
                            || backupFileDetails.optString("ACDT").equals("0")
                            ) {
                        utility.deleteTableForAccountDeactivation(AppShareFile.this);
                        finish();
                        Intent intent = new Intent(AppShareFile.this, AppLogin.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        utility.startActivity(intent);
                    } else {
                        // The returned details are saved to preferences before the second request
                        // is sent.
                        utility.insertNormalCommunicationPreferenceValue(AppShareFile.this, backupFileDetails);
                        try {
                            JSONArray jsonArray = backupFileDetails.getJSONArray("Containers");
                            // Only the first container is used; its CNTID and ACID fill CNTID and
                            // AID in the next request.
                            JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                            // isPrivateShare picks PRSR, with the recipient under SEID, or PBSR,
                            // with the password under SPWD.
                            if (isPrivateShare) {
                                new SocketHandler(getShareCommunicationJSON("PRSR", "SEID", privateShareUserName, jsonObject.getString("CNTID"), jsonObject.getString("ACID")), AppShareFile.this, AppShareFile.this);
                            } else {
                                new SocketHandler(getShareCommunicationJSON("PBSR", "SPWD", publicSharePassword, jsonObject.getString("CNTID"), jsonObject.getString("ACID")), AppShareFile.this, AppShareFile.this);
                            }
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                            utility.dismissProgressDialog();
                            showResponseMessage("Not Shared successfully");
                        }
                    }
                } else if (utility.stringToJSONObject(responseData).optJSONObject("PRSR") != null) {
                    JSONObject requestProcessObject = utility.stringToJSONObject(responseData).optJSONObject("PRSR");
                    // A missing or "0" VEID means the recipient was not found, and an SSTS of "0"
                    // means the share failed. Otherwise the share succeeded and the recipient
                    // state is reset on the UI thread.
                    if (requestProcessObject.optString("VEID", "0").equals("0")) {
                        utility.dismissProgressDialog();
                        showResponseMessage("Email address not exist in Remo Backup");
                    } else if (requestProcessObject.optString("SSTS", "0").equals("0")) {
                        utility.dismissProgressDialog();
                        showResponseMessage("Not Shared successfully");
                    } else {
                        utility.dismissProgressDialog();
                        showResponseMessage("Shared successfully");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                privateShareUserName = "";
                                tvPrivateShareUser.setText("");
                                privateShareProperties();
                            }
                        });
                    }
                } else if (utility.stringToJSONObject(responseData).optJSONObject("PBSR") != null) {
                    utility.dismissProgressDialog();
                    JSONObject requestProcessObject = utility.stringToJSONObject(responseData).optJSONObject("PBSR");
                    DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
                    // The outcome toast appears only when the passcode setting is off. A USTS of
                    // "0" reports failure.
                    if (!(Boolean) dbHelper.getSettingsValue("SettingsPasscodeEnable", preference.getStringPreferenceValue("Login_email_address"))) {
                        if (requestProcessObject.optString("USTS").equals("0")) {
                            showResponseMessage("Not Updated successfully");
                        } else {
                            showResponseMessage("Updated successfully");
                        }
                    }
                } else {
                    utility.dismissProgressDialog();
                }
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    utility.dismissProgressDialog();
                    Toast.makeText(AppShareFile.this, errorMessage.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Posts to the UI thread, so it can be called from the socket callback.
     */
    private void showResponseMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppShareFile.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void connectionCallBack(Boolean isConnected, Object tag) {
        // The private-share button is re-enabled whether or not a connection is available.
        btnPrivateShare.setClickable(true);
        btnPrivateShare.setEnabled(true);
        if (isConnected) {
            // Only a confirmed connection starts the private exchange; otherwise a snackbar
            // reports no internet and nothing is sent.
            isPrivateShare = true;
            startShareCommunication();
        } else {
            utility.showSnackBar(imgBlobView, AppConstant.NO_INTERNET_MESSAGE);
        }
    }
}
