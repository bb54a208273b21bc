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
     * Stored as given; no range check to 0 to 100 is done.
     */
    public void setUploadValue(int percentage) {
        this.uploadValue = percentage;
    }
}
