/*
 * Asks the theme-info endpoint for details on theme ids the caller already holds, sending at most
 * 20 of them as one comma-separated themeIdList parameter through readData.
 */
package minovex.daily.note.datahelper;

import java.util.Set;

import minovex.common.datahelper.manager.AbsDataManager;

public class GetSkinInfoManager extends AbsDataManager {
    public GetSkinInfoManager() {
        super("/matrix/theme/getThemeInfo");
    }

    public void getSkinList(Set<String> local, OnDataListener listener) {
        int count = 0;
        // Writes a comma before every id except the first, so the set {"a","b"} becomes "a,b".
        boolean split = false;
        StringBuilder themeIds = new StringBuilder();
        for (String s : local) {
            ++count;
            if (split) {
                themeIds.append(",");
            } else {
                split = true;
            }
            themeIds.append(s);
            // Stops after the twentieth id; which ids are kept depends on the set's iteration
            // order.
            if (count == 20) {
                break;
            }
        }

        mParams.put("themeIdList", themeIds.toString());
        readData(mParams, listener);
    }
}
