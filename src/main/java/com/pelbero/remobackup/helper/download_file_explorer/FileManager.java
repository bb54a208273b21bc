package com.pelbero.remobackup.helper.download_file_explorer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Stack;

/**
 * Keeps the folder history of the save-path browser and lists folder contents by name.
 * Sort types follow the app's codes: 1 size, 2 name, 3 modified time; any other value keeps the
 * file system order.
 */
public class FileManager {

    private final Stack<String> mPathStack = new Stack<>();
    private boolean mShowHiddenFiles = false;
    private int mSortType = 0;

    public void setShowHiddenFiles(boolean showHiddenFiles) {
        mShowHiddenFiles = showHiddenFiles;
    }

    public void setSortType(int sortType) {
        mSortType = sortType;
    }

    public String getCurrentDir() {
        return mPathStack.peek();
    }

    /**
     * Moves into a folder, given by its full path or by its name inside the current folder, and
     * returns its listing.
     */
    public ArrayList<String> getNextDir(String path, boolean isFullPath) {
        mPathStack.push(isFullPath ? path : getCurrentDir() + "/" + path);
        return populateList();
    }

    /**
     * Moves one folder up, never above the folder the browser opened in, and returns its listing.
     */
    public ArrayList<String> getPreviousDir() {
        if (mPathStack.size() > 1) {
            mPathStack.pop();
        }
        return populateList();
    }

    private ArrayList<String> populateList() {
        ArrayList<String> names = new ArrayList<>();
        File[] files = new File(getCurrentDir()).listFiles();
        if (files == null) {
            return names;
        }
        ArrayList<File> list = new ArrayList<>(Arrays.asList(files));
        Comparator<File> comparator = null;
        if (mSortType == 1) {
            comparator = new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return Long.valueOf(f1.length()).compareTo(f2.length());
                }
            };
        } else if (mSortType == 2) {
            comparator = new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                }
            };
        } else if (mSortType == 3) {
            comparator = new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                }
            };
        }
        if (comparator != null) {
            Collections.sort(list, comparator);
        }
        for (File file : list) {
            if (mShowHiddenFiles || !file.getName().startsWith(".")) {
                names.add(file.getName());
            }
        }
        return names;
    }
}
