/*
 * Holds fixed keys, tags and codes alongside mutable static fields that screens, upload threads
 * and the notification code read and write directly, so every value here is shared by the whole
 * process until it ends. Final collections can be cleared or refilled but never reassigned, while
 * non-final ones can be swapped for new instances. Only the four upload result lists and the
 * versioning map are wrapped for synchronized access; the other maps and lists have no locking of
 * their own.
 */
package com.pelbero.remobackup.util;

import android.app.NotificationManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.pelbero.remobackup.model.ModelBlobDetails;
import com.pelbero.remobackup.model.ModelDeviceDetails;
import com.pelbero.remobackup.model.ModelImageDetails;
import com.pelbero.remobackup.model.ModelUploadFileDetails;
import com.pelbero.remobackup.model.NamePathModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide constants and the shared state of the browse and upload flows.
 */
public class AppConstant {

    // Texts and links
    public static final String NO_INTERNET_MESSAGE = "Please check your internet connection";
    public static final String APP_UPGRADE_URL = "http://www.backupvendor.example/upgrade?algn=";
    public static final String SUPPORT_URL = "http://www.backupvendor.example/support/";
    public static final String FEEDBACK_TYPE = "message/rfc822";
    public static final String FEEDBACK_MAIL_ID = "feedback@backupvendor.example";
    public static final String FEEDBACK_TITLE = "Send feedback";

    // Preference keys and values
    public static final String FILE_VERSION = "FILE_VERSION";
    /**
     * AppUtility stores reply fields under two of these keys: MXFS under MAX_UPLOAD_FILE_SIZE as a
     * string, and VDBK under VIDEO_FILE_BACKUP as a boolean.
     */
    public static final String VIDEO_FILE_BACKUP = "VIDEO_FILE_BACKUP";
    public static final String MAX_UPLOAD_FILE_SIZE = "MAX_UPLOAD_FILE_SIZE";
    public static final String IMG_VIEW_BY_KEY = "IMG_VIEW_BY";
    public static final String IMG_VIEW_BY_FOLDER = "Folder";

    // Container tags of the offline and after-backup tables
    public static final String OFFLINE_SYNC_BACKUP = "OfflineSyncBackup";
    public static final String OFFLINE_DEVICE_BACKUP = "OfflineDeviceBackup";
    /**
     * When AppUtility builds the after-backup request, the ASYK code reads the BACKUP_IN_SYNC
     * table and any other code reads BACKUP_IN_DEVICE.
     */
    public static final String BACKUP_IN_SYNC = "BackupInSync";
    public static final String BACKUP_IN_DEVICE = "BackupInDevice";

    public static final int WSS_SUCCESS = 1;
    // Device types; the backend groups 7 to 10 as mobile devices
    public static final int MOBILE = 7;
    public static final int TABLET = 8;

    // Upload notification
    public static final int NOTIFICATION_ID = 1;
    /**
     * Both stay null until some code assigns them, and being static they outlive any single
     * activity that uses them.
     */
    public static NotificationCompat.Builder BUILDER;
    public static NotificationManager NOTIFICATION_MANAGER;
    public static int PROGRESS_VALUE = 0;
    public static int uploadingPROGRESSVALUE = 0;
    public static String uploadingFILENAME = "";
    public static String uploadingFILESIZE = "0";

    // Mode flags
    public static boolean SYNC_PROCESS = false;
    public static boolean DEVICE_PROCESS = false;
    public static boolean ALL_DEVICE_PROCESS = false;
    public static boolean SYNC_UPLOAD_PROCESS = false;
    public static boolean DEVICE_UPLOAD_PROCESS = false;
    public static boolean INPROGRESS = false;
    public static boolean isSYNC_BACKUP_INPROGRESS = false;
    public static boolean isDEVICE_BACKUP_INPROGRESS = false;
    public static boolean isUploadInitiated = false;
    public static boolean isUploadInProgress = false;
    public static boolean IN_APPLICATION = false;
    public static boolean ASYNC_TASK_PROGRESS = false;
    public static boolean FROM_SPLASH_SCREEN_FOR_SHOWING_OVERLAY_SCREEN = false;
    public static boolean mBACKUPPHOTO = false;
    public static boolean mBACKUPVIDEO = false;
    public static boolean mBACKUPCAPTUREDPHOTO = false;
    public static boolean mBACKUPCAPTUREVIDEO = false;
    public static boolean mBACKUPFILE = false;

    public static Uri capture_fileURI;

    // Upload selection and results (the result lists are filled by the upload threads)
    public static List<ModelUploadFileDetails> SELECTED_FILE_LIST_TO_BACKUP_LIST = new ArrayList<>();
    public static final Map<String, ModelUploadFileDetails> SELECTED_FILE_LIST_TO_BACKUP_MAP = new HashMap<>();
    public static final Map<String, List<ModelImageDetails>> DEVICE_IMAGE_MAP = new HashMap<>();
    /**
     * Collections.synchronizedList makes single add, remove and get calls atomic across upload
     * threads. Iterating these lists still requires a synchronized block on the list itself.
     */
    public static final List<ModelUploadFileDetails> UPLOADED_FILE_LIST = Collections.synchronizedList(new ArrayList<ModelUploadFileDetails>());
    public static final List<ModelUploadFileDetails> NOT_UPLOADED_FILE_LIST = Collections.synchronizedList(new ArrayList<ModelUploadFileDetails>());
    public static final List<ModelUploadFileDetails> ALREADY_UPLOADED_FILES_LIST = Collections.synchronizedList(new ArrayList<ModelUploadFileDetails>());
    public static final List<ModelUploadFileDetails> UPLOAD_ERROR_LIST = Collections.synchronizedList(new ArrayList<ModelUploadFileDetails>());
    /**
     * Wrapped the same way as the lists above, so iterating its keySet, values or entrySet also
     * needs a lock on the map.
     */
    public static final Map<String, String> VERSIONING_FILE_MAP = Collections.synchronizedMap(new HashMap<String, String>());

    // Backup listings, keyed by storage blob name
    public static Map<String, ModelBlobDetails> SYNC_CONTAINER_BLOB_DETAILS_MAP = new HashMap<>();
    public static Map<String, ModelBlobDetails> INDIVIDUAL_DEVICE_CONTAINER_BLOB_DETAILS_MAP = new HashMap<>();
    /**
     * SELECTED_BLOB_TO_DELETE_LIST can be replaced outright; DELETED_BLOB_LIST is final and has no
     * synchronization wrapper.
     */
    public static List<NamePathModel> SELECTED_BLOB_TO_DELETE_LIST = new ArrayList<>();
    public static final List<NamePathModel> DELETED_BLOB_LIST = new ArrayList<>();

    /**
     * Final, so refreshing a device listing means clearing and refilling these same list objects.
     */
    public static final List<ModelDeviceDetails> COMPUTER_DEVICE_LIST = new ArrayList<>();
    public static final List<ModelDeviceDetails> MOBILE_DEVICE_LIST = new ArrayList<>();
}
