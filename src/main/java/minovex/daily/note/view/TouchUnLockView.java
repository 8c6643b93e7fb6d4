/*
 * Draws a handle near the top of the view and turns touches on it into listener callbacks.
 * ACTION_DOWN on the handle starts tracking, ACTION_MOVE reports distance once the finger passes
 * the touch slop, and ACTION_UP or ACTION_CANCEL ends tracking and picks one callback. A
 * ValueAnimator drives the ring: startAnim runs it in an endless loop, and stopAnim or detaching
 * from the window ends it. mTracking is shared by touch handling and onDraw, which brightens the
 * handle and hides the ring while it is pressed.
 */
package minovex.daily.note.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;

import minovex.common.utils.DpPxUtil;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

/**
 * Slide-to-unlock area of the lock screen: a round handle with a pulsing ring and a hint. Pressing
 * the handle and dragging it away reports the slide as a fraction of the unlock distance; letting
 * go past that distance unlocks, a tap counts as a click, anything else aborts.
 */
public class TouchUnLockView extends View {
    private static final int HANDLE_RADIUS_DP = 24;
    private static final int UNLOCK_DISTANCE_DP = 150;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Sizes are converted to pixels once, in the constructor.
     */
    private final float mHandleRadius;
    private final float mUnlockDistance;
    private final int mTouchSlop;
    private final String mHint;

    private OnTouchToUnlockListener mListener;
    private ValueAnimator mAnimator;
    private float mAnimFraction;

    /**
     * mMoved latches once the finger passes the slop and stays set even if the finger comes back.
     */
    private boolean mTracking;
    private boolean mMoved;
    private float mDownX;
    private float mDownY;
    /**
     * Last fraction reported; ACTION_UP decides from this value, not from the position of the UP
     * event.
     */
    private float mPercent;

    public TouchUnLockView(Context context) {
        this(context, null);
    }

    public TouchUnLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchUnLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHandleRadius = DpPxUtil.dp2px(context, HANDLE_RADIUS_DP);
        mUnlockDistance = DpPxUtil.dp2px(context, UNLOCK_DISTANCE_DP);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHint = context.getString(R.string.slide_to_unlock_hint);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Text is drawn centred on the handle's x.
        mPaint.setTextSize(DpPxUtil.dp2px(context, 12));
    }

    public void setOnTouchToUnlockListener(OnTouchToUnlockListener listener) {
        mListener = listener;
    }

    /**
     * Starts the pulsing ring around the handle; it repeats until stopAnim.
     */
    public void startAnim() {
        // Any running loop is cancelled first, so calling start twice never leaves two animators
        // invalidating the view.
        stopAnim();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(1500);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mAnimFraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    public void stopAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // A null animator tells onDraw that the ring is off.
            mAnimator = null;
        }
        mAnimFraction = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // An endless animator would otherwise keep running and invalidating a view that is no
        // longer shown.
        stopAnim();
        super.onDetachedFromWindow();
    }

    private float getHandleX() {
        return getWidth() / 2f;
    }

    private float getHandleY() {
        // Top padding plus 1.5 radii leaves room above the handle for the ring, which grows to 1.5
        // radii.
        return getPaddingTop() + mHandleRadius * 1.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getHandleX();
        float cy = getHandleY();

        // The ring grows out of the handle and fades while it grows.
        if (mAnimator != null && !mTracking) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mHandleRadius / 8f);
            mPaint.setColor(Color.WHITE);
            // At fraction 0.5 the ring is drawn at alpha 127 with a radius of 1.25 handle radii.
            mPaint.setAlpha((int) (255 * (1f - mAnimFraction)));
            canvas.drawCircle(cx, cy, mHandleRadius * (1f + 0.5f * mAnimFraction), mPaint);
        }

        // The paint is shared, so style, colour and alpha are set again before each shape; the
        // fill is brighter while pressed (0x88) than at rest (0x44).
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(mTracking ? 0x88 : 0x44);
        canvas.drawCircle(cx, cy, mHandleRadius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mHandleRadius / 10f);
        mPaint.setAlpha(0xFF);
        canvas.drawCircle(cx, cy, mHandleRadius, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, mHandleRadius / 4f, mPaint);

        mPaint.setAlpha(0xCC);
        // Baseline sits 2.2 radii below the centre, under the handle.
        canvas.drawText(mHint, cx, cy + mHandleRadius * 2.2f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // The 2.25 factor is 1.5 squared, so presses up to 1.5 radii from the centre
                // count: a 24 dp radius at density 2 is 48 px, which accepts presses within 72 px.
                float dx = event.getX() - getHandleX();
                float dy = event.getY() - getHandleY();
                // Only a press on the handle starts a slide.
                if (dx * dx + dy * dy > mHandleRadius * mHandleRadius * 2.25f) {
                    return false;
                }
                mTracking = true;
                mMoved = false;
                mPercent = 0f;
                mDownX = event.getX();
                mDownY = event.getY();
                if (mListener != null) {
                    mListener.onTouchLockArea();
                }
                invalidate();
                // Returning true claims the gesture, so the following MOVE, UP and CANCEL events
                // reach this view.
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!mTracking) {
                    return false;
                }
                // Straight-line distance from the press point in any direction, not just sideways.
                float distance = (float) Math.hypot(event.getX() - mDownX, event.getY() - mDownY);
                if (distance > mTouchSlop) {
                    mMoved = true;
                }
                if (mMoved) {
                    // With a 150 dp unlock distance at density 2 (300 px), a 360 px drag reports
                    // 1.2.
                    mPercent = distance / mUnlockDistance;
                    if (mListener != null) {
                        mListener.onSlidePercent(mPercent);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (!mTracking) {
                    return false;
                }
                mTracking = false;
                invalidate();
                if (mListener == null) {
                    return true;
                }
                // A gesture that never passed the slop is a click, however long it was held.
                if (!mMoved) {
                    mListener.onClick();
                } else if (mPercent >= 1f) {
                    mListener.onSlideToUnlock();
                } else {
                    mListener.onSlideAbort();
                }
                return true;
            }
            // A cancelled gesture, e.g. one taken over by a parent, always aborts, even past the
            // unlock distance.
            case MotionEvent.ACTION_CANCEL: {
                if (!mTracking) {
                    return false;
                }
                mTracking = false;
                invalidate();
                if (mListener != null) {
                    mListener.onSlideAbort();
                }
                return true;
            }
            default:
                // Other actions, such as extra pointers, go to View's default handling.
                return super.onTouchEvent(event);
        }
    }

    public interface OnTouchToUnlockListener {
        /**
         * The handle was pressed.
         */
        void onTouchLockArea();

        /**
         * The handle was tapped without sliding.
         */
        void onClick();

        /**
         * Slide distance over the unlock distance; above 1 once the finger passes it.
         */
        void onSlidePercent(float percent);

        /**
         * The finger was lifted at or beyond the unlock distance.
         */
        void onSlideToUnlock();

        /**
         * The finger was lifted short of the unlock distance, or the gesture was cancelled.
         */
        void onSlideAbort();
    }
}
