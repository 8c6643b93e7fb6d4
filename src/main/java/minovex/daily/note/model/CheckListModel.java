/*
 * Reads, saves and trashes check lists through CheckListDao. It also converts check items to and
 * from JSON array text. checkItemToJSONArray and bodyConvertCheckList are the two directions of
 * one format: an array of objects with name and check fields.
 */
package minovex.daily.note.model;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import com.minovex.library.base.GsonUtil;
import com.minovex.library.base.TextUtil;
import minovex.daily.note.bean.CheckItemBean;
import minovex.daily.note.bean.CheckListBean;
import minovex.daily.note.common.mvp.model.impl.MvpBaseModel;
import minovex.daily.note.db.dao.CheckListDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckListModel extends MvpBaseModel {

    private Context context;
    CheckListDao dao;

    public CheckListModel(Context context) {
        this.context = context;
        dao = new CheckListDao();
    }

    public CheckListModel() {
    }

    public CheckListBean getCheckList(long noteId) {
        // Ids of zero or below return null without a database query.
        if (noteId<=0){
            return null;
        }
        return dao.getCheckList(noteId);
    }

    public long save(CheckListBean checkListBean) {
        return dao.saveCheckList(checkListBean);
    }

    /**
     * A JSON error is only printed, so the returned object may lack fields.
     */
    private static JSONObject checkItemToJSON(CheckItemBean model) {
        JSONObject item = new JSONObject();
        try {
            item.put("name", model.getName());
            item.put("check", model.isCheck());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    public static JSONArray checkItemToJSONArray(List<CheckItemBean> models) {
        JSONArray body = new JSONArray();
        for (CheckItemBean model :
                models) {
            body.put(checkItemToJSON(model));
        }
        return body;
    }


    public void toggleTrash(long id, boolean isTrash) {
        if (!isTrash) {
            dao.trashCheckList(id);
        }else {
            dao.unTrashCheckList(id);
        }
    }

    /**
     * Empty text gives a new empty list, and a parse error returns the items read before it, so
     * the result is never null.
     */
    @NonNull
    public static List<CheckItemBean> bodyConvertCheckList(String jsonArrayStr) {
        if(TextUtil.isEmpty(jsonArrayStr)){
            return new ArrayList<>();
        }
        ArrayList<CheckItemBean> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonArrayStr);
            for (int i = 0; i < array.length(); i++) {
                // Each element is turned back into text and mapped by Gson onto CheckItemBean.
                list.add(GsonUtil.fromJson(array.getJSONObject(i).toString(),CheckItemBean.class));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
