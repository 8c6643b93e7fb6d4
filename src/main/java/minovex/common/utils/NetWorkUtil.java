/*
 * Connectivity checks over the active network. Each check queries ConnectivityManager and also
 * records the connected state in a static field.
 */
package minovex.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

    /**
     * Last state seen by any of the checks below.
     */
    private static boolean sNetWorkConnected;

    public static boolean isNetWorkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A null network info, from a null context or a missing service, counts as disconnected.
        sNetWorkConnected = info != null && info.isConnected();
        return sNetWorkConnected;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        sNetWorkConnected = info != null && info.isConnected();
        // Short-circuit keeps info from being read when it is null. A connected mobile network
        // returns false here but still sets the field to true.
        return sNetWorkConnected && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Refreshes the remembered network state ahead of work that needs it.
     */
    public static void preloadNetWorkState(Context context) {
        isNetWorkConnected(context);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }
}
