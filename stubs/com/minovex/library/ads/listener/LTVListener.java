// Stand-in for the maker's ad library: hook for ad impressions and clicks (LTV tracking).
package com.minovex.library.ads.listener;

import android.support.annotation.NonNull;

import com.minovex.library.ads.bean.AbsAd;

public interface LTVListener {

    void adClick(@NonNull AbsAd absAd);

    void adShow(@NonNull AbsAd absAd);
}
