/*
 * A single shared pool held by an enum constant: rows go in through recycleCheckList and come out
 * through getCheckList, first in, first out. The LinkedList has no lock, so the pool must be used
 * from one thread, as the views themselves are.
 */
package minovex.daily.note.manager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;

import minovex.daily.note.utils.TextViewUtils;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

/**
 * Pool of the checklist rows that note holders show, so rebinding a row does not inflate them
 * again. The rows belong to the activity that inflated them: clearCache when it is destroyed.
 */
public enum CheckListViewCache {
    INSTANCE;

    /**
     * No size limit: every recycled row stays here until it is taken or clearCache runs.
     */
    private final LinkedList<View> cache = new LinkedList<>();

    /**
     * A pooled row, or null when the pool is empty.
     */
    public View getCheckList() {
        return cache.poll();
    }

    /**
     * Takes every row out of the container into the pool. The row text loses its strike-through,
     * because holders only set it for checked items.
     */
    public void recycleCheckList(ViewGroup container) {
        // Children are pooled by index while still attached, and removeAllViews after the loop
        // detaches them all, so a row handed out later has no parent and can be added to another
        // container.
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            TextView name = view.findViewById(R.id.name);
            if (name != null) {
                TextViewUtils.setTextDeleteLine(name, false);
            }
            cache.add(view);
        }
        container.removeAllViews();
    }

    public void clearCache() {
        cache.clear();
    }
}
