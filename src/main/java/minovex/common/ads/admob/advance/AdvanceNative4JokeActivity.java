/*
 * Native ad for the call-receive screen. Its layout and settings come from the A/B config
 * registered under "callReceiveActivity". It has no action-button drawable and no margin.
 */
package minovex.common.ads.admob.advance;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.minovex.library.ads.abtest.ABTestConfigManager;
import com.minovex.library.ads.abtest.ABTestUpdateBtnConfig;
import com.minovex.library.ads.bean.admob.advance.AbTestUpdateBtnAdmobNative;

public class AdvanceNative4JokeActivity extends AbTestUpdateBtnAdmobNative {
    @Override
    protected int getNativeLayoutAdView() {
        // The layout is looked up by the name "ad_admob" in that config, so changing the config
        // can change the layout.
        return getAbTestConfig().getLayoutRes("ad_admob");
    }

    @Override
    public <T extends ABTestUpdateBtnConfig> T getAbTestConfig() {
        // Unchecked cast: the result is whatever type the manager registered under this key, and a
        // mismatch only fails where it is used.
        return (T) ABTestConfigManager.getInstance().getABTestConfig("callReceiveActivity");
    }

    @Override
    protected Drawable getActionBtnDrawable(Context context) {
        return null;
    }

    @Override
    protected boolean isNeedMargin() {
        return false;
    }
}
