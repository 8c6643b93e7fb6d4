/*
 * Holds the views of one drawer row, looked up once by id when the holder is built, so that
 * binding reuses them instead of searching the layout again.
 */
package minovex.daily.note.model;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

/**
 * One drawer row; type is the DrawerAdapter row type the row was last bound as. Views a row
 * layout lacks stay null.
 */
public class DrawerViewHolder extends RecyclerView.ViewHolder {
    public View view;
    public ImageView icon;
    public TextView title;
    public TextView groupAction;
    /**
     * Left 0 by the constructor.
     */
    public int type;

    public DrawerViewHolder(View itemView) {
        super(itemView);
        view = itemView;
        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.title);
        groupAction = itemView.findViewById(R.id.action);
    }
}
