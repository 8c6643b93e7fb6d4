/*
 * Binds a Label's title to a row that has an icon and a text view.
 */
package minovex.daily.note.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import minovex.daily.note.model.Label;
import minovex.daily.note.widget.template.ModelViewHolder;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class LabelViewHolder extends ModelViewHolder<Label> {
    public ImageView icon;
    public TextView label;

    public LabelViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.icon);
        label = itemView.findViewById(R.id.label);
    }

    @Override
    public void populate(Label data) {
        label.setText(data.getTitle());
        label.setVisibility(View.VISIBLE);
    }
}
