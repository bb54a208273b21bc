package com.pelbero.remobackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.pelbero.remobackup.azureBLOB.AZUREBlobContainerUpload;
import com.pelbero.remobackup.dbHelper.DBHelper;
import com.pelbero.remobackup.helper.IAsyncTaskCallback;
import com.pelbero.remobackup.helper.socket_communication.IWSSCommunicationCallBack;
import com.pelbero.remobackup.helper.socket_communication.SocketHandler;
import com.pelbero.remobackup.uiClass.AppCreateAccount;
import com.pelbero.remobackup.uiClass.AppDevices;
import com.pelbero.remobackup.uiClass.AppLogin;
import com.pelbero.remobackup.uiClass.AppRegistrationSuccessful;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppUtility;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: drives the app as a user would under Robolectric, against the stand-ins that
 * stubs/with-stubs.sh starts (the backend's mail lands in target/stubs/mail).
 */
public final class AppRun {
    private static final AtomicLong users = new AtomicLong(System.currentTimeMillis());

    private AppRun() {
    }

    /** Each Robolectric test is a new process: the database and snackbar singletons must not outlive it. */
    public static void newProcess() throws Exception {
        Field instance = DBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        clearSnackbars();
    }

    /** Forgets queued snackbars (material keeps its queue in a static that outlives a test or screen). */
    public static void clearSnackbars() throws Exception {
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** Runs the main looper until the condition holds; socket and upload replies come from other threads. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app starts an activity and opens it as the system would. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** A file on the device's storage, as a user would have it. */
    public static File file(String path, String text) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String newEmail() {
        return "user" + users.incrementAndGet() + "@example.com";
    }

    /** The password the backend mailed for a sign-up. */
    public static String mailedPassword(String email) throws Exception {
        File[] mails = new File("target/stubs/mail").listFiles((dir, name) -> name.endsWith("-" + email + ".txt"));
        assertNotNull(mails);
        Matcher m = Pattern.compile("Password: (\\S+)").matcher(Files.readString(mails[0].toPath()));
        return m.find() ? m.group(1) : null;
    }

    /** Signs up through the login screen's link. */
    public static void signUp(String email) {
        AppLogin login = Robolectric.buildActivity(AppLogin.class).setup().get();
        login.findViewById(R.id.signuptext).performClick();
        AppCreateAccount signUp = next(AppCreateAccount.class);
        type(signUp, R.id.edt_first_name, "Ann");
        type(signUp, R.id.edt_last_name, "Lee");
        type(signUp, R.id.edt_mail_address, email);
        signUp.findViewById(R.id.btn_create_account).performClick();
        next(AppRegistrationSuccessful.class);
    }

    /** Logs in with the mailed password and waits until the home screen has built its tabs. */
    public static AppDevices logIn(String email) throws Exception {
        AppLogin login = Robolectric.buildActivity(AppLogin.class).setup().get();
        type(login, R.id.edt_mail_id, email);
        type(login, R.id.edt_password, mailedPassword(email));
        login.findViewById(R.id.btn_login).performClick();
        AppDevices home = next(AppDevices.class);
        androidx.viewpager.widget.ViewPager pager = home.findViewById(R.id.viewpager);
        waitUntil(() -> pager.getAdapter() != null);
        return home;
    }

    /**
     * Backs files up as the app's upload does: BBAK (BSYK with sync, under PARENT_FOLDER_PATH), then
     * AZUREBlobContainerUpload with the container the stand-in hands out.
     */
    public static void backUp(boolean sync, File... files) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppUtility utility = new AppUtility(context);
        AppConstant.SYNC_UPLOAD_PROCESS = sync;
        AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST = new ArrayList<>();
        for (File file : files) {
            AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.add(utility.getFileDetails(Uri.fromFile(file)));
        }
        String code = sync ? "BSYK" : "BBAK";
        String[] reply = new String[1];
        new SocketHandler(utility.getCommunicationJSON(code), context, (IWSSCommunicationCallBack) (status, json, error, url) -> reply[0] = json);
        waitUntil(() -> reply[0] != null);
        JSONObject container = new JSONObject(reply[0]).getJSONObject(code).getJSONArray("Containers").getJSONObject(0);
        Object[] result = new Object[1];
        new AZUREBlobContainerUpload(context, new IAsyncTaskCallback() {
            public void onCallBack(String accountId, String type, Object lParam, Object rParam) {
                result[0] = accountId != null ? accountId : String.valueOf(rParam);
            }

            public void onProgressUpdate(String accountId, int value, Object connType, Object lParam, Object rParam) {
            }
        }, "ManualBackup").initiateBackup(container.getString("ACCN"), container.getString("CNTN"),
                container.getString("CURI") + container.getString("SAST"), container.getString("ACID"));
        waitUntil(() -> result[0] != null);
        assertEquals(container.getString("ACID"), result[0]);
    }

    /** A new account, signed up and logged in on this device: the home screen. */
    public static AppDevices newUser() throws Exception {
        String email = newEmail();
        signUp(email);
        return logIn(email);
    }
}
