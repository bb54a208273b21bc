/*
 * Holds one file's upload state for display. It combines identity data (name, path, URI, size and
 * times) with visibility values for the cancel, error, progress, message and completed views, plus
 * a percentage and several flags. A new instance has every visibility at View.GONE, indeterminate
 * progress, no upload started and the checked flag off. Getters and setters pass values through
 * unchanged, so any consistency between states, such as hiding progress while marking an upload
 * complete, is left to the caller.
 */
package com.pelbero.remobackup.model;

import android.view.View;

public class ModelUploadFileDetails {
    /**
     * Each visibility field holds whatever int it is given. View.setVisibility accepts
     * View.VISIBLE, View.INVISIBLE or View.GONE, and nothing here rejects other values.
     */
    private int cancelDrawableVisibility = View.GONE;
    /**
     * Not clamped, so 150 or -1 are stored as given and a caller computing done*100/total must
     * keep the result within 0 to 100 itself. For example, 512 done of 2048 gives 25.
     */
    private int uploadPercentage = 0;
    private boolean isChecked = false;
    private int errorDrawableVisibility = View.GONE;
    private String fileModifiedDateTime = null;
    private String fileName = null;
    private String filePath = null;
    /**
     * A long, so sizes beyond Integer.MAX_VALUE fit; it stays 0 until set.
     */
    private long fileSize = 0;
    private String fileURI = null;
    private String fileUploadedTime = null;
    /**
     * Starts as null, unlike uploadProgressMessage, which starts empty, so a caller displaying it
     * must handle null.
     */
    private String fileUploadingString = null;
    private boolean isUploadInitiate = false;
    /**
     * Starts true, so a new instance reports indeterminate progress until a caller sets it false,
     * whatever uploadPercentage holds.
     */
    private boolean progressIndeterminate = true;
    /**
     * A boxed Integer while the setter takes an int, so the getter never returns null: the field
     * starts at View.GONE and only primitive values are ever assigned.
     */
    private Integer uploadCompletedTickVisibility = View.GONE;
    private int uploadCompletedDrawableVisibility = View.GONE;
    private int uploadProcessMessageVisibility = View.GONE;
    private int uploadProgressDrawableVisibility = View.GONE;
    private String uploadProgressMessage = "";

    public int getUploadCompletedDrawableVisibility() {
        return uploadCompletedDrawableVisibility;
    }

    public void setUploadCompletedDrawableVisibility(int uploadCompletedDrawableVisibility) {
        this.uploadCompletedDrawableVisibility = uploadCompletedDrawableVisibility;
    }

    public Integer getUploadCompletedTickVisibility() {
        return uploadCompletedTickVisibility;
    }

    public void setUploadCompletedTickVisibility(int uploadCompletedTickVisibility) {
        this.uploadCompletedTickVisibility = uploadCompletedTickVisibility;
    }

    public int getUploadProgressDrawableVisibility() {
        return uploadProgressDrawableVisibility;
    }

    public void setUploadProgressDrawableVisibility(int uploadProgressDrawableVisibility) {
        this.uploadProgressDrawableVisibility = uploadProgressDrawableVisibility;
    }

    public int getUploadProcessMessageVisibility() {
        return uploadProcessMessageVisibility;
    }

    public void setUploadProcessMessageVisibility(int uploadProcessMessageVisibility) {
        this.uploadProcessMessageVisibility = uploadProcessMessageVisibility;
    }

    public int getCancelDrawableVisibility() {
        return cancelDrawableVisibility;
    }

    public void setCancelDrawableVisibility(int cancelDrawableVisibility) {
        this.cancelDrawableVisibility = cancelDrawableVisibility;
    }

    public int getErrorDrawableVisibility() {
        return errorDrawableVisibility;
    }

    public void setErrorDrawableVisibility(int drawableVisibility) {
        this.errorDrawableVisibility = drawableVisibility;
    }

    public String getFileModifiedDateTime() {
        return fileModifiedDateTime;
    }

    public void setFileModifiedDateTime(String fileModifiedDateTime) {
        this.fileModifiedDateTime = fileModifiedDateTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileURI() {
        return fileURI;
    }

    public void setFileURI(String fileURI) {
        this.fileURI = fileURI;
    }

    public String getFileUploadedTime() {
        return fileUploadedTime;
    }

    public void setFileUploadedTime(String fileUploadedTime) {
        this.fileUploadedTime = fileUploadedTime;
    }

    public String getFileUploadingString() {
        return fileUploadingString;
    }

    public void setFileUploadingString(String fileUploadingString) {
        this.fileUploadingString = fileUploadingString;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getUploadPercentage() {
        return uploadPercentage;
    }

    public void setUploadPercentage(int uploadPercentage) {
        this.uploadPercentage = uploadPercentage;
    }

    public boolean isUploadInitiate() {
        return isUploadInitiate;
    }

    public void setUploadInitiate(boolean uploadStarted) {
        isUploadInitiate = uploadStarted;
    }

    public boolean isProgressIndeterminate() {
        return progressIndeterminate;
    }

    public void setProgressIndeterminate(boolean progressIndeterminate) {
        this.progressIndeterminate = progressIndeterminate;
    }

    public String getUploadProgressMessage() {
        return uploadProgressMessage;
    }

    public void setUploadProgressMessage(String uploadProgressMessage) {
        this.uploadProgressMessage = uploadProgressMessage;
    }
}
