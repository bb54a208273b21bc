package com.pelbero.remobackup.helper;

/**
 *
 *  Interface which provides call back to the caller class
 *
 */
public interface IAsyncTaskCallback {
    //Trigger on upload file completed
    void onCallBack(String uploadAccountId, String callBackType, Object lParam, Object rParam);
    //Report a change in the upload row at the given list position (value)
    void onProgressUpdate(String uploadAccountId, int value, Object connType, Object lParam, Object rParam);
}
