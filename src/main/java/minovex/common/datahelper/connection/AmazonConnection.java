/*
 * Connection to the main server whose endpoint URL is resolved once, in the constructor. A
 * relative path is resolved to a full URL; an absolute one is kept as-is. readData turns a map
 * into query parameters and sends a GET, and writeData sends a JSON string as a POST body. Both
 * report through AbsConnection's listener flow and fail at once when the resolved URL is empty.
 */
package minovex.common.datahelper.connection;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import minovex.common.datahelper.HttpHelper;
import minovex.common.datahelper.manager.AbsDataManager;
import com.minovex.library.base.LocaleUtil;
import com.minovex.library.base.TextUtil;
import minovex.daily.note.BuildConfig;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AmazonConnection extends AbsConnection {

    protected String mConnectionUrl;

    /**
     * @param connectionUrl Service address, absolute or relative to the server host.
     */
    public AmazonConnection(String connectionUrl) {
        this.mConnectionUrl = getAmazonUrl(connectionUrl);
    }

    /**
     * Read data from the server.
     *
     * @param connectionParams Parameters of read query conditions.
     * @param listener Monitor results.
     */
    public void readData(Map<String, String> connectionParams, AbsDataManager.OnDataListener listener) {
        // This failure is reported synchronously on the calling thread, before any request is
        // built.
        if (TextUtil.isTextEmpty(mConnectionUrl)) {
            if (listener != null) {
                listener.onDataFailed("It is invalid connection url to server!");
            }
            return;
        }

        HttpUrl httpUrl;
        // With a null map, no request is sent and the listener is never called.
        if (connectionParams != null) {
            try {
                HttpUrl.Builder builder = getBaseHttpUrlBuilder(mConnectionUrl);

                Iterator<Entry<String, String>> iterator = connectionParams.entrySet().iterator();

                // Each entry becomes one query parameter; addQueryParameter percent-encodes both
                // key and value.
                while (iterator.hasNext()) {
                    Entry<String, String> entry = iterator.next();
                    builder.addQueryParameter(entry.getKey(), entry.getValue());

                }
                httpUrl = builder.build();
                readInfo(httpUrl, listener);
            } catch (Exception e) {
                // Errors while building the URL are reported to Bugly only; the listener is not
                // notified.
                CrashReport.postCatchedException(
                        new Throwable("Failed to read Data, cause by: " + e.toString()));
            }
        }
    }

    /**
     * Write data to the server.
     *
     * @param connectionParams Parameters of write query conditions in json string.
     * @param listener Monitor results.
     */
    public void writeData(String connectionParams, AbsDataManager.OnDataListener listener) {
        if (TextUtil.isTextEmpty(mConnectionUrl)) {
            if (listener != null) {
                listener.onDataFailed("It is invalid connection url to server!");
            }
            return;
        }

        // A null payload sends nothing and leaves the listener uncalled.
        if (connectionParams != null) {

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            // The string is sent verbatim as a UTF-8 JSON body, without any validation.
            RequestBody body = RequestBody.create(JSON, connectionParams);

            writeAction(mConnectionUrl, body, listener);
        }
    }

    @NonNull
    public static String getAmazonUrl(@Nullable String url) {
        if (isAbsolutePath(url)) {
            return url;
        }
        if (System.getProperty("notes.stub.server") != null) {
            return System.getProperty("notes.stub.server") + url;
        }
        String amazonUrl = BuildConfig.SERVER_HOST + url;
        // A Japanese-language locale replaces the default host with the JA host.
        if (LocaleUtil.isJaLanguage()) {
            amazonUrl = BuildConfig.JA_SERVER_HOST + url;
        }

        return amazonUrl;
    }

    private static boolean isAbsolutePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return Uri.parse(path).isAbsolute();
    }

    public HttpUrl.Builder getBaseHttpUrlBuilder(@NonNull String url) {
        return HttpHelper.INSTANCE.getBaseHttpUrlBuilder(url);
    }
}
