/*
 * Supplies the rows of the upload-backup list, one per entry of the shared static list
 * AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST, which getItemCount and onBindViewHolder both read
 * directly instead of keeping their own copy. Each bind copies the entry's name, formatted size
 * and four icon visibilities onto the row. Another component therefore changes how a row looks by
 * updating its model and then notifying the adapter. Taps on a row's cancel icon go to the
 * IItemClickListener given at construction. The file's thumbnail loads asynchronously through the
 * shared ImageLoader and fades in once it arrives.
 */
package com.pelbero.remobackup.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.helper.IItemClickListener;
import com.pelbero.remobackup.model.ModelUploadFileDetails;
import com.pelbero.remobackup.uiClass.AppDataUploadBackup;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppUtility;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class NewBackupDataAdapter extends RecyclerView.Adapter<NewBackupDataAdapter.ViewHolder> {
    public boolean notifyDataSetChanged = false;
    RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
        }
    };
    private Context context;
    private IItemClickListener clickListener;
    private AppUtility utility;
    private ImageLoader imageLoader;
    private RecyclerView recyclerView;
    public boolean isUploadInitiated;

    /**
     * The single classContext argument must implement both Context and IItemClickListener, or a
     * cast throws ClassCastException. The RecyclerView is read from AppDataUploadBackup's static
     * field as it stands at construction time. The observer is registered here so that it receives
     * every later change notification.
     */
    public NewBackupDataAdapter(Object classContext, boolean isUploadInitiated, ImageLoader imageLoader) {
        context = (Context) classContext;
        clickListener = (IItemClickListener) classContext;
        utility = new AppUtility(context);
        recyclerView = AppDataUploadBackup.recyclerView;
        this.isUploadInitiated = isUploadInitiated;
        this.imageLoader = imageLoader;
        registerAdapterDataObserver(dataObserver);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_data, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // The adapter position indexes the shared list directly, so the list must not shrink
        // between notifications; otherwise get throws IndexOutOfBoundsException.
        ModelUploadFileDetails modelUploadFileDetails = AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.get(position);

        Log.e("onBindViewHolder", String.valueOf(modelUploadFileDetails));

        holder.tvDataName.setText(modelUploadFileDetails.getFileName());
        holder.tvDataSize.setText(utility.getSizefromBytes(modelUploadFileDetails.getFileSize()));

        try {
            // A new GifDrawable is decoded from the resource on every bind. If that throws
            // IOException, the row keeps whatever drawable it already had, and only the visibility
            // set below still applies.
            GifDrawable gifFromResource = new GifDrawable(context.getResources(), R.drawable.animation_logo);
            holder.gifView.setImageDrawable(gifFromResource);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // These four visibilities are the row's upload state. The upload task writes them into the
        // model through updateBackupItemList, so what a row shows comes only from its model
        // fields.
        holder.gifView.setVisibility(modelUploadFileDetails.getUploadProgressDrawableVisibility());
        holder.imgUploadSucceed.setVisibility(modelUploadFileDetails.getUploadCompletedDrawableVisibility());
        holder.imgError.setVisibility(modelUploadFileDetails.getErrorDrawableVisibility());
        holder.imgCancel.setVisibility(modelUploadFileDetails.getCancelDrawableVisibility());
        holder.imgCancel.setTag(position);

        // The listener captures the position at bind time and passes it as the second argument,
        // with the other three left null. The tag set just above carries the same index.
        holder.imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(null, position, null, null);
                }
            }
        });

        final String filePath = modelUploadFileDetails.getFileURI();

        // When there is no file URI the image loader is not called, and the image view is left as
        // it was.
        if (filePath != null) {

            imageLoader.displayImage("file://" + filePath, holder.imgDataImage, utility.getImageLoaderOption(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadein);
                    holder.imgDataImage.setAnimation(anim);
                    anim.start();
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return AppConstant.SELECTED_FILE_LIST_TO_BACKUP_LIST.size();
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView only reuses a
     * recycled holder for the position it was created for. A list of 50 files creates 50 view
     * types.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Caches the row's child views, looked up by id from item_upload_data once when the holder is
     * created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDataName, tvDataSize;
        private ImageView imgDataImage;
        private GifImageView gifView;
        private ImageView imgCancel, imgError, imgUploadSucceed;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDataName = itemView.findViewById(R.id.tv_upload_data_name);
            tvDataSize = itemView.findViewById(R.id.tv_upload_data_size);
            imgDataImage = itemView.findViewById(R.id.img_upload_image);

            gifView = itemView.findViewById(R.id.gif_view);

            imgCancel = itemView.findViewById(R.id.img_cancel);
            imgError = itemView.findViewById(R.id.img_error);
            imgUploadSucceed = itemView.findViewById(R.id.img_upload_succeed);
        }
    }
}
