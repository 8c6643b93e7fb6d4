// Stand-in for the maker's AdMob native interstitial ad (com.minovex.ad). No AdMob SDK behind it.
package com.minovex.ad;

import com.minovex.library.ads.bean.AbsInterAd;

public class AdmobNativeInterstitial extends AbsInterAd {
}
