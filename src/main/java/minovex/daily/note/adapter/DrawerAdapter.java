/*
 * Builds a navigation drawer list from a fixed row layout: a notes entry, a separator, an optional
 * label header, one row per label, an edit-labels row, a separator and a trash row. prepare turns
 * the size of labelsList into row positions. getItemViewType and onBindViewHolder both read those
 * positions, and the data observer calls prepare again on every full data change. Clicks on label
 * rows go to LabelItemClickListener with the label's id and title; clicks on any other row go to
 * DrawerItemClickListener with that row's type.
 */
package minovex.daily.note.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import minovex.daily.note.model.DrawerViewHolder;
import minovex.daily.note.model.Label;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerViewHolder> {

    public static final int TYPE_SPLITTER = 0;
    public static final int TYPE_ABOUT = 1;
    public static final int TYPE_BACKUP = 2;
    public static final int TYPE_RESTORE = 3;
    public static final int TYPE_SETTINGS = 4;
    public static final int TYPE_TRASH = 5;
    public static final int TYPE_NOTES = 6;
    public static final int TYPE_DRAWER_LABELS_HEADER = 7;
    public static final int TYPE_DRAWER_LABELS_ITEM = 8;
    public static final int TYPE_DRAWER_LABELS_FOOTER = 9;
    public static final int TYPE_DRAWER = 10;
    public static final int TYPE_GOPRO = 11;
    private LabelItemClickListener labelItemClickListener;
    private Context context;
    private DrawerItemClickListener drawerItemClickListener;
    private ArrayList<Label> labelsList;
    private int posNotes;
    private int posNotesSplitter;
    private int posLabelHeader;
    private int posLabelFooter;
    private int posLabelSplitter;
    private int posTrash;
    private int posTrashSplitter;
    private int posArchived;
    /**
     * Recomputes the positions when the observer is told the data changed, so a caller that edits
     * the shared label list in place and then calls notifyDataSetChanged gets a matching layout.
     */
    private RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            prepare();
        }
    };

    public DrawerAdapter(Context context, DrawerItemClickListener drawerItemClickListener, ArrayList<Label> labelsList) {
        this.context = context;
        this.drawerItemClickListener = drawerItemClickListener;
        this.labelsList = labelsList;
        // Positions are computed before the observer is registered, so they are ready for the
        // first layout.
        prepare();

        registerAdapterDataObserver(adapterDataObserver);
    }

    public DrawerAdapter(Context context, DrawerItemClickListener drawerItemClickListener, LabelItemClickListener labelItemClickListener, ArrayList<Label> labelsList) {
        this.context = context;
        this.drawerItemClickListener = drawerItemClickListener;
        this.labelItemClickListener = labelItemClickListener;
        this.labelsList = labelsList;
        prepare();

        registerAdapterDataObserver(adapterDataObserver);
    }

    /**
     * With two labels: notes 0, separator 1, header 2, labels 3 and 4, footer 5, label separator
     * 6, trash 7, trash separator 8. With no labels the header is set to -1 and the footer takes
     * position 2, which gives label separator 3, trash 4 and trash separator 5.
     */
    private void prepare() {
        posNotes = 0;
        posNotesSplitter = posNotes + 1;
        posLabelHeader = posNotesSplitter + 1;
        if (labelsList != null && !labelsList.isEmpty()) {
            posLabelFooter = posLabelHeader + labelsList.size() + 1;
        } else {
            posLabelFooter = posLabelHeader;
            posLabelHeader = -1;
        }
        posLabelSplitter = posLabelFooter + 1;
        posTrash = posLabelSplitter + 1;
        posTrashSplitter = posTrash + 1;
    }

    @Override
    public int getItemCount() {

        // Counts n + 6 rows for n labels and 5 rows with no labels, so the last index always
        // equals posTrash and the row computed for the trash separator lies outside the list.
        int count;
        if ((labelsList == null) || labelsList.isEmpty()) {
            count = 2;
        } else {
            count = 3 + labelsList.size();
        }
        count++;
        return count + 1 + 1;
    }

    @Override
    public DrawerViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (viewType) {
            case TYPE_SPLITTER:
                return new DrawerViewHolder(inflater.inflate(R.layout.drawer_separator, parent, false));
            case TYPE_DRAWER:
                return new DrawerViewHolder(inflater.inflate(R.layout.drawer_item, parent, false));

            case TYPE_DRAWER_LABELS_ITEM:
                return new DrawerViewHolder(inflater.inflate(R.layout.drawer_item, parent, false));
            case TYPE_DRAWER_LABELS_HEADER:
                return new DrawerViewHolder(inflater.inflate(R.layout.drawer_group_header, parent, false));

            case TYPE_NOTES:
                // The notes row takes its layout parameters from the parent of the RecyclerView;
                // it is not attached there.
                return new DrawerViewHolder(inflater.inflate(R.layout.drawer_item, (ViewGroup) parent.getParent(), false));

            case TYPE_DRAWER_LABELS_FOOTER:
                return new DrawerViewHolder(inflater.inflate(R.layout.drawer_item, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final DrawerViewHolder holder, int position) {
        // Separator rows match no branch, so their holder keeps whatever type it had before.
        if (posNotes == position) {
            holder.icon.setImageResource(R.drawable.drawer_note);
            holder.title.setText(context.getString(R.string.app_name));
            holder.type = TYPE_NOTES;
        } else if (posLabelHeader != -1 && posLabelHeader == position) {
            holder.title.setText(R.string.drawer_labels_title);
            holder.groupAction.setText(R.string.edit);
            holder.type = TYPE_DRAWER_LABELS_HEADER;
        } else if (posLabelHeader != -1 && position > posLabelHeader && position < posLabelFooter) {
            holder.icon.setImageResource(R.drawable.ic_label_24dp);
            // Converts the position to a list index: with the header at 2, position 3 maps to
            // label 0.
            holder.title.setText(labelsList.get(position - (posLabelHeader + 1)).getTitle());
            // Stores the label id as the view tag, and the click handler below reads it back as a
            // long.
            holder.view.setTag(labelsList.get(position - (posLabelHeader + 1)).id);
            holder.type = TYPE_DRAWER_LABELS_ITEM;
        } else if (posLabelFooter == position) {
            holder.icon.setImageResource(R.drawable.ic_label_edit_pencil);
            holder.title.setText(R.string.edit_label_title);
            holder.type = TYPE_DRAWER_LABELS_FOOTER;
        } else if (posLabelFooter != position && posTrash == position) {
            holder.icon.setImageResource(R.drawable.drawer_delete_black_24dp);
            holder.title.setText(R.string.recycle_bin);
            holder.type = TYPE_TRASH;
        }

        setDrawerItemOnClickListener(holder);

    }

    private void setDrawerItemOnClickListener(final DrawerViewHolder holder) {
        // The listener reads holder.type when the click happens, so it reports the type set by the
        // latest bind.
        if (holder.type != TYPE_DRAWER_LABELS_ITEM) {
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerItemClickListener.onClick(holder.type);
                }
            });
        } else {
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    labelItemClickListener.onClick((long) v.getTag(), holder.title.getText().toString());
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Stays -1 without labels, so no position can count as a label row.
        int minLabel = -1;
        int maxLabel = -1;
        if (labelsList != null && !labelsList.isEmpty()) {
            minLabel = posLabelHeader + 1;
            maxLabel = posLabelHeader + labelsList.size();
        }

        if (position == posNotes) {
            return TYPE_NOTES;
        } else if (position == posNotesSplitter) {
            return TYPE_SPLITTER;
        } else if (position == posLabelFooter) {
            return TYPE_DRAWER_LABELS_FOOTER;
        } else if (position == posLabelSplitter || position == posTrashSplitter) {
            return TYPE_SPLITTER;
        } else if ((labelsList != null) && !labelsList.isEmpty() && position == posLabelHeader) {

            return TYPE_DRAWER_LABELS_HEADER;
        } else if ((labelsList != null) && !labelsList.isEmpty() && position >= minLabel && position <= maxLabel) {
            return TYPE_DRAWER_LABELS_ITEM;
        } else {
            return TYPE_DRAWER;
        }
    }

    public interface DrawerItemClickListener {
        void onClick(int id);
    }

    public interface LabelItemClickListener {
        void onClick(long id, String title);
    }
}
