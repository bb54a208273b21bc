/*
 * Keeps the app's local state in one SQLite database of eight tables: a queue of files picked for
 * offline backup, references to files uploaded to each container, per-account settings, the latest
 * server response for this device, the list of devices offered for restore, sync blob records,
 * recently backed-up files and folders the user created. One DBHelper per process is reached
 * through getInstance. The data methods open a handle through the overridden getters, do their
 * work and close that handle in a finally block. Between opening and closing, the handle sits in
 * the shared instance fields sqLiteReadDatabase or sqLiteWriteDatabase, which each call reassigns.
 * Several reads fill static collections held in AppConstant instead of only new ones, so their
 * results are shared with the rest of the app. No column other than the recent-backup
 * autoincrement key is unique, so duplicates are kept out only where a method checks first.
 */
package com.pelbero.remobackup.dbHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pelbero.remobackup.R;
import com.pelbero.remobackup.helper.RemoBACKUP;
import com.pelbero.remobackup.model.ModelBlobDetails;
import com.pelbero.remobackup.model.ModelDeviceDetails;
import com.pelbero.remobackup.model.ModelUploadFileDetails;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;
import com.pelbero.remobackup.util.AppUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Columns of the sync table. The two time columns are stored as SyncDateString for the last
     * access time and SyncBlobDate for the upload time, so any raw SQL has to use these strings
     * rather than the wording of the field names.
     */
    private final String mSYNC_BLOB_NAME = "SyncBlobName";
    private final String mSYNC_BLOB_STORAGE_NAME = "SyncBlobStorageName";
    private final String mSYNC_BLOB_SIZE = "SyncBlobSize";
    private final String mSYNC_BLOB_URI = "SyncBlobUri";
    private final String mSYNC_BLOB_PATH = "SyncBlobPath";
    private final String mSYNC_BLOB_RELATIVE_PATH = "SyncBlobRelativePath";
    private final String mSYNC_BLOB_LAST_ACCESS_TIME = "SyncDateString";
    private final String mSYNC_BLOB_UPLOADED_TIME = "SyncBlobDate";

    /**
     * Table and column names for recently backed-up files. Each column name is the table name plus
     * a suffix, so the file-name column is DeviceBackupDataData_FILENAME. The account filter in
     * reads and writes uses the separate DeviceBackupDataAccountName column, not the _ACCOUNTNAME
     * one.
     */
    private String mDEVICE_RECENT_BACKUP_DATA = "DeviceBackupDataData";
    private String mDEVICE_RECENT_BACKUP_DATA_ACCOUNT_NAME = "DeviceBackupDataAccountName";
    /**
     * These fields are not final, so they are not compile-time constants. Java runs instance
     * initializers in textual order, so they must stay below mDEVICE_RECENT_BACKUP_DATA; otherwise
     * the prefix would still be null and the column would become null_SLNO.
     */
    private String mDEVICE_BD_COLUMN_SLNO = mDEVICE_RECENT_BACKUP_DATA + "_SLNO";
    private String mDEVICE_BD_COLUMN_CONTAINER_NAME = mDEVICE_RECENT_BACKUP_DATA + "_CONTAINERNAME";
    private String mDEVICE_BD_COLUMN_ACCOUNT_ID = mDEVICE_RECENT_BACKUP_DATA + "_ACCOUNTID";
    private String mDEVICE_BD_COLUMN_ACCOUNT_NAME = mDEVICE_RECENT_BACKUP_DATA + "_ACCOUNTNAME";
    private String mDEVICE_BD_COLUMN_FILE_NAME = mDEVICE_RECENT_BACKUP_DATA + "_FILENAME";
    private String mDEVICE_BD_COLUMN_FILE_PATH = mDEVICE_RECENT_BACKUP_DATA + "_FILEPATH";
    private String mDEVICE_BD_COLUMN_FILE_URI = mDEVICE_RECENT_BACKUP_DATA + "_FILEURI";
    private String mDEVICE_BD_COLUMN_FILE_SIZE = mDEVICE_RECENT_BACKUP_DATA + "_FILESIZE";
    private String mDEVICE_BD_COLUMN_FILE_UPLOAD_TIME = mDEVICE_RECENT_BACKUP_DATA + "_FILEUPLOADTIME";

    /**
     * Columns of the table of created folders; insertCreateFolderDetails looks rows up by account
     * email and folder path before writing.
     */
    private final String mCREATE_FOLDER_TABLE_NAME = "Create_Folder";
    private final String mCREATE_FOLDER_EMAIL_ADDRESS = "Create_Folder_Email_Address";
    private final String mCREATE_FOLDER_NAME = "Create_Folder_Name";
    private final String mCREATE_FOLDER_SIZE = "Create_Folder_Size";
    private final String mCREATE_FOLDER_PATH = "Create_Folder_Path";
    private final String mCREATE_FOLDER_UPLOADED_TIME = "Create_Folder_Upload_time";
    private final String mCREATE_FOLDER_ACCESS_TIME = "Create_Folder_Access_time";

    /**
     * Per-account settings columns. The four flags are written from Java booleans, which Android
     * stores as 1 or 0, and getSettingsValue turns them back into booleans by comparing with 1.
     */
    public final String SETTINGS_TABLE_NAME = "Settings";
    public final String SETTINGS_ACCOUNT_NAME = "SettingsAccountName";
    public final String SETTINGS_FILE_VERSIONING = "SettingsFileVersioning";
    public final String SETTINGS_PASSCODE_ENABLE = "SettingsPasscodeEnable";
    public final String SETTINGS_PASSCODE = "SettingsPasscode";
    public final String SETTINGS_PHOTO_BACKUP_ENABLE = "SettingsPhotoBackupEnable";
    public final String SETTINGS_BACK_UP_ONLY_ON_WIFI = "SettingsBackupOnlyOnWifi";

    //after backup communication reference
    public final String AFTER_BACKUP_BLOB_UPLOAD_DETAILS_TO_SERVER = "AfterBackupUpCommunication";
    /**
     * AB_FILE_STORAGE_NAME receives the file's local path, taken from getFilePath, when
     * insertAfterBackupFileReferenceDetails writes a row.
     */
    public final String AB_USER_LOGIN_ADDRESS = "AfterBackupLoginAddress";
    public final String AB_CONTAINER_TYPE = "AfterBackupContainerType";
    public final String AB_FILE_STORAGE_NAME = "AfterBackupFileStorageName";
    public final String AB_FILE_NAME = "AfterBackupFileName";
    public final String AB_FILE_SIZE = "AfterBackupFileSize";

    //offline backup data table
    public final String OFFLINE_BACKUP_DATA_TABLE = "OfflineBackupTable";
    /**
     * insertOfflineBackupData fills only the account, container type, name, size and path columns;
     * the last access time, creation time and MD5 columns stay null for rows it writes.
     */
    public final String OFFLINE_BACKUP_DATA_ACCOUNT_NAME = "OfflineBackupAccountName";
    public final String OFF_BACKUP_CONTAINER_TYPE = "OfflineContainerName";
    public final String OFF_BACKUP_FILE_NAME = "OfflineBackupFileName";
    public final String OFF_BACKUP_FILE_PATH = "OfflineBackupFilePath";
    public final String OFF_BACKUP_FILE_SIZE = "OfflineBackupFileSize";
    public final String OFF_BACKUP_FILE_LAST_ACCESS_TIME = "OfflineBackupFileLastAccessTime";
    public final String OFF_BACKUP_FILE_CREATION_TIME = "OfflineBackupFileCreationTime";
    public final String OFF_BACKUP_FILE_MD5_VALUE = "OfflineBackupFileMD5Value";


    private final String TAG = "RBTAG";
    /**
     * Table to store normal communication response
     */
    public static final String NORMAL_COMMUNICATION_TABLE = "Home_details"; // table name
    public static final String NC_DEVICE_UNIQUE_ID = "DUID"; // column name in above table
    public static final String NORMAL_COMMUNICATION_RESPONSE = "NormalCommunicationResponse";  // column name in above table
    /**
     * Every offline column is text and there is no key, so inserting the same file twice keeps two
     * rows, and getOfflineBackupData then rebuilds it twice.
     */
    private final String CREATE_OFFLINE_BACKUP_TABLE = "create table if not exists " + OFFLINE_BACKUP_DATA_TABLE + " ( " +
            OFFLINE_BACKUP_DATA_ACCOUNT_NAME + " text, " + OFF_BACKUP_CONTAINER_TYPE + " text, " +
            OFF_BACKUP_FILE_NAME + " text, " + OFF_BACKUP_FILE_PATH + " text, " +
            OFF_BACKUP_FILE_SIZE + " text, " + OFF_BACKUP_FILE_LAST_ACCESS_TIME + " text, " +
            OFF_BACKUP_FILE_CREATION_TIME + " text, " + OFF_BACKUP_FILE_MD5_VALUE + " text ) ";
    /**
     * Table of files uploaded per login address and container type; reads filter on both columns
     * and get back only name and size.
     */
    private final String CREATE_AFTER_BACKUP_COMMUNICATION_REFERENCE_TABLE = "create table if not exists " + AFTER_BACKUP_BLOB_UPLOAD_DETAILS_TO_SERVER + " ( " +
            AB_USER_LOGIN_ADDRESS + " text, " + AB_CONTAINER_TYPE + " text, " +
            AB_FILE_STORAGE_NAME + " text, " + AB_FILE_NAME + " text, " +
            AB_FILE_SIZE + " text ) ";
    /**
     * The boolean declared type gives these columns numeric affinity in SQLite, so the flags come
     * back as integers that getSettingsValue reads with getInt.
     */
    private final String CREATE_SETTINGS_TABLE = "create table if not exists " + SETTINGS_TABLE_NAME + " ( " +
            SETTINGS_ACCOUNT_NAME + " text, " + SETTINGS_FILE_VERSIONING + " boolean, " +
            SETTINGS_PASSCODE_ENABLE + " boolean, " + SETTINGS_PASSCODE + " text, " +
            SETTINGS_PHOTO_BACKUP_ENABLE + " boolean, " + SETTINGS_BACK_UP_ONLY_ON_WIFI + " boolean ) ";
    /**
     * Holds the raw server response per device id. insertNormalCommunicationDetails empties it
     * before each insert, so after a successful call it holds just the row that call added.
     */
    private final String CREATE_NORMAL_COMMUNICATION_TABLE = "create table if not exists " + NORMAL_COMMUNICATION_TABLE + " (" +
            NC_DEVICE_UNIQUE_ID + " text, " + NORMAL_COMMUNICATION_RESPONSE + " text ) ";

    /**
     * Names of the restore-device table, public and static so other classes can refer to its
     * columns.
     */
    public static final String APP_RESTORE_TABLE = "AppRestore";
    public static final String APP_RESTORE_DEVICE_UNIQUE_ID = "DeviceUniqueId";
    public static final String APP_RESTORE_DEVICE_NAME = "DeviceName";
    public static final String APP_RESTORE_DEVICE_TYPE = "DeviceType";
    /**
     * One row per device from the last device list; insertAppRestoreDetails replaces the whole
     * contents each time.
     */
    private final String CREATE_APP_RESTORE_TABLE = "create table if not exists " + APP_RESTORE_TABLE + " (" +
            APP_RESTORE_DEVICE_UNIQUE_ID + " text, " + APP_RESTORE_DEVICE_NAME + " text, " +
            APP_RESTORE_DEVICE_TYPE + " text ) ";

    //    Table to keep sync details
    public static final String SYNC_TABLE = "SyncTable";
    /**
     * The sync table has no key; getSyncDetails maps rows by storage blob name, so rows sharing a
     * storage name end up as one map entry.
     */
    private final String CREATE_SYNC_TABLE = "create table if not exists " + SYNC_TABLE + " (" +
            mSYNC_BLOB_NAME + " text, " + mSYNC_BLOB_STORAGE_NAME + " text, " + mSYNC_BLOB_SIZE + " text, " +
            mSYNC_BLOB_URI + " text, " + mSYNC_BLOB_PATH + " text, " + mSYNC_BLOB_RELATIVE_PATH + " text, " +
            mSYNC_BLOB_LAST_ACCESS_TIME + " text, " + mSYNC_BLOB_UPLOADED_TIME + " text ) ";

    /**
     * The process-wide instance, created lazily by getInstance.
     */
    private static DBHelper instance = null;

    /**
     * The one table with an integer autoincrement key; SQLite assigns the serial number, so
     * inserts never set it.
     */
    private final String mCREATE_DEVICE_RECENT_BACKUP_DATA_TABLE = "create table if not exists " + mDEVICE_RECENT_BACKUP_DATA + " (" +
            mDEVICE_BD_COLUMN_SLNO + " integer primary key autoincrement, " + mDEVICE_RECENT_BACKUP_DATA_ACCOUNT_NAME + " text, " +
            mDEVICE_BD_COLUMN_CONTAINER_NAME + " text, " + mDEVICE_BD_COLUMN_ACCOUNT_ID + " text, " + mDEVICE_BD_COLUMN_ACCOUNT_NAME + " text, " +
            mDEVICE_BD_COLUMN_FILE_NAME + " text, " + mDEVICE_BD_COLUMN_FILE_PATH + " text, " + mDEVICE_BD_COLUMN_FILE_URI + " text, " +
            mDEVICE_BD_COLUMN_FILE_SIZE + " text, " + mDEVICE_BD_COLUMN_FILE_UPLOAD_TIME + " text) ";

    /**
     * All columns are text; the uploaded and access times are written as whatever values the blob
     * details hold.
     */
    private final String mCREATE_CREATE_FOLDER_TABLE = "create table if not exists " + mCREATE_FOLDER_TABLE_NAME + " (" +
            mCREATE_FOLDER_EMAIL_ADDRESS + " text, " + mCREATE_FOLDER_NAME + " text, " + mCREATE_FOLDER_SIZE + " text, " + mCREATE_FOLDER_PATH + " text, " +
            mCREATE_FOLDER_UPLOADED_TIME + " text, " + mCREATE_FOLDER_ACCESS_TIME + " text ) ";

    /**
     * Drop statements, run in onUpgrade before the tables are rebuilt.
     */
    public final String mDROP_DEVICE_BACKUP_DATA_TABLE = "drop table if exists " + mDEVICE_RECENT_BACKUP_DATA;
    public final String mDROP_NORMAL_COMMUNICATION_TABLE = "drop table if exists " + NORMAL_COMMUNICATION_TABLE;
    public final String mDROP_APP_RESTORE_TABLE = "drop table if exists " + APP_RESTORE_TABLE;
    public final String mDROP_CREATE_FOLDER_TABLE = "drop table if exists " + mCREATE_FOLDER_TABLE_NAME;
    public final String mDROP_SYNC_TABLE = "drop table if exists " + SYNC_TABLE;
    public final String mDROP_SETTINGS_TABLE = "drop table if exists " + SETTINGS_TABLE_NAME;
    public final String mDROP_AFTER_BACKUP_REFERENCE_TABLE = "drop table if exists " + AFTER_BACKUP_BLOB_UPLOAD_DETAILS_TO_SERVER;
    public final String mDROP_OFFLINE_BACKUP_TABLE = "drop table if exists " + OFFLINE_BACKUP_DATA_TABLE;

    private SQLiteDatabase db;
    /**
     * Handles opened by the read and write methods. Each method assigns one before its statements
     * and closes it in its own finally block, so the value stored here is whichever handle the
     * latest call opened.
     */
    private SQLiteDatabase sqLiteReadDatabase;
    private SQLiteDatabase sqLiteWriteDatabase;

    /**
     * Private, so getInstance is the only way to build the helper. The file name is fixed and the
     * schema version is 1; raising that number is what makes onUpgrade run.
     */
    private DBHelper(Context context) {
        super(context, "RemoBACKUPDatabase", null, 1);
    }

    /**
     * Synchronized so that two threads calling at once cannot both build an instance. The
     * application context is stored rather than the caller's, so the singleton does not keep an
     * activity alive.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Every method closes the handle it took, while the socket, upload and main threads share one
     * database: each handle holds its own reference, so one close does not shut the others.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // The helper caches one open database with its own reference. Acquiring here raises the
        // count, for example from 1 to 2, and the caller's close lowers it back to 1, so the
        // cached database stays open for the next call.
        SQLiteDatabase database = super.getWritableDatabase();
        database.acquireReference();
        return database;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Same reference counting as getWritableDatabase, for the read path.
        SQLiteDatabase database = super.getReadableDatabase();
        database.acquireReference();
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(mCREATE_DEVICE_RECENT_BACKUP_DATA_TABLE);
        db.execSQL(CREATE_SYNC_TABLE);
        db.execSQL(CREATE_NORMAL_COMMUNICATION_TABLE);
        db.execSQL(CREATE_APP_RESTORE_TABLE);
        db.execSQL(mCREATE_CREATE_FOLDER_TABLE);
        db.execSQL(CREATE_SETTINGS_TABLE);
        db.execSQL(CREATE_AFTER_BACKUP_COMMUNICATION_REFERENCE_TABLE);
        db.execSQL(CREATE_OFFLINE_BACKUP_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(mDROP_DEVICE_BACKUP_DATA_TABLE);
        db.execSQL(mDROP_SYNC_TABLE);
        db.execSQL(mDROP_NORMAL_COMMUNICATION_TABLE);
        db.execSQL(mDROP_APP_RESTORE_TABLE);
        db.execSQL(mDROP_CREATE_FOLDER_TABLE);
        db.execSQL(mDROP_SETTINGS_TABLE);
        db.execSQL(mDROP_AFTER_BACKUP_REFERENCE_TABLE);
        db.execSQL(mDROP_OFFLINE_BACKUP_TABLE);
        // Rebuilds the tables that the drops above removed; without this the schema would be empty
        // after an upgrade.
        onCreate(db);

    }


    /**
     * Inserts one row per selected file, tagged with the given container type. The method returns 0
     * whatever the list holds.
     */
    public long insertOfflineBackupData(Context context, String accountName, List<ModelUploadFileDetails> selectedList, String containerType) {
        try {
            // One handle serves the whole loop and is closed once in the finally block, also when
            // an insert or a null list throws.
            sqLiteWriteDatabase = getWritableDatabase();
            // An empty list inserts nothing; a null list throws before any insert.
            for (int i = 0; i < selectedList.size(); i++) {
                ModelUploadFileDetails details = selectedList.get(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put(OFF_BACKUP_CONTAINER_TYPE, containerType);
                contentValues.put(OFFLINE_BACKUP_DATA_ACCOUNT_NAME, accountName);
                contentValues.put(OFF_BACKUP_FILE_NAME, details.getFileName());
                contentValues.put(OFF_BACKUP_FILE_SIZE, details.getFileSize());
                contentValues.put(OFF_BACKUP_FILE_PATH, details.getFilePath());
                // The row id returned by insert, which is -1 on failure, is not checked, so a row
                // that fails to insert is passed over and the loop goes on.
                sqLiteWriteDatabase.insert(OFFLINE_BACKUP_DATA_TABLE, null, contentValues);
            }
        } finally {
            if (sqLiteWriteDatabase != null) {
                sqLiteWriteDatabase.close();
            }
        }
        return 0;
    }

    /**
     * Rebuilds file details for the rows matching the account and container type. Each one is
     * appended to the shared static list AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST, which is
     * not cleared here, so entries from earlier calls stay. That same shared list is returned.
     * Any exception is printed and the list is returned as filled so far.
     */
    public Object getOfflineBackupData(Context context, String accountName, String containerType) {
        Cursor cursor = null;
        // Built per call to turn each stored path back into full file details.
        AppUtility appUtility = new AppUtility(context);
        try {
            sqLiteReadDatabase = getReadableDatabase();
            cursor = sqLiteReadDatabase.rawQuery("select * from " + OFFLINE_BACKUP_DATA_TABLE + " where " + OFFLINE_BACKUP_DATA_ACCOUNT_NAME
                    + " = ? and " + OFF_BACKUP_CONTAINER_TYPE + " = ? ", new String[]{accountName, containerType});
            if (cursor.moveToFirst()) {
                do {
                    // Rebuilds the details from the path column and the container type. A null
                    // path makes new File throw, which ends the loop through the catch below.
                    ModelUploadFileDetails details = appUtility.getFileDetailsInOffline(Uri.fromFile(new File(cursor.getString(cursor.getColumnIndex(OFF_BACKUP_FILE_PATH)))),
                            cursor.getString(cursor.getColumnIndex(OFF_BACKUP_CONTAINER_TYPE)));
                    AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.add(details);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the handle it came from.
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteReadDatabase != null) {
                sqLiteReadDatabase.close();
            }
        }

        return AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST;
    }

    /**
     * Replaces the stored server response. The old rows are deleted through a separate open and
     * close, then one row is inserted with the device id from the DUID preference. If the insert
     * fails the table is left empty. Returns the new row id, or -1 from a failed insert.
     */
    public long insertNormalCommunicationDetails(Context context, String response) {

        // delete existing normal communication data
        deleteNormalCommunicationTable();

        long insertResult = 0;
        try {
            AppPreference appPreference = new AppPreference(context);
            ContentValues contentValues = new ContentValues();
            // Tagging the row with the DUID preference is what lets getNormalCommunicationData
            // find it; if the preference changes later, that lookup matches nothing and returns
            // null.
            contentValues.put(NC_DEVICE_UNIQUE_ID, appPreference.getStringPreferenceValue("DUID"));
            contentValues.put(NORMAL_COMMUNICATION_RESPONSE, response);
            sqLiteWriteDatabase = getWritableDatabase();
            insertResult = sqLiteWriteDatabase.insert(NORMAL_COMMUNICATION_TABLE, null, contentValues);
        } finally {
            if (sqLiteWriteDatabase != null) {
                sqLiteWriteDatabase.close();
            }
        }

        return insertResult;
    }

    /**
     * Errors are printed and swallowed so the insert that follows still runs.
     */
    private void deleteNormalCommunicationTable() {

        try {
            sqLiteWriteDatabase = getWritableDatabase();
            sqLiteWriteDatabase.delete(NORMAL_COMMUNICATION_TABLE, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (sqLiteWriteDatabase != null) {
                sqLiteWriteDatabase.close();
            }
        }
    }

    /**
     * Replaces the restore-device list with the given array. Each element must be a JSON object
     * with DUID, DIVN and DTYP strings; an element missing a key is dropped and the rest are still
     * inserted.
     */
    public void insertAppRestoreDetails(JSONArray deviceArray) {

        // delete existing device details
        this.deleteAppRestoreTable();
        try {
            for (int i = 0; i < deviceArray.length(); i++) {
                try {
                    // A non-object element fails this cast with a ClassCastException, which the
                    // inner catch does not take, so it ends the loop through the outer catch and
                    // later elements are not inserted.
                    JSONObject deviceObj = (JSONObject) deviceArray.get(i);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(APP_RESTORE_DEVICE_UNIQUE_ID, deviceObj.getString("DUID"));
                    contentValues.put(APP_RESTORE_DEVICE_NAME, deviceObj.getString("DIVN"));
                    contentValues.put(APP_RESTORE_DEVICE_TYPE, deviceObj.getString("DTYP"));

                    sqLiteWriteDatabase = getWritableDatabase();
                    sqLiteWriteDatabase.insert(APP_RESTORE_TABLE, null, contentValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            // stop inserting; the database is closed below
        } finally {
            if (sqLiteWriteDatabase != null) {
                sqLiteWriteDatabase.close();
            }
        }

    }

    private void deleteAppRestoreTable() {

        try {
            sqLiteWriteDatabase = getWritableDatabase();
            sqLiteWriteDatabase.delete(APP_RESTORE_TABLE, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (sqLiteWriteDatabase != null) {
                sqLiteWriteDatabase.close();
            }
        }
    }

    /**
     * Adds one sync record and returns its row id, or -1 if the insert fails. Exceptions from the
     * getters or the database are not caught here, but the handle is still closed.
     */
    public long insertSyncContainerBlobDetails(ModelBlobDetails blobDetails) {

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(mSYNC_BLOB_NAME, blobDetails.getBlobFileName());
            contentValues.put(mSYNC_BLOB_STORAGE_NAME, blobDetails.getStorageBlobName());
            contentValues.put(mSYNC_BLOB_SIZE, blobDetails.getBlobFileSize());
            contentValues.put(mSYNC_BLOB_URI, blobDetails.getBlobFileUri());
            contentValues.put(mSYNC_BLOB_PATH, blobDetails.getBlobFilePath());
            contentValues.put(mSYNC_BLOB_RELATIVE_PATH, blobDetails.getBlobFileRelativePath());
            contentValues.put(mSYNC_BLOB_LAST_ACCESS_TIME, blobDetails.getBlobFileLastAccessTime());
            // The column is text, so String.valueOf converts the uploaded time whatever its type.
            contentValues.put(mSYNC_BLOB_UPLOADED_TIME, String.valueOf(blobDetails.getBlobUploadedTime()));
            sqLiteWriteDatabase = getWritableDatabase();
            // The insert result is computed before the finally block closes the handle, so the
            // value returned is already fixed when the close runs.
            return sqLiteWriteDatabase.insert(SYNC_TABLE, null, contentValues);
        } finally {
            if (sqLiteWriteDatabase != null) {
                sqLiteWriteDatabase.close();
            }
        }

    }

    /**
     * Empties the sync table, so a following getSyncDetails call returns an empty map.
     */
    public void deleteSyncTable() {
        try {
            sqLiteWriteDatabase = getWritableDatabase();
            sqLiteWriteDatabase.delete(SYNC_TABLE, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqLiteWriteDatabase != null) {
                sqLiteWriteDatabase.close();
            }
        }
    }

    /**
     * Records one uploaded file under the login address and container type. Returns the row id, -1
     * when the insert fails, or 0 when an exception is caught and logged.
     */
    public long insertAfterBackupFileReferenceDetails(ModelUploadFileDetails fileDetails, String containerType, String loginAddress) {

        long result = 0;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(AB_USER_LOGIN_ADDRESS, loginAddress);
            contentValues.put(AB_CONTAINER_TYPE, containerType);
            contentValues.put(AB_FILE_STORAGE_NAME, fileDetails.getFilePath());
            contentValues.put(AB_FILE_NAME, fileDetails.getFileName());
            contentValues.put(AB_FILE_SIZE, fileDetails.getFileSize());
            sqLiteWriteDatabase = getWritableDatabase();
            result = sqLiteWriteDatabase.insert(AFTER_BACKUP_BLOB_UPLOAD_DETAILS_TO_SERVER, null, contentValues);

        } catch (Exception e) {
            Log.e(TAG, "insertAfterBackupFileReferenceDetails: " + e.getMessage());
        } finally {
            if (sqLiteWriteDatabase != null) {
                sqLiteWriteDatabase.close();
            }
        }
        return result;
    }

    /**
     * Returns every reference for the login and container as a new list, empty rather than null
     * when none match. Only name and size are read back; the other blob fields keep their
     * defaults. Exceptions propagate after both handles are closed.
     */
    public List<ModelBlobDetails> getAfterBackupFileReferenceDetails(String containerType, String loginAddress) {
        Cursor cursor = null;
        List<ModelBlobDetails> blobList = new ArrayList<>();
        try {
            sqLiteReadDatabase = getReadableDatabase();
            // The argument order must match the placeholders: login address first, container type
            // second.
            cursor = sqLiteReadDatabase.rawQuery("select * from " + AFTER_BACKUP_BLOB_UPLOAD_DETAILS_TO_SERVER + " where " + AB_USER_LOGIN_ADDRESS + " = ? and " + AB_CONTAINER_TYPE + " = ?",
                    new String[]{loginAddress, containerType});
            if (cursor.moveToFirst()) {
                do {
                    ModelBlobDetails blobDetails = new ModelBlobDetails();
                    blobDetails.setBlobFileSize(cursor.getString(cursor.getColumnIndex(AB_FILE_SIZE)));
                    blobDetails.setBlobFileName(cursor.getString(cursor.getColumnIndex(AB_FILE_NAME)));
                    blobList.add(blobDetails);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteReadDatabase != null) {
                sqLiteReadDatabase.close();
            }
        }
        return blobList;
    }

    /**
     * Removes the references for one container and login; the arguments follow the placeholder
     * order, container type then login address.
     */
    public void deleteAfterBackupCommunicationReferenceDetails(String containerType, String loginAddress) {
        try {
            sqLiteWriteDatabase = getWritableDatabase();
            sqLiteWriteDatabase.delete(AFTER_BACKUP_BLOB_UPLOAD_DETAILS_TO_SERVER, AB_CONTAINER_TYPE + " = ? and " + AB_USER_LOGIN_ADDRESS + " = ?",
                    new String[]{containerType, loginAddress});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqLiteWriteDatabase != null) {
                sqLiteWriteDatabase.close();
            }
        }
    }

    /**
     * Loads every sync record into the shared static map, keyed by storage blob name, and returns
     * that same map, so later changes to it are seen by every caller. Exceptions propagate after
     * the handle and cursor are closed.
     */
    public Map<String, ModelBlobDetails> getSyncDetails() {
        Cursor cursor = null;
        try {
            sqLiteReadDatabase = getReadableDatabase();
            cursor = sqLiteReadDatabase.rawQuery("select * from " + SYNC_TABLE, null);
            // The map is cleared first, so an empty table gives an empty map.
            AppConstant.SYNC_CONTAINER_BLOB_DETAILS_MAP.clear();
            if (cursor.moveToFirst()) {
                do {
                    ModelBlobDetails blobDetails = new ModelBlobDetails();
                    blobDetails.setBlobFileName(cursor.getString(cursor.getColumnIndex(mSYNC_BLOB_NAME)));
                    blobDetails.setStorageBlobName(cursor.getString(cursor.getColumnIndex(mSYNC_BLOB_STORAGE_NAME)));
                    blobDetails.setBlobFileSize(cursor.getString(cursor.getColumnIndex(mSYNC_BLOB_SIZE)));
                    blobDetails.setBlobFileUri(cursor.getString(cursor.getColumnIndex(mSYNC_BLOB_URI)));
                    blobDetails.setBlobFilePath(cursor.getString(cursor.getColumnIndex(mSYNC_BLOB_PATH)));
                    blobDetails.setBlobFileRelativePath(cursor.getString(cursor.getColumnIndex(mSYNC_BLOB_RELATIVE_PATH)));
                    blobDetails.setBlobFileLastAccessTime(cursor.getString(cursor.getColumnIndex(mSYNC_BLOB_LAST_ACCESS_TIME)));
                    blobDetails.setBlobUploadedTime(cursor.getString(cursor.getColumnIndex(mSYNC_BLOB_UPLOADED_TIME)));
                    // put replaces an earlier entry with the same key; two rows with storage name
                    // X leave only the one read later.
                    AppConstant.SYNC_CONTAINER_BLOB_DETAILS_MAP.put(blobDetails.getStorageBlobName(), blobDetails);
                } while (cursor.moveToNext());
            }
        } finally {
            if (sqLiteReadDatabase != null) {
                sqLiteReadDatabase.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return AppConstant.SYNC_CONTAINER_BLOB_DETAILS_MAP;

    }

    /**
     * Builds a grouped list for display from the restore-device table. Both static device lists
     * are refilled, then a header entry naming the group and its count goes before each nonempty
     * group. Devices of types 1, 7 and 3 give Computers (2), device 1, device 3, Mobile Devices
     * (1), device 7. Returns null when the table is empty.
     */
    public List<Object> getAllDeviceList() {

        Cursor cursor = null;
        // Cleared up front so devices from an earlier call do not remain in the groups.
        AppConstant.COMPUTER_DEVICE_LIST.clear();
        AppConstant.MOBILE_DEVICE_LIST.clear();
        List<Object> deviceList = null;

        try {
            sqLiteReadDatabase = getReadableDatabase();
            cursor = sqLiteReadDatabase.rawQuery("select * from " + APP_RESTORE_TABLE, null);
            if (cursor.moveToFirst()) {
                deviceList = new ArrayList<>();
                do {
                    ModelDeviceDetails deviceDetails = new ModelDeviceDetails();
                    deviceDetails.setDeviceUniqueId(cursor.getString(cursor.getColumnIndex(APP_RESTORE_DEVICE_UNIQUE_ID)));
                    deviceDetails.setDeviceName(cursor.getString(cursor.getColumnIndex(APP_RESTORE_DEVICE_NAME)));
                    deviceDetails.setDeviceType(cursor.getString(cursor.getColumnIndex(APP_RESTORE_DEVICE_TYPE)));
                    // Integer.valueOf throws NumberFormatException on a non-numeric type, which
                    // propagates out of the method after the finally block. The icon is chosen by
                    // getDeviceDrawable's own test, separate from the string test that picks the
                    // group below.
                    deviceDetails.setDeviceDrawable(getDeviceDrawable(Integer.valueOf(deviceDetails.getDeviceType())));
                    // device types 7 to 10 are mobile devices
                    if (deviceDetails.getDeviceType().equals("7") || deviceDetails.getDeviceType().equals("8") || deviceDetails.getDeviceType().equals("9") || deviceDetails.getDeviceType().equals("10")) {
                        AppConstant.MOBILE_DEVICE_LIST.add(deviceDetails);
                    } else {
                        AppConstant.COMPUTER_DEVICE_LIST.add(deviceDetails);
                    }
                } while (cursor.moveToNext());
            }
            // deviceList is non-null here whenever a group is nonempty, because devices are only
            // added inside the branch that created it.
            if (AppConstant.COMPUTER_DEVICE_LIST.size() != 0) {
                ModelDeviceDetails deviceDetails = new ModelDeviceDetails();
                // Header entries carry only a name; id, type and icon stay unset.
                deviceDetails.setDeviceName("Computers (" + AppConstant.COMPUTER_DEVICE_LIST.size() + ")");
                deviceList.add(deviceDetails);
                deviceList.addAll(AppConstant.COMPUTER_DEVICE_LIST);
            }

            if (AppConstant.MOBILE_DEVICE_LIST.size() != 0) {
                ModelDeviceDetails deviceDetails = new ModelDeviceDetails();
                deviceDetails.setDeviceName("Mobile Devices (" + AppConstant.MOBILE_DEVICE_LIST.size() + ")");
                deviceList.add(deviceDetails);
                deviceList.addAll(AppConstant.MOBILE_DEVICE_LIST);
            }

        } finally {
            if (sqLiteReadDatabase != null) {
                sqLiteReadDatabase.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return deviceList;
    }

    /**
     * Returns the mobile icon for the MOBILE and TABLET constants and for types 9 and 10, and the
     * computer icon for every other type. Drawables are loaded through the application instance
     * because this class keeps no context field.
     */
    private Drawable getDeviceDrawable(int deviceType) {
        if (deviceType == AppConstant.MOBILE || deviceType == AppConstant.TABLET || deviceType == 9 || deviceType == 10) {
            return ContextCompat.getDrawable(RemoBACKUP.getInstance(), R.drawable.ic_device_mobile);
        } else {
            return ContextCompat.getDrawable(RemoBACKUP.getInstance(), R.drawable.ic_device_pc);
        }
    }

    /**
     * Reads one column of the stored server response for this device. columnName is pasted into
     * the SQL, so it must be a column of this table, such as NORMAL_COMMUNICATION_RESPONSE.
     * Returns the first row's value, or null when no row matches or any exception occurs; the
     * finally block still closes both handles after a return.
     */
    public String getNormalCommunicationData(Context context, String columnName) {
        Cursor cursor = null;
        try {
            sqLiteReadDatabase = getReadableDatabase();
            cursor = sqLiteReadDatabase.rawQuery("select " + columnName + " from " + NORMAL_COMMUNICATION_TABLE
                    + " where " + NC_DEVICE_UNIQUE_ID + " = ?", new String[]{new AppPreference(context).getStringPreferenceValue("DUID")});
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (sqLiteReadDatabase != null) {
                sqLiteReadDatabase.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Adds one row to the recent-backup table, with the size and upload time as text. Only
     * IllegalStateException is caught and logged; other exceptions propagate after the handle is
     * closed.
     */
    public void insertDeviceRecentBackupData(ModelUploadFileDetails fileDetails, long uploadedTime, String accountName) {

        try {
            sqLiteWriteDatabase = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(mDEVICE_RECENT_BACKUP_DATA_ACCOUNT_NAME, accountName);
            contentValues.put(mDEVICE_BD_COLUMN_FILE_NAME, fileDetails.getFileName());
            contentValues.put(mDEVICE_BD_COLUMN_FILE_PATH, fileDetails.getFilePath());
            contentValues.put(mDEVICE_BD_COLUMN_FILE_URI, fileDetails.getFileURI());
            // Stored as decimal text so getDeviceRecentBackupDetails can read it back with
            // Long.parseLong.
            contentValues.put(mDEVICE_BD_COLUMN_FILE_SIZE, String.valueOf(fileDetails.getFileSize()));
            contentValues.put(mDEVICE_BD_COLUMN_FILE_UPLOAD_TIME, String.valueOf(uploadedTime));
            sqLiteWriteDatabase.insert(mDEVICE_RECENT_BACKUP_DATA, null, contentValues);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e(TAG, "insertDeviceRecentBackupData: " + e.getMessage());
        } finally {
            if (sqLiteWriteDatabase != null) {
                sqLiteWriteDatabase.close();
            }
        }
    }

    /**
     * Returns the account's recent backups in a new list, or null rather than an empty list when
     * there are none.
     */
    public List<ModelUploadFileDetails> getDeviceRecentBackupDetails(String accountName) {

        Cursor cursor = null;
        List<ModelUploadFileDetails> fileDetailsList = null;
        try {
            sqLiteReadDatabase = getReadableDatabase();
            cursor = sqLiteReadDatabase.rawQuery("select * from " + mDEVICE_RECENT_BACKUP_DATA + " where " + mDEVICE_RECENT_BACKUP_DATA_ACCOUNT_NAME + " = ? ",
                    new String[]{accountName});
            if (cursor.moveToFirst()) {
                fileDetailsList = new ArrayList<>();
                do {
                    ModelUploadFileDetails fileDetails = new ModelUploadFileDetails();
                    fileDetails.setFileName(cursor.getString(cursor.getColumnIndex(mDEVICE_BD_COLUMN_FILE_NAME)));
                    fileDetails.setFilePath(cursor.getString(cursor.getColumnIndex(mDEVICE_BD_COLUMN_FILE_PATH)));
                    // A size text that is not a whole number, such as null or 1.5, makes parseLong
                    // throw; rows written by insertDeviceRecentBackupData hold decimal text and
                    // parse back.
                    fileDetails.setFileSize(Long.parseLong(cursor.getString(cursor.getColumnIndex(mDEVICE_BD_COLUMN_FILE_SIZE))));
                    fileDetails.setFileUploadedTime(cursor.getString(cursor.getColumnIndex(mDEVICE_BD_COLUMN_FILE_UPLOAD_TIME)));
                    fileDetails.setFileURI(cursor.getString(cursor.getColumnIndex(mDEVICE_BD_COLUMN_FILE_URI)));
                    fileDetailsList.add(fileDetails);
                } while (cursor.moveToNext());
            }

        } finally {
            if (sqLiteReadDatabase != null) {
                sqLiteReadDatabase.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileDetailsList;
    }

    /**
     * Records a folder for the account unless one with the same path is already stored. Returns
     * -100001 for an existing folder, which differs from the -1 that insert returns on failure,
     * and the new row id otherwise.
     */
    public long insertCreateFolderDetails(String accountName, ModelBlobDetails blobDetails) {

        // folder already recorded for this account
        if (isCreateFolderFileIsExist(accountName, blobDetails)) {
            return -100001L;
        }

        try {
            sqLiteWriteDatabase = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(mCREATE_FOLDER_EMAIL_ADDRESS, accountName);
            contentValues.put(mCREATE_FOLDER_NAME, blobDetails.getBlobFileName());
            contentValues.put(mCREATE_FOLDER_SIZE, blobDetails.getBlobFileSize());
            contentValues.put(mCREATE_FOLDER_PATH, blobDetails.getBlobFilePath());
            contentValues.put(mCREATE_FOLDER_ACCESS_TIME, blobDetails.getBlobFileLastAccessTime());
            contentValues.put(mCREATE_FOLDER_UPLOADED_TIME, blobDetails.getBlobUploadedTime());
            return sqLiteWriteDatabase.insert(mCREATE_FOLDER_TABLE_NAME, null, contentValues);
        } finally {
            if (sqLiteWriteDatabase != null) {
                sqLiteWriteDatabase.close();
            }
        }

    }

    /**
     * Looks up the folder path for the account. SQLite compares text case-sensitively by default,
     * so the query returns only exact matches, and paths differing in case count as different
     * folders. Any exception, such as one from a null path argument, is printed and gives false,
     * which lets the insert go ahead.
     */
    private boolean isCreateFolderFileIsExist(String accountName, ModelBlobDetails blobDetails) {
        Cursor cursor = null;
        try {
            sqLiteReadDatabase = getReadableDatabase();
            cursor = sqLiteReadDatabase.rawQuery("select " + mCREATE_FOLDER_PATH + " from " + mCREATE_FOLDER_TABLE_NAME
                            + " where " + mCREATE_FOLDER_PATH + " = ? and " + mCREATE_FOLDER_EMAIL_ADDRESS + " = ? ",
                    new String[]{blobDetails.getBlobFilePath(), accountName});
            if (cursor.moveToFirst()) {
                // Only the first matching row is checked.
                if (cursor.getString(cursor.getColumnIndex(mCREATE_FOLDER_PATH)).toLowerCase().equals(blobDetails.getBlobFilePath().toLowerCase())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqLiteReadDatabase != null) {
                sqLiteReadDatabase.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns the account's folders, or null when there are none or when any exception occurs, so
     * callers have to handle null.
     */
    public List<ModelBlobDetails> getCreateFolderDetails(String accountName) {

        Cursor cursor = null;
        List<ModelBlobDetails> modelBlobList = null;

        try {
            sqLiteReadDatabase = getReadableDatabase();
            cursor = sqLiteReadDatabase.rawQuery("select * from " + mCREATE_FOLDER_TABLE_NAME + " where " + mCREATE_FOLDER_EMAIL_ADDRESS + " = ?",
                    new String[]{accountName});
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    modelBlobList = new ArrayList<>();
                    do {
                        ModelBlobDetails blobDetails = new ModelBlobDetails();
                        blobDetails.setBlobFileName(cursor.getString(cursor.getColumnIndex(mCREATE_FOLDER_NAME)));
                        blobDetails.setBlobFileSize(cursor.getString(cursor.getColumnIndex(mCREATE_FOLDER_SIZE)));
                        blobDetails.setBlobFilePath(cursor.getString(cursor.getColumnIndex(mCREATE_FOLDER_PATH)));
                        blobDetails.setBlobFileLastAccessTime(cursor.getString(cursor.getColumnIndex(mCREATE_FOLDER_ACCESS_TIME)));
                        blobDetails.setBlobUploadedTime(cursor.getString(cursor.getColumnIndex(mCREATE_FOLDER_UPLOADED_TIME)));
                        modelBlobList.add(blobDetails);
                    } while (cursor.moveToNext());

                }
            }

        } catch (Exception e) {
            return null;
        } finally {
            if (sqLiteReadDatabase != null) {
                sqLiteReadDatabase.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return modelBlobList;
    }

    /**
     * Clears recent-backup rows for every account, not just one.
     */
    public void deleteDeviceRecentBackupTableData() {
        try {
            sqLiteWriteDatabase = getWritableDatabase();
            sqLiteWriteDatabase.delete(mDEVICE_RECENT_BACKUP_DATA, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqLiteWriteDatabase != null) {
                sqLiteWriteDatabase.close();
            }
        }
    }

    /**
     * Same effect as the private deleteNormalCommunicationTable: every stored server response row
     * is removed.
     */
    public void deleteHomeScreenData() {
        try {
            sqLiteWriteDatabase = getWritableDatabase();
            sqLiteWriteDatabase.delete(NORMAL_COMMUNICATION_TABLE, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqLiteWriteDatabase != null) {
                sqLiteWriteDatabase.close();
            }
        }
    }


    /**
     * Inserts a default settings row for the account stored in the Login_email_address preference:
     * photo backup and file versioning on, Wi-Fi-only and passcode off, empty passcode. Nothing
     * stops a second row for the same account, so callers can check with getSettingsDataCount
     * first.
     */
    public long insertSettingsInitialSettings() {

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(SETTINGS_PHOTO_BACKUP_ENABLE, true);
            contentValues.put(SETTINGS_FILE_VERSIONING, true);
            contentValues.put(SETTINGS_BACK_UP_ONLY_ON_WIFI, false);
            contentValues.put(SETTINGS_PASSCODE_ENABLE, false);
            contentValues.put(SETTINGS_PASSCODE, "");
            contentValues.put(SETTINGS_ACCOUNT_NAME, new AppPreference(RemoBACKUP.getInstance()).getStringPreferenceValue("Login_email_address"));
            sqLiteWriteDatabase = getWritableDatabase();
            return sqLiteWriteDatabase.insert(SETTINGS_TABLE_NAME, null, contentValues);
        } finally {
            if (sqLiteWriteDatabase != null) {
                sqLiteWriteDatabase.close();
            }
        }
    }

    /**
     * Sets the passcode and its enable flag for the account. Returns the number of rows changed,
     * which is 0 when the account has no settings row, so insertSettingsInitialSettings has to
     * have run first.
     */
    public long updateSettingsPasscodeDetails(String passcode, boolean status, String accountName) {
        long result;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(SETTINGS_PASSCODE_ENABLE, status);
            contentValues.put(SETTINGS_PASSCODE, passcode);
            sqLiteWriteDatabase = getWritableDatabase();
            result = sqLiteWriteDatabase.update(SETTINGS_TABLE_NAME, contentValues, SETTINGS_ACCOUNT_NAME + " = ?", new String[]{accountName});
        } finally {
            if (sqLiteWriteDatabase != null) {
                sqLiteWriteDatabase.close();
            }
        }
        return result;
    }

    /**
     * Sets the file versioning flag; returns the count of rows changed, 0 when the account has no
     * settings row.
     */
    public long updateSettingsFileVersioningDetails(boolean status, String accountName) {
        long result;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(SETTINGS_FILE_VERSIONING, status);
            sqLiteWriteDatabase = getWritableDatabase();
            result = sqLiteWriteDatabase.update(SETTINGS_TABLE_NAME, contentValues, SETTINGS_ACCOUNT_NAME + " = ?", new String[]{accountName});
        } finally {
            if (sqLiteWriteDatabase != null) {
                sqLiteWriteDatabase.close();
            }
        }
        return result;
    }

    /**
     * Sets the photo backup flag the same way; =? without a space matches exactly as = ? does.
     */
    public long updateSettingsPhotoBackupDetails(boolean status, String accountName) {
        long result;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(SETTINGS_PHOTO_BACKUP_ENABLE, status);
            sqLiteWriteDatabase = getWritableDatabase();
            result = sqLiteWriteDatabase.update(SETTINGS_TABLE_NAME, contentValues, SETTINGS_ACCOUNT_NAME + " =?", new String[]{accountName});
        } finally {
            if (sqLiteWriteDatabase != null) {
                sqLiteWriteDatabase.close();
            }
        }
        return result;
    }

    /**
     * Sets the Wi-Fi-only flag; returns the count of rows changed.
     */
    public long updateSettingsBackupOnlyOnWIFIDetails(boolean status, String accountName) {
        long result;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(SETTINGS_BACK_UP_ONLY_ON_WIFI, status);
            sqLiteWriteDatabase = getWritableDatabase();
            result = sqLiteWriteDatabase.update(SETTINGS_TABLE_NAME, contentValues, SETTINGS_ACCOUNT_NAME + " = ?", new String[]{accountName});
        } finally {
            if (sqLiteWriteDatabase != null) {
                sqLiteWriteDatabase.close();
            }
        }
        return result;
    }

    /**
     * Returns a String for the passcode column and a Boolean for any other settings column. An
     * empty string or false comes back for a null account, for an account with no row, or on any
     * exception. A stored flag of 1 yields true and 0 yields false.
     */
    public Object getSettingsValue(String columnName, String accountName) {

        Cursor cursor = null;
        try {
            sqLiteReadDatabase = getReadableDatabase();
            if (accountName != null) {
                // columnName is joined into the SQL text, so it must be one of the SETTINGS_
                // column constants.
                cursor = sqLiteReadDatabase.rawQuery("select " + columnName + " from " + SETTINGS_TABLE_NAME + " where " + SETTINGS_ACCOUNT_NAME + " = ?",
                        new String[]{accountName}, null);
                if (cursor.moveToFirst()) {
                    if (columnName.equals(SETTINGS_PASSCODE)) {
                        return cursor.getString(0);
                    } else {
                        return cursor.getInt(0) == 1;
                    }
                } else {
                    if (columnName.equals(SETTINGS_PASSCODE)) {
                        return "";
                    } else {
                        return false;
                    }
                }
            } else {
                return columnName.equals(SETTINGS_PASSCODE) ? "" : false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return columnName.equals(SETTINGS_PASSCODE) ? "" : false;
        } finally {
            if (sqLiteReadDatabase != null) {
                sqLiteReadDatabase.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Counts the settings rows for the account; a null account gives 0 without a query.
     */
    public int getSettingsDataCount(String accountName) {
        if (accountName != null) {
            Cursor cursor = null;
            try {
                sqLiteReadDatabase = getReadableDatabase();
                cursor = sqLiteReadDatabase.rawQuery("select  * from " + SETTINGS_TABLE_NAME + " where " + SETTINGS_ACCOUNT_NAME + " = ? ",
                        new String[]{accountName});
                return cursor.getCount();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (sqLiteReadDatabase != null) {
                    sqLiteReadDatabase.close();
                }
            }
        }
        if (sqLiteReadDatabase != null) {
            sqLiteReadDatabase.close();
        }
        return 0;
    }

    /**
     * Removes the account's rows from the settings, folder, after-backup and recent-backup tables,
     * and clears the offline queue for every account. The deletes are not grouped in a
     * transaction, so an exception in one skips those after it while the earlier ones stay done.
     */
    public void deleteDataDuringAccountDeactivation(String accountName) {

        if (accountName != null) {
            try {
                sqLiteReadDatabase = getReadableDatabase();
                sqLiteReadDatabase.delete(SETTINGS_TABLE_NAME, SETTINGS_ACCOUNT_NAME + " = ?", new String[]{accountName});
                sqLiteReadDatabase.delete(mCREATE_FOLDER_TABLE_NAME, mCREATE_FOLDER_EMAIL_ADDRESS + " = ?", new String[]{accountName});
                sqLiteReadDatabase.delete(AFTER_BACKUP_BLOB_UPLOAD_DETAILS_TO_SERVER, AB_USER_LOGIN_ADDRESS + " = ?", new String[]{accountName});
                sqLiteReadDatabase.delete(mDEVICE_RECENT_BACKUP_DATA, mDEVICE_RECENT_BACKUP_DATA_ACCOUNT_NAME + " = ?", new String[]{accountName});
                // No where clause: offline rows of all accounts are removed.
                sqLiteReadDatabase.delete(OFFLINE_BACKUP_DATA_TABLE, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (sqLiteReadDatabase != null) {
                    sqLiteReadDatabase.close();
                }
            }

        } else {
            if (sqLiteReadDatabase != null) {
                sqLiteReadDatabase.close();
            }
        }
    }

    /**
     * With an account, only that account's rows for the given container type are removed. With a
     * null account, the whole offline table is cleared.
     */
    public void deleteOfflineBackupData(String accountName, String containerType) {

        try {
            if (accountName != null) {
                sqLiteReadDatabase = getReadableDatabase();
                sqLiteReadDatabase.delete(OFFLINE_BACKUP_DATA_TABLE, OFFLINE_BACKUP_DATA_ACCOUNT_NAME + " = ? and " + OFF_BACKUP_CONTAINER_TYPE + " = ? ",
                        new String[]{accountName, containerType});
            } else {
                sqLiteReadDatabase = getReadableDatabase();
                sqLiteReadDatabase.delete(OFFLINE_BACKUP_DATA_TABLE, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqLiteReadDatabase != null) {
                sqLiteReadDatabase.close();
            }
        }
    }
}
