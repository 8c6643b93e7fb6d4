/*
 * Inflates its layout into itself when constructed and takes over key dispatch: the stored
 * listener sees only key-release events, and one it consumes goes no further.
 */
package minovex.daily.note.floatwindow;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

/**
 * Root view of the floating window: the note list (recyclerView) beside the menu (menuRoot, a
 * MyWindow), from layout_float_window. Key events reach the key listener even while no child has
 * focus, so back can collapse the expanded window.
 */
public class WindowRoot extends FrameLayout {
    private OnKeyListener mOnKeyListener;

    public WindowRoot(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_float_window, this, true);
        // Makes the root focusable in touch mode, so it can hold focus, and with it key events,
        // without a focused child.
        setFocusableInTouchMode(true);
    }

    /**
     * Kept here instead of in View, which would call it for the key press as well as the release.
     */
    @Override
    public void setOnKeyListener(OnKeyListener l) {
        mOnKeyListener = l;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back press is handled once, when the key is released.
        if (mOnKeyListener != null && event.getAction() == KeyEvent.ACTION_UP
                && mOnKeyListener.onKey(this, event.getKeyCode(), event)) {
            return true;
        }
        // Presses, and releases the listener declines or that arrive with no listener, take the
        // normal FrameLayout path to the focused child.
        return super.dispatchKeyEvent(event);
    }
}
