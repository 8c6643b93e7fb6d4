/*
 * Adds selection over the shown items to SelectAndDragAdapter. The selected list belongs to the
 * caller, so both sides see every change. Long presses reach onItemLongClick through the drag
 * adapter's long-click listener. The ClickListener receives each new count, and a mode change when
 * the selection goes from empty to one item or back to empty. getRealPos and getAdapterPos are
 * hooks for subclasses that show extra rows.
 */
package minovex.daily.note.adapter.template;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import minovex.daily.note.model.DatabaseModel;
import minovex.daily.note.widget.template.ModelViewHolder;

/**
 * Adapter of database models with multi-selection. selected is the caller's list of selected
 * items (shared, never replaced); a long press selects a row and starts selection mode, a click
 * in selection mode toggles the row, otherwise it is reported through the ClickListener. Rows
 * use one layout and the holder class named by the VH type argument.
 */
public abstract class ModelAdapter<T extends DatabaseModel, VH extends ModelViewHolder<T>> extends SelectAndDragAdapter<T, VH> {

    /**
     * contains and remove match items by the model's equals.
     */
    private ArrayList<T> selected;
    private ClickListener<T> clickListener;
    @LayoutRes
    private int itemViewLayout;

    public interface ClickListener<T extends DatabaseModel> {
        void onClick(T item, int position);

        void onChangeSelection(boolean hasSelected);

        void onCountSelection(int count);
    }

    public interface Filter<T extends DatabaseModel> {
        /**
         * The returned list replaces mData as the list that is shown.
         */
        ArrayList<T> getFilteredList(ArrayList<T> originals, String keyWords);
    }

    public ModelAdapter(ArrayList<T> items, ArrayList<T> selected, ClickListener<T> clickListener, @LayoutRes int itemViewLayout) {
        super(itemViewLayout, items);
        this.selected = selected;
        this.clickListener = clickListener;
        this.itemViewLayout = itemViewLayout;
    }

    public int getItemViewLayout() {
        return itemViewLayout;
    }

    /**
     * The items shown: the list given to the constructor, or the last filter result.
     */
    public List<T> getItems() {
        return mData;
    }

    /**
     * Item index for an adapter position; the same unless a subclass shows extra rows.
     */
    public int getRealPos(int adapterPosition) {
        return adapterPosition;
    }

    /**
     * Adapter position for an item index.
     */
    public int getAdapterPos(int position) {
        return position;
    }

    /**
     * Shows the filter's result over originals; originals stay the fragment's list.
     */
    public void setFilter(Filter<T> filter, ArrayList<T> originals, String keyWords) {
        // mData becomes the returned list itself, and getItems returns it until the next
        // setFilter.
        mData = filter.getFilteredList(originals, keyWords);
        notifyDataSetChanged();
    }

    public void selectAll() {
        // Clearing first keeps items that were already selected from being added twice. Afterwards
        // the selection holds exactly the shown items, not the originals. Only the count is
        // reported; onChangeSelection is not called.
        selected.clear();
        selected.addAll(mData);
        clickListener.onCountSelection(selected.size());
    }

    @Override
    protected void convert(final VH holder, T item) {
        holder.populate(item);
        // The selected state is recomputed on every bind because holders are reused.
        holder.itemView.setSelected(selected.contains(item));
        // Clicks go to the card when the row has one, as it also takes the long press.
        View clickView = holder.holder != null ? holder.holder : holder.itemView;
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind, because rows may have
                // been dragged or removed since. NO_POSITION (-1) and indexes past the end are
                // ignored.
                int position = getRealPos(holder.getAdapterPosition());
                if (position < 0 || position >= mData.size()) {
                    return;
                }
                T clicked = mData.get(position);
                // An empty selection means normal mode, so the click opens the item instead of
                // toggling it.
                if (selected.isEmpty()) {
                    clickListener.onClick(clicked, position);
                    return;
                }
                if (selected.contains(clicked)) {
                    selected.remove(clicked);
                } else {
                    selected.add(clicked);
                }
                // Uses the raw adapter position, which is what notifyItemChanged expects even when
                // getRealPos maps it to a different index.
                notifyItemChanged(holder.getAdapterPosition());
                clickListener.onCountSelection(selected.size());
                // Selection mode ends only when the selection becomes empty; toggling between
                // non-empty counts only reports the count.
                if (selected.isEmpty()) {
                    clickListener.onChangeSelection(false);
                }
            }
        });
    }

    /**
     * Selects the pressed row; the first selected row turns selection mode on.
     */
    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder viewHolder) {
        int position = getRealPos(viewHolder.getAdapterPosition());
        if (position < 0 || position >= mData.size()) {
            return false;
        }
        T item = mData.get(position);
        // A long press on a row that is already selected does not deselect it; for example, with 2
        // selected the count stays 2 and is reported again.
        if (!selected.contains(item)) {
            selected.add(item);
            if (selected.size() == 1) {
                clickListener.onChangeSelection(true);
            }
            // The row is marked in place: a rebind now would replace the holder a drag may be
            // starting on.
            viewHolder.itemView.setSelected(true);
        }
        clickListener.onCountSelection(selected.size());
        // Returns true even for a row that was already selected, marking the press as handled.
        return true;
    }
}
