/*
 * Native banner ad for the notes list, using a fixed banner layout, a library button background
 * and no margin.
 */
package minovex.common.ads.admob.advance;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.minovex.library.ads.bean.admob.advance.BaseAdvanceNative;

public class AdvanceNative4NotesList extends BaseAdvanceNative {
    @Override
    protected Drawable getActionBtnDrawable(Context context) {
        return context.getResources().getDrawable(com.minovex.library.ads.R.drawable.bg_following_normal);
    }

    @Override
    protected boolean isNeedMargin() {
        return false;
    }

    @Override
    protected int getNativeLayoutAdView() {
        return com.minovex.adlayout.R.layout.ad_admob_advanced_native_banner;
    }
}
