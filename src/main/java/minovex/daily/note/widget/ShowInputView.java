/*
 * onDraw draws four cells of dots in place of the entered text, and onTextChanged decides whether
 * the newest digit shows as a character. A typed digit sets mShowLastText and posts mTurnToCircle,
 * which after SHOW_LAST_TEXT_TIME calls turnLasttexttocircle(true) to clear the flag and redraw.
 * Every change first cancels the pending runnable, so only the latest digit's timer runs, and
 * detaching cancels it too.
 */
package minovex.daily.note.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * PIN field drawn as four dots: a filled dot per entered digit, a hollow one per empty place. The
 * digit typed last shows for a moment before it turns into a dot.
 */
public class ShowInputView extends AppCompatEditText {
    /**
     * Only the first four characters have cells; any text beyond that is not drawn.
     */
    private static final int PIN_LENGTH = 4;
    /**
     * Milliseconds that the last digit stays visible.
     */
    private static final long SHOW_LAST_TEXT_TIME = 500;

    private Paint mPaint;
    private boolean mShowLastText;
    private Runnable mTurnToCircle;

    public ShowInputView(Context context) {
        this(context, null);
    }

    public ShowInputView(Context context, @Nullable AttributeSet attrs) {
        // Passes the platform edit-text style attribute so the view gets EditText defaults when no
        // style is given.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ShowInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mTurnToCircle = new Runnable() {
            @Override
            public void run() {
                turnLasttexttocircle(true);
            }
        };
    }

    /**
     * True draws the last digit as a dot at once; false shows it as text.
     */
    public void turnLasttexttocircle(boolean toCircle) {
        mShowLastText = !toCircle;
        invalidate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Called from the TextView constructor too, before the fields here are set.
        if (mTurnToCircle == null) {
            return;
        }
        // Cancels the previous digit's timer, so fast typing does not turn the new digit into a
        // dot early.
        removeCallbacks(mTurnToCircle);
        // Only a newly typed digit is shown; a deletion or a cleared field shows dots only.
        mShowLastText = lengthAfter > lengthBefore;
        if (mShowLastText) {
            postDelayed(mTurnToCircle, SHOW_LAST_TEXT_TIME);
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTurnToCircle);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The entered text itself is never drawn, only the dots.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The cells split the padded width evenly: a width of 400 gives cells 100 wide.
        float cellWidth = width / (float) PIN_LENGTH;
        // A 100-wide cell with 60 of height gives a radius of 60 / 6 = 10 and a ring stroke of 10
        // / 3, about 3.3.
        float radius = Math.min(cellWidth, height) / 6f;
        float centerY = getPaddingTop() + height / 2f;
        CharSequence text = getText();
        int length = text == null ? 0 : text.length();

        mPaint.setColor(getCurrentTextColor());
        mPaint.setTextSize(getTextSize());
        mPaint.setStrokeWidth(radius / 3f);
        for (int i = 0; i < PIN_LENGTH; i++) {
            float centerX = getPaddingLeft() + cellWidth * i + cellWidth / 2f;
            // Only the last filled cell can show its character, and only until the timer from
            // onTextChanged has run.
            if (i < length && i == length - 1 && mShowLastText) {
                mPaint.setStyle(Paint.Style.FILL);
                Paint.FontMetrics metrics = mPaint.getFontMetrics();
                // Centres the glyph on centerY: ascent is negative, so minus half of ascent plus
                // descent puts the baseline about half a glyph height below the centre.
                float baseline = centerY - (metrics.ascent + metrics.descent) / 2f;
                canvas.drawText(String.valueOf(text.charAt(i)), centerX, baseline, mPaint);
            } else if (i < length) {
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX, centerY, radius, mPaint);
            } else {
                // Empty places are rings in the text colour, drawn with the stroke width set
                // above.
                mPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(centerX, centerY, radius, mPaint);
            }
        }
    }
}
