/*
 * Thin static wrapper over the default SharedPreferences. Getters return the given default for a
 * missing key, and each setter stages one value and applies it. Every call looks the preferences
 * up again from the app context.
 */
package minovex.common.storage;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import minovex.common.appbase.BaseApp;

/**
 * Static access to the app's default SharedPreferences (the file the settings screen writes).
 * Uses BaseApp.mContext, so it works once the application's onCreate has started.
 */
public class Preferences {

    /**
     * No instance is cached here; the framework hands back the same preferences object for the
     * same file.
     */
    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApp.mContext);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        // apply updates memory at once and writes the file in the background, so a read right
        // after sees the new value.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        // A key stored with another type makes SharedPreferences throw ClassCastException instead
        // of returning the default.
        return getPreferences().getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static void setLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }
}
