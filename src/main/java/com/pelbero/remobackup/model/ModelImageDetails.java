package com.pelbero.remobackup.model;

/**
 * One device image in the picker grid: its absolute path and whether it is selected.
 */
public class ModelImageDetails {

    private String path = null;
    private boolean selected = false;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
