/*
 * Both setSelection overloads note, before delegating, whether the position is the one already
 * selected. If it is, they call the OnItemSelectedListener themselves, since the spinner reports
 * only changes through its normal path.
 */
package minovex.daily.note.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

/**
 * Spinner that reports a selection even when the chosen item is already the selected one, so
 * entries such as "Pick a date…" open their dialog again.
 */
public class NDSpinner extends AppCompatSpinner {

    public NDSpinner(Context context) {
        super(context);
    }

    public NDSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NDSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelection(int position) {
        // Must be read before super.setSelection, after which the positions are equal on every
        // call.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected) {
            notifyReselected(position);
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected) {
            notifyReselected(position);
        }
    }

    private void notifyReselected(int position) {
        OnItemSelectedListener listener = getOnItemSelectedListener();
        if (listener != null) {
            // After the call above, the selected view and id are those of position.
            listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
