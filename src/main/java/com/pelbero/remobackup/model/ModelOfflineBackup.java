/*
 * Describes one offline backup file. Every field is a string that starts empty rather than null,
 * so a fresh instance returns "" from each getter. Setters store their argument as given,
 * including null, which the matching getter then returns.
 */
package com.pelbero.remobackup.model;

public class ModelOfflineBackup {

    /**
     * A free-form string; no set of allowed values is enforced here.
     */
    private String containerType = "";
    private String offlineFileCreationTime = "";
    private String offlineFileLastAccessTime = "";
    /**
     * Stored as given; nothing here checks its format or compares it with the file's contents.
     */
    private String offlineFileMD5Value = "";
    private String offlineFileName = "";
    private String offlineFilePath = "";
    /**
     * Held as text, so a size check needs parsing first, and an unset size reads as "" rather than
     * "0".
     */
    private String offlineFileSize = "";

    public String getContainerType() {
        return containerType;
    }

    public void setContainerType(String containerType) {
        this.containerType = containerType;
    }

    public String getOfflineFileCreationTime() {
        return offlineFileCreationTime;
    }

    public void setOfflineFileCreationTime(String offlineFileCreationTime) {
        this.offlineFileCreationTime = offlineFileCreationTime;
    }

    public String getOfflineFileLastAccessTime() {
        return offlineFileLastAccessTime;
    }

    public void setOfflineFileLastAccessTime(String offlineFileLastAccessTime) {
        this.offlineFileLastAccessTime = offlineFileLastAccessTime;
    }

    public String getOfflineFileMD5Value() {
        return offlineFileMD5Value;
    }

    public void setOfflineFileMD5Value(String offlineFileMD5Value) {
        this.offlineFileMD5Value = offlineFileMD5Value;
    }

    public String getOfflineFileName() {
        return offlineFileName;
    }

    public void setOfflineFileName(String offlineFileName) {
        this.offlineFileName = offlineFileName;
    }

    public String getOfflineFilePath() {
        return offlineFilePath;
    }

    public void setOfflineFilePath(String offlineFilePath) {
        this.offlineFilePath = offlineFilePath;
    }

    public String getOfflineFileSize() {
        return offlineFileSize;
    }

    public void setOfflineFileSize(String offlineFileSize) {
        this.offlineFileSize = offlineFileSize;
    }
}
