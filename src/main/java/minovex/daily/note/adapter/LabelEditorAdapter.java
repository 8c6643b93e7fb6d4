/*
 * Binds labels into edit rows whose delete, pencil and confirm buttons and inline editor report to
 * an ItemClickListener. Each callback passes the label, its holder and its bound position, so the
 * listener can change that row's state itself. Rows are inflated from the layout given to the
 * constructor, and the label at each position is read from getItems().
 */
package minovex.daily.note.adapter;

import android.support.annotation.LayoutRes;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import minovex.daily.note.adapter.template.ModelAdapter;
import minovex.daily.note.model.Label;
import minovex.daily.note.widget.LabelEditViewHolder;

public class LabelEditorAdapter extends ModelAdapter<Label, LabelEditViewHolder> {
    /**
     * Set only by the five-argument constructor and there is no setter, so while it is null no row
     * ever gets its controls wired.
     */
    private ItemClickListener itemClickListener;

    /**
     * This constructor leaves itemClickListener unset, so the rows' controls report nothing.
     */
    public LabelEditorAdapter(ArrayList<Label> items,
                              ArrayList<Label> filteredItems,
                              ClickListener<Label> clickListener,
                              @LayoutRes int itemViewLayout) {

        super(items, filteredItems, clickListener, itemViewLayout);
    }

    public LabelEditorAdapter(ArrayList<Label> items,
                              ArrayList<Label> filteredItems,
                              ClickListener<Label> clickListener,
                              ItemClickListener itemClickListener,
                              @LayoutRes int itemViewLayout) {

        super(items, filteredItems, clickListener, itemViewLayout);

        this.itemClickListener = itemClickListener;
    }

    @Override
    public LabelEditViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflates against the parent to get its layout params but passes false, so RecyclerView
        // attaches the row itself.
        return new LabelEditViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(getItemViewLayout(), parent, false));
    }

    @Override
    public void onBindViewHolder(final LabelEditViewHolder holder, final int position) {
        final Label item = getItems().get(position);
        holder.populate(item);
        if (itemClickListener == null) {
            return;
        }

        // Each callback captures the position given at this bind. If items move without a rebind,
        // it can differ from the row's current place.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onDeleteClick(item, holder, position);
            }
        });

        holder.pencil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onPencilClick(item, holder, position);
            }
        });

        holder.confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onConfirmClick(item, holder, position);
            }
        });

        holder.editor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onEditorClick(item, holder, position);
            }
        });

        // Fires both when the editor gains focus and when it loses it, with hasFocus telling
        // which.
        holder.editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                itemClickListener.onEditorFocused(item, holder, position, hasFocus);
            }
        });

        holder.editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The listener's return value goes straight back to the TextView: true marks the
                // action as handled, and false lets the default handling run.
                return itemClickListener.onEditorAction(item, holder, position, actionId, event);
            }
        });
    }

    /**
     * Callbacks for one row's controls. Each method gets the label bound to the row, its holder
     * and the position from the last bind.
     */
    public interface ItemClickListener {
        void onDeleteClick(Label item, LabelEditViewHolder viewHolder, int position);
        void onPencilClick(Label item, LabelEditViewHolder viewHolder, int position);
        void onConfirmClick(Label item, LabelEditViewHolder viewHolder, int position);

        void onEditorClick(Label item, LabelEditViewHolder viewHolder, int position);
        void onEditorFocused(Label item, LabelEditViewHolder viewHolder, int position, boolean hasFocus);
        boolean onEditorAction(Label item, LabelEditViewHolder viewHolder, int position, int id, KeyEvent keyEvent);
    }

}
