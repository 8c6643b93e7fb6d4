/*
 * Keeps its own list of the text watchers added through addTextChangedListener next to the ones
 * TextView holds, so that all of them can be removed in one call. Delete presses reach the
 * OnKeyDeleteListener by two paths: onKeyDown for key events, and a wrapped InputConnection for
 * soft keyboards, which reports only when the field is already empty. myEnable gates onTouchEvent
 * alone, and setMyEnable restores focusability but never removes it.
 */
package minovex.daily.note.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import java.util.ArrayList;

/**
 * EditText that can drop all its text watchers at once, reports the delete key (hardware or soft
 * keyboard) and can be made to ignore touches (setMyEnable(false)) so a tap reaches its parent.
 */
public class ExtendedEditText extends AppCompatEditText {

    /**
     * Created on the first add and null until then, which clearTextChangedListeners treats as
     * nothing to remove.
     */
    private ArrayList<TextWatcher> watchers;
    private OnKeyDeleteListener onKeyDelete;
    private boolean myEnable = true;

    public ExtendedEditText(Context context) {
        super(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (watchers == null) {
            watchers = new ArrayList<>();
        }
        watchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (watchers != null) {
            // ArrayList.remove drops only the first matching entry, so a watcher added twice needs
            // two removals to leave the list.
            watchers.remove(watcher);
        }
        super.removeTextChangedListener(watcher);
    }

    public void clearTextChangedListeners() {
        if (watchers == null) {
            return;
        }
        // Calls super directly, because the overridden removeTextChangedListener would change
        // watchers during this loop and throw ConcurrentModificationException.
        for (TextWatcher watcher : watchers) {
            super.removeTextChangedListener(watcher);
        }
        watchers.clear();
    }

    public void setOnKeyDelete(OnKeyDeleteListener onKeyDelete) {
        this.onKeyDelete = onKeyDelete;
    }

    /**
     * false: touches are not handled, so they go to the parent. true also makes the view
     * focusable again.
     */
    public void setMyEnable(boolean enable) {
        this.myEnable = enable;
        if (enable) {
            setFocusable(true);
            setFocusableInTouchMode(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without calling super means the view neither handles the touch nor takes
        // focus from it, so the event goes on to the parent.
        if (!myEnable) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Fires on every delete key-down, whatever the text. The key is still passed on, so normal
        // deletion happens.
        if (keyCode == KeyEvent.KEYCODE_DEL && onKeyDelete != null) {
            onKeyDelete.onKeyDelete();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Without a connection from the superclass there is nothing to wrap.
        if (connection == null) {
            return null;
        }
        // true makes the wrapper mutable, so its target connection can be replaced later.
        return new InputConnectionWrapper(connection, true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Soft keyboards send a delete on empty text as this call, not as a key event.
                if (beforeLength == 1 && afterLength == 0 && getText().length() == 0 && onKeyDelete != null) {
                    onKeyDelete.onKeyDelete();
                }
                // The deletion is always forwarded, so the wrapper only observes it.
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }

    public interface OnKeyDeleteListener {
        void onKeyDelete();
    }
}
