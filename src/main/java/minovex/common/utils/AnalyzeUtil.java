/*
 * Static event sender. The public methods only choose an event name and a parameter map, and all
 * of them end in logEvent. logEvent writes to logcat, then forwards to Flurry and, when
 * initTracker found the Facebook SDK ready, to a Facebook logger. Category becomes the event name,
 * with action and label as parameters.
 */
package minovex.common.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import minovex.common.storage.Preferences;

/**
 * Sends analytics events to Flurry and to Facebook app events. Before initTracker (or when an
 * SDK is not set up) events are only logged.
 */
public class AnalyzeUtil {

    private static final String TAG = "AnalyzeUtil";
    private static final String KEY_ONCE_PREFIX = "key_analyze_once_";

    private static Context sContext;
    private static AppEventsLogger sFbLogger;

    public static void initTracker(Context context) {
        // Keeps the application context so the static field never holds an activity.
        sContext = context.getApplicationContext();
        try {
            // The Facebook logger exists only if the SDK was initialised before this call; calling
            // initTracker again later can add it.
            if (FacebookSdk.isInitialized()) {
                sFbLogger = AppEventsLogger.newLogger(sContext);
            }
        } catch (Exception e) {
            Log.w(TAG, "facebook app events not available: " + e);
        }
    }

    public static void sendEvent100Percent(String category) {
        // The shorter overloads pass null for a missing action or label, which putParam then
        // leaves out. They also default onlyOnce to false.
        sendEvent100Percent(category, null, null, false);
    }

    public static void sendEvent100Percent(String category, boolean onlyOnce) {
        sendEvent100Percent(category, null, null, onlyOnce);
    }

    public static void sendEvent100Percent(String category, String action) {
        sendEvent100Percent(category, action, null, false);
    }

    public static void sendEvent100Percent(String category, String action, boolean onlyOnce) {
        sendEvent100Percent(category, action, null, onlyOnce);
    }

    public static void sendEvent100Percent(String category, String action, String label) {
        sendEvent100Percent(category, action, label, false);
    }

    /**
     * With onlyOnce an event with the same category, action and label is sent once per install.
     */
    public static void sendEvent100Percent(String category, String action, String label, boolean onlyOnce) {
        if (onlyOnce) {
            // Nulls join as the text null: category open with no action or label gives
            // key_analyze_once_open_null_null.
            String key = KEY_ONCE_PREFIX + category + "_" + action + "_" + label;
            if (Preferences.getBoolean(key, false)) {
                return;
            }
            // The flag is stored before sending. A call made before initTracker only reaches
            // logcat but still uses up the one send.
            Preferences.setBoolean(key, true);
        }
        sendEvent(category, action, label);
    }

    public static void sendEventNew(String category) {
        // sendEventNew and sendEventLTV send exactly what sendEvent builds, with no extra marking.
        sendEvent(category, null, null);
    }

    public static void sendEventNew(String category, String action, String label) {
        sendEvent(category, action, label);
    }

    public static void sendEventLTV(String category, String action, String label) {
        sendEvent(category, action, label);
    }

    public static void sendAdsEvent(String category, String platform, String placement) {
        Map<String, String> params = new HashMap<>();
        putParam(params, "platform", platform);
        putParam(params, "placement", placement);
        // Here the category itself is the event name. The four-argument overload instead names the
        // event ads_ plus the action, such as ads_click.
        logEvent(category, params);
    }

    public static void sendAdsEvent(String placement, String platform, String type, String action) {
        Map<String, String> params = new HashMap<>();
        putParam(params, "placement", placement);
        putParam(params, "platform", platform);
        putParam(params, "type", type);
        logEvent("ads_" + action, params);
    }

    public static void sendAdsClickEvent(String platform, String adUnitId) {
        Map<String, String> params = new HashMap<>();
        putParam(params, "platform", platform);
        putParam(params, "adUnitId", adUnitId);
        logEvent("ads_click", params);
    }

    public static void sendAdsShownEvent(String platform, String adUnitId) {
        Map<String, String> params = new HashMap<>();
        putParam(params, "platform", platform);
        putParam(params, "adUnitId", adUnitId);
        logEvent("ads_shown", params);
    }

    public static void sendAdsShownEvent(String placement, String platform, String adUnitId) {
        Map<String, String> params = new HashMap<>();
        putParam(params, "platform", platform);
        putParam(params, "adUnitId", adUnitId);
        // The placement is used as the event name, not as a parameter.
        logEvent(placement, params);
    }

    public static void sendAdFaildEvent(String platform, String placement, String type, String errorCode) {
        Map<String, String> params = new HashMap<>();
        putParam(params, "platform", platform);
        putParam(params, "placement", placement);
        putParam(params, "type", type);
        putParam(params, "errorCode", errorCode);
        logEvent("ads_failed", params);
    }

    private static void sendEvent(String category, String action, String label) {
        Map<String, String> params = new HashMap<>();
        putParam(params, "action", action);
        putParam(params, "label", label);
        logEvent(category, params);
    }

    private static void putParam(Map<String, String> params, String key, String value) {
        // Null values are dropped, so the map holds only the keys that were given.
        if (value != null) {
            params.put(key, value);
        }
    }

    private static void logEvent(String name, Map<String, String> params) {
        // A null name drops the event entirely, even from logcat.
        if (name == null) {
            return;
        }
        Log.d(TAG, name + " " + params);
        // Until initTracker has run, nothing reaches either SDK.
        if (sContext == null) {
            return;
        }
        // Separate try blocks mean a Flurry failure does not stop the Facebook event.
        try {
            FlurryAgent.logEvent(name, params);
        } catch (Exception e) {
            Log.w(TAG, "flurry event failed: " + e);
        }
        if (sFbLogger != null) {
            try {
                // Facebook takes a Bundle, so the string map is copied into a new one for each
                // event.
                Bundle bundle = new Bundle();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
                sFbLogger.logEvent(name, bundle);
            } catch (Exception e) {
                Log.w(TAG, "facebook event failed: " + e);
            }
        }
    }
}
