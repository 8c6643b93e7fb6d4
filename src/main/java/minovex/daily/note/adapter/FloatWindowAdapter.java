/*
 * Binds notes into cards for a floating window list: each card is framed and filled with the
 * note's theme colors, then shows either the plain body text or a checklist whose checkboxes write
 * back to the stored note. Edit, delete and share buttons pass the holder and note to an optional
 * ActionListener. The adapter also keeps pinned notes apart from the rest. computeDivisionIndex
 * counts the pinned notes at the front of mData to find the last pinned position, and
 * onItemDragMoving refuses any move that would cross that boundary.
 */
package minovex.daily.note.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Collections;
import java.util.List;

import minovex.common.utils.DpPxUtil;
import minovex.daily.note.adapter.template.SelectAndDragAdapter;
import minovex.daily.note.bean.CheckItemBean;
import minovex.daily.note.common.constants.NoteColorTheme;
import minovex.daily.note.db.Controller;
import minovex.daily.note.model.CheckListModel;
import minovex.daily.note.model.Note;
import minovex.daily.note.utils.TextViewUtils;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class FloatWindowAdapter extends SelectAndDragAdapter<Note, BaseViewHolder> {

    /**
     * Optional. Each click checks it at click time, so a listener set after binding still gets
     * events, and clicks are ignored while it is null.
     */
    ActionListener actionListener;

    public interface ActionListener {
        void onEdit(BaseViewHolder holder, Note note);
        void onDelete(BaseViewHolder holder, Note note);
        void onShare(BaseViewHolder holder, Note note);
    }

    public FloatWindowAdapter(@Nullable List<Note> data) {
        super(R.layout.item_float_window_layout, data);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder viewHolder) {
        return false;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final Note item) {
        // The rootView background must be a GradientDrawable for this cast. The frame is a 3dp
        // stroke in the theme's primary color around the theme's text background fill.
        GradientDrawable bg = (GradientDrawable) holder.getView(R.id.rootView).getBackground();
        NoteColorTheme.NoteColor noteColor = NoteColorTheme.getNoteColor(item.color);

        bg.setStroke(DpPxUtil.dp2px(mContext, 3), mContext.getResources().getColor(noteColor.primaryColor));
        bg.setColor(mContext.getResources().getColor(noteColor.textBgColor));

        // Both content areas are hidden first because holders are recycled. The branch below shows
        // only the one for this note's type: type 1 is plain text and every other type is a
        // checklist.
        holder.getView(R.id.noteRoot).setVisibility(View.GONE);
        holder.getView(R.id.checkListRoot).setVisibility(View.GONE);

        holder.setVisible(R.id.pinNote, item.isPinned());
        if (item.type == 1) {
            setNoteRoot(holder, item);
        }else {
            setCheckListRoot(holder, item);
        }
        // Listeners are replaced on every bind, so each one captures the note now shown in this
        // holder.
        holder.setOnClickListener(R.id.editNote, v -> {
            if (actionListener == null) {
                return;
            }
            actionListener.onEdit(holder, item);
        });
        holder.setOnClickListener(R.id.deleteNote, v -> {
            if (actionListener == null) {
                return;
            }
            actionListener.onDelete(holder, item);
        });
        holder.setOnClickListener(R.id.shareNote, v -> {
            if (actionListener == null) {
                return;
            }
            actionListener.onShare(holder, item);
        });
    }

    private void setCheckListRoot(BaseViewHolder holder, Note item) {
        ViewGroup rootView = holder.getView(R.id.checkListRoot);
        rootView.setVisibility(View.VISIBLE);
        // Clears rows left over from the previous note bound into this recycled holder, then one
        // row is inflated per check item.
        rootView.removeAllViews();
        final List<CheckItemBean> checkItems = CheckListModel.bodyConvertCheckList(item.getBody());

        int index = 0;
        for (final CheckItemBean data : checkItems) {
            final View contentView = LayoutInflater.from(mContext).inflate(R.layout.item_check_list_float_window, null);
            index = index + 1;
            // Only the first row shows the note title, so a checklist with no items shows neither
            // a title nor rows.
            if (index == 1) {
                TextView checkListTitleTV = (TextView)contentView.findViewById(R.id.checkListTitleTv);
                checkListTitleTV.setText(item.getTitle());
                checkListTitleTV.setVisibility(View.VISIBLE);
            }
            TextView checkItemNameEdit = (TextView) contentView.findViewById(R.id.checkItemNameEdit);
            checkItemNameEdit.setEnabled(false);
            checkItemNameEdit.setText(data.getName());
            TextViewUtils.setTextDeleteLine(checkItemNameEdit, data.isCheck());

            CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.checkCB);
            checkBox.setOnClickListener(null);
            checkBox.setChecked(data.isCheck());
            // A tap flips the bean and its strike-through, serializes the whole captured list back
            // into the note body and saves the note.
            checkBox.setOnClickListener(v -> {
                data.setCheck(!data.isCheck());
                TextViewUtils.setTextDeleteLine(checkItemNameEdit, data.isCheck());
                String body = CheckListModel.checkItemToJSONArray(checkItems).toString();
                item.setBody(body);
                Controller.getInstance().saveNote(item, item.getContentValues());
            });
            rootView.addView(contentView);
        }
    }

    private void setNoteRoot(BaseViewHolder holder, Note item) {
        holder.getView(R.id.noteRoot).setVisibility(View.VISIBLE);
        holder.setText(R.id.noteTv, item.getBody());
    }

    /**
     * Header rows get no binding.
     */
    @Override
    protected void convertHead(BaseViewHolder holder, Note item) {

    }

    @Override
    public void computeDivisionIndex() {
        // Counts the leading run of pinned notes. For pinned, pinned, unpinned the count is 2, so
        // the division index is 1, the last pinned position.
        int dividePinnedCount = 0;
        while (dividePinnedCount < mData.size() && mData.get(dividePinnedCount).isPinned()) {
            dividePinnedCount++;
        }
        if (dividePinnedCount == 0 || dividePinnedCount == mData.size()) {
            // No divider when none or all of the notes are pinned
            setDivisionIndex(-1);
        }else{
            setDivisionIndex(dividePinnedCount - 1);
        }
    }

    @Override
    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = getViewHolderPosition(source);
        int to = getViewHolderPosition(target);
        // With division index 1, a move from 0 to 2 or from 2 to 1 returns here and changes
        // nothing, while a move from 3 to 2 goes ahead.
        if (getDivisionIndex() != -1 && from <= getDivisionIndex() && to > getDivisionIndex()){
            return;
        }
        if (getDivisionIndex() != -1 && from > getDivisionIndex() && to <= getDivisionIndex()) {
            return;
        }
        // Adjacent swaps move the dragged note one step at a time, so the notes in between keep
        // their order. From 2 to 4, it swaps 2 with 3 and then 3 with 4, and the old notes at 3
        // and 4 shift up to 2 and 3.
        int p;
        if (from < to) {
            for(p = from; p < to; ++p) {
                Collections.swap(this.mData, p, p + 1);
            }
        } else {
            for(p = from; p > to; --p) {
                Collections.swap(this.mData, p, p - 1);
            }
        }

        this.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        // The drag listener is told only when one is set and dragging is enabled.
        if (this.mOnItemDragListener != null && this.itemDragEnabled) {
            this.mOnItemDragListener.onItemDragMoving(source, from, target, to);
        }
    }
}
