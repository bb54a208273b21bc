/*
 * Presents a list of upload sources and, on a tap, sets the shared mode flags in AppConstant so
 * that exactly one of mBACKUPPHOTO, mBACKUPVIDEO, mBACKUPCAPTUREDPHOTO, mBACKUPCAPTUREVIDEO and
 * mBACKUPFILE is true, then starts the matching picker, camera or activity. Photo rows are gated
 * by the "EnablePhotoBackup" preference and video rows by AppConstant.VIDEO_FILE_BACKUP. When
 * video is off, an upgrade alert appears instead. The host must implement IDialogCallBack, which
 * is told when photo backup is disabled. preference and utility are created in onActivityCreated,
 * so onClick depends on that having run first.
 */
package com.pelbero.remobackup.uiClass;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.pelbero.remobackup.R;
import com.pelbero.remobackup.helper.IDialogCallBack;
import com.pelbero.remobackup.helper.RemoBACKUP;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;
import com.pelbero.remobackup.util.AppUtility;

public class DialogUpload extends DialogFragment implements View.OnClickListener {

    /**
     * Request codes for camera intents started from the host activity, so their results arrive in
     * the activity's onActivityResult rather than in this fragment's.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 200;
    /**
     * Rows bound in onViewCreated. They all share this fragment as their click listener and are
     * told apart by view id in onClick.
     */
    private TableRow trChoosePhotos, trChooseVideos, trCapturePhoto, trCaptureVideo, trChooseFiles;
    private IDialogCallBack iDialogCallBack;
    private AppPreference preference;
    private AppUtility utility;
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must be both the callback and an Activity; otherwise a ClassCastException
            // is thrown at attach time.
            iDialogCallBack = (IDialogCallBack) context;
            activity = (Activity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IDialogCallBack");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style and theme only take effect if set before onCreateDialog builds the dialog, which
        // is why this happens in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogSlideAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_upload_data, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested before DialogFragment sets the content view, the only point at which a window
        // feature can still be requested.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * onclick listener initiallization
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        trChoosePhotos = view.findViewById(R.id.tr_choose_photos);
        trChooseVideos = view.findViewById(R.id.tr_choose_videos);
        trCapturePhoto = view.findViewById(R.id.tr_capture_photo);
        trCaptureVideo = view.findViewById(R.id.tr_capture_video);
        trChooseFiles = view.findViewById(R.id.tr_choose_files);
        // The audio row needs no field, because onClick recognises it only by its id, inside the
        // final branch.
        TableRow trSelectAudio = view.findViewById(R.id.tr_select_audio);

        trChoosePhotos.setOnClickListener(this);
        trChooseVideos.setOnClickListener(this);
        trCapturePhoto.setOnClickListener(this);
        trCaptureVideo.setOnClickListener(this);
        trChooseFiles.setOnClickListener(this);
        trSelectAudio.setOnClickListener(this);
    }

    /**
     * Preference and Utility initialization
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onClick dereferences both of these, so rows tapped before this runs would have nothing
        // to use.
        utility = new AppUtility(getActivity());
        preference = new AppPreference(getActivity());
        setDialogProperties();
    }

    /**
     * Set dialog properties
     */
    private void setDialogProperties() {
        WindowManager.LayoutParams lParams = new WindowManager.LayoutParams();
        lParams.copyFrom(getDialog().getWindow().getAttributes());
        // Full width and content height, centred. Cancelability is left unchanged, so a back press
        // or an outside touch can still close this dialog.
        lParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lParams.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(lParams);
    }

    @Override
    public void onClick(View v) {
        // Rows are matched by id. Any id not listed here, including the files and audio rows,
        // falls to the final branch.
        int id = v.getId();
        if (id == R.id.tr_choose_photos) {
            if (preference.getBooleanPreferenceValue("EnablePhotoBackup")) {
                ContentResolver cr = getActivity().getContentResolver();
                String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns._ID};
                // The cursor only tests that the image store can be queried. A null result gets a
                // toast instead of the picker.
                Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC");
                if (cursor != null) {
                    // Closed at once, because no rows are read here.
                    cursor.close();
                    dismiss();
                    AppConstant.mBACKUPPHOTO = true;
                    AppConstant.mBACKUPVIDEO = false;
                    AppConstant.mBACKUPCAPTUREDPHOTO = false;
                    AppConstant.mBACKUPCAPTUREVIDEO = false;
                    AppConstant.mBACKUPFILE = false;
                    AppConstant.capture_fileURI = null;
                    // The shared selection lists and the image map are cleared, so the picker
                    // starts empty instead of carrying over an earlier selection.
                    AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.clear();
                    AppConstant.SELECTED_FILE_LIST_TO_BACKUP_MAP.clear();
                    AppConstant.DEVICE_IMAGE_MAP.clear();
                    preference.insertStringPreference(AppConstant.IMG_VIEW_BY_KEY, AppConstant.IMG_VIEW_BY_FOLDER);
                    Intent intent = new Intent(getActivity(), SelectMultipleImage.class);
                    // NO_HISTORY keeps SelectMultipleImage off the back stack once the user leaves
                    // it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    dismiss();
                    Toast.makeText(getActivity(), "Sorry, photos are not available", Toast.LENGTH_SHORT).show();
                }

            } else {
                // Photo backup is off, so the host is told through the callback, with true as the
                // last argument, and the dialog closes.
                iDialogCallBack.onCallBackFromDialog(null, null, 0, true);
                dismiss();
            }
        } else if (id == R.id.tr_choose_videos) {
            if (!preference.getBooleanPreferenceValue(AppConstant.VIDEO_FILE_BACKUP)) {
                dismiss();
                showUpgradeAlert();
            } else {
                AppConstant.mBACKUPPHOTO = false;
                AppConstant.mBACKUPVIDEO = true;
                AppConstant.mBACKUPCAPTUREDPHOTO = false;
                AppConstant.mBACKUPCAPTUREVIDEO = false;
                AppConstant.mBACKUPFILE = false;
                AppConstant.IN_APPLICATION = true;
                AppConstant.capture_fileURI = null;
                Intent chooseVideo = new Intent();
                chooseVideo.setType("video/*");
                chooseVideo.setAction(Intent.ACTION_GET_CONTENT);
                // Launched from the fragment with request code 2.
                startActivityForResult(Intent.createChooser(chooseVideo, "Select Video"), 2);
                dismiss();
            }
        } else if (id == R.id.tr_capture_photo) {
            if (preference.getBooleanPreferenceValue("EnablePhotoBackup")) {
                dismiss();
                AppConstant.mBACKUPPHOTO = false;
                AppConstant.mBACKUPVIDEO = false;
                AppConstant.mBACKUPCAPTUREDPHOTO = true;
                AppConstant.mBACKUPCAPTUREVIDEO = false;
                AppConstant.mBACKUPFILE = false;
                AppConstant.IN_APPLICATION = true;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // getOutputMediaFileUri gets 1 here and 2 for video capture. A null URI means
                // there is no output location, which is answered with a storage toast below.
                AppConstant.capture_fileURI = utility.getOutputMediaFileUri(1);
                if (AppConstant.capture_fileURI != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, AppConstant.capture_fileURI);
                    // The camera app writes into capture_fileURI, so it is granted write
                    // permission on that URI.
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getActivity().startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
                } else {
                    dismiss();
                    Toast.makeText(getActivity(), "Please check storage", Toast.LENGTH_SHORT).show();
                }
            } else {
                dismiss();
                // Shows a snackbar offering the settings for photo backup, and also reports the
                // disabled state to the host.
                utility.showSnackBarWithSettingsOption(v, "", getActivity(), "Photo");
                iDialogCallBack.onCallBackFromDialog(null, null, 0, true);
            }
        } else if (id == R.id.tr_capture_video) {
            if (!preference.getBooleanPreferenceValue(AppConstant.VIDEO_FILE_BACKUP)) {
                dismiss();
                showUpgradeAlert();
            } else {
                dismiss();
                AppConstant.IN_APPLICATION = true;
                AppConstant.mBACKUPPHOTO = false;
                AppConstant.mBACKUPVIDEO = false;
                AppConstant.mBACKUPCAPTUREDPHOTO = false;
                AppConstant.mBACKUPCAPTUREVIDEO = true;
                AppConstant.mBACKUPFILE = false;
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                AppConstant.capture_fileURI = utility.getOutputMediaFileUri(2);
                if (AppConstant.capture_fileURI != null) {
                    //set high video quality
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, AppConstant.capture_fileURI); // set the output file
                    // start the video capture Intent
                    getActivity().startActivityForResult(intent, CAMERA_CAPTURE_VIDEO_REQUEST_CODE);
                } else {
                    dismiss();
                    Toast.makeText(getActivity(), "Please check storage", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            dismiss();
            AppConstant.mBACKUPPHOTO = false;
            AppConstant.mBACKUPVIDEO = false;
            AppConstant.mBACKUPCAPTUREDPHOTO = false;
            AppConstant.mBACKUPCAPTUREVIDEO = false;
            AppConstant.mBACKUPFILE = true;
            AppConstant.IN_APPLICATION = true;
            AppConstant.capture_fileURI = null;

            Intent chooseAnyFileIntent = new Intent();
            if (id == R.id.tr_select_audio) {
                chooseAnyFileIntent.setType("audio/*");
            } else {
                chooseAnyFileIntent.setType("application/*");
            }
            chooseAnyFileIntent.setAction(Intent.ACTION_GET_CONTENT);
            // Request code 16 serves both the files and the audio row, and mBACKUPFILE is the mode
            // flag in either case.
            startActivityForResult(Intent.createChooser(chooseAnyFileIntent, "Select files"), 16);
        }
    }

    /**
     * Non-cancelable alert shown when video backup is off. Ok only closes it, while the negative
     * button, labelled Upgrade, opens the upgrade page.
     */
    private void showUpgradeAlert(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setCancelable(false);
        dialogBuilder.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.logo_512));
        dialogBuilder.setTitle("Remo Backup");
        dialogBuilder.setMessage("Upgrade to backup video files");
        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialogBuilder.setNegativeButton("Upgrade", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The URL is AppConstant.APP_UPGRADE_URL with the stored "Auto_login" value
                // appended. EXTRA_APPLICATION_ID lets a browser reuse a window it opened earlier
                // for this package.
                Intent upgradeApp = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstant.APP_UPGRADE_URL + preference.getStringPreferenceValue("Auto_login")));
                upgradeApp.putExtra(Browser.EXTRA_APPLICATION_ID, RemoBACKUP.getInstance().getPackageName());
                utility.startActivity(upgradeApp);
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        // The buttons are styled only after show(), because getButton returns null until the
        // dialog has been created.
        dialog.show();

        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNegative.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_blue));
        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_blue));
        btnPositive.setAllCaps(false);
        // getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX to keep
        // it from being scaled a second time.
        btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
        btnNegative.setAllCaps(false);
        btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
    }
}
