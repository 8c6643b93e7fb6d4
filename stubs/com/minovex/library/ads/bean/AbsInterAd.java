// Stand-in for the maker's ad library (com.minovex.library.ads): base of interstitial ads.
package com.minovex.library.ads.bean;

public abstract class AbsInterAd extends AbsAd {
}
