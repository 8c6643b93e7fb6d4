/*
 * Gives each bound row its own long-click listener. In that listener onItemLongClick runs first,
 * and a drag starts only when dragStatus and itemDragEnabled are both on. enableDragItem records
 * the touch helper and toggle view that this listener needs. After the data changes,
 * computeDivisionIndex or setDivisionIndex must run, because onItemDragMoving compares positions
 * with the stored index to refuse moves across it.
 */
package minovex.daily.note.adapter.template;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import minovex.daily.note.model.DatabaseModel;
import minovex.daily.note.model.Note;

/**
 * Drag-sortable adapter of notes with a long press that may first select the row
 * (onItemLongClick) and then starts the drag while the drag status is on. Pinned notes lead the
 * list: the division index is the last pinned row, and a drag never crosses it.
 */
public abstract class SelectAndDragAdapter<T extends DatabaseModel, K extends BaseViewHolder> extends BaseItemDraggableAdapter<T, K> {

    /**
     * -1 means there is no boundary, so every move is allowed.
     */
    private int divisionIndex = -1;
    /**
     * When false, a long press still reaches onItemLongClick but never starts a drag.
     */
    private boolean dragStatus = true;
    @LayoutRes
    private int sectionHeadResId;
    private OnNotMoveListener onNotMoveListener;

    private ItemTouchHelper dragTouchHelper;
    private int dragToggleViewId;
    private boolean dragOnLongPress;

    public interface OnNotMoveListener {
        /**
         * A drag tried to move a row across the pinned/unpinned boundary.
         */
        void pinToUnpinNotMove();
    }

    public SelectAndDragAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    /**
     * Called on a long press before any drag starts; true when the adapter handled it.
     */
    public boolean onItemLongClick(RecyclerView.ViewHolder viewHolder) {
        return false;
    }

    /**
     * Binds a section head row laid out with the section head layout.
     */
    protected void convertHead(K holder, T item) {
    }

    public void setSectionHeadResId(@LayoutRes int sectionHeadResId) {
        this.sectionHeadResId = sectionHeadResId;
    }

    public int getSectionHeadResId() {
        return sectionHeadResId;
    }

    public void setDragStatus(boolean dragStatus) {
        this.dragStatus = dragStatus;
    }

    public void setOnNotMoveListener(OnNotMoveListener onNotMoveListener) {
        this.onNotMoveListener = onNotMoveListener;
    }

    public int getDivisionIndex() {
        return divisionIndex;
    }

    public void setDivisionIndex(int divisionIndex) {
        this.divisionIndex = divisionIndex;
    }

    /**
     * The index of the last note of the leading pinned run; -1 when no note or every note is
     * pinned.
     */
    public void computeDivisionIndex() {
        int pinnedCount = 0;
        // Counts only the leading run: the scan stops at the first item that is not a pinned Note.
        // For example, pinned, pinned, unpinned, pinned gives a count of 2 and an index of 1.
        while (pinnedCount < mData.size() && mData.get(pinnedCount) instanceof Note
                && ((Note) mData.get(pinnedCount)).isPinned()) {
            pinnedCount++;
        }
        // When no note or every note is pinned there is no boundary to guard.
        if (pinnedCount == 0 || pinnedCount == mData.size()) {
            setDivisionIndex(-1);
        } else {
            setDivisionIndex(pinnedCount - 1);
        }
    }

    @Override
    public void enableDragItem(ItemTouchHelper itemTouchHelper) {
        // Toggle id 0 makes the whole row the drag handle, with dragging on long press.
        enableDragItem(itemTouchHelper, 0, true);
    }

    @Override
    public void enableDragItem(ItemTouchHelper itemTouchHelper, int toggleViewId, boolean dragOnLongPress) {
        // super still runs so the base adapter's own drag state is set up. The copies are kept
        // because onBindViewHolder needs them.
        super.enableDragItem(itemTouchHelper, toggleViewId, dragOnLongPress);
        this.dragTouchHelper = itemTouchHelper;
        this.dragToggleViewId = toggleViewId;
        this.dragOnLongPress = dragOnLongPress;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        super.onBindViewHolder(holder, position);
        // No listener is attached when no helper has been set, long-press dragging is off, or the
        // row is one of the base adapter's fixed view types.
        if (dragTouchHelper == null || !dragOnLongPress || isFixedViewType(holder.getItemViewType())) {
            return;
        }
        // If the toggle id is set but that view is missing from this row, the whole row is used
        // instead.
        View toggleView = dragToggleViewId != 0 ? holder.getView(dragToggleViewId) : null;
        if (toggleView == null) {
            toggleView = holder.itemView;
        }
        toggleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Selection runs before startDrag, so the row is selected even when no drag
                // starts. Its result is ignored, and the listener always consumes the press.
                onItemLongClick(holder);
                if (dragStatus && itemDragEnabled) {
                    dragTouchHelper.startDrag(holder);
                }
                return true;
            }
        });
    }

    @Override
    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = getViewHolderPosition(source);
        int to = getViewHolderPosition(target);
        int division = getDivisionIndex();
        // Blocks the move when exactly one of from and to lies at or below the division. For
        // example, with division 1, a move from 0 to 2 is refused, while 2 to 3 is allowed.
        // Returning skips super, so the row stays where it is.
        if (division != -1 && ((from <= division && to > division) || (from > division && to <= division))) {
            if (onNotMoveListener != null) {
                onNotMoveListener.pinToUnpinNotMove();
            }
            return;
        }
        super.onItemDragMoving(source, target);
    }
}
