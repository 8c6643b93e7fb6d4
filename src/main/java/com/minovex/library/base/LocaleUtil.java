/*
 * Gives the locale values sent with ad requests: a language reduced to "ja" or "en", and a country
 * taken from the SIM with the device locale as fallback.
 */
package com.minovex.library.base;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class LocaleUtil {

    public static String getLanguage() {

        String language = Locale.getDefault().getLanguage();
        // Any language but Japanese is reported as English; for example, a French locale gives
        // "en".
        if (!"ja".equals(language)) {
            language = "en";
        }
        return language;
    }

    public static String getSimCountry(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String ret = telephonyManager.getSimCountryIso();
                if (!TextUtil.isEmpty(ret)) {
                    return ret;
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return Locale.getDefault().getCountry();
    }

    /**
     * Country of the default locale, may be empty.
     */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static boolean isJaLanguage() {
        return "ja".equals(Locale.getDefault().getLanguage());
    }
}
