/*
 * Builds the one shared network client for the ads library and hands out typed Retrofit services
 * from it. The base URLs and the release flag come from AdsManager. config() is the usual entry
 * point: it goes through the singleton to a cached service proxy.
 */
package com.minovex.library.ads.network;

import com.minovex.library.ads.AdsManager;
import com.minovex.library.ads.network.api.AdConfigApi;
import com.minovex.library.ads.network.okhttp.AdBaseParamInterceptor;

import okhttp3.logging.HttpLoggingInterceptor;

public class AdApi {

    /**
     * volatile lets the double-checked lazy init in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AdApi sAdApi;
    /**
     * Read once when this class loads, so AdsManager must know its URLs by then.
     */
    private final static String BASE_URL = AdsManager.getBaseUrl();
    private final static String BASE_URL_TEST = AdsManager.getTestBaseUrl();
    private AdBaseApi mBaseApi;

    public static AdApi getInstance() {
        if (sAdApi == null) {
            synchronized (AdApi.class) {
                if (sAdApi == null) {
                    sAdApi = new AdApi();
                }
            }
        }
        return sAdApi;
    }

    private AdApi() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BODY logs full request and response bodies; AdBaseApi attaches this logger only in
        // non-release builds.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        AdBaseApi.Builder builder = new AdBaseApi.Builder();
        builder.setBaseDebugUrl(BASE_URL_TEST)
                .setRelease(AdsManager.isRelease())
                .setBaseReleaseUrl(BASE_URL)
                .setConnectionTimeOut(15L)
                .setReadTimeOut(15L)
                .setWriteTimeOut(15L)
                .setBaseParamInterceptor(new AdBaseParamInterceptor())
                .setHttpLogInterceptor(httpLoggingInterceptor);
        mBaseApi = builder.build();
    }

    public AdBaseApi getBaseApi() {
        return mBaseApi;
    }

    public static AdConfigApi config() {
        return AdApi.getInstance()
                .getBaseApi()
                .createApi(AdConfigApi.class);
    }
}
