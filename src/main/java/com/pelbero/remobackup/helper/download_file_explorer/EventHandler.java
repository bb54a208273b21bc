/*
 * Lets the user browse device storage folder by folder. The constructor asks FileManager for the
 * starting folder's listing and keeps it in mDataSource, the very list the TableRow adapter is
 * built on, so updateDirectory refills it in place and then notifies the adapter; setListAdapter
 * must therefore run before the first updateDirectory. Each row resolves its name against
 * FileManager's current folder, so FileManager must already have moved before the list is redrawn.
 * Thumbnails go through the shared ImageLoader and are tracked so stopThumbnailThread can cancel
 * them, while BackgroundWork copies a file on a worker thread and reports back through a callback.
 */
package com.pelbero.remobackup.helper.download_file_explorer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.helper.IAsyncTaskCallback;
import com.pelbero.remobackup.util.AppUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the listing of the folder FileManager is in and feeds it to the TableRow list adapter;
 * BackgroundWork copies a file into a folder off the main thread.
 */
public class EventHandler {

    private final Context mContext;
    private final FileManager mFileMang;
    /**
     * Final and never reassigned: the adapter holds this same instance, so every change must be
     * made in place.
     */
    private final ArrayList<String> mDataSource;
    /**
     * Paths and list positions are kept side by side; addMultiPosition adds or removes both
     * together, so the two lists stay in step.
     */
    private final ArrayList<String> mMultiSelectData = new ArrayList<>();
    private final ArrayList<Integer> mMultiSelectPositions = new ArrayList<>();
    /**
     * A set, so a recycled row view that gets a thumbnail again is recorded once.
     */
    private final Set<ImageView> mThumbnailViews = new HashSet<>();
    private final ImageLoader mImageLoader;
    private final AppUtility mUtility;
    private TableRow mAdapter;
    private boolean mMultiSelectOn = false;
    private boolean mShowThumbnails = false;
    /**
     * Defaults to black and is applied to every row's name on each getView.
     */
    private int mColor = Color.BLACK;

    /**
     * Opens the browser at the root of the external storage.
     */
    public EventHandler(Context context, FileManager manager) {
        this(context, manager, null);
    }

    /**
     * Opens the browser at location, or at the root of the external storage when it is null.
     */
    public EventHandler(Context context, FileManager manager, String location) {
        mContext = context;
        mFileMang = manager;
        mUtility = new AppUtility(context);
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // getNextDir with true pushes the path as given, making it the bottom of FileManager's
        // stack, so getPreviousDir never goes above this folder.
        mDataSource = new ArrayList<>(mFileMang.getNextDir(location != null ? location
                : Environment.getExternalStorageDirectory().getPath(), true));
    }

    public void setListAdapter(TableRow adapter) {
        mAdapter = adapter;
    }

    public void setTextColor(int color) {
        mColor = color;
    }

    public void setShowThumbnails(boolean show) {
        mShowThumbnails = show;
    }

    public boolean isMultiSelected() {
        return mMultiSelectOn;
    }

    /**
     * Entry name at a list position.
     */
    public String getData(int position) {
        return mDataSource.get(position);
    }

    /**
     * Cancels the thumbnails still loading for the rows shown.
     */
    public void stopThumbnailThread() {
        for (ImageView imageView : mThumbnailViews) {
            mImageLoader.cancelDisplayTask(imageView);
        }
        mThumbnailViews.clear();
    }

    /**
     * Shows a new listing, as returned by FileManager.getNextDir/getPreviousDir.
     */
    public void updateDirectory(ArrayList<String> content) {
        mDataSource.clear();
        mDataSource.addAll(content);
        // The list was changed in place above, so this one notify is all the adapter needs;
        // mAdapter is null until setListAdapter is called.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * One row per entry of the current folder: icon (or image thumbnail), name and multi-select mark.
     */
    public class TableRow extends ArrayAdapter<String> {

        public TableRow() {
            // Passing mDataSource as the backing list makes the row count follow every update of
            // that list.
            super(mContext, R.layout.tablerow, mDataSource);
        }

        public void addMultiPosition(int index, String path) {
            if (mMultiSelectData.contains(path)) {
                mMultiSelectData.remove(path);
                // Integer.valueOf forces remove(Object); remove(int) would treat index as a list
                // position, e.g. positions [5] with index 5 would throw instead of removing the 5.
                mMultiSelectPositions.remove(Integer.valueOf(index));
            } else {
                mMultiSelectData.add(path);
                mMultiSelectPositions.add(index);
            }
            notifyDataSetChanged();
        }

        /**
         * With clearData false the selection lists are kept, only the mode is switched off.
         */
        public void killMultiSelect(boolean clearData) {
            mMultiSelectOn = false;
            if (clearData) {
                mMultiSelectData.clear();
                mMultiSelectPositions.clear();
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.tablerow, parent, false);
            }
            String name = mDataSource.get(position);
            File file = new File(mFileMang.getCurrentDir() + "/" + name);
            TextView tvName = view.findViewById(R.id.top_view);
            ImageView rowImage = view.findViewById(R.id.row_image);
            ImageView multiSelectIcon = view.findViewById(R.id.multiselect_icon);
            tvName.setText(name);
            tvName.setTextColor(mColor);
            // The mark shows only while multi-select mode is on and the position has been toggled
            // in.
            multiSelectIcon.setVisibility(mMultiSelectOn && mMultiSelectPositions.contains(position) ? View.VISIBLE : View.GONE);
            // Rows are recycled, so a thumbnail still loading for the previous name must be
            // cancelled or it could land on this row later.
            mImageLoader.cancelDisplayTask(rowImage);
            if (file.isDirectory()) {
                rowImage.setImageResource(R.drawable.ic_app_folder);
            } else if (mShowThumbnails && mUtility.getFileType(name).equals("Image")) {
                mThumbnailViews.add(rowImage);
                mImageLoader.displayImage("file://" + file.getPath(), rowImage, mUtility.getImageLoaderOption());
            } else {
                rowImage.setImageDrawable((Drawable) mUtility.getFileDrawable(name));
            }
            return view;
        }
    }

    /**
     * Copies params[0] (a file) into the folder params[1], then reports the copy's path (null on
     * failure) to the callback's onCallBack on the main thread.
     */
    public class BackgroundWork extends AsyncTask<String, Void, String> {

        private final IAsyncTaskCallback mCallback;

        public BackgroundWork(IAsyncTaskCallback callback) {
            mCallback = callback;
        }

        @Override
        protected String doInBackground(String... params) {
            File source = new File(params[0]);
            File target = new File(params[1], source.getName());
            // Try-with-resources closes both streams even when the copy fails; the target keeps
            // the source's name inside folder params[1] and is overwritten if it exists.
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // Reached only after the loop has read to end of stream (-1), so the path means
                // the whole file was written.
                return target.getPath();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Only the third argument carries the result, the copied path or null.
            mCallback.onCallBack(null, null, result, null);
        }
    }
}
