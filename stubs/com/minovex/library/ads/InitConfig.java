// Stand-in for the maker's ad library: the app's ad setup handed to AdsManager.init.
package com.minovex.library.ads;

import com.minovex.library.ads.bean.AbsAd;
import com.minovex.library.ads.config.JAdUnitConfig;
import com.minovex.library.ads.listener.AnalyzeListener;
import com.minovex.library.ads.listener.LTVListener;

public abstract class InitConfig {

    public abstract boolean isRelease();

    public abstract String[] getAdSupposePosition();

    public abstract AnalyzeListener getAnalyzeListener();

    public abstract LTVListener getLtvListener();

    public abstract boolean isHasSubscription();

    public abstract String[] getWhiteListWithoutShowInterval();

    public abstract String getPositionSplashAd();

    public abstract AbsAd newAdObject(JAdUnitConfig adUnitConfig);

    /**
     * The library's own ad classes are not part of this stand-in, so no default object is made.
     */
    public AbsAd getNewObject(JAdUnitConfig adUnitConfig) {
        return null;
    }
}
