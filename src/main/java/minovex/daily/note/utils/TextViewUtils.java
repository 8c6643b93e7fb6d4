/*
 * Marks a TextView as finished or unfinished by toggling a strike-through and a dimmed text color.
 * One variant uses fixed theme colors; the other scales a given color through calStatusBarColor.
 */
package minovex.daily.note.utils;

import android.graphics.Paint;
import android.widget.TextView;

import minovex.daily.note.App;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class TextViewUtils {

    /**
     * Only the strike-through bit is set or cleared, so other paint flags such as underline are
     * kept.
     */
    public static void setTextDeleteLine(TextView textView, boolean isFinish) {
        if (isFinish) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.black_alpha_30));
        } else {
            textView.setPaintFlags(textView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.black_alpha_87));
        }
    }

    /**
     * Finished text keeps the hue at 60% brightness. Unfinished text gets the color back at full
     * strength and full opacity.
     */
    public static void setTextDeleteLine(TextView textView, boolean isFinish, int color) {
        if (isFinish) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            int alphaColor = calStatusBarColor(color, 0.6f);
            textView.setTextColor(alphaColor);
        } else {
            textView.setPaintFlags(textView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            int alphaColor = calStatusBarColor(color, 1);
            textView.setTextColor(alphaColor);
        }
    }

    /**
     * Multiplies each RGB channel by alpha and forces full opacity, which drops the input's own
     * alpha. For example, 0x336699 at 0.6 gives 51→30, 102→61 and 153→91, so the result is
     * 0xFF1E3D5B.
     */
    private static int calStatusBarColor(int color, float alpha) {
        int r = (color & 0xff0000) >> 16;
        int g = (color & 0xff00) >> 8;
        int b = color & 0xff;
        r = (int) (r * alpha) << 16;
        g = (int) (g * alpha) << 8;
        b = (int) (b * alpha);
        // When scaling leaves every channel at 0, as black input does at 0.6, the fixed
        // black_alpha_30 color is returned so finished text still looks dimmed. At alpha 1, black
        // comes back unchanged as 0xFF000000.
        if (r == 0 && g == 0 && b == 0 && alpha != 1) {
            return App.mContext.getResources().getColor(R.color.black_alpha_30);
        }
        return 0xff << 24 | r | g | b;
    }
}
