// Stand-in for the maker's ad library: names the platform an ad unit belongs to.
package com.minovex.library.ads.utils;

public class AdPlatformUtils {

    public static String getAdPlatform(String adUnitId, String adUnitPlatform) {
        return adUnitPlatform;
    }
}
