// Stand-in for the app's Facebook native ad of the notes list (missing beside FbNative4JokeActivity).
// It keeps its sibling's shape with a fixed layout; no Audience Network SDK is behind it.
package minovex.common.ads.facebook.nativa;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.library.ads.abtest.ABTestUpdateBtnConfig;
import com.minovex.library.ads.bean.facebook.nativa.AbTestUpdateBtnFbNativeBase;

import com.minovex.library.base.V;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class FbNative4NoteList extends AbTestUpdateBtnFbNativeBase {

    @Override
    protected ViewGroup getRootView(Context context, ViewGroup parent) {
        View rootView = LayoutInflater.from(context)
                .inflate(com.minovex.adlayout.R.layout.ad_fb_native_banner, null, false);
        if (parent != null) {
            parent.addView(rootView);
        }
        return V.get(rootView, R.id.adRootView);
    }

    @Override
    protected ViewGroup getAdChoiceContainer(View rootView) {
        return V.get(rootView, R.id.adChoice);
    }

    /**
     * The notes list has no A/B test.
     */
    @Override
    public <T extends ABTestUpdateBtnConfig> T getAbTestConfig() {
        return null;
    }

    @Override
    protected Drawable getActionBtnDrawable(Context context) {
        return context.getResources().getDrawable(com.minovex.library.ads.R.drawable.bg_following_normal);
    }

    @Override
    protected Typeface getActionBtnTypeface() {
        return Typeface.create(Typeface.SANS_SERIF,
                Typeface.NORMAL);
    }
}
