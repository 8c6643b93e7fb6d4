/*
 * Reports ad impressions and clicks. Each event goes to AppsFlyer with device, region,
 * registration and ad properties under a composed event name. It is then passed to
 * sendAdLTVString, which sends an LTV event named after the stored install date, but only when the
 * stored install version code is above 17. That install data is loaded from Preferences the first
 * time it is needed and cached in static fields.
 */
package minovex.common.ads;

import com.appsflyer.AppsFlyerLib;
import com.socks.library.KLog;

import java.util.HashMap;

import minovex.common.storage.Preferences;
import minovex.common.utils.AnalyzeUtil;
import com.minovex.library.base.DevicesUtil;
import minovex.daily.note.App;

public class LTVManager {
    private static long installVersionCode;
    private static String installDate;
    
    public static void adImpression(String adUnitId, String adType, String adNetworkName, String adPlacement) {
        HashMap<String, Object> properties = buildParams(adUnitId, adType, adNetworkName, adPlacement);
        AppsFlyerLib.getInstance().trackEvent(App.mContext, buildId("imp_", adType, adNetworkName), properties);
        sendAdLTVString(true, false, adNetworkName, adPlacement);
    }

    public static void adClick(String adUnitId, String adType, String adNetworkName, String adPlacement) {
        HashMap<String, Object> properties = buildParams(adUnitId, adType, adNetworkName, adPlacement);
        AppsFlyerLib.getInstance().trackEvent(App.mContext, buildId("click_", adType, adNetworkName), properties);
        sendAdLTVString(false, true, adNetworkName, adPlacement);
    }

    private static boolean isShouldSendAdLTV() {
        // load from preferences while not yet loaded
        if (installVersionCode == 0 || installDate == null) {
            installVersionCode = Preferences.getLong("install_version_code", -1);
            installDate = Preferences.getString("install_date_string_LTV");
            KLog.i("version", "installVersion: " + installVersionCode);
        }

        // With the -1 default, installs that lack a stored version code never send LTV events.
        return installVersionCode > 17;
    }

    public static void sendAdLTVString(boolean isImpression, boolean isClick, String networkName,
                                       String adPlacement) {
        if (!isShouldSendAdLTV()) {
            return;
        }

        // Both flags are checked independently, so a call with both true sends an impression event
        // and a click event.
        if (isImpression) {
            // Example: an install date of D gives the event name D_ad_impression. A null date
            // would produce the name null_ad_impression.
            AnalyzeUtil.sendEventLTV(installDate + "_ad_impression", networkName, adPlacement);
        }

        if (isClick) {
            AnalyzeUtil.sendEventLTV(installDate + "_ad_click", networkName, adPlacement);
        }
    }

    private static HashMap<String, Object> buildParams(String adUnitId, String adType, String adNetworkName,
                                                String adPlacement) {
        final String deviceId = DevicesUtil.getDeviceId(App.mContext);
        // Country comes from the current resource configuration locale, so it follows the device
        // language setting rather than the location.
        final String country = App.mContext.getResources().getConfiguration().locale.getCountry();
        final String regTime = Preferences.getString("regTime");

        HashMap<String, Object> properties = new HashMap<>();
        properties.put("deviceId", deviceId);
        properties.put("regTime", regTime);
        properties.put("adType", adType);
        properties.put("adUnitId", adUnitId);
        properties.put("adPlacement", adPlacement);
        properties.put("adPlatform", adNetworkName);
        properties.put("country", country);

        return properties;
    }

    private static String buildId(String pre, String adType, String networkName) {
        // The prefixes already end in an underscore, so buildId("imp_", "banner", "admob") returns
        // imp__banner_admob, with a double underscore.
        return pre + "_" + adType + "_" + networkName;
    }
}
