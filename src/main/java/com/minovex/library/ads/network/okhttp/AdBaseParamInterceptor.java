/*
 * Adds the app's common identification values to every outgoing ad request: date, package,
 * version, country, language and alias as headers, and for GET requests also as query parameters.
 * Package and version values are read once at class load through AppUtil, so BaseManager.init must
 * have run before this class is first used. The date is refreshed on each request.
 */
package com.minovex.library.ads.network.okhttp;

import com.minovex.library.ads.AdsManager;
import com.minovex.library.base.AppUtil;
import com.minovex.library.base.DateUtil;
import com.minovex.library.base.LocaleUtil;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Version;

/**
 * 统一处理参数进行添加
 */
public final class AdBaseParamInterceptor implements Interceptor {
    /**
     * Read again for every request, so a request after midnight sends the new date.
     */
    private static String sToday = DateUtil.getTodayString();
    private static String sPackageName = AppUtil.getAppPackageName();
    private static String sVersionName = AppUtil.getVersionName();
    private static String sVersionNumber = String.valueOf(AppUtil.getVersionCode());

    @Override
    public Response intercept(Chain chain) throws IOException {
        sToday = DateUtil.getTodayString();
        Request request = chain.request();

        Request.Builder requestBuilder = request.newBuilder();

        // User-Agent combines OkHttp's own agent string with package and version. platform and
        // User-Agent go only into headers, never into the query.
        requestBuilder
                .addHeader("User-Agent", Version.userAgent() + " " + sPackageName + "/" + sVersionName)
                .addHeader("today", sToday)
                .addHeader("app", sPackageName)
                .addHeader("version", sVersionName)
                .addHeader("versionNum", sVersionNumber)
                .addHeader("country", LocaleUtil.getSimCountry(AdsManager.getContext()))
                .addHeader("language", LocaleUtil.getLanguage())
                .addHeader("apiVersion", "1")
                .addHeader("platform", "Android");
        // The alias is sent only when AdsManager has one; otherwise neither the header nor the
        // query parameter appears.
        if (AdsManager.getAppAlias() != null) {
            requestBuilder.addHeader("app-alias", AdsManager.getAppAlias());
        }
        // The AdsManager hook can add or change entries on the same builder before the request is
        // built.
        AdsManager.updateRequestBuilder(requestBuilder);
        Request newRequest = requestBuilder.build();

        //如果是get的话,也需要在请求的url中也需要加上
        if ("GET".equals(request.method())) {
            // Starts from the original request's URL, so for GET a URL set by the hook is
            // replaced. Header changes made by the hook stay, since the same builder is reused.
            HttpUrl.Builder urlBuilder = request.url().newBuilder();
            urlBuilder
                    .addQueryParameter("today", sToday)
                    .addQueryParameter("app", sPackageName)
                    .addQueryParameter("version", sVersionName)
                    .addQueryParameter("versionNum", sVersionNumber)
                    .addQueryParameter("apiVersion", "1")
                    .addQueryParameter("country", LocaleUtil.getSimCountry(AdsManager.getContext()))
                    .addQueryParameter("language", LocaleUtil.getLanguage());
            if (AdsManager.getAppAlias() != null) {
                urlBuilder.addQueryParameter("app-alias", AdsManager.getAppAlias());
            }
            requestBuilder.url(urlBuilder.build());
            newRequest = requestBuilder.build();
        }

        return chain.proceed(newRequest);
    }
}
