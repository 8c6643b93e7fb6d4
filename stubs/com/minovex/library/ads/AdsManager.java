// Stand-in for the maker's ad façade (com.minovex.library.ads.AdsManager). No ad network and no
// ad server: every request ends in "no ad", reported to the listener on the main thread.
package com.minovex.library.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.minovex.library.ads.bean.AbsAd;
import com.minovex.library.ads.listener.SimpleAdListener;

import okhttp3.Request;

public class AdsManager {
    private static final String NO_AD_SERVER_URL = "http://localhost/";

    private static AdsManager sInstance;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private Context mContext;
    private InitConfig mConfig;

    public static AdsManager getInstance() {
        if (sInstance == null) {
            synchronized (AdsManager.class) {
                if (sInstance == null) {
                    sInstance = new AdsManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context, InitConfig config) {
        mContext = context.getApplicationContext();
        mConfig = config;
    }

    public static Context getContext() {
        return getInstance().mContext;
    }

    public static boolean isRelease() {
        InitConfig config = getInstance().mConfig;
        return config == null || config.isRelease();
    }

    public static String getBaseUrl() {
        return NO_AD_SERVER_URL;
    }

    public static String getTestBaseUrl() {
        return NO_AD_SERVER_URL;
    }

    public static String getAppAlias() {
        return null;
    }

    public static void updateRequestBuilder(Request.Builder requestBuilder) {
    }

    public static void attachAdView(Context context, String placementKey) {
    }

    public static void attachAdView(Context context, String placementKey, ViewGroup container,
                                    SimpleAdListener listener) {
        reportNoAd(placementKey, listener);
    }

    public static void requestAdBackground(Context context, String placementKey) {
    }

    public static void showInterAds(String placementKey, SimpleAdListener listener) {
        reportNoAd(placementKey, listener);
    }

    public static void clearAdView(String placementKey) {
    }

    public static void subscriptionAndClearAds() {
    }

    /**
     * Tells the listener, after the current call returns, that the placement has no ad.
     */
    public static void reportNoAd(String placementKey, final SimpleAdListener listener) {
        if (listener == null) {
            return;
        }
        final NoAd ad = new NoAd();
        ad.placementKey = placementKey;
        sMainHandler.post(() -> listener.onAdLoadFailed(ad));
    }

    private static class NoAd extends AbsAd {
    }
}
