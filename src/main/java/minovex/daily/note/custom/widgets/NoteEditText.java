/*
 * Text field drawn as ruled paper: before the normal text drawing it paints a horizontal line
 * under every text row, and the line color can be changed at run time.
 */
package minovex.daily.note.custom.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.Gravity;

import minovex.common.utils.DpPxUtil;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class NoteEditText extends android.support.v7.widget.AppCompatEditText
{
    private int color;

    public NoteEditText(Context context)
    {
        super(context);
    }

    public NoteEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Only this constructor sets the default line color; the other two leave it at 0 until
        // setBGColor or setBGColorId is called.
        color = getResources().getColor(R.color.note_underline_color);
    }

    public NoteEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int lineHeight = getLineHeight();
        Paint paint = getPaint();
        paint.setColor(color);
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();

        float textSize = this.getTextSize();
        this.setGravity(Gravity.TOP | Gravity.LEFT);
        // Draws enough lines to fill the view even with little text: a height of 600 with a line
        // height of 50 gives 12 lines, but 20 lines of text give 20.
        int count = Math.max(getHeight() / lineHeight, getLineCount());
        float underlineOffset = DpPxUtil.dp2px(getContext(), 2);
        for (int i = 0, baseline = (int) (paddingTop + textSize); i < count; i++, baseline += lineHeight)
        {
            // 在每行文字的下方绘制线条
            float lineY = baseline + underlineOffset;
            canvas.drawLine(0,lineY, getRight(), lineY, paint);
        }

        canvas.translate(0, 0);

        // Runs after the lines are drawn, so the text is painted on top of them.
        super.onDraw(canvas);
    }
    public void setBGColor(int color){
        this.color = color;
        invalidate();
    }
    /**
     * Takes a color resource id, while setBGColor takes a color value; both redraw the view.
     */
    public void setBGColorId(int color){
        this.color = this.getResources().getColor(color);
        invalidate();
    }


}
