/*
 * Each row reads the three arrays at the same position, and the row count comes from choices.
 * selectedItems must therefore be at least as long as choices, while values may be null or
 * shorter.
 */
package minovex.daily.note.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

/**
 * Spinner adapter for the reminder dialog. The closed spinner shows selectedItems[position]
 * (e.g. the chosen date), the drop-down lists choices[position] with values[position], when
 * given and not empty, on the right (e.g. "Morning  08:00"). The arrays are read on every
 * bind, so refilling selectedItems and calling notifyDataSetChanged updates the shown text.
 */
public class ReminderSpinnerItemAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] choices;
    private String[] selectedItems;
    private String[] values;

    public ReminderSpinnerItemAdapter(Context context, String[] choices, String[] selectedItems, String[] values) {
        this.inflater = LayoutInflater.from(context);
        this.choices = choices;
        this.selectedItems = selectedItems;
        this.values = values;
    }

    @Override
    public int getCount() {
        // choices alone sets the row count, for both the closed view and the drop-down.
        return choices.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the choice label, not the text shown in the closed spinner.
        return choices[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is; the text is set on every call, so it never keeps
        // stale text.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_reminder_spinner, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(selectedItems[position]);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_reminder_spinner_dropdown, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(choices[position]);
        TextView value = convertView.findViewById(R.id.value);
        // The three checks cover a null array, a shorter array and an empty entry; for example,
        // with values of length 2, row 3 hides its value. Visibility is set both ways because
        // convertView may come from a row that showed a value.
        if (values != null && position < values.length && !TextUtils.isEmpty(values[position])) {
            value.setVisibility(View.VISIBLE);
            value.setText(values[position]);
        } else {
            value.setVisibility(View.GONE);
        }
        return convertView;
    }
}
