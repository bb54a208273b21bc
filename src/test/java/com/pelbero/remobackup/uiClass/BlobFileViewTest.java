/*
 * Tests BlobFileView, the pager opened from a folder row. It backs up a text file and an 8x8 PNG
 * into a "View" folder and opens the PNG. It then checks the name, size, path and position labels,
 * that the file is downloaded byte for byte into the temp folder, and that it is shown as an
 * image. Next it swipes to the text file. Finally it restores the viewer from saved state after
 * IndividualDeviceBackupFileDetails' static list has been cleared, and expects the viewer to
 * finish.
 */
package com.pelbero.remobackup.uiClass;

import static com.pelbero.remobackup.uiClass.IndividualDeviceBackupFileDetailsTest.expectRows;
import static com.pelbero.remobackup.AppRun.file;
import static com.pelbero.remobackup.uiClass.IndividualDeviceBackupFileDetailsTest.open;
import static com.pelbero.remobackup.uiClass.IndividualDeviceBackupFileDetailsTest.openThisDevice;
import static com.pelbero.remobackup.uiClass.IndividualDeviceBackupFileDetailsTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelbero.remobackup.AppRun;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.util.AppUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Viewing backed-up files: BlobFileView's pager of BlobViewFragment pages. */
@RunWith(RobolectricTestRunner.class)
public class BlobFileViewTest {

    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
    }

    static String text(BlobFileView view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void viewAnImageThenSwipeToTheNextFile() throws Exception {
        AppDevices home = AppRun.newUser();
        AppRun.backUp(false, file("View/q.txt", "text"));
        Thread.sleep(1100);
        // Creates the file empty, then overwrites it below with the encoded PNG.
        File image = file("View/p.png", "");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppRun.backUp(false, image);
        IndividualDeviceBackupFileDetails root = openThisDevice(home).get();
        row(root, "View").performClick();
        // Tapping the folder row starts a new IndividualDeviceBackupFileDetails, which open picks
        // up.
        IndividualDeviceBackupFileDetails folder = open(IndividualDeviceBackupFileDetails.class).get();
        expectRows(folder, "p.png", "q.txt");
        row(folder, "p.png").performClick();

        BlobFileView view = AppRun.next(BlobFileView.class);
        AppUtility utility = new AppUtility(view);
        assertEquals("p.png", text(view, R.id.tv_file_name));
        // The expected size is formatted by the same utility, so the test does not depend on the
        // exact PNG length.
        assertEquals(utility.getSizefromBytes(image.length()), text(view, R.id.tv_file_size));
        // The path shown starts at "Internal Storage" and uses backslashes as separators.
        assertEquals("Internal Storage\\View\\p.png", text(view, R.id.tv_file_path));
        // The PNG is first of the two files in the folder, matching the row order checked above.
        assertEquals("( 1 of 2 )", text(view, R.id.tv_count));
        File downloaded = new File(utility.getTempFolderFile(), "p.png");
        // The download runs in the background, so the test waits until the temp copy reaches the
        // original's length before comparing bytes.
        AppRun.waitUntil(() -> downloaded.length() == image.length());
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(downloaded.toPath()));
        ViewPager pager = view.findViewById(R.id.vp_file_view);
        View page = ((BlobViewFragment) ((ViewBlobPagerAdapter) pager.getAdapter()).getItem(0)).getView();
        // The page hides gif_view and shows img_blob_file once the image is ready.
        AppRun.waitUntil(() -> page.findViewById(R.id.gif_view).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_blob_file).getVisibility());

        // Moving the pager updates all header labels to the newly shown file.
        pager.setCurrentItem(1);
        assertEquals("q.txt", text(view, R.id.tv_file_name));
        assertEquals("Internal Storage\\View\\q.txt", text(view, R.id.tv_file_path));
        assertEquals("( 2 of 2 )", text(view, R.id.tv_count));

        // Android kills the process while the viewer is in the background, then restores it: the
        // folder's list is gone with the process, so the viewer closes instead of showing nothing.
        Bundle state = new Bundle();
        // A separate viewer instance is built only to capture a saved-state Bundle.
        Robolectric.buildActivity(BlobFileView.class, view.getIntent()).setup().saveInstanceState(state);
        // Clearing the static list reproduces what a killed process would lose.
        IndividualDeviceBackupFileDetails.viewPagerList = null;
        // Created from the saved state with no list to show, the viewer must finish at once.
        assertTrue(Robolectric.buildActivity(BlobFileView.class, view.getIntent()).create(state).get().isFinishing());
    }
}
