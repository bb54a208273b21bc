/*
 * Mutable holder whose four fields all start null and are read and written only through their
 * getters and setters, so any field never set reads as null.
 */
package com.pelbero.remobackup.model;

import android.graphics.drawable.Drawable;

/**
 * One restorable device, or a group header that carries only a name.
 */
public class ModelDeviceDetails {

    private String deviceUniqueId = null;
    private String deviceName = null;
    private String deviceType = null;
    /**
     * Holds the Drawable object itself rather than a resource id, so whoever sets it decides which
     * image is shown.
     */
    private Drawable deviceDrawable = null;

    public String getDeviceUniqueId() {
        return deviceUniqueId;
    }

    public void setDeviceUniqueId(String deviceUniqueId) {
        this.deviceUniqueId = deviceUniqueId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public Drawable getDeviceDrawable() {
        return deviceDrawable;
    }

    public void setDeviceDrawable(Drawable deviceDrawable) {
        this.deviceDrawable = deviceDrawable;
    }
}
