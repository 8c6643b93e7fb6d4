/*
 * Static helpers that check whether a fragment can still use its host and open a store link
 * through MarketUtil.
 */
package minovex.common.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.minovex.library.base.MarketUtil;

public class Util {

    /**
     * True while the fragment is attached to an activity that is not finishing, so its views and
     * context can be used.
     */
    public static boolean fragmentIsAlive(Fragment fragment) {
        // isAdded is false before attachment and after removal; isDetached covers a fragment that
        // is detached but still kept by its manager.
        if (fragment == null || !fragment.isAdded() || fragment.isDetached()) {
            return false;
        }
        Activity activity = fragment.getActivity();
        return activity != null && !activity.isFinishing();
    }

    /**
     * Opens the url in the store; a context that is not an activity gets a new task.
     */
    public static boolean searchMarket(Context context, String url, boolean onlyMarket) {
        return MarketUtil.searchMarket(context, url, onlyMarket, !(context instanceof Activity));
    }
}
