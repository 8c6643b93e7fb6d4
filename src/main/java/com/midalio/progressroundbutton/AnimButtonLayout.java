/*
 * Draws a rounded button in one of two modes chosen by state: a solid button with centred white
 * text, or a progress bar where a pale track is covered by a solid fill clipped to the progress
 * share of the width. The setters only store a value and invalidate. All drawing happens in onDraw
 * from the current fields, recolouring the shared paints on every pass.
 */
package com.midalio.progressroundbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Round button that doubles as a download progress bar. State 0 (normal) shows a filled button
 * with its text; state 1 (downloading) shows a pale track filled up to progress/maxProgress, the
 * text drawn in the button colour over the track and in white over the filled part.
 */
public class AnimButtonLayout extends View {
    private static final int NORMAL = 0;
    private static final int DOWNLOADING = 1;

    /**
     * These are Android ARGB ints: the track has the same RGB as the button with a lower alpha, so
     * it reads as a faded version of the fill.
     */
    private static final int BUTTON_COLOR = 0xFF6A1B9A;
    private static final int TRACK_COLOR = 0x406A1B9A;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private float buttonRadius;
    private int maxProgress = 100;
    private float progress;
    private int state = NORMAL;
    private CharSequence currentText = "";

    public AnimButtonLayout(Context context) {
        this(context, null);
    }

    public AnimButtonLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The default size is 16sp converted to pixels for this display, while setTextSize later
        // takes raw pixels.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        setClickable(true);
    }

    public void setButtonRadius(float buttonRadius) {
        this.buttonRadius = buttonRadius;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(float progress) {
        // This clamps against the maxProgress in force at call time, so set the maximum first.
        // With a maximum of 100, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, maxProgress));
        invalidate();
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setCurrentText(CharSequence currentText) {
        this.currentText = currentText == null ? "" : currentText;
        // The shown text also serves as the accessibility description.
        setContentDescription(this.currentText);
        invalidate();
    }

    /**
     * @param textSize in pixels
     */
    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.set(0, 0, getWidth(), getHeight());
        // Caps the corner radius at half the height, giving a pill shape: a height of 48 with a
        // buttonRadius of 100 draws radius 24.
        float radius = Math.min(buttonRadius, getHeight() / 2f);
        String text = currentText.toString();
        // This baseline centres the glyphs vertically. Ascent is negative, so with ascent -15,
        // descent 4 and height 48 the baseline is 24 + 5.5 = 29.5.
        float textY = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;

        if (state == DOWNLOADING) {
            backgroundPaint.setColor(TRACK_COLOR);
            canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
            textPaint.setColor(BUTTON_COLOR);
            canvas.drawText(text, getWidth() / 2f, textY, textPaint);

            // Fill width in pixels: a width of 200 with progress 30 of 100 gives 60. A
            // non-positive maximum draws no fill rather than dividing by zero.
            float filled = maxProgress <= 0 ? 0 : getWidth() * progress / maxProgress;
            // The second pass redraws the whole button in the solid colour with white text, but
            // only inside the clip, so the text switches colour exactly at the fill edge. Restore
            // drops the clip afterwards.
            canvas.save();
            canvas.clipRect(0, 0, filled, getHeight());
            backgroundPaint.setColor(BUTTON_COLOR);
            canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
            textPaint.setColor(Color.WHITE);
            canvas.drawText(text, getWidth() / 2f, textY, textPaint);
            canvas.restore();
        } else {
            backgroundPaint.setColor(BUTTON_COLOR);
            canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
            textPaint.setColor(Color.WHITE);
            canvas.drawText(text, getWidth() / 2f, textY, textPaint);
        }
    }
}
