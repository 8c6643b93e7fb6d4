/*
 * Supplies the share-image background choices: three built-in previews, previews built from
 * locally stored skins, and a paged remote skin list. Local skins are read from ThemeManager's
 * skin map only for VIP users, converted by ShareImgParamsAdapter, and wrapped in preview beans
 * with status 12 for free skins and 9 otherwise, while the built-ins also use 12. Remote results
 * reach the caller through its listener rather than as a return value.
 */
package minovex.daily.note.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import minovex.common.datahelper.manager.AbsDataManager;
import minovex.daily.note.bean.ShareImgParamsAdapter;
import minovex.daily.note.bean.ShareImgParamsBean;
import minovex.daily.note.bean.ShareImgPreviewBean;
import minovex.daily.note.common.mvp.model.impl.MvpBaseModel;
import minovex.daily.note.datahelper.SkinStoreManager;
import minovex.daily.note.manager.ThemeManager;
import minovex.daily.note.manager.VIPManager;
import minovex.daily.note.model.skin.SkinEntity;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class ShareImgModel extends MvpBaseModel {
    /**
     * One manager per model instance, used only for the remote skin list.
     */
    SkinStoreManager skinStoreManager = new SkinStoreManager();

    /**
     * The context argument is not kept.
     */
    public ShareImgModel(Context context) {
    }

    public void loadRemoteData(int pageInit, AbsDataManager.OnDataListener onDataListener){
        // Forwards the page index and listener together with a fixed package name string.
        skinStoreManager.getSkinList("notebook.notepad.color.note.todo.list.memo.post.it",pageInit,onDataListener);
    }

    public List<ShareImgPreviewBean> generateDefListData(){
        // Built from drawables and fixed parameter sets, so the list always holds the same three
        // entries in the same order.
        List<ShareImgPreviewBean>defList = new ArrayList<>();
        ShareImgPreviewBean p1 = new ShareImgPreviewBean();
        p1.setImgRes(R.drawable.img_share_img_1);
        p1.setName("paper");
        ShareImgParamsBean paramsBean1 = ShareImgParamsAdapter.generateShareImgSheepskin();
        p1.setBean(paramsBean1);
        p1.setStatus(12);
        defList.add(p1);

        ShareImgPreviewBean p2 = new ShareImgPreviewBean();
        p2.setImgRes(R.drawable.bitmap_share_img_yellow_bg);
        p2.setName("brown paper");
        p2.setStatus(12);
        ShareImgParamsBean paramsBean2 = ShareImgParamsAdapter.generateShareImgBrown();
        p2.setBean(paramsBean2);
        defList.add(p2);

        ShareImgPreviewBean p3 = new ShareImgPreviewBean();
        p3.setImgRes(R.drawable.img_share_img_3);
        p3.setName("black wood");
        p3.setStatus(12);
        ShareImgParamsBean paramsBean3 = ShareImgParamsAdapter.generateShareImgBlackWood();
        p3.setBean(paramsBean3);
        defList.add(p3);
        return defList;
    }

    public List<ShareImgPreviewBean> generateDownLocalListData(){
        List<ShareImgPreviewBean> list = new ArrayList<>();
        List<SkinEntity> skins = getDownlocalSkin();
        for (SkinEntity skin : skins) {
            ShareImgParamsBean bean = ShareImgParamsAdapter.generateShareImg(skin);
            // Skins the adapter cannot convert come back null and are dropped, so the result can
            // be shorter than the skin list.
            if (bean == null){
                continue;
            }
            ShareImgPreviewBean shareImgPreviewBean = new ShareImgPreviewBean();
            shareImgPreviewBean.setBean(bean);
            shareImgPreviewBean.setName(bean.getName());
            // Free skins share the built-ins' status of 12; all others get 9.
            if (skin.isFree()){
                shareImgPreviewBean.setStatus(12);
            }else {
                shareImgPreviewBean.setStatus(9);
            }
            shareImgPreviewBean.setImgPath(skin.getThumbnailImag());
            list.add(shareImgPreviewBean);
        }
        return list;
    }

    private List<SkinEntity> getDownlocalSkin(){
        List<SkinEntity> list = new ArrayList<>();
        // Non-VIP users get an empty list, so no downloaded skins are offered.
        if(!VIPManager.getInstance().isVIP()){
            return list;
        }else {
            Map<String, String> map = ThemeManager.getInstance().getSkinMap();
            if(map == null || map.isEmpty()){
                return list;
            }
            Set<String> set = map.keySet();
            // One entity per map key, fetched again from ThemeManager by that key.
            for (String key : set) {
                SkinEntity entity = ThemeManager.getInstance().getSkinEntity(key);
                list.add(entity);
            }
        }
        return list;
    }
}
