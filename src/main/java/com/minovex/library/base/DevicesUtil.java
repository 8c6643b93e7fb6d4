/*
 * Reads device facts: the screen size in pixels from the default display, and the ANDROID_ID
 * setting.
 */
package com.minovex.library.base;

import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DevicesUtil {
    public static int[] getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        // Index 0 is the width and index 1 the height, in pixels; getScreenHeight relies on that
        // order.
        return new int[]{metric.widthPixels, metric.heightPixels};
    }

    /**
     * The device's ANDROID_ID; "" when it cannot be read.
     */
    public static String getDeviceId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context)[1];
    }
}
