/*
 * Shows a modal sort picker with ascending and descending icons for date, name and size, and
 * reports the chosen order to the host activity. The host must implement IDialogCallBack: onAttach
 * captures it, onViewCreated binds the views and click handlers, and onActivityCreated sizes the
 * window and preselects the order passed in the arguments. Every icon click goes through
 * sortingSelection. It recolours the three rows, swaps in the selected icon, restores the
 * previously selected icon through resetPreviousSelection, and records both a numeric sort code
 * and the icon's view id. Apply hands those two values to the callback, and Cancel closes without
 * reporting anything.
 */
package com.pelbero.remobackup.uiClass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.pelbero.remobackup.R;
import com.pelbero.remobackup.helper.IDialogCallBack;

public class DialogSort extends DialogFragment {

    /**
     * Row views whose background becomes app_blue for the active criterion and app_text_disable
     * for the other two.
     */
    private View viewSortByDate, viewSortByName, viewSortBySize;
    private TextView tvSortByDate, tvSortByName, tvSortBySize;
    private ImageView imgSortByDateAsc, imgSortByDateDesc, imgSortByNameAsc, imgSortByNameDesc, imgSortBySizeAsc, imgSortBySizeDesc;
    private Button btnApply, btnCancel;
    /**
     * View id of the icon currently shown as selected, sent to the callback as a string on Apply.
     * It starts at 0, which matches no icon id, so the first selection has nothing to restore.
     */
    private int selectedSortIconId;
    /**
     * Numeric code of the current choice, as the icon listeners set it: 1 and 11 for size
     * ascending and descending, 2 and 21 for name, 3 and 31 for date.
     */
    private int sortId;
    private IDialogCallBack iDialogCallBack;
    private Activity activity;


    /**
     * Returns a separate new fragment, not this instance. Its arguments hold sortingValue under
     * "SortingValue", the sort code that onActivityCreated reads back to preselect an icon.
     */
    public DialogSort newInstance(Object value, String title, String value1, int sortingValue) {
        DialogSort fragment = new DialogSort();
        Bundle bundle = new Bundle();
        bundle.putInt("SortingValue", sortingValue);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be both the callback and an Activity. If either cast fails, a
        // ClassCastException with its own message is thrown, so a wrong host fails at attach time
        // rather than later on Apply.
        try {
            iDialogCallBack = (IDialogCallBack) context;
            activity = (Activity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IDialogCallBack");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature can only be requested before content is set on the window, and
        // DialogFragment sets the content after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_sort_by, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewSortByDate = view.findViewById(R.id.view_sort_by_date);
        viewSortByName = view.findViewById(R.id.view_sort_by_name);
        viewSortBySize = view.findViewById(R.id.view_sort_by_size);
        tvSortByDate = view.findViewById(R.id.tv_sort_by_date);
        tvSortByName = view.findViewById(R.id.tv_sort_by_name);
        tvSortBySize = view.findViewById(R.id.tv_sort_by_size);
        imgSortByDateAsc = view.findViewById(R.id.img_sort_by_date_asc);
        imgSortByDateDesc = view.findViewById(R.id.img_sort_by_date_desc);
        imgSortByNameAsc = view.findViewById(R.id.img_sort_by_name_asc);
        imgSortByNameDesc = view.findViewById(R.id.img_sort_by_name_desc);
        imgSortBySizeAsc = view.findViewById(R.id.img_sort_by_size_asc);
        imgSortBySizeDesc = view.findViewById(R.id.img_sort_by_size_desc);

        // Each icon maps to one sort code: date ascending 3, date descending 31, name ascending 2,
        // name descending 21, size ascending 1 and size descending 11.
        imgSortByDateAsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortingSelection(3);
            }
        });
        imgSortByDateDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortingSelection(31);
            }
        });
        imgSortByNameAsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortingSelection(2);
            }
        });
        imgSortByNameDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortingSelection(21);
            }
        });
        imgSortBySizeAsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortingSelection(1);
            }
        });
        imgSortBySizeDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortingSelection(11);
            }
        });

        btnApply = view.findViewById(R.id.btn_sort_apply);
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports and closes only when a callback was captured in onAttach. For the
                // name-descending icon, this sends the id of img_sort_by_name_desc as a string,
                // sortId 21, and false as the last argument, where DialogUpload sends true.
                if (iDialogCallBack != null) {
                    iDialogCallBack.onCallBackFromDialog(v, String.valueOf(selectedSortIconId),sortId,false);
                    dismiss();
                }
            }
        });

        btnCancel = view.findViewById(R.id.btn_sort_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling back, so the host keeps whatever order it already had.
                dismiss();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the views that sortingSelection touches are already bound,
        // and the dialog window already exists for setDialogProperties.
        setDialogProperties();
        // If the key is missing, getInt yields 0, which falls to the final branch of
        // sortingSelection and preselects date descending.
        setInitialProperties(getArguments().getInt("SortingValue"));
    }

    private void setDialogProperties() {
        WindowManager.LayoutParams lParams = new WindowManager.LayoutParams();
        // Starts from the window's current attributes, so only width and gravity change.
        lParams.copyFrom(getDialog().getWindow().getAttributes());
        lParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lParams.gravity = Gravity.CENTER;
        // Back presses and outside touches do not close the dialog; only Apply and Cancel dismiss
        // it.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setAttributes(lParams);
    }

    private void setInitialProperties(int sortKey) {
        sortingSelection(sortKey);
    }

    /**
     * Sets sortId, turns the chosen criterion's label and row blue and the others grey or
     * disabled, and gives the clicked icon its selected drawable. Any code other than 1, 11, 2, 21
     * or 3 is handled as 31.
     */
    private void sortingSelection(int sortKey) {
        // The icon already selected is left as it is; resetting it would undo its selected look.
        if (selectedSortIconId != 0 && sortKey == sortId)
            return;
        if (sortKey == 1) {
            sortId=1;
            tvSortByDate.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_grey));
            tvSortBySize.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_blue));
            tvSortByName.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_grey));
            viewSortByDate.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_text_disable));
            viewSortBySize.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_blue));
            viewSortByName.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_text_disable));
            imgSortBySizeAsc.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.selected_sort_by_size_asc));

            // At this point the field still holds the prior icon's id, so the old icon gets its
            // plain drawable back before the field is overwritten with the new id.
            resetPreviousSelection(selectedSortIconId);
            selectedSortIconId = R.id.img_sort_by_size_asc;

        } else if (sortKey == 11) {
            sortId=11;
            tvSortByDate.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_grey));
            tvSortBySize.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_blue));
            tvSortByName.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_grey));
            viewSortByDate.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_text_disable));
            viewSortBySize.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_blue));
            viewSortByName.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_text_disable));
            imgSortBySizeDesc.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.selected_sort_by_size_desc));
            resetPreviousSelection(selectedSortIconId);
            selectedSortIconId = R.id.img_sort_by_size_desc;

        } else if (sortKey == 2) {
            sortId=2;
            tvSortByDate.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_grey));
            tvSortBySize.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_grey));
            tvSortByName.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_blue));
            viewSortByDate.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_text_disable));
            viewSortBySize.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_text_disable));
            viewSortByName.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_blue));
            imgSortByNameAsc.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.select_sort_by_name_asc));
            resetPreviousSelection(selectedSortIconId);

            selectedSortIconId = R.id.img_sort_by_name_asc;

        } else if (sortKey == 21) {
            sortId=21;
            tvSortByDate.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_grey));
            tvSortBySize.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_grey));
            tvSortByName.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_blue));
            viewSortByDate.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_text_disable));
            viewSortBySize.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_text_disable));
            viewSortByName.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_blue));
            imgSortByNameDesc.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.select_sort_by_name_desc));
            resetPreviousSelection(selectedSortIconId);

            selectedSortIconId = R.id.img_sort_by_name_desc;

        } else if (sortKey == 3) {
            sortId=3;
            imgSortByDateAsc.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.select_sort_by_date_asc));
            viewSortByDate.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_blue));
            viewSortBySize.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_text_disable));
            viewSortByName.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_text_disable));
            tvSortByDate.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_blue));
            tvSortBySize.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_grey));
            tvSortByName.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_grey));
            resetPreviousSelection(selectedSortIconId);

            selectedSortIconId = R.id.img_sort_by_date_asc;

        } else {// 31 and any other value

            sortId=31;
            tvSortByDate.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_blue));
            tvSortBySize.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_grey));
            tvSortByName.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_grey));
            viewSortByDate.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_blue));
            viewSortBySize.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_text_disable));
            viewSortByName.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_text_disable));
            imgSortByDateDesc.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.select_sort_by_date_desc));
            resetPreviousSelection(selectedSortIconId);
            selectedSortIconId = R.id.img_sort_by_date_desc;

        }
    }

    // when the sorting selection changes, restore the unselected icon of the old selection
    public void resetPreviousSelection(int previousSortSelectionId) {
        // Compares the id with each icon's resource id. An id of 0, or any id that is not an icon,
        // changes nothing.
        if (previousSortSelectionId == R.id.img_sort_by_date_asc) {
            imgSortByDateAsc.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sort_by_date_asc));
        } else if (previousSortSelectionId == R.id.img_sort_by_date_desc) {
            imgSortByDateDesc.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sort_by_date_desc));
        } else if (previousSortSelectionId == R.id.img_sort_by_name_asc) {
            imgSortByNameAsc.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sort_by_name_asc));
        } else if (previousSortSelectionId == R.id.img_sort_by_name_desc) {
            imgSortByNameDesc.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sort_by_name_desc));
        } else if (previousSortSelectionId == R.id.img_sort_by_size_asc) {
            imgSortBySizeAsc.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sort_by_name_asc));
        } else if (previousSortSelectionId == R.id.img_sort_by_size_desc) {
            imgSortBySizeDesc.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sort_by_name_desc));
        }
    }
}
