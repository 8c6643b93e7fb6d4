/*
 * Feeds a list of key labels to a RecyclerView and renders each cell as a key. Click handlers are
 * attached once per holder when it is created; they read the listener and the holder's current
 * adapter position at tap time, so a listener set later still receives taps. Binding treats
 * position 9 as a smaller cancel key and position 11 as a delete icon, and draws every other
 * position as a large digit.
 */
package minovex.daily.note.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class KeyboardAdapter extends RecyclerView.Adapter<KeyboardAdapter.KeyboardHolder> {
    private Context context;
    private List<String> datas;
    private OnKeyboardClickListener listener;

    public KeyboardAdapter(Context context, List<String> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public KeyboardHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_key_board, parent, false);
        KeyboardHolder holder = new KeyboardHolder(view);
        // Handlers are set here rather than in onBindViewHolder, so each holder gets one pair of
        // handlers however often it is rebound.
        setListener(holder);
        return holder;
    }

    private void setListener(final KeyboardHolder holder) {
        holder.tvKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder is
                // being removed; the position is passed on unchecked.
                if (listener != null)
                    listener.onKeyClick(view, holder, holder.getAdapterPosition());
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onDeleteClick(view, holder, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public void onBindViewHolder(KeyboardHolder holder, int position) {
        // Both views are reset first because a recycled holder may come from the delete cell,
        // which hid the text.
        holder.delete.setVisibility(View.GONE);
        holder.tvKey.setVisibility(View.VISIBLE);
        // Relies on the 12-entry order that KeyboardView builds, where index 9 is cancel and index
        // 11 is delete.
        if (position == 9) {
            //cancel
            holder.tvKey.setText(datas.get(position));
            holder.tvKey.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            holder.tvKey.setTextColor(Color.WHITE);
        } else if (position == 11) {
            // The list entry at position 11 is never shown as text; the delete view stands in for
            // it.
            holder.delete.setVisibility(View.VISIBLE);
            holder.tvKey.setVisibility(View.GONE);
        } else {
            holder.tvKey.setText(datas.get(position));
            holder.tvKey.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 31);
            // 0xe6ffffff is white with alpha 0xe6, about 90% opaque.
            holder.tvKey.setTextColor(0xe6ffffff);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no keys.
        return datas == null ? 0 : datas.size();
    }

    public void setOnKeyboardClickListener(OnKeyboardClickListener listener) {
        this.listener = listener;
    }

    class KeyboardHolder extends RecyclerView.ViewHolder {
        private View convertView;
        public TextView tvKey;
        public View delete;

        public KeyboardHolder(View convertView) {
            super(convertView);
            this.convertView = convertView;
            tvKey = (TextView) convertView.findViewById(R.id.tv_key);
            delete = convertView.findViewById(R.id.delete);
        }
    }

    public interface OnKeyboardClickListener {
        void onKeyClick(View view, RecyclerView.ViewHolder holder, int position);

        void onDeleteClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
