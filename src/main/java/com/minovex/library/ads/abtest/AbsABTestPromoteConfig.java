/*
 * Chooses which promoted app to show for a placement by matching this config's A/B test group
 * against the promoter's filtered candidate models.
 */
package com.minovex.library.ads.abtest;

import android.content.Context;

import com.minovex.library.base.TextUtil;
import com.minovex.promotion.Promoter;
import com.minovex.promotion.bean.AppModel;

import java.util.ArrayList;

public abstract class AbsABTestPromoteConfig implements IABTestConfig {
    /**
     * The test group; the subclass sets it from its A/B test source in setAbTestData.
     */
    protected String group;
    /**
     * Returns the first model whose non-empty group equals group. With no match, including when
     * group is null, it uses the promoter's own pick for the placement. A null list returns null
     * without that fallback.
     */
    public AppModel getAppModel(Context mContext, String placement) {
        ArrayList<AppModel> list = Promoter.getInstance().getAllAppModelsWithFilter(mContext, placement);
        if (list == null) {
            return null;
        }
        for (AppModel model : list) {
            if (!TextUtil.isEmpty(model.group) && model.group.equals(group)) {
                return model;
            }
        }
        return Promoter.getInstance().getAppModelByPlacement(mContext, placement);
    }

    @Override
    public String toString() {
        return "AbsABTestPromoteConfig{" +
                "group='" + group + '\'' +
                '}';
    }
}
