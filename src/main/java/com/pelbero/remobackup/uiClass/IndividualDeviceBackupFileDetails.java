/*
 * Shows one level of a backed-up folder tree and lets the user open, share, save, delete, upload
 * into and create entries in it. The activity builds its list on a background task from the cached
 * blob-detail map in AppConstant: the sync map when SYNC_PROCESS is set, otherwise the
 * individual-device map. It keeps only blob paths under the folder stored in the
 * PARENT_FOLDER_PATH preference. Opening a folder appends its name to that preference and starts a
 * new copy of this activity, and going back trims the last segment so the previous copy rebuilds
 * its list in onResume. A pull-to-refresh runs a chain of callbacks: a connectivity check, then a
 * socket request, then a container fetch or blob delete, then onCallBack, which reloads the list.
 * The delete path uses the same chain, switched by isDeleteStarted.
 */
package com.pelbero.remobackup.uiClass;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Browser;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialcab.MaterialCab;
import com.google.android.material.snackbar.Snackbar;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.adapter.CurrentDeviceAdapter;
import com.pelbero.remobackup.azureBLOB.AZUREBlobDelete;
import com.pelbero.remobackup.azureBLOB.ContainerBlobDownload;
import com.pelbero.remobackup.dbHelper.DBHelper;
import com.pelbero.remobackup.helper.IAsyncTaskCallback;
import com.pelbero.remobackup.helper.IDialogCallBack;
import com.pelbero.remobackup.helper.IItemClickListener;
import com.pelbero.remobackup.helper.RemoBACKUP;
import com.pelbero.remobackup.helper.internet_connectivity.CheckConnectivity;
import com.pelbero.remobackup.helper.internet_connectivity.Connectivity;
import com.pelbero.remobackup.helper.internet_connectivity.IConnectivityCallBack;
import com.pelbero.remobackup.helper.socket_communication.IWSSCommunicationCallBack;
import com.pelbero.remobackup.helper.socket_communication.SocketHandler;
import com.pelbero.remobackup.model.ModelBlobDetails;
import com.pelbero.remobackup.model.ModelUploadFileDetails;
import com.pelbero.remobackup.model.NamePathModel;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;
import com.pelbero.remobackup.util.AppUtility;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Implements the callback interfaces that the adapter, the contextual action bar, the container
 * download, the socket handler, the swipe layout, the connectivity check and the dialogs call back
 * into. Most of the flow in this activity is driven from those callbacks rather than from direct
 * calls.
 */
public class IndividualDeviceBackupFileDetails extends AppCompatActivity implements IItemClickListener,
        MaterialCab.Callback, IAsyncTaskCallback, IWSSCommunicationCallBack, SwipeRefreshLayout.OnRefreshListener,
        IConnectivityCallBack, IDialogCallBack {
    /**
     * onActivityResult compares the returned requestCode against these two values to tell an image
     * capture from a video capture; any other code with non-null data is treated as a picked file.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 200;
    /**
     * Static flag that is set true in onCreate and cleared when a delete starts, so code outside
     * this activity can see whether a file-details screen is active.
     */
    public static boolean inBackupFileDetails = false;
    private TextView tvEmptyMessage, tvCaption;
    /**
     * Sort key passed to getCurrentPageSortingList. 31 matches none of the explicit cases, so it
     * falls through to the default newest-first ordering by upload time.
     */
    private int sortingValue = 31;
    /**
     * Static, so it is shared by every stacked copy of this activity; onCreate sets it to null so
     * a bar left over from a previous screen is not reused.
     */
    public static MaterialCab mCab;
    /**
     * Captured in onCabCreated and later used by onItemClick to hide Send and Share. It is only
     * set when the bar's menu class is MenuBuilder.
     */
    private Menu cabMenu;
    /**
     * storageBlobNameAndFileName holds the most recent selection, taken either from the click
     * callback or from adapter.getItem() in sync mode. The share and save actions read it.
     */
    private String deviceUniqueId, deviceName, rootName, storageBlobNameAndFileName;
    private GifImageView gifImageView, gifPreLoad;
    private LinearLayout llGifPreLoad;
    private RecyclerView rvBackupFilesAndFileTypes;
    private CurrentDeviceAdapter adapter;
    private AppUtility utility;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Decides which branch wssCallBack takes once the storage credentials arrive: false fetches
     * the blob list, true deletes blobs. Only connectionCallBack changes it.
     */
    private boolean isDeleteStarted = false;
    private Toolbar toolbar;
    private AppPreference preference;
    private ContainerBlobDownload containerBlobDownload;
    /**
     * Set in onCallBackFromDialog from the sort dialog's selectedSortIconId, sent as a
     * string; nothing in this class reads it back.
     */
    private int selectedSortIconId;
    private AlertDialog alert;
    /**
     * One entry per listed item, in list order, true when the name has an extension after its
     * first character. It is cleared when the page is empty.
     */
    private List<Boolean> hasExtensionList;
    /**
     * Static list of the file entries on the current page, in display order. onItemClick uses an
     * entry's index here as the ItemViewPosition extra passed to BlobFileView.
     */
    public static List<NamePathModel> viewPagerList;
    /**
     * Written in onPause and applied in onResume and by the next reload, which sets it back to 0.
     * It starts at 0, so the first resume scrolls to the top.
     */
    private int lastFirstVisiblePosition;
    /**
     * Built on the background thread and returned to that reload's onPostExecute, where it becomes
     * the adapter's backing list. Each reload replaces it with a new list.
     */
    private List<NamePathModel> dataListInThisPage;

    /**
     * Order matters here: views must be found before initializeValue and setToolBarProperties use
     * them, and setRvProperties must come last because it starts the first list load, which needs
     * preference and utility.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_backup_filetype_details);
        // Phones are locked to portrait; tablets, flagged by the isTablet boolean resource, may
        // rotate.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mCab = null;
        sortingValue = 31;
        inBackupFileDetails = true;
        findViewById();
        initializeValue();
        setToolBarProperties();
        setRvProperties();
    }

    /**
     * Reloads the list on every resume with the current sort, so a copy returning from a child
     * folder rebuilds from the PARENT_FOLDER_PATH that backToParentFolder restored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setAdapterList(sortingValue);
        // In sync mode the caption is only the folder path; otherwise the device name from the
        // intent is prefixed with " > ".
        if (AppConstant.SYNC_PROCESS) {
            tvCaption.setText(new AppPreference(this).getStringPreferenceValue("PARENT_FOLDER_PATH"));
        } else {
            tvCaption.setText(getIntent().getStringExtra("DeviceName") + " > " + new AppPreference(this).getStringPreferenceValue("PARENT_FOLDER_PATH"));
        }
        // Applies the position saved in onPause to the list shown now; the reload started above
        // applies it again to its new adapter.
        rvBackupFilesAndFileTypes.getLayoutManager().scrollToPosition(lastFirstVisiblePosition);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records the first fully visible row. This is -1 when no row is fully visible.
        lastFirstVisiblePosition = ((LinearLayoutManager) rvBackupFilesAndFileTypes.getLayoutManager())
                .findFirstCompletelyVisibleItemPosition();
    }

    private void findViewById() {
        toolbar = findViewById(R.id.app_tool_bar);
        tvCaption = findViewById(R.id.tv_caption);
        tvEmptyMessage = findViewById(R.id.tv_empty_message);
        llGifPreLoad = findViewById(R.id.ll_gif_pre_load);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        gifImageView = findViewById(R.id.gif_view);
        gifPreLoad = findViewById(R.id.gif_pre_load);
        // If a GIF resource fails to decode, the stack trace is printed and that view is simply
        // left without an animation.
        try {
            GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.animation_logo_light_grey);
            GifDrawable pageLoadingGifFromResource = new GifDrawable(getResources(), R.drawable.animation_logo);
            gifImageView.setImageDrawable(gifFromResource);
            gifPreLoad.setImageDrawable(pageLoadingGifFromResource);
        } catch (IOException e) {
            e.printStackTrace();
        }
        rvBackupFilesAndFileTypes = findViewById(R.id.rv_device_backup_file_type);
        utility = new AppUtility(this);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.app_blue));
        // Pull-to-refresh calls onRefresh on this activity, which starts the connectivity → socket
        // → storage chain.
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    private void initializeValue() {
        preference = new AppPreference(this);
        // All three extras come from the intent that launched this copy: from folderItemClick when
        // navigating down, or from the previous screen for the root.
        deviceUniqueId = getIntent().getStringExtra("DeviceUniqueId");
        deviceName = getIntent().getStringExtra("DeviceName");
        rootName = getIntent().getStringExtra("RootName");
    }

    private void setToolBarProperties() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        // Tapping the logo jumps back to AppDevices. The tap is ignored while a refresh is running
        // so the network callbacks are not left without their activity.
        toolbar.findViewById(R.id.img_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!swipeRefreshLayout.isRefreshing()) {
                    finish();
                    Intent intent = new Intent(IndividualDeviceBackupFileDetails.this, AppDevices.class);
                    // JUMP_TO tells AppDevices which tab to show, chosen from whichever process
                    // flag is currently set; ALL_DEVICE_PROCESS is checked before SYNC_PROCESS.
                    if (AppConstant.ALL_DEVICE_PROCESS) {
                        intent.putExtra("JUMP_TO", "AppAllDevice");
                    } else if (AppConstant.SYNC_PROCESS) {
                        intent.putExtra("JUMP_TO", "SyncFolder");
                    } else {
                        intent.putExtra("JUMP_TO", "CurrentDevice");
                    }
                    // FLAG_ACTIVITY_CLEAR_TOP removes the stacked folder screens above an existing
                    // AppDevices instead of adding another copy on top of them.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    utility.startActivity(intent);
                }
            }
        });
    }

    private void setRvProperties() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvBackupFilesAndFileTypes.setLayoutManager(linearLayoutManager);
        sortingValue = 31;
        setAdapter(sortingValue);
        // The swipe gesture is enabled only while row 0 is fully visible, so pulling down inside a
        // scrolled list scrolls instead of refreshing. A value of -1, when no row is fully
        // visible, also disables it.
        rvBackupFilesAndFileTypes.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                swipeRefreshLayout.setEnabled(firstVisibleItemPosition == 0);
            }
        });
    }

    /**
     * Thin wrapper; every reload from the menu, sort dialog and callbacks goes through here to
     * setAdapterList.
     */
    private void setAdapter(int sortingValue) {
        setAdapterList(sortingValue);
    }

    /**
     * Every call starts a new AsyncTask that replaces dataListInThisPage, hasExtensionList and
     * viewPagerList. Several calls in quick succession (onCreate, onResume, onCreateOptionsMenu)
     * each rebuild the whole page. The tasks run one after another; each builds its own lists and
     * hands them to the screen in onPostExecute, so a later task never changes a list that the
     * adapter or a tap is using.
     */
    private void setAdapterList(final int listSortingValue) {
        new AsyncTask<String, Void, List<NamePathModel>>() {
            private List<Boolean> pageHasExtensionList;
            private List<NamePathModel> pageViewPagerList;

            @Override
            protected void onPreExecute() {
                // During a swipe refresh the spinner in the swipe layout is already showing, so
                // the full-screen preload GIF is only shown for other reloads.
                if (!swipeRefreshLayout.isRefreshing()) {
                    llGifPreLoad.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                }
                super.onPreExecute();
            }

            @Override
            protected List<NamePathModel> doInBackground(String... strings) {
                List<ModelBlobDetails> blobDetails = new ArrayList<>();
                // Chooses the same source map that checkDirectoryOrNot uses, so the folder test on
                // click agrees with the listing.
                if (AppConstant.SYNC_PROCESS) {
                    blobDetails.addAll(AppConstant.SYNC_CONTAINER_BLOB_DETAILS_MAP.values());
                } else {
                    blobDetails.addAll(AppConstant.INDIVIDUAL_DEVICE_CONTAINER_BLOB_DETAILS_MAP.values());
                    Log.e("blobdetails", String.valueOf(AppConstant.INDIVIDUAL_DEVICE_CONTAINER_BLOB_DETAILS_MAP.values()));
                }
                List<String> listedNames = new ArrayList<>();
                dataListInThisPage = new ArrayList<>();
                for (int i = 0; i < blobDetails.size(); i++) {
                    ModelBlobDetails details = blobDetails.get(i);
                    if (details.getBlobFilePath() != null) {
                        // Splits each blob path on the pattern built from the current parent path.
                        // If the pattern is not found, Java's split returns the whole path as the
                        // single element.
                        String[] split = details.getBlobFilePath().split(utility.getSplitString(
                                preference.getStringPreferenceValue("PARENT_FOLDER_PATH")));
                        if (split.length > 0) {
                            // The path is used only when it begins with the parent path and a
                            // backslash. Blobs outside the current folder, such as those of a
                            // sibling whose name begins with the parent's, are skipped.
                            if (details.getBlobFilePath().startsWith(preference.getStringPreferenceValue("PARENT_FOLDER_PATH") + "\\")) {
                                initializeFileFolderList(split, details, listedNames);
                            }
                        }
                    }
                }
                // The static viewPagerList is reassigned from these in onPostExecute. A copy of
                // this activity lower in the stack that reloads will overwrite it too.
                pageHasExtensionList = new ArrayList<>();
                pageViewPagerList = new ArrayList<>();
                List<NamePathModel> folderEntries = new ArrayList<>();
                List<NamePathModel> fileEntries = new ArrayList<>();
                // Sorts dataListInThisPage in place and returns that same list, so the loop below
                // iterates the sorted page.
                List<NamePathModel> sortingList = getCurrentPageSortingList(listSortingValue);
                for (NamePathModel pathModel : sortingList) {
                    // Entries whose name has an extension and whose path, split on that name,
                    // leaves one piece go to the second group; all others go to the first group.
                    // Each group keeps its sorted order.
                    if (pathModel.getFileName().lastIndexOf(".") > 0) {
                        String[] filePath = pathModel.getFilePath().split(
                                utility.getSplitString(pathModel.getFileName()));
                        if (filePath.length == 1) {
                            fileEntries.add(pathModel);
                        } else {
                            folderEntries.add(pathModel);
                        }
                    } else {
                        folderEntries.add(pathModel);
                    }
                }
                // Clearing is safe only because folderEntries and fileEntries already hold
                // copies of the references. sortingList is this same object.
                dataListInThisPage.clear();
                dataListInThisPage.addAll(folderEntries);
                dataListInThisPage.addAll(fileEntries);
                // Walks the final display order so that hasExtensionList and viewPagerList
                // indices line up with adapter positions.
                for (NamePathModel pathModel : dataListInThisPage) {
                    pageHasExtensionList.add(pathModel.getFileName().lastIndexOf(".") > 0);
                    if (pathModel.getFileName().lastIndexOf(".") > 0) {
                        String[] filePath = pathModel.getFilePath().split(
                                utility.getSplitString(pathModel.getFileName()));
                        if (filePath.length == 1) {
                            pageViewPagerList.add(pathModel);
                        }
                    }
                }
                return dataListInThisPage;
            }

            @Override
            protected void onPostExecute(List<NamePathModel> pageList) {
                super.onPostExecute(pageList);
                hasExtensionList = pageHasExtensionList;
                viewPagerList = pageViewPagerList;
                llGifPreLoad.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                // Runs on the UI thread. A new adapter is built for every load, so selection state
                // held in the previous adapter is dropped.
                if (pageList.size() != 0) {
                    tvEmptyMessage.setVisibility(View.GONE);
                    rvBackupFilesAndFileTypes.setVisibility(View.VISIBLE);
                    adapter = new CurrentDeviceAdapter(IndividualDeviceBackupFileDetails.this,
                            IndividualDeviceBackupFileDetails.this,
                            null, pageList);
                    rvBackupFilesAndFileTypes.setAdapter(adapter);
                    // A new adapter starts at the top, so the position saved in onPause is applied
                    // to it once.
                    rvBackupFilesAndFileTypes.getLayoutManager().scrollToPosition(lastFirstVisiblePosition);
                    lastFirstVisiblePosition = 0;
                } else {
                    tvEmptyMessage.setVisibility(View.VISIBLE);
                    rvBackupFilesAndFileTypes.setVisibility(View.GONE);
                    // With nothing to show, the empty message replaces the list.
                    hasExtensionList.clear();
                }
            }
        }.execute("");
    }

    /**
     * Codes: 1 = size ascending, 11 = size descending, 2 = name ascending, 21 = name descending
     * (both lowercased), 3 = upload time ascending. Any other value, such as the default 31, gives
     * upload time descending.
     */
    private List<NamePathModel> getCurrentPageSortingList(final int sortingValue) {
        Collections.sort(dataListInThisPage, new Comparator<NamePathModel>() {
            @Override
            public int compare(NamePathModel o1, NamePathModel o2) {
                String s1 = o1.getFileName().toLowerCase();
                String s2 = o2.getFileName().toLowerCase();
                if (sortingValue == 1) {
                    return Long.valueOf(o1.getFileSize()).compareTo(Long.valueOf(o2.getFileSize()));
                } else if (sortingValue == 11) {
                    return Long.valueOf(o2.getFileSize()).compareTo(Long.valueOf(o1.getFileSize()));
                } else if (sortingValue == 2) {
                    return s1.compareTo(s2);
                } else if (sortingValue == 21) {
                    return s2.compareTo(s1);
                } else if (sortingValue == 3) {
                    return new Date(Long.valueOf(o1.getFileTime())).compareTo(new Date(Long.valueOf(o2.getFileTime())));
                }
                // Wrapping the millisecond values in Date gives the same order as comparing the
                // longs directly. Here o2 comes first, so newest sorts to the top.
                return new Date(Long.valueOf(o2.getFileTime())).compareTo(new Date(Long.valueOf(o1.getFileTime())));
            }
        });
        return dataListInThisPage;
    }

    /**
     * Turns a blob under the current folder into one page entry named after the first path segment
     * below that folder. For example, with parent "SyncFolder:" and blob path
     * "SyncFolder:\Docs\a.pdf", the pieces are "" and "\Docs\a.pdf"; splitting the second on
     * backslashes gives "", "Docs", "a.pdf", so "Docs" is listed.
     */
    private void initializeFileFolderList(String[] split, ModelBlobDetails blobDetails, List<String> listedNames) {
        if (split.length > 1) {
            String[] splitFile = split[1].split("\\\\");
            if (splitFile.length > 1) {
                String childName = splitFile[1];
                // listedNames deduplicates names on this page. The first blob met under a name
                // supplies its storage name, size and time, and later blobs under the same name
                // are ignored.
                if (!listedNames.contains(childName)) {
                    NamePathModel pathModel = new NamePathModel();
                    pathModel.setFileName(childName);
                    // A folder created here has no blob, so its path, its key in the sync map,
                    // stands in for the storage name.
                    pathModel.setFilePath(blobDetails.getStorageBlobName() != null ? blobDetails.getStorageBlobName() : blobDetails.getBlobFilePath());
                    pathModel.setFileSize(blobDetails.getBlobFileSize());
                    pathModel.setFileTime(blobDetails.getBlobUploadedTime());
                    dataListInThisPage.add(pathModel);
                    listedNames.add(childName);
                }
            }
        }
    }

    /**
     * A null view means a plain tap, which navigates. A non-null view means a selection: in sync
     * mode it drives the action bar, otherwise it attaches a Share/Save context menu. All of this
     * is ignored while refreshing.
     */
    @Override
    public void onItemClick(Object itemValue, int position, String storageBlobNameAndFileName, Object view) {
        if (!swipeRefreshLayout.isRefreshing()) {
            if (view == null) {
                if (String.valueOf(itemValue).lastIndexOf(".") > 0) {
                    // A name with an extension can still be a folder when some blob path continues
                    // below it, so checkDirectoryOrNot decides before a file viewer is opened.
                    if (checkDirectoryOrNot(String.valueOf(itemValue))) {
                        folderItemClick(String.valueOf(itemValue));
                    } else {
                        Intent intent = new Intent(IndividualDeviceBackupFileDetails.this, BlobFileView.class);
                        intent.putExtra("RootName", rootName);
                        intent.putExtra("DeviceName", deviceName);
                        intent.putExtra("DeviceUniqueId", deviceUniqueId);
                        // Finds the tapped name's index in viewPagerList. If the name is not
                        // there, no ItemViewPosition extra is added.
                        for (int i = 0; i < viewPagerList.size(); i++) {
                            if (viewPagerList.get(i).getFileName().equals(String.valueOf(itemValue))) {
                                intent.putExtra("ItemViewPosition", i);
                                break;
                            }
                        }
                        utility.startActivity(intent);
                    }
                } else {
                    folderItemClick(String.valueOf(itemValue));
                }
            } else {
                // Sync mode uses multi-select through the adapter and the contextual action bar;
                // the other modes act on one item through a context menu.
                if (AppConstant.SYNC_PROCESS) {
                    adapter.toggleSelected(position);
                    // Deselecting the last item closes the bar and stops here, so the title and
                    // menu updates below only run with at least one item selected.
                    if (adapter.getSelectedCount() == 0) {
                        mCab.finish();
                        return;
                    }
                    // Creates the bar on first use and restarts it when it was finished earlier;
                    // either way this activity becomes its callback.
                    if (mCab == null) mCab = new MaterialCab(this, R.id.cab_stub).start(this);
                    else if (!mCab.isActive()) mCab.reset().start(this);
                    mCab.setTitle(getString(R.string.x_selected, adapter.getSelectedCount()));
                    // Send and Share are hidden as soon as any selected entry is a folder, so
                    // those actions only ever receive files.
                    cabMenu.findItem(R.id.send).setVisible(!adapter.isSelectedFileContainsFolder());
                    cabMenu.findItem(R.id.share).setVisible(!adapter.isSelectedFileContainsFolder());
                    this.storageBlobNameAndFileName = adapter.getItem();
                } else {
                    // Outside sync mode the blob name comes straight from the click.
                    // registerForContextMenu lets the view show the menu built in
                    // onCreateContextMenu.
                    this.storageBlobNameAndFileName = storageBlobNameAndFileName;
                    registerForContextMenu((View) view);
                }
            }
        }
    }

    /**
     * Appends the child name to PARENT_FOLDER_PATH with a backslash, for example "SyncFolder:" +
     * "Docs" becomes "SyncFolder:\Docs". It then opens a new copy of this activity that lists that
     * level; backToParentFolder reverses the append.
     */
    private void folderItemClick(String fileName) {
        preference.insertStringPreference("SYNC_FOLDER_UPLOAD_CHILD", fileName);
        // The child is first stored as SYNC_FOLDER_UPLOAD_CHILD and then read back to build the
        // path, so that preference always names the folder last entered.
        preference.insertStringPreference("PARENT_FOLDER_PATH", preference.getStringPreferenceValue("PARENT_FOLDER_PATH") + "\\" +
                preference.getStringPreferenceValue("SYNC_FOLDER_UPLOAD_CHILD"));
        Intent intent = new Intent(IndividualDeviceBackupFileDetails.this, IndividualDeviceBackupFileDetails.class);
        intent.putExtra("RootName", fileName);
        intent.putExtra("DeviceName", deviceName);
        intent.putExtra("DeviceUniqueId", deviceUniqueId);
        utility.startActivity(intent);
    }

    /**
     * Returns true when, for at least one blob in the active map, splitting its path on
     * PARENT_FOLDER_PATH + "\" + pathName yields an empty first piece and a second piece that
     * begins with a backslash. That means the path begins with the combined path and goes on
     * below it, so the name leads further down. Blobs with null paths are skipped, and an empty
     * map gives false.
     */
    public boolean checkDirectoryOrNot(String pathName) {
        List<ModelBlobDetails> blobDetails = new ArrayList<>();
        if (AppConstant.SYNC_PROCESS) {
            blobDetails.addAll(AppConstant.SYNC_CONTAINER_BLOB_DETAILS_MAP.values());
        } else {
            blobDetails.addAll(AppConstant.INDIVIDUAL_DEVICE_CONTAINER_BLOB_DETAILS_MAP.values());
        }
        List<Boolean> continuesBelow = new ArrayList<>();
        for (int i = 0; i < blobDetails.size(); i++) {
            ModelBlobDetails details = blobDetails.get(i);
            if (details.getBlobFilePath() != null) {
                String[] split = details.getBlobFilePath().split(utility.getSplitString(
                        preference.getStringPreferenceValue("PARENT_FOLDER_PATH") + "\\" + pathName));
                continuesBelow.add(split.length > 1 && split[0].isEmpty() && split[1].startsWith("\\"));
            }
        }
        return continuesBelow.contains(true);
    }

    /**
     * Closes an active selection bar, or else closes this copy and restores the parent path;
     * skipped while refreshing.
     */
    @Override
    public void onBackPressed() {
        if (!swipeRefreshLayout.isRefreshing()) {
            // Stops a running container download so its callbacks do not arrive after the screen
            // has closed.
            if (AppConstant.ASYNC_TASK_PROGRESS) {
                ContainerBlobDownload.onCancelAsyncTask();
            }
            // With an active bar, back only closes it and leaves PARENT_FOLDER_PATH unchanged;
            // otherwise the path is trimmed.
            if (mCab != null) {
                if (mCab.isActive()) {
                    mCab.finish();
                    mCab = null;
                } else {
                    backToParentFolder();
                }
            } else {
                backToParentFolder();
            }
        }
    }

    /**
     * Rebuilds PARENT_FOLDER_PATH without its last backslash segment. For "SyncFolder:\Docs\2020"
     * the pieces are "SyncFolder:", "Docs", "2020", giving "SyncFolder:\Docs". A path with a
     * single segment is left as it is.
     */
    private void backToParentFolder() {
        super.onBackPressed();
        AppPreference preference = new AppPreference(this);
        String[] split = preference.getStringPreferenceValue("PARENT_FOLDER_PATH").split("\\\\");
        if (split.length > 1) {
            preference.insertStringPreference("PARENT_FOLDER_PATH", "");
            for (int i = 0; i < split.length - 1; i++) {
                if (i == 0) {
                    preference.insertStringPreference("PARENT_FOLDER_PATH", split[i]);
                } else {
                    preference.insertStringPreference("PARENT_FOLDER_PATH", preference.getStringPreferenceValue("PARENT_FOLDER_PATH") + "\\" + split[i]);
                }
            }
            // If the rebuilt path comes out empty, it falls back to the literal "SyncFolder:"
            // root.
            if (preference.getStringPreferenceValue("PARENT_FOLDER_PATH").isEmpty()) {
                preference.insertStringPreference("PARENT_FOLDER_PATH",
                        "SyncFolder:");
            }
        }
    }

    /**
     * Each result starts a fresh upload selection and clears IN_APPLICATION. Camera results read
     * the URI stored in AppConstant.capture_fileURI; any other request with data uses the returned
     * data URI instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("camera_result", "onActivityResult: ");
        AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST = new ArrayList<>();
        AppConstant.IN_APPLICATION = false;
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                assignDataToUpload(null, AppConstant.capture_fileURI);
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "Capture image cancelled", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == CAMERA_CAPTURE_VIDEO_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                assignDataToUpload(null, AppConstant.capture_fileURI);
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "User video recording cancelled", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Sorry! Failed to record video", Toast.LENGTH_SHORT).show();
            }
        } else if (data != null) {
            // The URI is turned into a string here and parsed back in assignDataToUpload. A null
            // getData() becomes the string "null".
            assignDataToUpload(String.valueOf(data.getData()), AppConstant.capture_fileURI);
        }
    }

    /**
     * Resolves the URI to file details and then applies two plan gates: video files need
     * VIDEO_FILE_BACKUP, and images need EnablePhotoBackup. A file failing a gate is never added
     * to the upload list.
     */
    private void assignDataToUpload(String filterUri, Uri captureFileURI) {
        ModelUploadFileDetails fileDetails;
        if (filterUri == null) {
            fileDetails = utility.getFileDetails(captureFileURI);
        } else {
            fileDetails = utility.getFileDetails(Uri.parse(filterUri));
        }
        if (fileDetails != null) {
            // Videos without the video-backup entitlement get an Ok/Upgrade dialog. Upgrade opens
            // APP_UPGRADE_URL followed by the stored Auto_login value in a browser.
            if (!preference.getBooleanPreferenceValue(AppConstant.VIDEO_FILE_BACKUP) &&
                    utility.getFileType(fileDetails.getFileName()).equals("Video")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.logo_512));
                builder.setTitle("Remo Backup");
                builder.setMessage("Upgrade to backup video files");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setNegativeButton("Upgrade", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(AppConstant.APP_UPGRADE_URL +
                                        preference.getStringPreferenceValue("Auto_login")));
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, RemoBACKUP.getInstance().getPackageName());
                        utility.startActivity(intent);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_blue));
                Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_blue));
                positiveButton.setAllCaps(false);
                positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
                negativeButton.setAllCaps(false);
                negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
                return;
            }
            // Images with photo backup switched off get a snackbar with a settings shortcut
            // instead of being queued.
            if (!preference.getBooleanPreferenceValue("EnablePhotoBackup") &&
                    utility.getFileType(fileDetails.getFileName()).equals("Image")) {
                utility.showSnackBarWithSettingsOption(rvBackupFilesAndFileTypes, "Photo Backup is disable.\nChange the settings to upload", this, "Photo");
                return;
            }
        }
        if (fileDetails != null) {
            AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.add(fileDetails);
        }
        // When details could not be resolved the list stays empty and only the toast is shown;
        // otherwise AppDataUploadBackup takes over the upload.
        if (AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.size() != 0) {
            Intent intent = new Intent(this, AppDataUploadBackup.class);
            utility.startActivity(intent);
        } else {
            Toast.makeText(this, "Please Select valid file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Item ids 1 and 2 are the ids that onContextItemSelected switches on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, 1, 0, "Share");
        menu.add(0, 2, 0, "Save");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // For Share Option
            case 1:
                initiateShareIntent();
                break;
            // For Save Option
            case 2:
                // The "Save" entry opens the DialogBlobSave dialog through initiateSendOption, the
                // same action as the selection bar's Send button.
                initiateSendOption();
                break;
        }
        return true;
    }

    /**
     * Items are addressed by position in menu_app_devices: item 0 is always hidden, and items 1
     * and 2 only appear in sync mode. Building the menu also triggers another list reload.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_app_devices, menu);
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(AppConstant.SYNC_PROCESS);
        menu.getItem(2).setVisible(AppConstant.SYNC_PROCESS);
        setAdapter(sortingValue);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu actions are refused while a refresh is running; returning false leaves the event
        // unhandled.
        if (swipeRefreshLayout.isRefreshing()) return false;
        try {
            if (item.getItemId() == R.id.item_sync) {
                utility.showProgressDialog(null);
                // The sync item re-sorts by name ascending (code 2). The progress dialog is
                // dismissed right after the background load has been started, not after it
                // finishes.
                sortingValue = 2;
                setAdapter(sortingValue);
                utility.dismissProgressDialog();
            } else if (item.getItemId() == R.id.item_upload) {
                syncFileUpload();
            } else if (item.getItemId() == R.id.item_create_folder) {
                createFolderAndUpload();
            } else if (item.getItemId() == R.id.item_settings) {
                try {
                    Intent intent = new Intent(this, AppSetting.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.getItemId() == R.id.item_sort) {
                // The sort dialog gets the current code so it can show the active choice. The
                // choice comes back through onCallBackFromDialog.
                new DialogSort().newInstance(this, "", "", sortingValue).show(getSupportFragmentManager(), "");
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Stores the new sort code and reloads, so later resumes keep the chosen order.
     */
    private void applySortOrder(int sortCode) {
        sortingValue = sortCode;
        setAdapter(sortingValue);
    }

    /**
     * Keeps the bar's menu for onItemClick and turns on MenuBuilder's private
     * mOptionalIconsVisible flag through reflection. Any reflection failure is printed and
     * ignored.
     */
    @Override
    public boolean onCabCreated(MaterialCab materialCab, Menu menu) {
        if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                cabMenu = menu;
                Field field = menu.getClass().getDeclaredField("mOptionalIconsVisible");
                field.setAccessible(true);
                field.setBoolean(menu, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Cancels any running task in utility first. Send and Share close the bar and clear the
     * adapter's selection; any other item is treated as delete, which refuses selections
     * containing folders and otherwise asks for confirmation.
     */
    @Override
    public boolean onCabItemClicked(MenuItem item) {
        utility.cancelAsyncTask();
        if (item.getItemId() == R.id.send) {
            initiateSendOption();
            if (mCab.isActive()) {
                mCab.finish();
                mCab = null;
            }
            // Called directly because mCab may already be null here. onCabFinished ignores its
            // argument and only clears the adapter's selection.
            onCabFinished(mCab);
        } else if (item.getItemId() == R.id.share) {
            initiateShareIntent();
            if (mCab.isActive()) {
                mCab.finish();
                mCab = null;
            }
            onCabFinished(mCab);
        } else {
            if (adapter.isSelectedFileContainsFolder()) {
                utility.showSnackBar(rvBackupFilesAndFileTypes, "Please select only file(s)");
            } else {
                showDeleteConfirmationDialog();
            }
        }
        // Returns false for every item.
        return false;
    }

    /**
     * Clears the adapter's selection whenever the bar ends, whether the bar itself or
     * onCabItemClicked ends it.
     */
    @Override
    public boolean onCabFinished(MaterialCab materialCab) {
        adapter.clearSelected();
        return true;
    }

    /**
     * On API 22 to 32 the legacy storage permissions are checked, and the user is sent to app
     * settings only when both read and write are missing. From API 33 all-files access is
     * required. On API 21 and below nothing happens.
     */
    private void syncFileUpload() {
        if (Build.VERSION.SDK_INT > 21 && Build.VERSION.SDK_INT < 33) {
            boolean readCheckCallingOrSelfPermission = utility.isEnablePermission(
                    checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE));
            boolean writeCheckCallingOrSelfPermission = utility.isEnablePermission(
                    checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            // Holding either permission is enough to continue.
            if (!readCheckCallingOrSelfPermission && !writeCheckCallingOrSelfPermission) {
                Snackbar snackbar = Snackbar.make(rvBackupFilesAndFileTypes, "Please enable permission in settings", Snackbar.LENGTH_LONG);
                snackbar.setAction("Settings", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                });
                snackbar.show();
            } else {
                backupsync();
            }
        } else if (Build.VERSION.SDK_INT >= 33) {
            if (Environment.isExternalStorageManager()) {
                backupsync();
            } else {
                allfilepermission();
            }
        }
    }

    /**
     * Refuses while a backup is running, then switches the process flags to sync mode before any
     * further check. So even a refused upload leaves SYNC_PROCESS set.
     */
    private void backupsync() {
        if (AppConstant.INPROGRESS && preference.getBooleanPreferenceValue("BackupInProgress")) {
            utility.showSnackBar(tvCaption, "Backup in progress, please wait...");
        } else {
            AppConstant.ALL_DEVICE_PROCESS = false;
            AppConstant.SYNC_PROCESS = true;
            AppConstant.DEVICE_PROCESS = false;
            // Sync and device backups block uploads, and the message names whichever is running;
            // sync is checked first.
            if (AppConstant.isSYNC_BACKUP_INPROGRESS || AppConstant.isDEVICE_BACKUP_INPROGRESS) {
                if (AppConstant.isSYNC_BACKUP_INPROGRESS) {
                    utility.showSnackBar(tvCaption, "Sync backup in progress, please wait...");
                } else {
                    utility.showSnackBar(tvCaption, "Device backup in progress, please wait...");
                }
            } else if (!AppConstant.isUploadInProgress) {
                // When uploads are already in progress nothing is shown. With BackupOverWIFI on,
                // the upload dialog opens only if Connectivity reports a connection; otherwise it
                // opens directly. Both paths set the same upload flags.
                if (preference.getBooleanPreferenceValue("BackupOverWIFI")) {
                    if (Connectivity.isConnected(this)) {
                        AppConstant.DEVICE_UPLOAD_PROCESS = false;
                        AppConstant.SYNC_UPLOAD_PROCESS = true;
                        DialogUpload dialog = new DialogUpload();
                        dialog.show(getSupportFragmentManager(), "");
                    } else {
                        utility.showSnackBar(rvBackupFilesAndFileTypes, "Please check internet connection");
                    }
                } else {
                    AppConstant.DEVICE_UPLOAD_PROCESS = false;
                    AppConstant.SYNC_UPLOAD_PROCESS = true;
                    DialogUpload dialog = new DialogUpload();
                    dialog.show(getSupportFragmentManager(), "");
                }
            }
        }
    }
    /**
     * Explains the need and opens the system all-files-access screen for this package on "Yes".
     * The dialog is kept in the alert field.
     */
    public void allfilepermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("To access files on device folders and subfolders, app need all file access, please enable it now to proceed further.").setCancelable(
                false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivity(intent);
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alert = builder.create();
        alert.setTitle("All files access required");
        alert.show();
    }

    /**
     * A true isPhotoBackupOff only shows the photo-backup snackbar. Otherwise
     * selectedSortIconId must be an integer string, or parseInt throws, and sortId becomes
     * the new sort code.
     */
    @Override
    public void onCallBackFromDialog(Object object, String selectedSortIconId, int sortId, boolean isPhotoBackupOff) {
        if (isPhotoBackupOff) {
            utility.showSnackBarWithSettingsOption(rvBackupFilesAndFileTypes,
                    "Photo backup is disable.\nChange the settings to upload",
                    this, "Photo");
        } else {
            this.selectedSortIconId = Integer.parseInt(selectedSortIconId);
            applySortOrder(sortId);
        }
    }

    /**
     * Asks for a name and records the folder locally in the database and the sync map; no blob is
     * uploaded here. Null button listeners plus replacing the click handlers in onShow keep the
     * dialog open when validation fails, because AlertDialog only auto-dismisses through its own
     * button listeners.
     */
    private void createFolderAndUpload() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_enter_input, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        TextView tvLabel = dialogView.findViewById(R.id.tv_label);
        EditText edtFolderName = dialogView.findViewById(R.id.edt_user_name);
        tvLabel.setText("Enter folder name");
        builder.setCancelable(false);
        builder.setTitle(null);
        builder.setPositiveButton("Ok", null);
        builder.setNegativeButton("Cancel", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_blue));
                positiveButton.setAllCaps(false);
                positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The name is trimmed, so a name of only spaces counts as empty.
                        String folderName = edtFolderName.getText().toString().trim();
                        if (folderName.length() != 0) {
                            // Folder names may not contain path separators
                            Pattern pattern = Pattern.compile("[\\\\/]", Pattern.CASE_INSENSITIVE);
                            Matcher matcher = pattern.matcher(folderName);
                            boolean foundCharacter = matcher.find();
                            if (foundCharacter) {
                                edtFolderName.setError("Folder name does'nt contain: \n /,\\");
                            } else {
                                AppUtility utility = new AppUtility(IndividualDeviceBackupFileDetails.this);
                                utility.showProgressDialog(null);
                                // The folder is stored as a blob record with size "1", a path of
                                // PARENT_FOLDER_PATH + "\" + name, and the current time in
                                // milliseconds for both access and upload time. For example
                                // "SyncFolder:" and "Docs" give "SyncFolder:\Docs".
                                ModelBlobDetails details = new ModelBlobDetails();
                                details.setBlobFileName(folderName);
                                details.setBlobFileSize("1");
                                details.setBlobFilePath(new AppPreference(IndividualDeviceBackupFileDetails.this).getStringPreferenceValue("PARENT_FOLDER_PATH") + "\\" + folderName);
                                details.setBlobFileLastAccessTime(String.valueOf(new Date().getTime()));
                                details.setBlobUploadedTime(String.valueOf(new Date().getTime()));
                                DBHelper instance = DBHelper.getInstance(IndividualDeviceBackupFileDetails.this);
                                AppPreference preference = new AppPreference(IndividualDeviceBackupFileDetails.this);
                                // The record is keyed to the logged-in email. A returned status of
                                // -100001 is the case this code treats as a name that already
                                // exists.
                                long status = instance.insertCreateFolderDetails(preference.getStringPreferenceValue("Login_email_address"), details);
                                if (status == -100001L) {
                                    utility.dismissProgressDialog();
                                    edtFolderName.setError("Sorry, Folder name is already exists");
                                } else {
                                    utility.dismissProgressDialog();
                                    dialog.dismiss();
                                    // Adding the record to the sync map under its path lets the
                                    // next load list it. onCallBack with "CREATE_FOLDER" takes the
                                    // generic branch, which reloads the list and closes progress.
                                    AppConstant.SYNC_CONTAINER_BLOB_DETAILS_MAP.put(details.getBlobFilePath(), details);
                                    onCallBack("CREATE_FOLDER", null, null, null);
                                }
                            }
                        } else {
                            edtFolderName.setError("Please enter folder name");
                        }
                    }
                });
                Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setAllCaps(false);
                negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
                negativeButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_blue));
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        alertDialog.show();
    }


    /**
     * Forwards the last stored selection and the device context to AppShareFile.
     */
    private void initiateShareIntent() {
        Intent intent = new Intent(this, AppShareFile.class);
        intent.putExtra("DeviceName", deviceName);
        intent.putExtra("RootName", rootName);
        intent.putExtra("DeviceUniqueId", deviceUniqueId);
        intent.putExtra("StorageBlobNameAndFileName", storageBlobNameAndFileName);
        utility.startActivity(intent);
    }

    /**
     * Opens the save dialog for the last stored selection; the tag "Send To" identifies it in the
     * fragment manager.
     */
    private void initiateSendOption() {
        DialogBlobSave saveDialog = DialogBlobSave.newInstance(this, storageBlobNameAndFileName, deviceUniqueId);
        saveDialog.show(getSupportFragmentManager(), "Send To");
    }

    /**
     * Confirming runs a connectivity check tagged "Delete", so the actual delete starts from
     * connectionCallBack.
     */
    private void showDeleteConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure, you want to delete?");
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                CheckConnectivity.isInternetConnected(getApplicationContext(), IndividualDeviceBackupFileDetails.this, "Delete");
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_blue));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_blue));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.n_medium_text_size));
    }

    /**
     * Download progress is not shown on this screen.
     */
    @Override
    public void onProgressUpdate(String blobNameAndFileName, int downloadQueuePercent, Object timePassed, Object lastSavedTime, Object blobFileSize) {
    }

    /**
     * Marshals to the UI thread because storage and socket callbacks may arrive on worker threads.
     * Any exception inside is swallowed.
     */
    @Override
    public void onCallBack(String type, String value, Object extra1, Object extra2) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null type ends a refresh: reload, stop the spinner and hide the GIF.
                    if (type == null) {
                        setAdapter(sortingValue);
                        swipeRefreshLayout.setRefreshing(false);
                        gifImageView.setVisibility(View.GONE);
                    } else if (type.equals("DELETE")) {
                        // A "DELETE" callback reports the finished delete over the socket, using
                        // value as the AID field.
                        new SocketHandler(getDeleteCommunicationJSON(value), getApplicationContext(),
                                IndividualDeviceBackupFileDetails.this);
                    } else {
                        // Any other type, such as "CREATE_FOLDER", reloads and also closes the
                        // progress dialog.
                        setAdapter(sortingValue);
                        swipeRefreshLayout.setRefreshing(false);
                        gifImageView.setVisibility(View.GONE);
                        utility.dismissProgressDialog();
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /*
     * Getting Communication json for delete backup
     */
    private String getDeleteCommunicationJSON(String APP_ID) {
        // Produces {"ASDT": {...}} with the customer and device ids from preferences, the app id,
        // SKFC as the count of DELETED_BLOB_LIST and SKSZ as the summed size from
        // getDeleteFileSize.
        JSONObject communicationJSON = new JSONObject();
        JSONObject ASDT = new JSONObject();
        try {
            ASDT.put("CUID", preference.getStringPreferenceValue("Customer_UID"));
            ASDT.put("DUID", preference.getStringPreferenceValue("DUID"));
            ASDT.put("AID", APP_ID);
            ASDT.put("SKFC", AppConstant.DELETED_BLOB_LIST.size());
            ASDT.put("SKSZ", getDeleteFileSize());
            communicationJSON.put("ASDT", ASDT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return String.valueOf(communicationJSON);
    }

    /*
     * Getting selected delete blob list size total
     */
    private String getDeleteFileSize() {
        // Sums the sizes of the entries in DELETED_BLOB_LIST by looking each file path up in
        // SYNC_CONTAINER_BLOB_DETAILS_MAP. Each path must be a key there with a numeric size
        // string. For example, sizes "100" and "250" give "350"; an empty list gives "0".
        long totalDeleteFileSize = 0L;
        for (int i = 0; i < AppConstant.DELETED_BLOB_LIST.size(); i++) {
            ModelBlobDetails modelBlob = AppConstant.SYNC_CONTAINER_BLOB_DETAILS_MAP.get(
                    AppConstant.DELETED_BLOB_LIST.get(i).getFilePath());
            totalDeleteFileSize = totalDeleteFileSize + Long.valueOf(modelBlob.getBlobFileSize());
        }
        return String.valueOf(totalDeleteFileSize);
    }

    /**
     * The UI part, which cancels the running task and shows the spinner and GIF, is posted to the
     * UI thread. The connectivity check tagged "Normal" is started right away and answers in
     * connectionCallBack.
     */
    @Override
    public void onRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                utility.cancelAsyncTask();
                swipeRefreshLayout.setRefreshing(true);
                gifImageView.setVisibility(View.VISIBLE);
            }
        });
        CheckConnectivity.isInternetConnected(getApplicationContext(), this, "Normal");
    }

    /*
     * Getting Communication json for requesting to storage details
     */
    private String getCommunicationJSON(String TYPE, String DUID) {
        // Builds {TYPE: {"CUID": ..., "DUID": DUID}}, where TYPE is "BSYK" or "BBAK" as chosen by
        // connectionCallBack. It returns null if building fails.
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject asdtObject = new JSONObject();
            asdtObject.put("CUID", preference.getStringPreferenceValue("Customer_UID"));
            asdtObject.put("DUID", DUID);
            jsonObject.put(TYPE, asdtObject);
            return jsonObject.toString();
        } catch (Exception ignored) {
        }
        return null;
    }


    /*
     * Fetching blob details from storage
     */
    private void fetchingDetailsFromStorage(String ACCN, String CNTN, String URI_SAST) {
        // A new downloader is made on each refresh, with this activity as both context and
        // callback, so its results come back through onCallBack.
        containerBlobDownload = new ContainerBlobDownload(this, this);
        // The three credentials are passed as one string joined with ", ", in the order URI_SAST,
        // ACCN, CNTN.
        containerBlobDownload.fetchingIndividualDeviceBlobDetails(null, null,
                URI_SAST + ", " + ACCN + ", " + CNTN, null);
    }

    /**
     * Handles the socket reply. A null JSON shows errorMessage as a toast, and "{}" just stops the
     * spinner. A reply without the expected object starts another refresh. Otherwise the reply
     * either unlocks storage access or, when DVDT or ACDT is missing, empty or "0", logs the user
     * out.
     */
    @Override
    public void wssCallBack(int status, String JSON, Object errorMessage, Object callBackURL) {
        if (JSON != null) {
            if (!JSON.equals("{}")) {
                JSONObject jsonObject;
                // The reply is read under the same key that connectionCallBack sent: BSYK in sync
                // mode, BBAK otherwise.
                if (AppConstant.SYNC_PROCESS) {
                    jsonObject = utility.stringToJSONObject(JSON).optJSONObject("BSYK");
                } else {
                    jsonObject = utility.stringToJSONObject(JSON).optJSONObject("BBAK");
                }
                if (jsonObject != null) {
                    // optString's default of "0" makes an absent field fail this test just like an
                    // explicit "0".
                    if (!jsonObject.optString("DVDT", "0").isEmpty() &&
                            !jsonObject.optString("DVDT", "0").equals("0") &&
                            !jsonObject.optString("ACDT", "0").isEmpty() &&
                            !jsonObject.optString("ACDT", "0").equals("0")) {
                        utility.insertNormalCommunicationPreferenceValue(this, jsonObject);
                        try {
                            // Only the first container in the Containers array is used. A missing
                            // array or empty array makes this line throw before any fetch or
                            // delete starts.
                            JSONObject object = (JSONObject) jsonObject.optJSONArray("Containers").get(0);
                            // The same credential reply serves both flows; isDeleteStarted, set in
                            // connectionCallBack, picks listing or deleting.
                            if (!isDeleteStarted) {
                                fetchingDetailsFromStorage(object.getString("ACCN"),
                                        object.getString("CNTN"),
                                        object.getString("CURI") + object.getString("SAST"));
                            } else {
                                // The SAS URI is built by appending SAST to CURI; ACID is passed
                                // to the delete as well.
                                new AZUREBlobDelete(this)
                                        .deleteBlob(object.getString("ACCN"),
                                                object.getString("CNTN"),
                                                object.getString("CURI") + object.getString("SAST"),
                                                object.getString("ACID"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Local tables are wiped and the task is cleared, so Back cannot return to
                        // this screen after the logout.
                        utility.deleteTableForAccountDeactivation(this);
                        finish();
                        Intent intent = new Intent(this, AppLogin.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        utility.startActivity(intent);
                    }
                } else {
                    // This branch starts another refresh round; it repeats for as long as replies
                    // arrive without the expected object.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            utility.dismissProgressDialog();
                            gifImageView.setVisibility(View.GONE);
                            onRefresh();
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        gifImageView.setVisibility(View.GONE);
                        utility.dismissProgressDialog();
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                    gifImageView.setVisibility(View.GONE);
                    utility.dismissProgressDialog();
                    Toast.makeText(IndividualDeviceBackupFileDetails.this,
                            errorMessage.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * type is the tag given to CheckConnectivity: "Normal" from onRefresh or "Delete" from the
     * confirmation dialog. Without a connection both branches stop the spinner and show the
     * no-internet message.
     */
    @Override
    public void connectionCallBack(Boolean isConnected, Object type) {
        if (type.equals("Normal")) {
            if (isConnected) {
                // Resetting here makes the coming credentials reply fetch the listing even right
                // after a delete.
                isDeleteStarted = false;
                if (AppConstant.SYNC_PROCESS) {
                    // Sync mode asks with this install's stored DUID; device mode asks for the
                    // device whose id came in the intent.
                    new SocketHandler(getCommunicationJSON("BSYK",
                            preference.getStringPreferenceValue("DUID")), IndividualDeviceBackupFileDetails.this,
                            IndividualDeviceBackupFileDetails.this);
                } else {
                    new SocketHandler(getCommunicationJSON("BBAK", deviceUniqueId), IndividualDeviceBackupFileDetails.this,
                            IndividualDeviceBackupFileDetails.this);
                }
            } else {
                swipeRefreshLayout.setRefreshing(false);
                gifImageView.setVisibility(View.GONE);
                utility.showSnackBar(swipeRefreshLayout, AppConstant.NO_INTERNET_MESSAGE);
            }
        } else if (type.equals("Delete")) {
            if (isConnected) {
                // Starts each delete with an empty list and switches wssCallBack to the delete
                // branch before the request is sent.
                AppConstant.DELETED_BLOB_LIST.clear();
                isDeleteStarted = true;
                utility.showProgressDialog("Deleting Blob...");
                // Hands the adapter's current items to the delete code through the shared
                // AppConstant list before the bar is closed.
                AppConstant.SELECTED_BLOB_TO_DELETE_LIST = adapter.getItemList();
                // Cleared so other screens see this one as no longer active while the delete runs.
                inBackupFileDetails = false;
                if (mCab != null && mCab.isActive()) {
                    mCab.finish();
                    mCab = null;
                }
                // Always sends the BSYK request, built by the utility rather than by
                // getCommunicationJSON, because delete is only offered from the sync selection
                // bar.
                new SocketHandler(utility.getCommunicationJSON("BSYK"), getApplicationContext(),
                        IndividualDeviceBackupFileDetails.this);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                gifImageView.setVisibility(View.GONE);
                utility.showSnackBar(rvBackupFilesAndFileTypes, AppConstant.NO_INTERNET_MESSAGE);
            }
        }
    }
}
