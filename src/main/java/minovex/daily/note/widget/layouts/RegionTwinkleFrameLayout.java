/*
 * Scatters a set number of image views at random spots inside the layout and makes each one
 * twinkle with endless fade and shrink animations. Callers add image resources with addImage, may
 * set the view count, and then call init, which throws if no images were added. Every animator
 * created is kept in one list, so detaching cancels them all and reattaching starts them again.
 */
package minovex.daily.note.widget.layouts;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.minovex.library.base.CollectionUtil;

public class RegionTwinkleFrameLayout extends FrameLayout {

    private List<Integer> imageList = new ArrayList<>();

    /**
     * Number of image views that init adds. Zero adds none, and each further init call adds this
     * many more.
     */
    private int maxTwinkleViewCount = 7;

    private Random mRandom;

    private List<ObjectAnimator> animators = new ArrayList<>();

    public RegionTwinkleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RegionTwinkleFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public RegionTwinkleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Animators that detach cancelled start again when the layout is attached once more.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (ObjectAnimator oa : animators) {
            if (!oa.isStarted()) {
                oa.start();
            }
        }
    }

    /**
     * The endless animators stop with the layout's window, so they no longer run on its views.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (ObjectAnimator oa : animators) {
            oa.cancel();
        }
    }

    public void addImage(int imageRes) {
        imageList.add(imageRes);
    }

    public void setMaxTwinkleViewCount(int maxTwinkleViewCount) {
        this.maxTwinkleViewCount = maxTwinkleViewCount;
    }

    public void init() {
        if (CollectionUtil.isEmpty(imageList)) {
            throw new IllegalArgumentException("must setting images");
        }

        mRandom = new Random();

        for (int index=0;index<maxTwinkleViewCount;index++){
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(getImageRes(index));
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            // The margin only places the view's top-left corner within the declared size, so an
            // image can reach past the right or bottom edge. Random.nextInt throws unless its
            // bound is positive, so the layout params need an explicit positive width and height
            // rather than WRAP_CONTENT or MATCH_PARENT.
            layoutParams.leftMargin = getRandomLeft(getLayoutParams().width);
            layoutParams.topMargin = getRandomTop(getLayoutParams().height);
            imageView.setLayoutParams(layoutParams);

            addView(imageView);

            setAnimator(imageView);
        }

    }

    private int getImageRes(int index) {
        // Images are used in turn. For example, with three images, seven views get images 0, 1, 2,
        // 0, 1, 2, 0.
        return imageList.size() == 1 ? imageList.get(0) : imageList.get(getImageIndex(index));
    }

    private int getImageIndex(int index) {
        return index % imageList.size();
    }

    /**
     * get a random number for left value
     * @param width layout width
     * @return random number for left value
     */
    public int getRandomLeft(int width) {
        return mRandom.nextInt(width);
    }

    /**
     * get a random number for top value
     * @param height layout height
     * @return random number for top value
     */
    public int getRandomTop(int height) {
        return mRandom.nextInt(height);
    }

    private long getRandomDuration() {
        // nextInt(5) gives 0 to 4, so the duration is 500, 600, 700, 800 or 900 ms.
        return (mRandom.nextInt(5)+5)*100;
    }

    public void setAnimator(View child) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(child, "alpha"
                , new float[]{0, 1}).setDuration(getRandomDuration());
        // Scale X and Y share one duration so the image shrinks evenly. Alpha gets its own
        // duration and drifts out of step with the scaling.
        long duration = getRandomDuration();
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(child, "scaleY"
                , new float[]{1, 0}).setDuration(duration);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(child, "scaleX"
                , new float[]{1, 0}).setDuration(duration);
        setAnimator(alphaAnimator);
        setAnimator(scaleYAnimator);
        setAnimator(scaleXAnimator);
    }

    private void setAnimator(ObjectAnimator oa) {
        // REVERSE makes each cycle play backwards, so alpha goes 0 to 1 to 0 and scale goes 1 to 0
        // to 1 without a jump.
        oa.setRepeatCount(ValueAnimator.INFINITE);
        oa.setRepeatMode(ValueAnimator.REVERSE);
        animators.add(oa);
        // The animator starts right away, even before attach. Keeping it in the list lets the
        // window callbacks cancel and restart it.
        oa.start();
    }

}
