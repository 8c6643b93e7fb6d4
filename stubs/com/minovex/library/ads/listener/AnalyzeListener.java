// Stand-in for the maker's ad library: hook through which the app reports ad events.
package com.minovex.library.ads.listener;

import com.minovex.library.ads.bean.AbsAd;

public interface AnalyzeListener {

    void sendAdsEvent(AbsAd absAd, String action);

    void sendAdsEvent(String absAd, String action, String objAction);

    void sendAdFaildEvent(AbsAd absAd, String errorCode);
}
