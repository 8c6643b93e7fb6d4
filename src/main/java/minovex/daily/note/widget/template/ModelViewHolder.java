/*
 * Base holder for rows bound to DatabaseModel items: the constructor looks up the holder view
 * once, and subclasses fill the row in populate.
 */
package minovex.daily.note.widget.template;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

import minovex.daily.note.model.DatabaseModel;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

/**
 * Row holder of a ModelAdapter; holder is the row's R.id.holder card, the drag handle and the
 * view a note paints its background on.
 */
public abstract class ModelViewHolder<T extends DatabaseModel> extends BaseViewHolder {
    /**
     * Per-instance log tag, the simple name of the concrete subclass.
     */
    protected String TAG = getClass().getSimpleName();
    public View holder;

    public ModelViewHolder(View itemView) {
        super(itemView);
        // Null when the row layout has no view with this id.
        holder = itemView.findViewById(R.id.holder);
    }

    public abstract void populate(T item);
}
