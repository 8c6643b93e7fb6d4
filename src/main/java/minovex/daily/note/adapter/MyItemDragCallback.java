/*
 * Turns off the touch helper's built-in long-press drag, so drags start only where the adapter
 * calls startDrag; move and swipe handling stay as in ItemDragAndSwipeCallback.
 */
package minovex.daily.note.adapter;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;

/**
 * Drag callback of the note lists. Drags are started by the adapters themselves on a long press
 * (SelectAndDragAdapter), so the touch helper's own long-press detection stays off.
 */
public class MyItemDragCallback extends ItemDragAndSwipeCallback {

    public MyItemDragCallback(BaseItemDraggableAdapter adapter) {
        super(adapter);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
}
