/*
 * A CardView that ties its measured height to its width. onMeasure keeps the incoming width spec
 * and builds the height from the width size scaled up, ignoring the height the parent offered.
 */
package minovex.daily.note.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

public class AutoHeightView extends CardView {
    public AutoHeightView(final Context context) {
        super(context);
    }

    public AutoHeightView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoHeightView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Height is always 1.25 times the measured width.
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec reuses the width's mode, so a 400px EXACTLY width gives a 500px EXACTLY
        // height.
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, widthMode),
                MeasureSpec.makeMeasureSpec((int) (widthSize * 1.25f), widthMode));
    }
}
