/*
 * Wraps one Retrofit instance configured from a Builder and caches the service proxies it creates.
 * The Builder's release flag picks the base URL and decides whether the log interceptor is
 * attached. Timeouts are in seconds and default to 15. createApi returns the same proxy for the
 * same interface on later calls.
 */
package com.minovex.library.ads.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AdBaseApi {


    private Retrofit mRetrofit;
    /**
     * Keyed by service interface class; createApi fills it lazily.
     */
    private HashMap<Class,Object> mCacheApi;

    private AdBaseApi(Builder builder)
    {
        //OkHttpClient
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        // The parameter interceptor is added before the logger, and OkHttp runs application
        // interceptors in the order they were added, so logged requests already carry the common
        // headers.
        okBuilder
                .retryOnConnectionFailure(true)
                .connectTimeout(builder.connectionTimeOut,TimeUnit.SECONDS)
                .readTimeout(builder.readTimeOut,TimeUnit.SECONDS)
                .writeTimeout(builder.writeTimeOut,TimeUnit.SECONDS)
                .addInterceptor(builder.baseParamInterceptor);
        if (!builder.isRelease) {
            okBuilder.addInterceptor(builder.httpLogInterceptor);
        }
        OkHttpClient httpClient = okBuilder.build();

        //Gson

        Gson gson = (new GsonBuilder()).create();

        //baseUrl
        String baseUrl = builder.isRelease ? builder.baseReleaseUrl : builder.baseDebugUrl;

        mRetrofit = (new Retrofit.Builder())
                .baseUrl(baseUrl)
                .client(httpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        mCacheApi = new HashMap<>();
    }

    <T> T createApi(Class<T> api)
    {
        // The unchecked cast below holds because each entry is stored under the class it was
        // created from.
        Object o = mCacheApi.get(api);
        if(o == null)
        {
            o = mRetrofit.create(api);
            mCacheApi.put(api,o);
        }
        return (T)o;
    }

    /**
     * The setters are package-private, so only classes in this package can configure a client;
     * build passes the builder itself to the private constructor.
     */
    public static class Builder
    {
        String baseReleaseUrl;
        String baseDebugUrl;
        long readTimeOut = 15L;
        long writeTimeOut = 15L;
        long connectionTimeOut = 15L;
        Interceptor httpLogInterceptor;
        Interceptor baseParamInterceptor;
        /**
         * Defaults to false, which means the debug URL plus logging unless setRelease(true) is
         * called.
         */
        private boolean isRelease = false;

        Builder setBaseReleaseUrl(String releaseUrl)
        {
            baseReleaseUrl = releaseUrl;
            return this;
        }

        Builder setBaseDebugUrl(String debugUrl)
        {
            baseDebugUrl = debugUrl;
            return this;
        }


        Builder setRelease(boolean isRelease)
        {
            this.isRelease = isRelease;
            return this;
        }


        Builder setReadTimeOut(long readTimeOut)
        {
            this.readTimeOut = readTimeOut;
            return this;
        }

        Builder setWriteTimeOut(long writeTimeOut)
        {
            this.writeTimeOut = writeTimeOut;
            return this;
        }

        Builder setConnectionTimeOut(long connectTimeOut)
        {
            this.connectionTimeOut = connectTimeOut;
            return this;
        }

        Builder setHttpLogInterceptor(Interceptor httpLoginterceptor)
        {
            this.httpLogInterceptor = httpLoginterceptor;
            return this;
        }

        Builder setBaseParamInterceptor(Interceptor baseParamInterceptor) {
            this.baseParamInterceptor = baseParamInterceptor;
            return this;
        }

        public AdBaseApi build()
        {
            return new AdBaseApi(this);
        }
    }
}
