package com.pelbero.remobackup.model;

/**
 * One entry of a backup listing; the path is the storage blob name, size and time (epoch ms)
 * are kept as text.
 */
public class NamePathModel {

    private String fileName = null;
    private String filePath = null;
    private String fileSize = null;
    private String fileTime = null;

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

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileTime() {
        return fileTime;
    }

    public void setFileTime(String fileTime) {
        this.fileTime = fileTime;
    }
}
