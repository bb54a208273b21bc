/*
 * Reports device facts for the app, mostly read straight from the platform's Build fields and
 * system properties. The device type comes from the application instance's resources, not from the
 * context passed to the constructor. The OS name and version both find the Build.VERSION_CODES
 * constant equal to the running SDK level by reflection.
 */
package com.pelbero.remobackup.helper;

import android.content.Context;
import android.os.Build;

import com.pelbero.remobackup.R;
import com.pelbero.remobackup.util.AppConstant;

import java.lang.reflect.Field;

/**
 *
 *  Get the device details such as android version, mobile model, OS name
 *
 */
public class DeviceInfo {
    private Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * @return mobile or tablet value
     */
    public int getDeviceType() {
        // Picks TABLET when the boolean resource isTablet resolves to true for the current
        // configuration, and MOBILE otherwise.
        return RemoBACKUP.getInstance().getResources().getBoolean(R.bool.isTablet) ? AppConstant.TABLET : AppConstant.MOBILE;
    }

    /**
     * @return android OS Name
     */
    public  String getOSName() {
        // Returns the name of the first public VERSION_CODES field whose int value equals SDK_INT,
        // in getFields order, which Java leaves unspecified; "NA" when no constant matches.
        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;
            try {
                // The fields are static, so the object argument is ignored; a field that is not an
                // int throws and keeps the value at -1, so it never matches.
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (NullPointerException e) {
            }
            if (fieldValue == Build.VERSION.SDK_INT) {
                return fieldName;
            }
        }
        return "NA";
    }

    /**
     * @return version value
     */
    public String getOSVersion() {
        // Uses the same reflection match as getOSName but returns the release string, so it gives
        // "NA" whenever the SDK level has no named constant, even though RELEASE itself exists.
        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            int fieldValue = -1;
            try {
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (NullPointerException e) {
            }
            if (fieldValue == Build.VERSION.SDK_INT) {
                return Build.VERSION.RELEASE;
            }
        }
        return "NA";

    }

    /**
     * @return device serial number
     */
    public String getDeviceSerialNumber() {
        return Build.SERIAL;
    }

    /**
     * @return processor architecture
     */
    public String getProcessorArchitecture() {
        return System.getProperty("os.arch");
    }

    /**
     * @return manufacturer name
     */
    public String getManufacturerName() {
        return Build.MANUFACTURER;
    }

    /**
     * @return MODEL Name
     */
    public String getModelName() {
        return Build.MODEL;
    }
}
