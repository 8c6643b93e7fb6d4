// Stand-in for the maker's ad library (com.minovex.library.ads): base of every ad object.
// No real ad network is behind it; ads never load.
package com.minovex.library.ads.bean;

public abstract class AbsAd {
    public String adUnitId;
    public String adUnitPlatform;
    public String adUnitType;
    public String placementKey;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{"
                + "adUnitId='" + adUnitId + '\''
                + ", adUnitPlatform='" + adUnitPlatform + '\''
                + ", adUnitType='" + adUnitType + '\''
                + ", placementKey='" + placementKey + '\''
                + '}';
    }
}
