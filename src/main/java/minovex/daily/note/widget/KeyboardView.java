/*
 * Shows a 12-key numeric pad as a three-column grid backed by KeyboardAdapter. The constructor
 * fills the key list in phone-pad order: 1 to 9, then cancel, 0 and delete. That gives four rows,
 * with cancel, 0 and delete on the bottom row at positions 9, 10 and 11, the positions the adapter
 * treats specially. Callers receive taps through addOnKeyBoardClickListener.
 */
package minovex.daily.note.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class KeyboardView extends RecyclerView {
    private List<String> InputDatas = new ArrayList<>(12);
    private KeyboardAdapter keyboardAdapter;

    public KeyboardView(Context context) {
        this(context, null);
    }

    public KeyboardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // For example, i = 4 adds "5", i = 9 adds the cancel string and i = 10 adds "0".
        for (int i = 0; i < 12; i++) {
            if (i < 9) {
                InputDatas.add(String.valueOf(i + 1));
            } else if (i == 9) {
                InputDatas.add(getResources().getString(R.string.cancel));
            } else if (i == 10) {
                InputDatas.add("0");
            } else {
                InputDatas.add("Delete");
            }
        }
        setLayoutManager(new GridLayoutManager(context, 3));
        keyboardAdapter = new KeyboardAdapter(context, InputDatas);
        setAdapter(keyboardAdapter);
    }

    /**
     * The adapter is created in the constructor, so it is always present when this is called.
     */
    public void addOnKeyBoardClickListener(KeyboardAdapter.OnKeyboardClickListener keyboardClickListener) {
        keyboardAdapter.setOnKeyboardClickListener(keyboardClickListener);
    }

    /**
     * Returns the same list the adapter renders, not a copy.
     */
    public List<String> getDatas() {
        return InputDatas;
    }
}
