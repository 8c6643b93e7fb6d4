/*
 * Single shared source of OkHttp clients that stamp every request with app, version, locale and
 * platform headers and share one persistent cookie jar. The enum constant builds the header
 * interceptor and the cookie jar once, in its constructor. The two clients are created lazily the
 * first time each is requested: one with default timeouts, one with long timeouts plus a logging
 * interceptor. The URL and form builders are thin helpers for callers that assemble requests.
 */
package minovex.common.datahelper;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.socks.library.KLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import com.minovex.library.base.DateUtil;
import com.minovex.library.base.LocaleUtil;
import minovex.daily.note.App;

import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public enum  HttpHelper {
    INSTANCE;

    private OkHttpClient mClient;

    private Interceptor mInterceptor;
    private final String mPackageName;
    private final String mVersionName;
    private final String mVersionNumber;
    private final CookieJar mCookieJar;

    /**
     * Computed once when the class loads, so every request in the process sends that same date in
     * the "today" header, even after midnight passes.
     */
    private static String mToday = DateUtil.getCurrentString();

    private OkHttpClient mLongTimeClient;

    /**
     * Package name, version name and version number are read once here, on first use of INSTANCE.
     * App.mContext must already be set, since the cookie persistor below is built from it.
     */
    HttpHelper() {
        //Get the global params.
        mPackageName = App.getAppPackageName();
        mVersionName = App.getVersionName();
        mVersionNumber = getVersionNumber();
        // Cookies are cached in memory by SetCookieCache and persisted to SharedPreferences. Both
        // clients share this jar, so a cookie set by a response on one client is sent by the
        // other.
        mCookieJar = new PersistentCookieJar(new SetCookieCache(),
                new SharedPrefsCookiePersistor(App.mContext));
        initInterceptor();
    }

    public OkHttpClient getHttpClient() {
        if (mClient == null) {
            mClient = new OkHttpClient.Builder()
                    .addInterceptor(mInterceptor)
                    .cookieJar(mCookieJar)
                    .build();
        }
        return mClient;
    }
    /**
     * Created in initInterceptor and added only to the long-timeout client.
     */
    HttpLoggingInterceptor logInterceptor;
    public OkHttpClient getLongTimeHttpClient() {
        // Timeouts are 60 s to connect and 120 s each for reading and writing.
        if (mLongTimeClient == null) {
            mLongTimeClient = new OkHttpClient.Builder()
                    .addInterceptor(mInterceptor)
                    .addInterceptor(logInterceptor)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .cookieJar(mCookieJar)
                    .build();
        }
        return mLongTimeClient;
    }

    public HttpUrl.Builder getBaseHttpUrlBuilder(String url) {
        // HttpUrl.parse returns null for an unparseable URL, so a malformed url here ends in a
        // NullPointerException from newBuilder.
        return HttpUrl.parse(url).newBuilder();
    }

    public FormBody.Builder getBaseFormEncodingBuilder() {
        return new FormBody.Builder();
    }

    private void initInterceptor() {

        logInterceptor = new HttpLoggingInterceptor();
        // At level NONE the interceptor sits in the chain but writes nothing until its level is
        // raised.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        mInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Request.Builder originalRequestBuilder = originalRequest.newBuilder();
                // addHeader appends rather than replaces, so a request that already carries one of
                // these names ends up with two values for it.
                originalRequestBuilder
                        .addHeader("User-Agent", "android/" + mPackageName + "/" + mVersionName)
                        .addHeader("today", mToday)
                        .addHeader("app", mPackageName)
                        .addHeader("version", mVersionName)
                        .addHeader("versionNum", mVersionNumber)
                        .addHeader("country", LocaleUtil.getCountry())
                        .addHeader("platform", "android")
                        .addHeader("language", LocaleUtil.getLanguage())
                        .addHeader("apiVersion", "1");

                Request newRequest = originalRequestBuilder.build();
                return chain.proceed(newRequest);
            }
        };
    }

    /**
     * If the version code lookup throws, this falls back to an empty string, so the versionNum
     * header is sent empty instead of the constructor failing.
     */
    private static String getVersionNumber() {
        String ver;
        try {
            ver = Integer.toString(App.getVersionCode());
        } catch (Exception e) {
            KLog.i(e);
            ver = "";
        }
        return ver;
    }
}
