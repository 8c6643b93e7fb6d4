// Stand-in for the AppsFlyer attribution SDK. Nothing is tracked or sent.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void enableUninstallTracking(String senderId) {
    }

    public void setAndroidIdData(String androidId) {
    }

    public void startTracking(Context context, String devKey) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
