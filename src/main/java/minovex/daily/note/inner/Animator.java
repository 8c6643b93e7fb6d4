/*
 * Builder that stores a context, one view and two optional visibilities, and does all its work in
 * animate. UNSET (-1) is not one of the View visibility constants, so it marks a visibility as not
 * requested. For example, setStartVisibility(View.VISIBLE) with setEndVisibility(View.GONE) shows
 * a view for the animation and hides it once the animation ends.
 */
package minovex.daily.note.inner;

import android.content.Context;
import android.support.annotation.AnimRes;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Plays a view animation resource on one view: create(context).on(view), optionally the
 * visibility to set before the animation starts and after it ends, then animate(res).
 */
public class Animator {
    private static final int UNSET = -1;

    private Context context;
    private View view;
    private int startVisibility = UNSET;
    private int endVisibility = UNSET;

    private Animator(Context context) {
        this.context = context;
    }

    public static Animator create(Context context) {
        return new Animator(context);
    }

    public Animator on(View view) {
        this.view = view;
        return this;
    }

    public Animator setStartVisibility(int visibility) {
        this.startVisibility = visibility;
        return this;
    }

    public Animator setEndVisibility(int visibility) {
        this.endVisibility = visibility;
        return this;
    }

    /**
     * on(view) must be called first; with no view, setVisibility or startAnimation throws
     * NullPointerException.
     */
    public void animate(@AnimRes int animRes) {
        Animation animation = AnimationUtils.loadAnimation(context, animRes);
        // The start visibility is applied at once, since a hidden view would not show the animation.
        if (startVisibility != UNSET) {
            view.setVisibility(startVisibility);
        }
        // The listener reads the fields when the animation ends, so a setEndVisibility call on
        // this Animator before then changes what gets applied.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs only on a real end, so an animation that never ends leaves the view at the
                // start visibility.
                if (endVisibility != UNSET) {
                    view.setVisibility(endVisibility);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }
}
