/*
 * Reads the app's own package info once, lazily, and serves version name, version code and package
 * name from it, with "" or 0 when the lookup failed.
 */
package com.minovex.library.base;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtil {

    /**
     * Stays null after a failed lookup, so the next getter call tries again.
     */
    private static PackageInfo sPackageInfo;

    private static void initPackageInfo() {

        if (sPackageInfo == null) {
            try {
                // Needs BaseManager.init first; otherwise getContext throws instead of returning a
                // value.
                sPackageInfo = BaseManager.getContext().getPackageManager().getPackageInfo(BaseManager.getContext().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                sPackageInfo = null;
                e.printStackTrace();
            }
        }
    }

    public static String getVersionName() {
        initPackageInfo();
        if (sPackageInfo == null) {
            return "";
        }
        return sPackageInfo.versionName;
    }

    public static int getVersionCode() {
        initPackageInfo();
        if (sPackageInfo == null) {
            return 0;
        }
        return sPackageInfo.versionCode;
    }

    public static String getAppPackageName() {
        initPackageInfo();
        if (sPackageInfo == null) {
            return "";
        }
        return sPackageInfo.packageName;
    }
}
