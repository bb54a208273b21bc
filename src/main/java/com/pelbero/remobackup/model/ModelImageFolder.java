package com.pelbero.remobackup.model;

/**
 * Describes one image folder for display; counts are stored as strings and start as null.
 */
public class ModelImageFolder {

    /**
     * Folder Icon URL
     */
    private String folderIcon = null;

    /**
     * Folder Image Count
     */
    private String folderImageCount = null;

    /**
     * Folder Name
     */
    private String folderName = null;

    /**
     * Selected Folder Image Count
     */
    private String selectedCount = null;

    /**
     * Get Folder Icon URL
     */
    public String getFolderIconURL() {
        return folderIcon;
    }

    /**
     * Get Folder Image Count
     */
    public String getFolderImageCount() {
        return folderImageCount;
    }

    /**
     * Get Folder Name
     */
    public String getFolderName() {
        return folderName;
    }

    /**
     * Get Selected Folder Image Count
     */
    public String getSelectedCount() {
        return selectedCount;
    }

    /**
     * Set Folder Icon URL
     */
    public void setFolderIconURL(String iconPath) {
        this.folderIcon = iconPath;
    }

    /**
     * Set Folder Image Count
     */
    public void setFolderImageCount(String folderImageCount) {
        this.folderImageCount = folderImageCount;
    }

    /**
     * Set Folder Name
     */
    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /**
     * Set Selected Folder Image Count
     */
    public void setSelectedCount(String selectedImageCount) {
        this.selectedCount = selectedImageCount;
    }
}
