/*
 * Reports theme clicks by posting a one-field JSON body through writeData to the click endpoint:
 * click sends a package name and clickSkin sends an id.
 */
package minovex.daily.note.datahelper;

import minovex.common.datahelper.manager.AbsDataManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinClickManager extends AbsDataManager {
    public SkinClickManager() {
        super("/matrix/theme/click");
    }

    /**
     * 皮肤点击统计接口，需要上传的参数为：
     * "packageName"--->皮肤包名
     *
     * @param packageName String
     * @param listener    OnDataListener
     */
    public void click(String packageName, OnDataListener listener) {
        JSONObject js = new JSONObject();

        try {
            js.put("packageName", packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        writeData(js.toString(), listener);
    }

    public void clickSkin(String id, OnDataListener listener) {
        JSONObject js = new JSONObject();

        try {
            js.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        writeData(js.toString(), listener);
    }
}
