package com.pelbero.remobackup.uiClass;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.pelbero.remobackup.R;
import com.pelbero.remobackup.helper.IDialogCallBack;
import com.pelbero.remobackup.model.ModelBlobDetails;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;
import com.pelbero.remobackup.util.AppUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>BlobFileView</h1>
 * <p>
 * when the user clicks the file to view on that position user
 * can see that file. That is Handled here.
 * 1.File preview from that view pager
 * 2.sharing the file with other user (or) Other device
 * 3.Download that file to current device
 */
public class BlobFileView extends AppCompatActivity implements IDialogCallBack {

    /**
     * Static so the selected index outlives this instance; it is overwritten from the launching
     * intent on every create, defaulting to 0.
     */
    public static int fileViewPosition = 0;
    /**
     * Index of the page currently shown; the share, send and menu actions read the file at this
     * index, so it must track every page change.
     */
    public static int shareFilePosition = 0;
    private String deviceName, rootName, deviceUniqueId;
    private TextView tvCaption, tvCount, tvFileName, tvFilePath, tvFileSize;
    private ViewPager vpFileView;
    private Toolbar toolbar;
    /**
     * Only the second list is created here; the first is assigned from the result of
     * getViewPagerLoadData in initiateViewPagerAdapter.
     */
    private List<ModelBlobDetails> viewPagerList, containerFolderBlobFileDetailsList = new ArrayList<>();
    private AppUtility utility;
    DialogFragment dialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blob_file_view);
        // Phones are locked to portrait; tablets keep rotation, which recreates the activity and
        // rebuilds the pager from the intent again.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Order matters: views and the utility must exist before the toolbar and pager code uses
        // them, and intent values must be read before the pager is positioned.
        findViewById();
        initializeValue();
        setToolBarProperties();
        initiateViewPagerAdapter();
    }

    /**
     * <h1>initializeValue</h1>
     * <p>
     * Initializing used var
     */
    private void initializeValue() {
        deviceName = getIntent().getStringExtra("DeviceName");
        rootName = getIntent().getStringExtra("RootName");
        deviceUniqueId = getIntent().getStringExtra("DeviceUniqueId");
        fileViewPosition = getIntent().getIntExtra("ItemViewPosition", 0);
    }

    /**
     * <h1>findViewById</h1>
     * <p>
     * Initializing layout properties
     */
    private void findViewById() {
        toolbar = findViewById(R.id.app_tool_bar);
        tvCaption = findViewById(R.id.tv_caption);
        tvCount = findViewById(R.id.tv_count);
        tvFileName = findViewById(R.id.tv_file_name);
        tvFilePath = findViewById(R.id.tv_file_path);
        tvFileSize = findViewById(R.id.tv_file_size);
        vpFileView = findViewById(R.id.vp_file_view);
        utility = new AppUtility(BlobFileView.this);
    }

    /**
     * <h1>setToolBarProperties</h1>
     * <p>
     * Initializing Tool bar used properties.
     */
    private void setToolBarProperties() {
        AppPreference preference = new AppPreference(BlobFileView.this);
        // The caption first shows the stored parent folder path, but setFileData replaces it with
        // the device name once the first page is bound.
        tvCaption.setText(preference.getStringPreferenceValue("PARENT_FOLDER_PATH"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        toolbar.findViewById(R.id.img_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current screen is finished before navigating, so pressing back from the
                // device screen does not return to this preview.
                finish();
                Intent intent = new Intent(BlobFileView.this, AppDevices.class);
                // The sync flag is checked after the all-device flag, so when both are set the
                // all-device screen wins; with neither set, the current device screen opens.
                if (AppConstant.ALL_DEVICE_PROCESS) {
                    intent.putExtra("JUMP_TO", "AppAllDevice");
                } else if (AppConstant.SYNC_PROCESS)
                    intent.putExtra("JUMP_TO", "SyncFolder");
                else intent.putExtra("JUMP_TO", "CurrentDevice");
                // CLEAR_TOP removes any activities stacked above an existing device screen instead
                // of adding another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // The local backup directory is created here because the pages later read and write
        // preview files under it.
        utility.createDirectoryForRemoBackup();

    }

    /**
     * <h1>initiateViewPagerAdapter</h1>
     * <p>
     * {@link ViewBlobPagerAdapter} process of
     * ViewPager adapter initializing and properties handler,
     * {@link #setFileData(int)} contains here this function handle,
     * now user want to set what file data .
     * {@link #setFileData(int)} it is getting once we swipe the
     * view pager,
     */
    private void initiateViewPagerAdapter() {
        // A null result means the source list could not be read (it lives only as long as the
        // process, so a screen restored after the process was killed has none); the screen then
        // has nothing to show and closes.
        viewPagerList = getViewPagerLoadData();
        if (viewPagerList != null) {
            ViewBlobPagerAdapter adapter = new ViewBlobPagerAdapter(getSupportFragmentManager());
            adapter.addDataToFragment(viewPagerList, BlobFileView.this, deviceUniqueId);
            vpFileView.setAdapter(adapter);
            // Keeps one page on each side alive, so neighbouring previews can start loading before
            // they are swiped to.
            vpFileView.setOffscreenPageLimit(1);
            // The starting page is set before the listener is added, so the first page's labels
            // are bound by the explicit call that follows.
            vpFileView.setCurrentItem(fileViewPosition);
            initializeBlobView(fileViewPosition, viewPagerList);
            vpFileView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Runs on every page change so the labels and shareFilePosition match the page
                    // now visible.
                    initializeBlobView(position, viewPagerList);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            finish();
        }

    }

    /**
     * <h1>initializeBlobView</h1>
     * <p>
     * Handler or view pager selected position.
     *
     * @param position          - view pager selected position
     * @param viewPagerDataList - fetch list of files
     */
    private void initializeBlobView(int position, List<ModelBlobDetails> viewPagerDataList) {
        // The position is stored before the labels are set, so menu actions use the same index as
        // the visible labels.
        shareFilePosition = position;
        setFileData(position);
    }

    /**
     * <h1>getViewPagerLoadData</h1>
     * <p>
     * Fetching or preparing file data what the user tried to view
     *
     * @return - list of file
     */
    private List<ModelBlobDetails> getViewPagerLoadData() {
        try {
            // Builds the list in the same order as the list passed on from the previous screen, so
            // pager positions match that screen's positions.
            for (int i = 0; i < IndividualDeviceBackupFileDetails.viewPagerList.size(); i++) {
                // Each entry is looked up by its file path in the sync map or the backup map,
                // depending on the current mode.
                if (AppConstant.SYNC_PROCESS)//sync
                    containerFolderBlobFileDetailsList.add(AppConstant.SYNC_CONTAINER_BLOB_DETAILS_MAP.get(IndividualDeviceBackupFileDetails.viewPagerList.get(i).getFilePath()));
                else //backup
                    containerFolderBlobFileDetailsList.add(AppConstant.INDIVIDUAL_DEVICE_CONTAINER_BLOB_DETAILS_MAP.get(IndividualDeviceBackupFileDetails.viewPagerList.get(i).getFilePath()));
            }
            return containerFolderBlobFileDetailsList;
        } catch (Exception e) {
            // Any failure while building the list is logged and returns null, which skips the
            // pager setup and closes the screen.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * <h1>setFileData</h1>
     * <p>
     * Here set the file detail what the user want to view,
     * Fetch and set that current what the person want.
     *
     * @param filePosition - Now user selected position.
     */
    private void setFileData(int filePosition) {
        tvCaption.setText(deviceName);
        // Positions are zero-based, so the count is shown one-based; for example position 2 in a
        // list of 5 reads "( 3 of 5 )".
        tvCount.setText("( " + (filePosition + 1) + " of " + containerFolderBlobFileDetailsList.size() + " )");
        tvFileName.setText(containerFolderBlobFileDetailsList.get(filePosition).getBlobFileName());
        // The stored size is a string of bytes; it is parsed to a long before being turned into a
        // readable size.
        tvFileSize.setText(new AppUtility(BlobFileView.this).getSizefromBytes(Long.parseLong(containerFolderBlobFileDetailsList.get(filePosition).getBlobFileSize())));
        tvFilePath.setText(containerFolderBlobFileDetailsList.get(filePosition).getBlobFilePath());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_app_file_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        String storageBlobNameAndFileName;
        // Reads the file at the current page; the same index also selects the blob name for
        // sharing and sending.
        String fileName = containerFolderBlobFileDetailsList.get(shareFilePosition).getBlobFileName();
        try {
            if (id == R.id.item_share) {
                Intent intent = new Intent(BlobFileView.this, AppShareFile.class);
                intent.putExtra("DeviceName", deviceName);
                intent.putExtra("RootName", rootName);
                intent.putExtra("BLOB_NAME", containerFolderBlobFileDetailsList.get(shareFilePosition).getStorageBlobName());
                intent.putExtra("DeviceUniqueId", deviceUniqueId);
                // The storage blob name and the file name are passed as one string joined by a
                // fixed separator literal, which the receiving screen must split on.
                intent.putExtra("StorageBlobNameAndFileName", containerFolderBlobFileDetailsList.get(shareFilePosition).getStorageBlobName() + "*****Morgan*****" + fileName);
                utility.startActivity(intent);
            } else if (id == R.id.item_send) {
                storageBlobNameAndFileName = containerFolderBlobFileDetailsList.get(shareFilePosition).getStorageBlobName() + "*****Morgan*****" + fileName;
                dialogFragment = DialogBlobSave.newInstance(BlobFileView.this, storageBlobNameAndFileName, deviceUniqueId);
                // The dialog is kept in a field so onDestroy can dismiss it if it is still open.
                dialogFragment.show(getSupportFragmentManager(), "Send To");

            } else if (id == R.id.item_settings) {
                try {
                    Intent intent = new Intent(BlobFileView.this, AppSetting.class);
                    utility.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dismissAllowingStateLoss avoids an exception when dismissing after the activity state
        // has already been saved.
        if (dialogFragment != null)
            dialogFragment.dismissAllowingStateLoss();
    }

    @Override
    public void onCallBackFromDialog(Object result, String action, int position, boolean isSuccess) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK shows the returned "result" text as a toast.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                Toast.makeText(BlobFileView.this, "" + result, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
