package com.pelbero.remobackup.helper;

/**
 *
 *  Interface helper class which provides call back to caller class from dialog
 *
 */
public interface IDialogCallBack {
    //On call back from dialog
    void onCallBackFromDialog(Object dialogObject, String tag, int position, boolean isChecked);
}
