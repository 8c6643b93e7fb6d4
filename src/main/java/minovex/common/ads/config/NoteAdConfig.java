/*
 * Sets up the ads library for this app. It declares the placement keys and routes show, click and
 * failure callbacks to analytics and LTV tracking. It ties ad suppression to VIP status and builds
 * an ad object from each ad-unit config. newAdObject chooses an app subclass by platform and unit
 * type, and falls back to the library's getNewObject for anything it does not map.
 */
package minovex.common.ads.config;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.minovex.ad.AdmobNativeInterstitial;
import com.minovex.ad.FacebookNativeInterstitial;
import com.minovex.library.ads.InitConfig;
import com.minovex.library.ads.bean.AbsAd;
import com.minovex.library.ads.bean.AbsInterAd;
import com.minovex.library.ads.config.JAdUnitConfig;
import com.minovex.library.ads.listener.AnalyzeListener;
import com.minovex.library.ads.listener.LTVListener;

import minovex.common.ads.CallMinovexPromote;
import minovex.common.ads.LTVManager;
import minovex.common.ads.admob.advance.AdvanceNative4JokeActivity;
import minovex.common.ads.admob.advance.AdvanceNative4NotesList;
import minovex.common.ads.facebook.nativa.FbNative4JokeActivity;
import minovex.common.ads.facebook.nativa.FbNative4NoteList;
import minovex.common.utils.AnalyzeUtil;
import minovex.daily.note.manager.VIPManager;

public class NoteAdConfig extends InitConfig {

    @Override
    public boolean isRelease() {
        // Always reports a release build to the library.
        return true;
    }

    @Override
    public String[] getAdSupposePosition() {
        // These are the placement keys this app uses; the ad controls and analytics refer to ads
        // by these same strings.
        return new String[]{
                "lockScreen", "callNoteExitInter", "callNoteInPageInter",
                "callReceiveActivity", "noteList", "callExitNativeInter",
                "callInPageNativeInter"
        };
    }

    @Override
    public AnalyzeListener getAnalyzeListener() {
        return new AnalyzeListener() {
            @Override
            public void sendAdsEvent(AbsAd absAd, String action) {
                // Only "show" and "click" are reported; any other action string sends nothing.
                if ("show".equals(action)) {
                    // Interstitial events use a fixed event name, the platform label "fb" and the
                    // placement key. Other ads report placement, platform, type and action.
                    if (absAd instanceof AbsInterAd) {
                        AnalyzeUtil.sendAdsEvent("ads_inter_displayed", "fb", absAd.placementKey);
                    } else {
                        AnalyzeUtil.sendAdsEvent(absAd.placementKey, absAd.adUnitPlatform, absAd.adUnitType, "show");
                    }
                } else if ("click".equals(action)) {
                    if (absAd instanceof AbsInterAd) {
                        AnalyzeUtil.sendAdsEvent("ads_inter_click", "fb", absAd.placementKey);
                    } else {
                        // Non-interstitial clicks are logged twice: once as a platform/unit click
                        // and once as a placement event.
                        AnalyzeUtil.sendAdsClickEvent(absAd.adUnitPlatform, absAd.adUnitId);
                        AnalyzeUtil.sendAdsEvent(absAd.placementKey, absAd.adUnitPlatform, absAd.adUnitType, "click");
                    }
                }
            }

            // This overload is left empty, so string-keyed events are dropped.
            @Override
            public void sendAdsEvent(String absAd, String action, String objAction) {
            }

            @Override
            public void sendAdFaildEvent(AbsAd absAd, String errorCode) {
                // The error code is already a String; String.valueOf leaves it unchanged, and a
                // null becomes the text "null".
                AnalyzeUtil.sendAdFaildEvent(absAd.adUnitPlatform, absAd.placementKey, absAd.adUnitType, String.valueOf(errorCode));

            }
        };
    }

    @Override
    public LTVListener getLtvListener() {
        // Feeds every click and impression, with unit id, type, platform and placement, into
        // LTVManager.
        return new LTVListener() {
            @Override
            public void adClick(@NonNull AbsAd absAd) {
                LTVManager.adClick(absAd.adUnitId, absAd.adUnitType, absAd.adUnitPlatform, absAd.placementKey);
            }

            @Override
            public void adShow(@NonNull AbsAd absAd) {
                LTVManager.adImpression(absAd.adUnitId, absAd.adUnitType, absAd.adUnitPlatform, absAd.placementKey);
            }
        };
    }

    @Override
    public boolean isHasSubscription() {
        // Returns whether the user is VIP, as reported by VIPManager.
        return VIPManager.getInstance().isVIP();
    }

    @Override
    public String[] getWhiteListWithoutShowInterval() {
        // An empty array means no placement is listed as exempt from the show interval.
        return new String[0];
    }

    @Override
    public String getPositionSplashAd() {
        // Null means the app configures no splash-ad placement.
        return null;
    }

    @Override
    public AbsAd newAdObject(JAdUnitConfig adUnitConfig) {
        // A config with an empty or null platform or type returns no ad object, without reaching
        // getNewObject.
        if (TextUtils.isEmpty(adUnitConfig.adUnitPlatform) || TextUtils.isEmpty(adUnitConfig.adUnitType)) {
            return null;
        }

        // The type strings are only compared within a platform. For example, "nativeInterstitial"
        // builds the Facebook class under "fb" and the AdMob class under "admob".
        if (adUnitConfig.adUnitPlatform.equals("fb")) {
            switch (adUnitConfig.adUnitType) {
                case "fbNativeNoteList":
                    return new FbNative4NoteList();
                case "fbAdvancedCallPhone":
                    return new FbNative4JokeActivity();
                case "nativeInterstitial":
                    return new FacebookNativeInterstitial();
                default:
                    return getNewObject(adUnitConfig);
            }

        } else if (adUnitConfig.adUnitPlatform.equals("admob")) {
            switch (adUnitConfig.adUnitType) {
                case "admobAdvancedNoteList":
                    return new AdvanceNative4NotesList();
                case "admobAdvancedCallPhone":
                    return new AdvanceNative4JokeActivity();
                case "nativeInterstitial":
                    return new AdmobNativeInterstitial();
                default:
                    return getNewObject(adUnitConfig);
            }
        } else if (adUnitConfig.adUnitPlatform.equals("minovex")) {
            // Any other minovex type, and any other platform, falls through to getNewObject below.
            if ("minovexAdvCallReceive".equals(adUnitConfig.adUnitType)) {
                // Builds the in-house promotion ad for the call-receive placement.
                return new CallMinovexPromote();
            }
        }
        // For example, platform "admob" with type "admobAdvancedCallPhone" returns
        // AdvanceNative4JokeActivity earlier, while an unknown platform ends up here.
        return getNewObject(adUnitConfig);
    }
}
