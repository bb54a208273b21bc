package com.pelbero.remobackup.model;

/**
 * Pairs an upload value with the file it belongs to; fileDetails is null until set.
 */
public class ModelProgressUpdate {

    private int uploadValue = 0;
    private ModelUploadFileDetails fileDetails;

    public ModelUploadFileDetails getFileDetails() {
        return fileDetails;
    }

    public void setFileDetails(ModelUploadFileDetails fileDetails) {
        this.fileDetails = fileDetails;
    }

    public int getUploadValue() {
        return uploadValue;
    }

    /**
     * The running count of files queued for upload so far (not a percentage); stored as given.
     */
    public void setUploadValue(int uploadCount) {
        this.uploadValue = uploadCount;
    }
}
