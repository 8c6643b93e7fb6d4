/*
 * Holds the views of an editable label row and fills both the read-only label text and the editor
 * with the label's title.
 */
package minovex.daily.note.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import minovex.daily.note.model.Label;
import minovex.daily.note.widget.template.ModelViewHolder;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class LabelEditViewHolder extends ModelViewHolder<Label> {
    public ImageView icon;
    public ImageView delete;
    public ImageView pencil;
    public ImageView confirm;
    public TextView label;

    public EditText editor;

    public LabelEditViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.icon);
        delete = itemView.findViewById(R.id.delete);
        label = itemView.findViewById(R.id.label);
        editor = itemView.findViewById(R.id.label_edit);
        pencil = itemView.findViewById(R.id.pencil);
        confirm = itemView.findViewById(R.id.confirm);
    }

    @Override
    public void populate(Label data) {
        label.setText(data.getTitle());
        editor.setText(data.getTitle());
    }
}
