/*
 * Application subclass that creates the database helper at startup and keeps a static handle to
 * itself.
 */
package com.pelbero.remobackup.helper;

import android.app.Application;

import com.pelbero.remobackup.dbHelper.DBHelper;

/**
 * Application class which holds the global instance
 */
public class RemoBACKUP extends Application {

    private static RemoBACKUP instance;

    public void onCreate() {
        super.onCreate();
        DBHelper.getInstance(this);
        // Set after the database helper is created, so getInstance returns null until then.
        instance = this;
    }

    public void onTerminate() {
        super.onTerminate();

    }

    public static RemoBACKUP getInstance() {
        return instance;
    }

}
