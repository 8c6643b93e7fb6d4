/*
 * Native ad config for the call screen. init registers, for each ad platform key, a layout for
 * group 0 and a fallback layout. Each refresh of the source sets the layout type from one remote
 * integer.
 */
package com.minovex.abtest;

import com.minovex.library.ads.abtest.ABTestUpdateBtnConfig;
import com.minovex.library.ads.abtest.ConfigSource;

import java.util.HashMap;
import java.util.Map;

/**
 * Layouts of the native ad on the call screen ("callReceiveActivity"), per remote config group.
 * Every group uses the banner layouts until the config maps others.
 */
public class ABTestCallNativeADConfig extends ABTestUpdateBtnConfig {

    private static final String KEY_LAYOUT_TYPE = "callReceiveNativeAdLayoutType";

    @Override
    protected void init(Map<String, Map<Object, Integer>> abTestLayout, Map<String, Integer> defaultAdLayout) {
        // For each platform, group 0 and the default use the same banner layout.
        Map<Object, Integer> fbLayouts = new HashMap<>();
        fbLayouts.put(0, com.minovex.adlayout.R.layout.ad_fb_native_banner);
        abTestLayout.put("ad_fb", fbLayouts);

        Map<Object, Integer> admobLayouts = new HashMap<>();
        admobLayouts.put(0, com.minovex.adlayout.R.layout.ad_admob_advanced_native_banner);
        abTestLayout.put("ad_admob", admobLayouts);

        defaultAdLayout.put("ad_fb", com.minovex.adlayout.R.layout.ad_fb_native_banner);
        defaultAdLayout.put("ad_admob", com.minovex.adlayout.R.layout.ad_admob_advanced_native_banner);
    }

    @Override
    public void setAbTestData(ConfigSource configSource) {
        // The remote integer goes to setLayoutType each time the manager pushes a new source.
        setLayoutType(configSource.getInt(KEY_LAYOUT_TYPE));
    }
}
