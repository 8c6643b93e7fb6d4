// Stand-in for the maker's ad library: the maker's own house-promotion ad.
package com.minovex.library.ads.bean.minovex;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.library.ads.bean.AbsAd;

public abstract class BaseMinovexPromote extends AbsAd {

    public abstract View getAdViewGroup(Context context, ViewGroup container);
}
