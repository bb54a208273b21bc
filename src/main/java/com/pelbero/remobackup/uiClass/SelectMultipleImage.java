/*
 * Photo picker that switches between a folder list and one folder's image grid, with
 * openFolderName telling which is showing. loadImageFolders scans storage on a background thread
 * only when the static DEVICE_IMAGE_MAP is empty, so later openings reuse the earlier scan.
 * Because the same ModelImageDetails objects stay in that map, earlier ticks are kept too.
 * showFolders rebuilds the folder rows with their selection counts, showImages hands a folder's
 * list to ImageAdapter, and back returns from the grid to the folder list before leaving. Done
 * copies the selection map's values into SELECTED_FILE_LIST_TO_BACKUP_LIST for
 * AppDataUploadBackup.
 */
package com.pelbero.remobackup.uiClass;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.adapter.FolderAdapter;
import com.pelbero.remobackup.adapter.ImageAdapter;
import com.pelbero.remobackup.helper.IItemClickListener;
import com.pelbero.remobackup.model.ModelImageDetails;
import com.pelbero.remobackup.model.ModelImageFolder;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Photo picker started by DialogUpload: lists the folders of the device storage that hold image
 * files (DEVICE_IMAGE_MAP), then a folder's images to tick (SELECTED_FILE_LIST_TO_BACKUP_MAP,
 * kept by ImageAdapter); done hands the ticked files to AppDataUploadBackup.
 */
public class SelectMultipleImage extends AppCompatActivity implements IItemClickListener, View.OnClickListener {

    private RecyclerView rvFolders;
    private GridView gridView;
    private TextView tvCaption, tvEmptyMessage;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private AppUtility utility;
    /**
     * Folder whose images are shown; null while the folder list is shown.
     */
    private String openFolderName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_multiple_image_to_upload);

        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        utility = new AppUtility(this);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        options = utility.getImageLoaderOption();

        tvCaption = findViewById(R.id.tv_caption);
        tvEmptyMessage = findViewById(R.id.tv_empty_message);
        gridView = findViewById(R.id.gridview);
        rvFolders = findViewById(R.id.rv_recycler_view);
        rvFolders.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.img_back_arrow).setOnClickListener(this);
        findViewById(R.id.img_done).setOnClickListener(this);

        // Scanning starts only after the views are bound, because onPostExecute shows them.
        loadImageFolders();
    }

    private void loadImageFolders() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The map is static, so after one scan images added to storage later are not
                // picked up until the map is emptied.
                if (AppConstant.DEVICE_IMAGE_MAP.isEmpty()) {
                    // The storage root is passed as both arguments so scanFolder can recognise the
                    // top folder with equals(root).
                    scanFolder(Environment.getExternalStorageDirectory(), Environment.getExternalStorageDirectory());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                showFolders();
            }
        }.execute();
    }

    /**
     * Collects the image files of a folder tree into DEVICE_IMAGE_MAP, keyed by folder name;
     * hidden files and folders are skipped.
     */
    private void scanFolder(File root, File directory) {
        // listFiles returns null for a folder it cannot read, which is skipped.
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        List<ModelImageDetails> images = new ArrayList<>();
        for (File file : files) {
            // Skipping hidden names also skips whole hidden folder trees, since they are never
            // recursed into.
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                // Each subfolder's images go under the subfolder's own key, not under this folder.
                scanFolder(root, file);
            } else if (utility.getFileType(file.getName()).equals("Image")) {
                ModelImageDetails imageDetails = new ModelImageDetails();
                imageDetails.setPath(file.getAbsolutePath());
                images.add(imageDetails);
            }
        }
        if (!images.isEmpty()) {
            // Keys are plain folder names, so folders with the same name in different places
            // merge: DCIM/Camera and Download/Camera both land under "Camera". The root gets the
            // internal_storage string instead.
            String folderName = directory.equals(root) ? getString(R.string.internal_storage) : directory.getName();
            if (AppConstant.DEVICE_IMAGE_MAP.containsKey(folderName)) {
                AppConstant.DEVICE_IMAGE_MAP.get(folderName).addAll(images);
            } else {
                AppConstant.DEVICE_IMAGE_MAP.put(folderName, images);
            }
        }
    }

    private void showFolders() {
        // Null marks the folder list as showing, which onBackPressed and updateCaption rely on.
        openFolderName = null;
        List<String> folderNames = new ArrayList<>(AppConstant.DEVICE_IMAGE_MAP.keySet());
        // Natural String order is case-sensitive, so "Zeta" sorts before "alpha".
        Collections.sort(folderNames);
        List<ModelImageFolder> folderList = new ArrayList<>();
        for (String folderName : folderNames) {
            List<ModelImageDetails> images = AppConstant.DEVICE_IMAGE_MAP.get(folderName);
            int selectedCount = 0;
            // Counted from the shared isSelected flags, so ticks made in the grid show here when
            // the list is rebuilt.
            for (ModelImageDetails image : images) {
                if (image.isSelected()) {
                    selectedCount++;
                }
            }
            ModelImageFolder folder = new ModelImageFolder();
            folder.setFolderName(folderName);
            // scanFolder only puts non-empty lists into the map, so index 0 exists for the folders
            // it found.
            folder.setFolderIconURL(images.get(0).getPath());
            folder.setFolderImageCount(String.valueOf(images.size()));
            folder.setSelectedCount(String.valueOf(selectedCount));
            folderList.add(folder);
        }
        // A new adapter each time, so counts changed in a folder are shown on return.
        rvFolders.setAdapter(new FolderAdapter(this, folderList, options, imageLoader));
        gridView.setVisibility(View.GONE);
        rvFolders.setVisibility(folderList.isEmpty() ? View.GONE : View.VISIBLE);
        tvEmptyMessage.setVisibility(folderList.isEmpty() ? View.VISIBLE : View.GONE);
        updateCaption();
    }

    private void showImages(String folderName) {
        openFolderName = folderName;
        // ImageAdapter gets the map's own list, so its ticks change the same objects the folder
        // counts read.
        gridView.setAdapter(new ImageAdapter(this, AppConstant.DEVICE_IMAGE_MAP.get(folderName), options, imageLoader, folderName));
        rvFolders.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        updateCaption();
    }

    private void updateCaption() {
        // The count is the size of the whole selection map across all folders, not just the open
        // one.
        tvCaption.setText((openFolderName != null ? openFolderName : "Photos") + " : "
                + getString(R.string.x_selected, AppConstant.SELECTED_FILE_LIST_TO_BACKUP_MAP.size()));
    }

    /**
     * FolderAdapter reports a folder tap (its name, no tag); ImageAdapter reports a tick change
     * (the position as tag, the folder name as value).
     */
    @Override
    public void onItemClick(Object v, int position, String tag, Object value) {
        // A null tag means FolderAdapter sent a folder name in v; any tag means a tick changed and
        // only the caption needs refreshing.
        if (tag == null) {
            showImages(String.valueOf(v));
        } else {
            updateCaption();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_done) {
            if (AppConstant.SELECTED_FILE_LIST_TO_BACKUP_MAP.isEmpty()) {
                Toast.makeText(this, "Please select Photo(s)", Toast.LENGTH_SHORT).show();
            } else {
                // Cleared first so the list holds exactly the current selection, with nothing left
                // from an earlier pick.
                AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.clear();
                AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.addAll(AppConstant.SELECTED_FILE_LIST_TO_BACKUP_MAP.values());
                finish();
                utility.startActivity(new Intent(SelectMultipleImage.this, AppDataUploadBackup.class));
            }
        } else {
            // Any other view with this listener, the back arrow, acts as back.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the image grid returns to the folder list; only from the list does it leave
        // the screen.
        if (openFolderName != null) {
            showFolders();
        } else {
            super.onBackPressed();
        }
    }
}
