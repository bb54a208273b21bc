/*
 * Shows the images of one folder, each with a checkbox. getView reuses convertView, sets each
 * checkbox's tag to its position and reattaches one shared listener. Checking or unchecking
 * updates the model in mList and the matching entry in AppConstant.DEVICE_IMAGE_MAP for the
 * folder. It also adds or removes the image's upload details in
 * AppConstant.SELECTED_FILE_LIST_TO_BACKUP_MAP, keyed by file path, then notifies the
 * SelectMultipleImage screen.
 */
package com.pelbero.remobackup.adapter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.model.ModelImageDetails;
import com.pelbero.remobackup.model.ModelUploadFileDetails;
import com.pelbero.remobackup.uiClass.SelectMultipleImage;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppUtility;

import java.io.File;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

    private SelectMultipleImage reference;
    private List<ModelImageDetails> mList;
    private DisplayImageOptions option;
    private ImageLoader imageLoader;
    private String folderName;

    public ImageAdapter(SelectMultipleImage activitySelectMultipleImage, List<ModelImageDetails> list, DisplayImageOptions displayImageOption, ImageLoader imageLoader, String folderName) {
        this.reference = activitySelectMultipleImage;
        this.mList = list;
        this.option = displayImageOption;
        this.imageLoader = imageLoader;
        this.folderName = folderName;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null; the row data lives in mList.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            // Inflates only when no view can be reused, with no parent, so a recycled view keeps
            // its earlier listeners until they are replaced below.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multiphoto_row, null);
        }

        final CheckBox mCheckBox = view.findViewById(R.id.checkBox1);
        final ImageView imageView = view.findViewById(R.id.imageView1);

        // Tapping the thumbnail toggles the checkbox, which runs mCheckedChangeListener exactly as
        // a direct tap does.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBox.setChecked(!mCheckBox.isChecked());
            }
        });

        imageLoader.displayImage("file://" + mList.get(position).getPath(), imageView, option, new ImageLoadingListener() {
            public void onLoadingCancelled(String imageUri, View view) {
            }

            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Animation animation = AnimationUtils.loadAnimation(reference.getApplicationContext(), R.anim.fadein);
                imageView.setAnimation(animation);
                animation.start();
            }

            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            public void onLoadingStarted(String imageUri, View view) {
            }
        });

        //To change the state of checkbox; a recycled row's listener is detached first, so setting
        // its state is not taken for a tap
        mCheckBox.setOnCheckedChangeListener(null);
        mCheckBox.setTag(position);
        mCheckBox.setChecked(mList.get(position).isSelected());
        mCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);

        return view;
    }

    CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The position comes from the tag set in getView, so it matches the row the checkbox
            // currently shows.
            int position = (int) buttonView.getTag();
            String originalPath = mList.get(position).getPath();
            mList.get(position).setSelected(isChecked);
            // The folder's list in DEVICE_IMAGE_MAP is indexed by the same position as mList, so
            // both lists must hold the images in the same order; a missing folder key throws
            // NullPointerException.
            AppConstant.DEVICE_IMAGE_MAP.get(folderName).get(position).setSelected(isChecked);

            if (isChecked) {
                File file = new File(originalPath);
                Uri localUri = Uri.fromFile(file);
                // A null result from getFileDetails leaves the image selected in the models but
                // out of the backup map.
                ModelUploadFileDetails modelUploadFileDetails = new AppUtility(reference).getFileDetails(localUri);
                if (modelUploadFileDetails != null) {
                    AppConstant.SELECTED_FILE_LIST_TO_BACKUP_MAP.put(originalPath, modelUploadFileDetails);
                }
            } else {
                // Removal is by file path, the same key used when adding, so unchecking undoes the
                // put above.
                if (AppConstant.SELECTED_FILE_LIST_TO_BACKUP_MAP.get(originalPath) != null) {
                    AppConstant.SELECTED_FILE_LIST_TO_BACKUP_MAP.remove(originalPath);
                }
            }
            // Tells the screen that the selection changed, passing the position as a string and
            // the folder name; the first two arguments are always null and 0.
            if (reference != null)
                reference.onItemClick(null, 0, String.valueOf(position), folderName);
        }
    };

}
