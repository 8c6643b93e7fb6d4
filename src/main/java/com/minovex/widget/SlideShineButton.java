/*
 * Button that sweeps a translucent diagonal gradient band across itself in a loop. When the size
 * is first known, setUp builds the gradient from the width and a background thread starts. That
 * thread repeatedly sleeps and requests a redraw. Each onDraw paints the band at the current
 * offset, moves it one step and picks the next sleep time. The loop ends once the view is detached
 * or stopShine is called, and a final redraw moves the band out of view.
 */
package com.minovex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.Log;

import com.minovex.library.ads.IStopShine;

public class SlideShineButton extends AppCompatButton implements IStopShine {

    /**
     * Horizontal offset of the band, advanced by mDistance on every draw. It is also written by
     * the update thread for the final frame.
     */
    private int mDistanceX = 0;
    private int mDistance = 0;
    private LinearGradient mLinearGradient;
    private Matrix mLinearGradientMatrix;
    private Paint mPaint;

    private volatile boolean mShowAnimate;
    /**
     * Read by the update thread between frames: 20 ms while sweeping, 400 ms as the pause after a
     * full pass.
     */
    private int mSleepTime = 20;
    private float mWidth;
    private UpdateThread mThread;
    private volatile boolean mStopShine = false;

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

        // The matrix is rebuilt from scratch each frame: translate by the offset, then pre-rotate
        // by 40 degrees so the band is slanted.
        mLinearGradientMatrix.setTranslate(mDistanceX, 0);
        mLinearGradientMatrix.preRotate(40);
        mLinearGradient.setLocalMatrix(mLinearGradientMatrix);
        canvas.drawPaint(mPaint);

        // Example: width 400 gives a step of 20 and a limit of 480. The 25th draw happens at
        // offset 480, moves it to 500, and resets it to 0 with a 400 ms pause.
        mDistanceX = mDistanceX + mDistance;
        if(mDistanceX > mWidth * 6 / 5) {
            // the shine has passed the button: restart it after a longer pause
            mDistanceX = 0;
            mSleepTime = 400;
        } else {
            mSleepTime = 20;
        }
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mShowAnimate = true;
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mShowAnimate = false;
        mThread = null;
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The thread is started only while none exists. Detaching clears it, so a later size
        // change starts a new one.
        if(mThread == null) {
            setUp();
            mThread = new UpdateThread();
            mThread.start();
        }
    }

    private void setUp() {
        mWidth = getWidth();

        // Integer division, so widths under 20 give a step of 0 and the band stays still.
        mDistance = getWidth() / 20;
        // The band spans from minus a quarter of the width up to 0 before translation. It is
        // transparent at both ends, opaque in the middle, and clamped outside that range.
        mLinearGradient = new LinearGradient(
                -mWidth / 4 , 0
                , 0, 0
                , new int[] { 0x00fafafa, 0x80fafafa,0x00fafafa }
                , new float[] { 0, 0.5f,  1 }
                , Shader.TileMode.CLAMP);
        mPaint.setShader(mLinearGradient);
    }

    private class UpdateThread extends Thread {
        @Override public void run() {
            Log.d("SlideShineButton", "UpdateThread Start");
            try {
                // Both flags are volatile because the UI thread writes them while this thread
                // reads them.
                while(mShowAnimate && !mStopShine) {
                    sleep(mSleepTime);
                    postInvalidate();
                }
                // 最后保证不继续显示shine
                mDistanceX = -1000;
                postInvalidate();
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
            Log.d("SlideShineButton", "UpdateThread Destroy");
        }
    }

    @Override
    public void stopShine() {
        mStopShine = true;
    }
}
