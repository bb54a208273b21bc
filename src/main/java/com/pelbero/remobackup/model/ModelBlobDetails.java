/*
 * Carries metadata for one blob file as nullable strings: name, full and relative path, size, URI,
 * two times and a storage name. Setters store values unchanged and getters return them, giving
 * null for any field that was never set.
 */
package com.pelbero.remobackup.model;

public class ModelBlobDetails {

    private String blobFileLastAccessTime = null;
    private String blobFileName = null;
    private String blobFilePath = null;
    /**
     * Set independently of blobFilePath, so nothing guarantees that the relative path matches the
     * end of the full path.
     */
    private String blobFileRelativePath = null;
    /**
     * Held as text rather than a number, so callers must parse it before any arithmetic.
     */
    private String blobFileSize = null;
    /**
     * Held as a plain string with no parsing here, so a malformed URI only shows up when a caller
     * parses it.
     */
    private String blobFileUri = null;
    private String blobUploadedTime = null;
    private String storageBlobName = null;

    public String getBlobFileLastAccessTime() {
        return blobFileLastAccessTime;
    }

    public void setBlobFileLastAccessTime(String fileLastAccessTime) {
        this.blobFileLastAccessTime = fileLastAccessTime;
    }

    public String getBlobFileName() {
        return blobFileName;
    }

    public void setBlobFileName(String fileName) {
        this.blobFileName = fileName;
    }

    public String getBlobFileRelativePath() {
        return blobFileRelativePath;
    }

    public void setBlobFileRelativePath(String fileRelativePath) {
        this.blobFileRelativePath = fileRelativePath;
    }

    public String getBlobFilePath() {
        return blobFilePath;
    }

    public void setBlobFilePath(String filePath) {
        this.blobFilePath = filePath;
    }

    public String getBlobFileSize() {
        return blobFileSize;
    }

    public void setBlobFileSize(String fileSize) {
        this.blobFileSize = fileSize;
    }

    public String getBlobFileUri() {
        return blobFileUri;
    }

    public void setBlobFileUri(String fileUri) {
        this.blobFileUri = fileUri;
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
