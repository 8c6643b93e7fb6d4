/*
 * Supplies the ad layout, the ad-choices container, the A/B test configuration and the
 * action-button styling that the base native-ad class asks for through these overrides. The layout
 * resource itself comes from the A/B test configuration, so changing that configuration changes
 * which layout gets inflated.
 */
package minovex.common.ads.facebook.nativa;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.library.ads.abtest.ABTestConfigManager;
import com.minovex.library.ads.abtest.ABTestUpdateBtnConfig;
import com.minovex.library.ads.bean.facebook.nativa.AbTestUpdateBtnFbNativeBase;

import com.minovex.library.base.V;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class FbNative4JokeActivity extends AbTestUpdateBtnFbNativeBase {

    @Override
    protected ViewGroup getRootView(Context context, ViewGroup parent) {

        // The layout id is looked up under the "ad_fb" key in the configuration returned by
        // getAbTestConfig below.
        int layoutId = getAbTestConfig().getLayoutRes("ad_fb");
        // Inflating with a null parent and attachToRoot false returns the layout's own root view.
        // That view is attached to parent by hand only when a parent is given. The method returns
        // the adRootView child, not the inflated root.
        View rootView = LayoutInflater.from(context)
                .inflate(layoutId, null, false);
        if (parent != null) {
            parent.addView(rootView);
        }
        return V.get(rootView, R.id.adRootView);
    }

    @Override
    protected ViewGroup getAdChoiceContainer(View rootView) {
        return V.get(rootView, R.id.adChoice);
    }

    @Override
    public <T extends ABTestUpdateBtnConfig> T getAbTestConfig() {
        // Unchecked cast: the caller's type T must match the object stored under
        // "callReceiveActivity", or a ClassCastException surfaces where the result is used.
        return (T) ABTestConfigManager.getInstance().getABTestConfig("callReceiveActivity");
    }

    @Override
    protected Drawable getActionBtnDrawable(Context context) {
        return null;
    }

    @Override
    protected Typeface getActionBtnTypeface() {
        return Typeface.create(Typeface.SANS_SERIF,
                Typeface.NORMAL);
    }
}
