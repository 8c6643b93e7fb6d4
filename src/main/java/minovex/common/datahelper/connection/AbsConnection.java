/*
 * Base for server connections that send GET or POST requests through the shared long-timeout
 * OkHttp client and unwrap the CommonResponse envelope. readInfo and writeAction build the request
 * and pass it to startCall. startCall runs it either on the calling thread or on OkHttp's
 * dispatcher, and both routes end in handleResponse. Apart from the synchronous IOException case,
 * every listener callback is posted to the main thread through one Handler, so requests may start
 * on any thread while listeners can touch UI.
 */
package minovex.common.datahelper.connection;

import android.os.Handler;
import android.os.Looper;

import com.socks.library.KLog;

import java.io.IOException;

import minovex.common.datahelper.HttpHelper;
import minovex.common.datahelper.bean.CommonResponse;
import minovex.common.datahelper.manager.AbsDataManager;
import com.minovex.library.base.GsonUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class AbsConnection {

    /**
     * Holds only the most recent call; each startCall overwrites it.
     */
    private Call                 mCall;

    /**
     * Bound to the main looper explicitly, so an instance can be created off the main thread and
     * its callbacks still run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Start reading Info from server
     *
     * @param url Read address
     * @param listener Monitor read results
     */
    protected void readInfo(HttpUrl url, AbsDataManager.OnDataListener listener) {
        getData(url, listener);
    }

    /**
     * Start writing information to the server
     *
     * @param tag Request url
     * @param requestBody Write content
     * @param listener Monitor write results
     */
    protected void writeAction(String tag, RequestBody requestBody, AbsDataManager.OnDataListener listener) {
        // Defaults to asynchronous execution.
        writeAction(tag, requestBody, listener, false);
    }

    /**
     * Start writing information to the server
     *
     * @param tag Request url
     * @param requestBody Write content
     * @param listener Monitor write results
     */
    protected void writeAction(String tag, RequestBody requestBody, AbsDataManager.OnDataListener listener,
                               boolean syncExec) {
        // With syncExec true, the calling thread blocks until the response is handled, so that
        // path cannot run on Android's main thread, where network calls throw
        // NetworkOnMainThreadException.
        postData(tag, requestBody, listener, syncExec);
    }

    /**
     * Get the contents of the specified address
     *
     * @param url Read address
     * @param listener Monitor read results
     */
    private void getData(HttpUrl url, AbsDataManager.OnDataListener listener) {
        startCall(new Request.Builder().url(url).build(), listener, false);
    }

    /**
     * Write the contents of the specified address
     *
     * @param tag Request url
     * @param listener Monitor write results
     */
    private void postData(String tag, RequestBody requestBody, AbsDataManager.OnDataListener listener,
                          boolean syncExec) {
        startCall(new Request.Builder().url(tag).post(requestBody).build(), listener, syncExec);
    }

    /**
     * Executes the request, synchronously or asynchronously.
     *
     * @see #readInfo(HttpUrl, AbsDataManager.OnDataListener)
     * @see #writeAction(String, RequestBody, AbsDataManager.OnDataListener)
     */
    private void startCall(final Request request, final AbsDataManager.OnDataListener onDataListener,
                           boolean syncExec) {
        KLog.i("AbsConnection",
                request == null ? "Request is null !" : request.toString());
        // Every request, GET or POST, goes through the long-timeout client, so the shared header
        // interceptor and cookie jar apply to all of them.
        mCall = HttpHelper.INSTANCE.getLongTimeHttpClient().newCall(request);

        if (syncExec) {
            try {
                Response response = mCall.execute();
                handleResponse(mCall, onDataListener, response);
            } catch (IOException e) {
                e.printStackTrace();
                // In the synchronous path this failure callback runs directly on the calling
                // thread, unlike the posted callbacks elsewhere.
                if (onDataListener != null) {
                    onDataListener.onDataFailed(e.getMessage());
                }
            }
        } else {
            mCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    if (onDataListener != null) {
                        // Asynchronous failures are posted to the main thread; with no listener,
                        // nothing is logged either.
                        mHandler.post(() -> {
                            onDataListener.onDataFailed(e.getMessage());
                            KLog.e("AbsConnection", request + " Failure ! Exception = "
                                    + e.toString());
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    handleResponse(call, onDataListener, response);
                }
            });
        }
    }

    private void handleResponse(Call call, AbsDataManager.OnDataListener listener, Response response)
            throws IOException {
        // Only exactly 200 counts as success. For example, a 404 with message Not Found reports
        // "Not Found code:404", and a 201 or 204 is reported as a failure too.
        if (response.code() != 200) {
            //Requests Failed
            if (listener != null) {
                mHandler.post(() -> listener.onDataFailed(response.message()+" code:"+response.code()));
            }

            final ResponseBody body = response.body();
            if (body != null) {
                body.close();
            }
            return;
        }

        String responseString = null;

        try {
            ResponseBody body = response.body();
            // Reading the body can fail partway; the exception is printed and responseString stays
            // null, which the check below reports as a failure.
            responseString = body.string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String jsonString = responseString;
        if (jsonString == null) {
            if (listener != null) {
                mHandler.post(() -> listener.onDataFailed("jsonString is null"));
            }
            response.body().close();
            return;
        }

        try {
            // Get a single data
            CommonResponse commonResponse = GsonUtil.fromJson(jsonString, CommonResponse.class);
            // A cancelled call reports onDataCancel and stops before the status is checked; the
            // finally block still closes the body. Cancellation is only checked when a listener
            // exists.
            if (call != null && call.isCanceled() && listener != null) {
                mHandler.post(() -> listener.onDataCancel(null));
                return;
            }

            // A status code of 0 means success. Any other value, such as code 3 with message X,
            // becomes failure text of the form "<content type>==== X#3".
            if (commonResponse.status.code != 0) {

                // Service processing error
                if (listener != null) {
                    mHandler.post(() -> listener.onDataFailed(
                            response.body().contentType() + "==== " +
                                    commonResponse.status.message + "#" +
                                    commonResponse.status.code));
                }
                return;
            } else {
                // Processing Success
                if (listener != null) {
                    if (commonResponse.data == null) {
                        mHandler.post(() -> listener.onDataSuccess(null));
                    } else {
                        // The payload is serialized back to a JSON string so each listener can
                        // parse it into its own type; null data gives onDataSuccess(null).
                        String dataJson = GsonUtil.toJson(commonResponse.data);
                        mHandler.post(() -> listener.onDataSuccess(dataJson));
                    }
                }
                return;
            }
        } catch (Exception e) {
            //Response could not be parsed
            if (listener != null) {
                mHandler.post(() -> listener
                        .onDataFailed(response.body().contentType()+"==== "+ jsonString));
            }
            return;
        } finally {
            // Runs after every return inside the try, closing the body once its string has already
            // been read.
            response.body().close();
        }

    }
}
