/*
 * Ties an image view, and the parent, footer and shadow views found through setParent, to whether
 * setImageDrawable last received a drawable. setImageDrawable picks VISIBLE or GONE, adSetVisible
 * stores that choice, and setVisibility applies the stored value to this view and to each attached
 * view. When the result is visible and a parent is attached, an endless rocking rotation starts on
 * this view. setParent must run before a drawable is set for the other views to follow it.
 */
package minovex.daily.note.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovex.library.base.V;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

/**
 * 广告触发点
 */
public class AdHomeTriggerImageView extends AppCompatImageView {
    private View mParentView;
    private TextView mAdFooter;
    private ImageView mShadow;
    /**
     * Starts at 0, which is View.VISIBLE, until adSetVisible first stores a value.
     */
    private int mAdSetVisibility;

    public AdHomeTriggerImageView(Context context) {
        super(context);
    }

    public AdHomeTriggerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdHomeTriggerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A null drawable hides the whole group, and any other drawable shows it.
        if (drawable != null) {
            adSetVisible(VISIBLE);
        } else {
            adSetVisible(GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The argument is not used: the value applied is the one last stored by adSetVisible, so
        // the only way to change this view's visibility is through adSetVisible.
        super.setVisibility(mAdSetVisibility);
        if (mParentView != null) {
            mParentView.setVisibility(mAdSetVisibility);

            // The animation is cleared or started only when a parent is attached.
            if (mAdSetVisibility == View.GONE || mAdSetVisibility == View.INVISIBLE) {
                clearAnimation();
            }
            if (mAdSetVisibility == View.VISIBLE) {
                // Rocks from -15 to +15 degrees, taking 400 ms each way.
                setAnimation(this, 15, 400);
            }
        }
        if (mAdFooter != null) {
            mAdFooter.setVisibility(mAdSetVisibility);
        }
        if (mShadow != null) {
            mShadow.setVisibility(mAdSetVisibility);
        }
    }

    /**
     * Looks up the footer and shadow views inside parentView by id, so both are expected in that
     * view's tree.
     */
    public void setParent(@NonNull View parentView) {
        mParentView = parentView;
        mAdFooter = V.get(mParentView, R.id.adFooter);
        mShadow = V.get(mParentView, R.id.shadow);
    }

    public void adSetVisible(int visibility) {
        // The value is stored first because setVisibility reads the field, not its argument.
        mAdSetVisibility = visibility;
        setVisibility(visibility);
    }

    private void setAnimation(View v, float angle, int speed) {
        AnimationSet animSet = new AnimationSet(true);
        // The pivot sits at the horizontal center and the bottom edge (1.0f), so the view swings
        // about its base.
        RotateAnimation animation = new RotateAnimation(-angle, angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(speed);//设置动画持续时间
        animation.setRepeatCount(Animation.INFINITE);
        // With INFINITE and REVERSE the swing runs back and forth until clearAnimation is called.
        animation.setRepeatMode(Animation.REVERSE);

        animation.setInterpolator(new AccelerateInterpolator());
        animSet.addAnimation(animation);
        v.startAnimation(animSet);
    }

}
