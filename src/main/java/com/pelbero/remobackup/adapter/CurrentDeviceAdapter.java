/*
 * Backs one row layout with either backed-up files and folders or, when no file list is given,
 * upload records. In file mode, bind reads blob metadata from one of two AppConstant maps, chosen
 * by AppConstant.SYNC_PROCESS, to show size, relative upload time and a thumbnail, and it marks
 * rows whose names are selected. toggleSelected, clearSelected and the selection getters keep
 * mSelectedNames and mSelected in step with fileList. Taps and long clicks read the row position
 * back from the tag written in bind and pass path, position and a combined path-and-name string to
 * the IItemClickListener.
 */
package com.pelbero.remobackup.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.helper.IItemClickListener;
import com.pelbero.remobackup.model.ModelBlobDetails;
import com.pelbero.remobackup.model.ModelUploadFileDetails;
import com.pelbero.remobackup.model.NamePathModel;
import com.pelbero.remobackup.uiClass.IndividualDeviceBackupFileDetails;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrentDeviceAdapter extends RecyclerView.Adapter<CurrentDeviceAdapter.ViewHolder> implements View.OnLongClickListener, View.OnClickListener {

    private Context context;
    private IItemClickListener clickListener;
    /**
     * After construction exactly one of fileList and uploadDataList is non-null, and that choice
     * sets the mode for bind and getItemCount.
     */
    private List<NamePathModel> fileList = new ArrayList<>();
    /**
     * The fileList entries whose names are selected, in fileList order; toggleSelected rebuilds it
     * on every change.
     */
    private List<NamePathModel> mSelected = new ArrayList<>();
    /**
     * Selection is keyed by file name, so rows sharing a name are selected and unselected
     * together.
     */
    private List<String> mSelectedNames = new ArrayList<>();
    private List<ModelUploadFileDetails> uploadDataList = new ArrayList<>();
    private boolean isChange = false;
    private RecyclerView recyclerView;

    /**
     * When a range changes, scrolls its first position to the top and rebinds that row directly if
     * it is already laid out.
     */
    RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // scroll the changed item to the top
            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
            // The cast requires the list to use a LinearLayoutManager.
            llm.scrollToPositionWithOffset(positionStart, 0);

            // rebind the changed item if it is laid out
            final RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(positionStart);
            if (viewHolder != null) {
                onBindViewHolder((ViewHolder) viewHolder, positionStart);
            }
        }
    };

    /**
     * The context and listener casts fail here if the types are wrong; the list casts are
     * unchecked, so element types are only checked when elements are read. A non-null filesList
     * picks file mode and drops uploadData.
     */
    public CurrentDeviceAdapter(Object context, Object listener, Object uploadData, Object filesList) {
        this.context = (Context) context;
        clickListener = (IItemClickListener) listener;
        if (filesList != null) {
            fileList = (List<NamePathModel>) filesList;
            uploadDataList = null;
        } else {
            fileList = null;
            uploadDataList = (List<ModelUploadFileDetails>) uploadData;
        }
    }

    /**
     * Flips the name in mSelectedNames, then rebuilds mSelected by scanning fileList against every
     * name. Example: with rows "a.jpg" and "b", and "b" selected, toggling 0 gives names
     * ["b","a.jpg"] and mSelected [a.jpg row, b row].
     */
    public void toggleSelected(int position) {
        String fileName = fileList.get(position).getFileName();
        // isChange records whether this toggle added the item; bind shows the indicator on the
        // selected rows.
        isChange = !mSelectedNames.contains(fileName);
        if (isChange) {
            mSelectedNames.add(fileName);
        } else {
            mSelectedNames.remove(fileName);
        }
        mSelected.clear();
        for (int i = 0; i < fileList.size(); i++) {
            String name = fileList.get(i).getFileName();
            for (int j = 0; j < mSelectedNames.size(); j++) {
                if (name.equals(mSelectedNames.get(j))) {
                    mSelected.add(fileList.get(i));
                }
            }
        }
        // Only the toggled row changes its activation and indicator, so rebinding that one
        // position is enough.
        notifyItemChanged(position);
    }

    /**
     * Returns false only when exactly one name is selected and it has a dot after its first
     * character. "photo.jpg" gives false; "Docs", ".hidden" (dot at index 0), no selection or
     * several selections give true.
     */
    public boolean isSelectedFileContainsFolder() {
        if (mSelectedNames.size() == 1) {
            String fileName = mSelectedNames.get(0);
            int indexOf = fileName.lastIndexOf(".");
            if (indexOf > 0) {
                return false;
            }
        }
        return true;
    }


    public int getSelectedCount() {
        return mSelectedNames.size();
    }


    /**
     * Redraws every row because any of them may still show the indicator.
     */
    public void clearSelected() {
        mSelected.clear();
        mSelectedNames.clear();
        isChange = false;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_back_up_row, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Static and shared by all instances; each bind points it at one of the two AppConstant maps
     * rather than filling it.
     */
    public static Map<String, ModelBlobDetails> blob_map = new HashMap<>();

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (fileList != null) {
            holder.tvFileName.setText(fileList.get(position).getFileName());
            holder.itemView.setActivated(mSelectedNames.contains(fileList.get(position).getFileName()));
            // onClick and onLongClick parse this "item:<position>" tag, so changing the format
            // breaks both.
            holder.itemView.setTag("item:" + position);
            holder.itemView.setOnClickListener(this);
            if (AppConstant.SYNC_PROCESS) {
                blob_map = AppConstant.SYNC_CONTAINER_BLOB_DETAILS_MAP;
            } else {
                blob_map = AppConstant.INDIVIDUAL_DEVICE_CONTAINER_BLOB_DETAILS_MAP;
            }

            // A dot after the first character marks the row as a file; otherwise it is drawn as a
            // folder.
            int indexOf = fileList.get(position).getFileName().lastIndexOf(".");
            if (indexOf > 0) {
                String filePath = fileList.get(position).getFilePath();
                // The path is split on a string that AppUtility builds from the file name. One
                // piece or fewer means the row is shown as a file with blob details; more pieces
                // show it with the folder icon.
                String[] path = filePath.split(new AppUtility(context).getSplitString(fileList.get(position).getFileName()));
                if (path.length <= 1) {
                    // File rows with no blob entry show only the type icon, with no size or time,
                    // and take no long click.
                    if (blob_map.get(fileList.get(position).getFilePath()) != null) {
                        final ModelBlobDetails modelBlobDetails = blob_map.get(fileList.get(position).getFilePath());
                        holder.tvFileSize.setVisibility(View.VISIBLE);
                        holder.tvFileTiming.setVisibility(View.VISIBLE);
                        final AppUtility appUtility = new AppUtility(context);
                        // The upload time is stored as epoch milliseconds in a string and shown
                        // relative to now at one-second resolution, for example "5 minutes ago". A
                        // non-numeric value throws NumberFormatException.
                        holder.tvFileTiming.setText(String.valueOf(DateUtils.getRelativeTimeSpanString(Long.valueOf(modelBlobDetails.getBlobUploadedTime()),
                                System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS)));

                        holder.tvFileSize.setText(appUtility.getSizefromBytes(Long.parseLong(modelBlobDetails.getBlobFileSize())));

                        // The thumbnail is looked up in the app temp folder by blob file name. The
                        // type icon is shown while loading and stays on failure or cancel.
                        File file = new File(appUtility.getTempFolderFile(), modelBlobDetails.getBlobFileName());
                        getImageLoader().displayImage("file://" + file.toString(), holder.imgFileIcon, appUtility.getImageLoaderOption(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                holder.imgFileIcon.setImageDrawable((Drawable) appUtility.getFileDrawable(modelBlobDetails.getBlobFileName()));
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                holder.imgFileIcon.setImageDrawable((Drawable) appUtility.getFileDrawable(modelBlobDetails.getBlobFileName()));
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                holder.imgFileIcon.setImageBitmap(loadedImage);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                holder.imgFileIcon.setImageDrawable((Drawable) appUtility.getFileDrawable(modelBlobDetails.getBlobFileName()));
                            }
                        });
                        holder.itemView.setOnLongClickListener(this);
                    } else {
                        holder.tvFileSize.setVisibility(View.GONE);
                        holder.tvFileTiming.setVisibility(View.GONE);
                        holder.imgFileIcon.setImageDrawable((Drawable) new AppUtility(context).getFileDrawable(fileList.get(position).getFileName()));
                        holder.itemView.setLongClickable(false);
                    }
                } else {
                    // Folder-like rows can be long-clicked only while syncing and while
                    // IndividualDeviceBackupFileDetails.inBackupFileDetails is set.
                    if (AppConstant.SYNC_PROCESS && IndividualDeviceBackupFileDetails.inBackupFileDetails) {
                        holder.itemView.setLongClickable(true);
                        holder.itemView.setOnLongClickListener(this);
                    } else {
                        holder.itemView.setLongClickable(false);
                    }
                    holder.tvFileSize.setVisibility(View.GONE);
                    holder.tvFileTiming.setVisibility(View.GONE);
                    holder.imgFileIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_app_folder));
                }
            } else {
                if (AppConstant.SYNC_PROCESS && IndividualDeviceBackupFileDetails.inBackupFileDetails) {
                    holder.itemView.setLongClickable(true);
                    holder.itemView.setOnLongClickListener(this);
                } else {
                    holder.itemView.setLongClickable(false);
                }
                holder.tvFileSize.setVisibility(View.GONE);
                holder.tvFileTiming.setVisibility(View.GONE);
                holder.imgFileIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_app_folder));
            }
            // Set on every bind because holders are recycled and would otherwise keep another
            // row's indicator.
            if (mSelectedNames.contains(fileList.get(position).getFileName())) {
                holder.indicatorView.setVisibility(View.VISIBLE);
            } else {
                holder.indicatorView.setVisibility(View.GONE);
            }
        } else {
            // Upload mode attaches no click or long-click listeners and uses a fixed icon. The
            // size comes straight from the model, and the time is parsed from its string.
            ModelUploadFileDetails modelUploadFileDetails = uploadDataList.get(position);
            holder.tvFileSize.setVisibility(View.VISIBLE);
            holder.tvFileTiming.setVisibility(View.VISIBLE);
            holder.tvFileName.setText(modelUploadFileDetails.getFileName());
            holder.tvFileSize.setText(new AppUtility(context).getSizefromBytes(modelUploadFileDetails.getFileSize()));
            holder.imgFileIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_select_file));
            holder.tvFileTiming.setText(String.valueOf(DateUtils.getRelativeTimeSpanString(Long.parseLong(modelUploadFileDetails.getFileUploadedTime()),
                    System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS)));
        }
    }

    /**
     * Returns the library's singleton after calling init with a default configuration built from
     * this adapter's context on each call.
     */
    private ImageLoader getImageLoader() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
        imageLoader.init(config);
        return imageLoader;
    }

    @Override
    public int getItemCount() {
        // Counts whichever list the constructor kept.
        if (fileList != null) {
            return fileList.size();
        } else {
            return uploadDataList.size();
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvFileName;
        private TextView tvFileSize;
        private TextView tvFileTiming;
        private ImageView imgFileIcon;
        private View indicatorView;

        public ViewHolder(View itemView) {
            super(itemView);
            imgFileIcon = itemView.findViewById(R.id.img_back_up_image);
            tvFileName = itemView.findViewById(R.id.tv_back_up_file_name);
            tvFileSize = itemView.findViewById(R.id.tv_back_up_file_size);
            tvFileTiming = itemView.findViewById(R.id.tv_back_up_timing);
            indicatorView = itemView.findViewById(R.id.indicator_view);
            // Starts hidden; bind shows it for selected rows.
            indicatorView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Parses the position out of the tag, for example "item:7" gives 7.
        String[] split = ((String) v.getTag()).split(":");
        int itemPosition = Integer.parseInt(split[1]);
        if (clickListener != null) {
            try {
                // The listener receives the path, the position, the path and file name joined by a
                // fixed separator string, and the clicked view.
                if (AppConstant.SYNC_PROCESS) {
                    clickListener.onItemClick(fileList.get(itemPosition).getFilePath(), itemPosition, fileList.get(itemPosition).getFilePath()
                            + "*****Morgan*****" +
                            fileList.get(itemPosition).getFileName(), v);
                } else {
                    clickListener.onItemClick(fileList.get(itemPosition).getFilePath(), itemPosition, fileList.get(itemPosition).getFilePath()
                            + "*****Morgan*****" +
                            fileList.get(itemPosition).getFileName(), v);
                }
            } catch (Exception e) {

            }
        }
        // In sync mode the long click is consumed, so lifting the finger does not click the row
        // too; otherwise it goes on to the Share/Save context menu the host registers.
        return AppConstant.SYNC_PROCESS;
    }

    @Override
    public void onClick(View v) {
        String[] split = ((String) v.getTag()).split(":");
        int itemPosition = Integer.parseInt(split[1]);
        if (clickListener != null) {
            try {
                // mCab is a static on IndividualDeviceBackupFileDetails. While its action mode is
                // active, a tap sends the full path details as a long click does; otherwise it
                // sends only the name and position with nulls.
                if (IndividualDeviceBackupFileDetails.mCab != null) {
                    if (IndividualDeviceBackupFileDetails.mCab.isActive()) {
                        clickListener.onItemClick(fileList.get(itemPosition).getFilePath(), itemPosition, fileList.get(itemPosition).getFilePath()
                                + "*****Morgan*****" +
                                fileList.get(itemPosition).getFileName(), v);
                    } else {
                        clickListener.onItemClick(fileList.get(itemPosition).getFileName(), itemPosition, null, null);
                    }
                } else {
                    clickListener.onItemClick(fileList.get(itemPosition).getFileName(), itemPosition, null, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs at least one selection; with none, get(0) throws IndexOutOfBoundsException. Returns
     * the first selected entry in fileList order as path, separator and name.
     */
    public String getItem() {
        return mSelected.get(0).getFilePath() + "*****Morgan*****" +
                mSelected.get(0).getFileName();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Builds a fresh list with the same contents as mSelected, so callers can change it without
     * touching adapter state; a name that appears twice in fileList adds both rows.
     */
    public List<NamePathModel> getItemList() {
        List<NamePathModel> displayList = new ArrayList<>();
        for (int i = 0; i < fileList.size(); i++) {
            String name = fileList.get(i).getFileName();
            for (int j = 0; j < mSelectedNames.size(); j++) {
                if (name.equals(mSelectedNames.get(j))) {
                    displayList.add(fileList.get(i));
                }
            }
        }
        return displayList;
    }


}
