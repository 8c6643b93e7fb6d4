// Stand-in for the maker's ad library: AdMob native ad whose layout comes from an A/B test config.
package com.minovex.library.ads.bean.admob.advance;

import com.minovex.library.ads.abtest.ABTestUpdateBtnConfig;

public abstract class AbTestUpdateBtnAdmobNative extends BaseAdvanceNative {

    public abstract <T extends ABTestUpdateBtnConfig> T getAbTestConfig();
}
