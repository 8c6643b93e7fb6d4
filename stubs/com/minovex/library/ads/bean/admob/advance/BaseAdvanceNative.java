// Stand-in for the maker's ad library: AdMob advanced native ad base. No AdMob SDK behind it.
package com.minovex.library.ads.bean.admob.advance;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.minovex.library.ads.bean.AbsAd;

public abstract class BaseAdvanceNative extends AbsAd {

    protected abstract Drawable getActionBtnDrawable(Context context);

    protected abstract boolean isNeedMargin();

    protected abstract int getNativeLayoutAdView();
}
