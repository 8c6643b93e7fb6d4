/*
 * Draws a diagonal shine band that sweeps across the button on top of its normal drawing.
 * onSizeChanged records the width and builds the gradient shader. It then starts a background
 * thread that repeatedly sleeps and requests a redraw, and each onDraw moves the shader one step
 * and sets the thread's next sleep. Detaching clears mShowAnimate, which ends the thread's loop,
 * and clears mThread so a later size change or reattach can start a new thread.
 */
package minovex.daily.note.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.Log;

public class SlideShineButton extends android.support.v7.widget.AppCompatButton {
    private volatile boolean mShineEnabled = true;
    private UpdateThread mThread;
    private volatile boolean mShowAnimate;
    private Paint mPaint;
    private LinearGradient mLinearGradient;
    private Matrix mLinearGradientMatrix;
    private float mWidth;
    /**
     * Current horizontal offset of the shine band in pixels. It grows by mDistance on each frame
     * and wraps back to zero.
     */
    private int mDistanceX = 0;
    private int mDistance = 0;
    /**
     * Delay in milliseconds that the update thread waits before its next redraw request; onDraw
     * sets it after each frame.
     */
    private int mSleepTime = 20;

    public SlideShineButton(Context context) {
        super(context);
        init();
    }

    public SlideShineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideShineButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        mLinearGradientMatrix = new Matrix();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The translation is set first and the rotation is pre-applied, so the band is tilted 40
        // degrees about the gradient origin and then shifted sideways.
        mLinearGradientMatrix.setTranslate(mDistanceX, 0);
        mLinearGradientMatrix.preRotate(40);
        mLinearGradient.setLocalMatrix(mLinearGradientMatrix);

        // With CLAMP the shader is transparent outside the band, so painting the whole canvas only
        // lightens the band's area.
        canvas.drawPaint(mPaint);
        mDistanceX += mDistance;
        // Example: a width of 200 gives a step of 10, so after 25 frames the offset reaches 250,
        // which is past 240. It then resets and the thread pauses 400 ms before the next sweep.
        if (mDistanceX > mWidth * 6 / 5) {
            mDistanceX = 0;
            mSleepTime = 400;
        } else {
            mSleepTime = 20;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mShowAnimate = true;
        // Reattached at its old size, so no size change will start the thread that detach ended.
        if (mThread == null && getWidth() > 0) {
            mThread = new UpdateThread();
            mThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mShowAnimate = false;
        mThread = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size change creates the gradient and thread. Later resizes keep the width
        // captured here until detach clears mThread; a reattach at the same size restarts the thread
        // in onAttachedToWindow.
        if (mThread == null) {
            setUp();
            mThread = new UpdateThread();
            mThread.start();
        }
    }

    private void setUp() {
        mWidth = getWidth();
        mDistance = getWidth() / 20;

        // The band runs from a quarter of the width left of the origin up to the origin, fading
        // from transparent to half-opaque white and back to transparent.
        mLinearGradient = new LinearGradient(-mWidth / 4, 0, 0, 0,
                new int[]{0x00FAFAFA,
                        0x80FAFAFA,
                        0x00FAFAFA},
                new float[]{0, 0.5f, 1},
                Shader.TileMode.CLAMP);
        mPaint.setShader(mLinearGradient);
    }

    private class UpdateThread extends Thread {
        @Override
        public void run() {
            Log.d("SlideShineButton", "UpdateThread Start");
            try {
                while (mShowAnimate && mShineEnabled) {
                    // The thread sleeps before each request, so it notices a change to
                    // mShowAnimate only after the current sleep ends.
                    sleep(mSleepTime);
                    // postInvalidate queues onDraw on the UI thread, so this background thread
                    // never draws directly.
                    SlideShineButton.this.postInvalidate();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d("SlideShineButton", "UpdateThread Destroy");
        }
    }
}
