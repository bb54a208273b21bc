/*
 * Carries one stored blob's metadata as strings that start as null. Each setter stores its
 * argument unchanged and each getter returns it, so sizes, times and URLs keep whatever format the
 * caller supplied, and nothing here parses or checks them.
 */
package com.pelbero.remobackup.model;

public class ModelBlob {

    private String blobLastAccessTime = null;
    private String blobName = null;
    private String blobPath = null;
    /**
     * Held as text, so the caller must parse it before comparing or adding sizes; compared as
     * strings, "900" sorts after "1000".
     */
    private String blobSize = null;
    private String blobURL = null;
    private String blobUploadedTime = null;
    /**
     * Kept separately from blobName, and nothing in this class ties the two values together.
     */
    private String storageBlobName = null;

    public String getBlobLastAccessTime() {
        return blobLastAccessTime;
    }

    public void setBlobLastAccessTime(String fileLastAccessTime) {
        this.blobLastAccessTime = fileLastAccessTime;
    }

    public String getBlobName() {
        return blobName;
    }

    public void setBlobName(String fileName) {
        this.blobName = fileName;
    }

    public String getBlobPath() {
        return blobPath;
    }

    public void setBlobPath(String filePath) {
        this.blobPath = filePath;
    }

    public String getBlobSize() {
        return blobSize;
    }

    public void setBlobSize(String fileSize) {
        this.blobSize = fileSize;
    }

    public String getBlobURL() {
        return blobURL;
    }

    public void setBlobURL(String fileURL) {
        this.blobURL = fileURL;
    }

    public String getBlobUploadedTime() {
        return blobUploadedTime;
    }

    public void setBlobUploadedTime(String fileUploadedTime) {
        this.blobUploadedTime = fileUploadedTime;
    }

    public String getStorageBlobName() {
        return storageBlobName;
    }

    public void setStorageBlobName(String storageBlobName) {
        this.storageBlobName = storageBlobName;
    }
}
