/*
 * Gates app promotions on VIP status: non-VIP users get the Promoter's AppModel for the placement,
 * while VIP users get null.
 */
package minovex.daily.note.utils;

import android.content.Context;

import com.minovex.promotion.Promoter;
import com.minovex.promotion.bean.AppModel;

import minovex.daily.note.manager.VIPManager;

public class PromoterWrapper {
    public static AppModel getAppModelByPlacement(Context context, String placementName) {
        // VIP users get no promotions
        if(!VIPManager.getInstance().isVIP())
            return Promoter.getInstance().getAppModelByPlacement(context, placementName);

        // Callers must null-check the result before use.
        return null;
    }
}
