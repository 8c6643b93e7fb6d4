// Stand-in for the maker's Facebook native interstitial ad (com.minovex.ad). No Audience Network
// SDK behind it.
package com.minovex.ad;

import com.minovex.library.ads.bean.AbsInterAd;

public class FacebookNativeInterstitial extends AbsInterAd {
}
