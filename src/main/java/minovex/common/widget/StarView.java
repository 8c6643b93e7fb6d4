/*
 * Draws a horizontal row of star bitmaps, full for the first mCurrentStarCount slots and empty
 * after them, and lets a tap choose that count. initParams reads the images, star count, gap and
 * playing flag from XML attributes, and onMeasure sizes the view to fit the row exactly. In
 * playing mode each onDraw starts a short fade on the last full star. When the fade ends, the
 * count goes up by one, wrapping back to zero past the total, and the view is redrawn, so drawing
 * and animation drive each other in a loop. A tap sets the count directly and reports it to the
 * optional listener.
 */
package minovex.common.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import minovex.common.utils.DpPxUtil;
import minovex.daily.note.R;

public class StarView extends View {
    // 动画播放中
    private boolean isPlaying;
    // 满星
    private Bitmap mFullStar;
    // 空星
    private Bitmap mEmptyStar;
    // 星星个数
    private int mStarCount;
    // 星星间间隔
    private int mGap;
    // 普通画笔
    private Paint mNormalPaint;
    // alpha 变化画笔
    private Paint mAlphaPaint;
    // alpha 动画
    private ValueAnimator mAlphaAnimator;
    // 当前点亮星星个数
    private int mCurrentStarCount;
    // 星星宽度
    private int mStarWidth;
    // ItemSelected回调
    private OnItemSelectedListener mOnItemSelectedListener;

    public StarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams(context, attrs);
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams(context, attrs);
    }

    /**
     * 初始化各种参数
     */
    private void initParams(Context context, AttributeSet set) {
        TypedArray typeArray = context.obtainStyledAttributes(set, R.styleable.StarView);
        // Both paints are created only inside this check, so drawing depends on the attributes
        // being obtained.
        if (typeArray != null) {
            mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // 设置播放模式
            isPlaying = typeArray.getBoolean(R.styleable.StarView_playing, false);
            // 设置星星个数
            mStarCount = typeArray.getInt(R.styleable.StarView_starCount, 5);
            // 设置星星间间隔
            mGap = (int) typeArray.getDimension(R.styleable.StarView_starGap, DpPxUtil.dp2px(context, 10));
            // 设置满星星图片
            mFullStar = BitmapFactory.decodeResource(context.getResources(), typeArray.getResourceId(R.styleable.StarView_fullStar, -1));
            // 设置空星星图片
            mEmptyStar = BitmapFactory.decodeResource(context.getResources(), typeArray.getResourceId(R.styleable.StarView_emptyStar, -1));
            // The width comes from the full star only, while empty stars are drawn at the same
            // stride, so both images should share a width.
            if (mFullStar != null && mEmptyStar != null) {
                mStarWidth = mFullStar.getWidth();
            }
            typeArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mFullStar == null || mEmptyStar == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Width is n stars plus n-1 gaps, and height is the full star's height. For example, 5
            // stars of 48px with a 30px gap give 5*48 + 4*30 = 360px. Measure specs are ignored in
            // this branch.
            setMeasuredDimension(mStarWidth * mStarCount + (mStarCount - 1) * mGap, mFullStar.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without both bitmaps nothing is drawn and the animation loop never starts.
        if (mFullStar == null || mEmptyStar == null) return;
        for (int i = 0; i < mStarCount; i++) {
            Paint paint = mNormalPaint;
            // The last full star is drawn twice: an opaque empty star first, then the full star
            // with the fading paint on top, so it appears to fill in. With a count of 0 no index
            // matches.
            if (i == (mCurrentStarCount - 1)) {
                // 如果是当前正准备从空变为满的星星
                // 画出一个空星星
                canvas.drawBitmap(mEmptyStar, i * mStarWidth + i * mGap, 0, mNormalPaint);
                paint = mAlphaPaint;
            }
            canvas.drawBitmap(i < mCurrentStarCount ? mFullStar : mEmptyStar, i * mStarWidth + i * mGap, 0, paint);
        }
        // Starting the fade from onDraw keeps the loop going, because every finished fade posts an
        // invalidate whose draw starts the next one.
        if (isPlaying) {
            startAlphaAnimation();
        }
    }

    /**
     * 开始点亮当前星星
     */
    private void startAlphaAnimation() {
        // Each update tick triggers onDraw again, and this null check stops those calls from
        // creating overlapping animators. The field is cleared only in the delayed step after the
        // fade ends.
        if (mAlphaAnimator == null) {
            // Alpha rises from 150 to fully opaque 255 over 150 ms.
            mAlphaAnimator = ValueAnimator.ofInt(150, 255);
            mAlphaAnimator.setDuration(150);
            mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mAlphaPaint.setAlpha((Integer) animation.getAnimatedValue());
                    postInvalidate();
                }
            });
            mAlphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // 动画结束之后重新绘制
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // With 5 stars the count runs 0,1,2,3,4,5, then 6 wraps to 0, so all
                            // stars show empty for one step.
                            mCurrentStarCount++;
                            // 超过星星总数后重新从0颗开始
                            mCurrentStarCount = mCurrentStarCount > mStarCount ? 0 : mCurrentStarCount;
                            // Clearing the animator before invalidating lets the next onDraw
                            // create a fresh one.
                            mAlphaAnimator = null;
                            postInvalidate();
                        }
                    }, 150);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mAlphaAnimator.start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Gives the 1-based slot under the finger, with each gap counted toward the star
            // before it. With 48px stars and a 10px gap, x=120 gives (int)(120/58)=2, then +1 = 3.
            mCurrentStarCount = (int) (event.getX() / (mStarWidth + mGap)) + 1;
            // While playing, the running loop redraws on its own.
            if (!isPlaying) {
                postInvalidate();
            }
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(mCurrentStarCount);
            }
        }
        // Consuming every event is what lets ACTION_UP reach this view.
        return true;
    }

    public void setPlaying(boolean isPlaying) {
        boolean wasPlaying = this.isPlaying;
        this.isPlaying = isPlaying;
        // Only a false-to-true change invalidates, which restarts the loop through onDraw. Turning
        // play off lets the current cycle finish, and the next onDraw starts no new fade.
        if (!wasPlaying && this.isPlaying) {
            postInvalidate();
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

}
