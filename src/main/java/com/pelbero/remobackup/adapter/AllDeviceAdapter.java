/*
 * Shows devices in a RecyclerView, where some positions are section headers and the rest are
 * device rows that can be tapped. getItemViewType picks header or row from the size of
 * AppConstant.COMPUTER_DEVICE_LIST. onCreateViewHolder then inflates the matching layout, and the
 * ViewHolder looks up only that layout's views. Every list entry, headers included, is read as a
 * ModelDeviceDetails, and a header shows its device name as the title. Tapping a device row passes
 * its position, unique id and name to the click listener.
 */
package com.pelbero.remobackup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbero.remobackup.R;
import com.pelbero.remobackup.helper.IItemClickListener;
import com.pelbero.remobackup.model.ModelDeviceDetails;
import com.pelbero.remobackup.util.AppConstant;

import java.util.List;

public class AllDeviceAdapter extends RecyclerView.Adapter<AllDeviceAdapter.ViewHolder> {

    private Context context;
    private IItemClickListener clickListener;
    /**
     * Typed as Object, but onBindViewHolder casts every entry, headers included, to
     * ModelDeviceDetails, so any other element type throws ClassCastException at bind time.
     */
    private List<Object> devicesList;

    public AllDeviceAdapter(Context context, IItemClickListener clickListener, List<Object> devicesList) {
        this.context = context;
        this.clickListener = clickListener;
        this.devicesList = devicesList;
    }

    @NonNull
    @Override
    public AllDeviceAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 is a header and any other value is a device row; the ViewHolder uses the
        // same split to decide which views it looks up.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_header, parent, false);
            return new AllDeviceAdapter.ViewHolder(view, viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_devices_row, parent, false);
        return new AllDeviceAdapter.ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull AllDeviceAdapter.ViewHolder holder, final int position) {
        final ModelDeviceDetails modelDeviceDetails = (ModelDeviceDetails) devicesList.get(position);

        if (holder.viewType == 0) {
            holder.tvHeader.setText(modelDeviceDetails.getDeviceName());
        } else {
            holder.tvDeviceName.setText(modelDeviceDetails.getDeviceName());
            holder.imgDeviceIcon.setImageDrawable(modelDeviceDetails.getDeviceDrawable());

            // The listener is replaced on each bind and captures the position and model from that
            // bind, so a recycled row reports its current item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The first argument is always null from this adapter.
                        clickListener.onItemClick(null, position, modelDeviceDetails.getDeviceUniqueId(), modelDeviceDetails.getDeviceName());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return devicesList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Expects header, computers, header, other devices. With 3 computers, positions 0 and 4
        // are headers, 1–3 and 5 onward are rows; with none, only 0 is a header.
        if (AppConstant.COMPUTER_DEVICE_LIST.size() != 0) {

            if (position == 0 || position == AppConstant.COMPUTER_DEVICE_LIST.size() + 1) {
                return 0;
            } else {
                return 1;
            }
        } else {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }


    /**
     * The fields for the other view type stay null, so bind must branch on the stored viewType
     * before touching them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgDeviceIcon;
        private TextView tvDeviceName;
        private TextView tvHeader;
        private int viewType;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            if (this.viewType == 0) {
                tvHeader = itemView.findViewById(R.id.tv_device_header);
            } else {
                imgDeviceIcon = itemView.findViewById(R.id.img_device_icon);
                tvDeviceName = itemView.findViewById(R.id.tv_devices_name);
            }
        }
    }
}
