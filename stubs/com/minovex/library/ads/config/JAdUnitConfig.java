// Stand-in for the maker's ad library: one ad unit of a placement's server config.
package com.minovex.library.ads.config;

public class JAdUnitConfig {
    public String adUnitId;
    public String adUnitPlatform;
    public String adUnitType;
}
