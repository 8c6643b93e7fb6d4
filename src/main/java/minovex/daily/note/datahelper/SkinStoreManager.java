/*
 * Requests a page of the newest themes, sending the app type and a numeric offset as string
 * parameters through readData.
 */
package minovex.daily.note.datahelper;

import minovex.common.datahelper.manager.AbsDataManager;

public class SkinStoreManager extends AbsDataManager {
    public SkinStoreManager() {
        super("/matrix/theme/topNewThemeList");
    }

    public void getSkinList(String appType, int number, OnDataListener onDataListener) {
        mParams.put("app", appType);
        mParams.put("offset", String.valueOf(number));
        readData(mParams, onDataListener);
    }
}
