/*
 * Lists image folders as rows showing the folder name, an image count and a cover thumbnail loaded
 * through the ImageLoader and options the caller supplies. Each row stores its position as its
 * tag. A tap sends the displayed folder name and that position to the context, which must also
 * implement IItemClickListener.
 */
package com.pelbero.remobackup.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.helper.IItemClickListener;
import com.pelbero.remobackup.model.ModelImageFolder;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {

    private List<ModelImageFolder> list;
    private Context context;
    private IItemClickListener itemClickListener;
    private DisplayImageOptions option;
    private ImageLoader imageLoader;


    /**
     * The same context object is cast to Context and to IItemClickListener, so a context that does
     * not implement the interface throws ClassCastException here.
     */
    public FolderAdapter(Object context, Object list, DisplayImageOptions option, ImageLoader imageLoader) {
        this.context = (Context) context;
        this.list = (List<ModelImageFolder>) list;
        itemClickListener = (IItemClickListener) context;
        this.option = option;
        this.imageLoader = imageLoader;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selet_multiple_image_folder_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        ModelImageFolder modelImageFolder = list.get(position);
        // ViewHolder.onClick reads this tag back to report which row was tapped.
        holder.itemView.setTag(position);
        holder.tvFolderName.setText(modelImageFolder.getFolderName());
        // A zero count shows only the total, such as "12 Images"; otherwise it shows "3 Selected
        // of 12 Images".
        Integer selectedCount = Integer.valueOf(modelImageFolder.getSelectedCount());
        if (selectedCount != 0) {
            holder.tvImageCount.setText(modelImageFolder.getSelectedCount() + " Selected of " + modelImageFolder.getFolderImageCount() + " Images");
        } else {
            holder.tvImageCount.setText(modelImageFolder.getFolderImageCount() + " Images");
        }
        imageLoader.displayImage("file://" + list.get(position).getFolderIconURL(), holder.imageView, option, new ImageLoadingListener() {
            public void onLoadingCancelled(String imageUri, View view) {

            }

            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.fadein);
                holder.imageView.setAnimation(animation);
                animation.start();
            }

            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            public void onLoadingStarted(String imageUri, View view) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;
        private TextView tvFolderName;
        private TextView tvImageCount;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_folder_icon);
            tvFolderName = itemView.findViewById(R.id.tv_folder_name);
            tvImageCount = itemView.findViewById(R.id.tv_image_count);
            // Registered once per holder; onClick reads name and position from the clicked view,
            // so a recycled holder reports the row it currently shows.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            TextView tvFolderName = v.findViewById(R.id.tv_folder_name);
            if (itemClickListener != null) {
                // Passes the CharSequence shown on screen rather than the model, and the tag is
                // parsed back through its string form.
                itemClickListener.onItemClick(tvFolderName.getText(), Integer.valueOf(String.valueOf(v.getTag())),null,null);
            }
        }
    }
}
