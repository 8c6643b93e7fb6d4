// Stand-in for the maker's ad library: ad callbacks with empty defaults.
package com.minovex.library.ads.listener;

import com.minovex.library.ads.bean.AbsAd;

public class SimpleAdListener {

    public void onAdLoaded(AbsAd ad) {
    }

    public void onAdLoadFailed(AbsAd ad) {
    }

    public void onAdDisplayed(AbsAd ad) {
    }
}
