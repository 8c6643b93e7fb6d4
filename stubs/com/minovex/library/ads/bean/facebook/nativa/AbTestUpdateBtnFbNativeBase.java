// Stand-in for the maker's ad library: Facebook native ad whose layout comes from an A/B test
// config. No Audience Network SDK behind it.
package com.minovex.library.ads.bean.facebook.nativa;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.library.ads.abtest.ABTestUpdateBtnConfig;
import com.minovex.library.ads.bean.AbsAd;

public abstract class AbTestUpdateBtnFbNativeBase extends AbsAd {

    protected abstract ViewGroup getRootView(Context context, ViewGroup parent);

    protected abstract ViewGroup getAdChoiceContainer(View rootView);

    public abstract <T extends ABTestUpdateBtnConfig> T getAbTestConfig();

    protected abstract Drawable getActionBtnDrawable(Context context);

    protected abstract Typeface getActionBtnTypeface();
}
