/*
 * Tests AppShareFile, reached by backing up "report.txt" into the sync folder, opening it in
 * IndividualDeviceBackupFileDetails, long-pressing its row and choosing Share from the selection
 * bar. For a public share, the shown link is passed to a chooser; when the chooser returns OK, the
 * app records the share, and the test finds that record in the backend log file. For a private
 * share, a user is added by email through an input dialog, and the test expects a toast for a
 * known user and a different toast for an unknown one. Helpers fill the dialog, wait for a toast
 * and read the log.
 */
package com.pelbero.remobackup.uiClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.pelbero.remobackup.AppRun;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.util.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Sharing a backed-up sync folder file by public link and with another user, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppShareFileTest {

    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
        // Resetting toasts before each test keeps a toast from an earlier test from satisfying
        // expectToast.
        ShadowToast.reset();
    }

    /** A new user's sync folder file, shared from the selection bar. */
    static AppShareFile openShare(AppDevices home) throws Exception {
        // Setting PARENT_FOLDER_PATH to "SyncFolder:" makes the following backup land in the sync
        // folder.
        new AppPreference(home).insertStringPreference("PARENT_FOLDER_PATH", "SyncFolder:");
        AppRun.backUp(true, AppRun.file("report.txt", "hello"));
        IndividualDeviceBackupFileDetails screen = IndividualDeviceBackupFileDetailsTest.openSyncFolder(home).get();
        IndividualDeviceBackupFileDetailsTest.expectRows(screen, "report.txt");
        // A long press starts selection mode, which is what shows the toolbar whose Share item is
        // used next.
        IndividualDeviceBackupFileDetailsTest.row(screen, "report.txt").performLongClick();
        ((Toolbar) screen.findViewById(R.id.cab_stub)).getMenu().performIdentifierAction(R.id.share, 0);
        return AppRun.next(AppShareFile.class);
    }

    /** Types into the input dialog and presses Ok: the field's error, or null. */
    static String enter(String text) {
        // Idling lets the dialog opened by the preceding click appear before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.edt_user_name);
        edit.setError(null);
        edit.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns null when the input was accepted, otherwise the error text set on the field.
        return edit.getError() == null ? null : edit.getError().toString();
    }

    static void expectToast(String text) {
        AppRun.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting after a match means the next expectToast cannot be satisfied by this same
        // toast.
        ShadowToast.reset();
    }

    static String backendLog() throws Exception {
        // The log is read from a path relative to the working directory and keeps growing, so
        // callers check with contains.
        return Files.readString(Paths.get("target/stubs/backend.log"));
    }

    /** Public Share: the chooser gets the shown link; on return PBSR records it. */
    static String publicShare(AppShareFile share) throws Exception {
        share.findViewById(R.id.btn_public_share).performClick();
        String link = ((TextView) share.findViewById(R.id.tv_public_sharing_path)).getText().toString();
        // Public Share starts a chooser for a result, and its EXTRA_INTENT carries the link as
        // EXTRA_TEXT.
        Intent chooser = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Feeding RESULT_OK back into the activity is what triggers the recording call.
        shadowOf(share).receiveResult(chooser, Activity.RESULT_OK, null);
        expectToast("Updated successfully");
        // Returns what follows "srid=", five characters long; for example, a link ending
        // "?srid=ab12" gives "ab12".
        return link.substring(link.indexOf("srid=") + 5);
    }

    @Test
    public void shareAFileByPublicLink() throws Exception {
        AppShareFile share = openShare(AppRun.newUser());
        // Name and size are shown on two lines; "hello" is 5 bytes.
        assertEquals("report.txt\n5 B", ((TextView) share.findViewById(R.id.tv_blob_file_name)).getText().toString());
        assertTrue(((TextView) share.findViewById(R.id.tv_public_sharing_path)).getText().toString()
                .startsWith("http://my.backup-service.example/publicshare?srid="));

        String open = publicShare(share);
        // The first share has no password, so SPWD is an empty string, and its SRID must match the
        // link.
        assertTrue(backendLog().contains("recorded PBSR: {\"CUID\"") && backendLog().contains("\"SPWD\":\"\",\"AID\"")
                && backendLog().contains("\"SRID\":\"" + open + "\""));

        share.findViewById(R.id.chk_password_protected).performClick();
        // Three characters are refused and four are accepted, as the dialog requires exactly four.
        assertEquals("Password should have 4 character", enter("123"));
        assertEquals(null, enter("4812"));
        String locked = publicShare(share);
        // The password-protected share is recorded with SPWD "4812" and its own SRID.
        assertTrue(backendLog().contains("\"SPWD\":\"4812\"") && backendLog().contains("\"SRID\":\"" + locked + "\""));
    }

    @Test
    public void shareAFileWithAnotherUser() throws Exception {
        String friend = AppRun.newEmail();
        // The friend signs up first so that the email exists when it is shared with.
        AppRun.signUp(friend);
        AppShareFile share = openShare(AppRun.newUser());
        share.findViewById(R.id.chk_private_sharing).performClick();

        share.findViewById(R.id.btn_private_share_add_user).performClick();
        // Input without "@" is rejected by the dialog itself.
        assertEquals("Please enter valid email address", enter("friend.example.com"));
        assertEquals(null, enter(friend));
        expectToast("Shared successfully");
        assertTrue(backendLog().contains("\"SEID\":\"" + friend + "\""));

        share.findViewById(R.id.btn_private_share_add_user).performClick();
        // A freshly generated email that never signed up is accepted by the dialog but refused by
        // the backend, shown as a toast.
        assertEquals(null, enter(AppRun.newEmail()));
        expectToast("Email address not exist in Remo Backup");
    }
}
