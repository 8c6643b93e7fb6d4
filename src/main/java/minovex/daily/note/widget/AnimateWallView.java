/*
 * A FrameLayout that holds a list of particle objects and a five-slot drawable array, which the
 * instance initializer allocates.
 */
package minovex.daily.note.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class AnimateWallView extends FrameLayout {
    private ArrayList<Object> mParticles = new ArrayList<>();
    private Drawable[] mDrawables;


    /**
     * These static fields are shared by every instance and start at density 1 and width 72.
     */
    public static float mDensity = 1;
    public static float sWidth = 72;

    {
        mDrawables = new Drawable[5];
    }

    public AnimateWallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }
}
