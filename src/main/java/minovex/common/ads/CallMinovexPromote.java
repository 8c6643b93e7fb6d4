package minovex.common.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.library.ads.bean.minovex.BaseMinovexPromote;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

/**
 * Supplies the view for a promotional ad by inflating its layout. The view is not attached to the
 * container, so the caller must add it itself.
 */
public class CallMinovexPromote extends BaseMinovexPromote {
    @Override
    public View getAdViewGroup(Context context, ViewGroup container) {
        return LayoutInflater.from(context).inflate(R.layout.ad_minovex_promote, container, false);
    }
}
