/*
 * Sends feedback as a form-encoded POST to the feedback path under a base URL. The base comes from
 * the "notes.stub.server" system property, or a built-in default. post is fire-and-forget: its
 * listener ignores success, failure and cancellation.
 */
package minovex.common.datahelper.connection;

import java.util.Map;

import minovex.common.datahelper.HttpHelper;
import minovex.common.datahelper.manager.AbsDataManager;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class FeedbackConnection extends AbsConnection {

    /**
     * The property is read when the instance is created, so it must be set before construction. A
     * "/" is appended even when the property already ends with one.
     */
    private final String baseUrl = System.getProperty("notes.stub.server", "https://api.notes.example") + "/";
    private String mUrl = baseUrl + "feedback";

    public void post(Map<String, String> params){
        writeAction(mUrl, getRequestBody(params), new AbsDataManager.OnDataListener() {
            @Override
            public void onDataSuccess(String jsonString) {

            }

            @Override
            public void onDataFailed(String msg) {

            }

            @Override
            public void onDataCancel(String msg) {

            }
        });
    }

    /**
     * Each map entry becomes one form field, added in the map's iteration order.
     */
    private RequestBody getRequestBody(Map<String, String> params) {
        FormBody.Builder baseFormEncodingBuilder = HttpHelper.INSTANCE.getBaseFormEncodingBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            baseFormEncodingBuilder.add(entry.getKey(), entry.getValue());
        }
        return baseFormEncodingBuilder.build();
    }
}
