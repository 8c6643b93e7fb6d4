/*
 * Binds one Note to a list or grid card: pin, reminder and label indicators, a background taken
 * from a skin or the note color, title and body text with strike-through for checked notes, and,
 * for checklist notes, a capped number of check rows. populate is the entry point. It reads
 * viewMode, layoutId and showLabel, so their setters must run before it. viewMode picks which
 * indicators show, and layoutId picks the list or grid path. Check rows come from
 * CheckListViewCache and go back to it, so each bind recycles the previous rows before it appends
 * new ones.
 */
package minovex.daily.note.widget;

import android.graphics.Color;
import android.support.v4.os.TraceCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.socks.library.KLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import com.minovex.library.base.TextUtil;
import minovex.common.utils.skin.SkinUtil;
import minovex.daily.note.bean.CheckItemBean;
import minovex.daily.note.common.constants.NoteColorTheme;
import minovex.daily.note.manager.CheckListViewCache;
import minovex.daily.note.manager.ThemeManager;
import minovex.daily.note.manager.VIPManager;
import minovex.daily.note.manager.ViewModeStatusManager;
import minovex.daily.note.model.Note;
import minovex.daily.note.model.skin.SkinConfigEntity;
import minovex.daily.note.model.skin.SkinEntity;
import minovex.daily.note.skin.load.SkinImgLoad;
import minovex.daily.note.utils.TextViewUtils;
import minovex.daily.note.widget.template.ModelViewHolder;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class NoteViewHolder extends ModelViewHolder<Note> {
    /**
     * Row cap for checklist notes that have a grid title. The first holder built reads it from the
     * loadCheckListCount integer resource, and every instance then shares it; zero means it has
     * not been loaded yet.
     */
    private static int loadCheckListCount;
    public TextView textBody;
    public TextView label;
    public TextView title;

    public AppCompatImageView remindIcon;
    public TextView remindTime;
    public View remindContainer;

    private LinearLayout checkListLL;
    private ViewGroup checkListRL;
    private View pinnedIv;

    /**
     * This formatter and calendar are static, so all holders share them. populate sets alert to
     * the note's reminder time just before the grid branch formats it.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");
    private static Calendar alert = Calendar.getInstance();
    private boolean showLabel = true;
    private int viewMode = 0;
    /**
     * Layout resource of this holder. populate takes the list path only when this equals
     * R.layout.item_note_list, and the grid path otherwise.
     */
    private int layoutId;

    public NoteViewHolder(View itemView) {
        super(itemView);
        textBody = (TextView) itemView.findViewById(R.id.body);
        label = (TextView) itemView.findViewById(R.id.label);
        remindContainer = itemView.findViewById(R.id.remind_container);
        checkListLL = (LinearLayout) itemView.findViewById(R.id.checkListItemLL);
        checkListRL = (ViewGroup) itemView.findViewById(R.id.checkListRL);
        title = (TextView) itemView.findViewById(R.id.title);
        remindIcon = (AppCompatImageView) itemView.findViewById(R.id.remind_icon);
        remindTime = (TextView) itemView.findViewById(R.id.remind_time);
        pinnedIv = itemView.findViewById(R.id.pinned_iv);
        if (loadCheckListCount == 0)
            loadCheckListCount = itemView.getContext().getResources().getInteger(R.integer.loadCheckListCount);
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    private boolean isLabelShown(Note note) {
        return isShowLabel() && note.getLabel() != null && !note.getLabel().isEmpty();
    }

    /**
     * Appends up to loadCount check rows to checkListLL, reusing pooled views and inflating only
     * when the pool is empty. For example, 5 items with loadCount 2 add 2 rows, and a null item
     * list adds none. Rows are appended rather than replaced, so this relies on populate having
     * recycled the old rows first.
     */
    private void setGridListItem(Note note, int loadCount) {
        List<CheckItemBean> checkItemBeans = note.getCheckItemBeans();
        if (null == checkItemBeans) return;
        int size = checkItemBeans.size() >= loadCount ? loadCount : checkItemBeans.size();
        for (int i = 0; i < size; i++) {
            CheckItemBean itemBean = checkItemBeans.get(i);
            String name = itemBean.getName();
            boolean isCheck = itemBean.isCheck();
            View view = CheckListViewCache.INSTANCE.getCheckList();
            if (view == null) {
                view = LayoutInflater.from(checkListLL.getContext()).inflate(R.layout.view_item_main_check_list, checkListLL, false);
            }
            TextView nameView = view.findViewById(R.id.name);

            nameView.setText(name);

            if (isCheck) {
                TextViewUtils.setTextDeleteLine(nameView, isCheck);
            }
            checkListLL.addView(view);
        }
    }

    /**
     * Reads the title TextView, which populate has already filled. A checklist with no title shows
     * 2 rows in list layout, and one with a title shows 1.
     */
    private void setListItem(Note note) {
        if (TextUtil.isEmpty(title.getText())) {
            setGridListItem(note, 2);
        } else {
            setGridListItem(note, 1);
        }
    }

    /**
     * Type 4 notes show their check rows: 7 when the grid title is empty, otherwise the
     * resource-driven cap. Other notes hide the check list and fit the body to the card height.
     */
    private void showGridView(final Note item) {
        if (item.type == 4) {
            checkListRL.setVisibility(View.VISIBLE);
            if (TextUtil.isEmpty(item.getCheckListGridTitle())) {
                setGridListItem(item, 7);
            } else {
                setGridListItem(item, loadCheckListCount);
            }
        } else {
            checkListRL.setVisibility(View.GONE);

            int lineHeight = textBody.getLineHeight();
            final TextView textView = textBody;
            // The view's height is known only after layout, so a one-shot pre-draw listener
            // removes itself, counts the whole lines that fit and keeps one fewer. For example, a
            // 300 px body with 40 px lines fits 7 lines and gets a max of 6. Setting the text
            // again applies the new limit.
            textBody.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    textView.getViewTreeObserver().removeOnPreDrawListener(this);
                    int linecount = textView.getHeight() / lineHeight;
                    textView.setMaxLines(linecount - 1);
                    textView.setText(item.getBody());
                    return true;
                }
            });
        }
    }

    private void showListView(Note item) {
        if (item.type == 4) {
            checkListLL.setVisibility(View.VISIBLE);
            setListItem(item);
        } else {
            checkListLL.setVisibility(View.GONE);
        }
    }

    @Override
    public void populate(Note item) {
        TraceCompat.beginSection("NotePopulate");

        NoteColorTheme.NoteColor noteColor = NoteColorTheme.getNoteColor(item.color);
        // This is set before the mode checks because the grid branch formats the shared calendar
        // for the reminder time label.
        alert.setTimeInMillis(item.getReminderTime());
        if (item.isPinned()) {
            pinnedIv.setVisibility(View.VISIBLE);
        } else pinnedIv.setVisibility(View.GONE);
        // List mode shows only the alarm icon. Grid mode also shows the label and the formatted
        // reminder time, and hides an absent label with INVISIBLE so its space is kept.
        if (viewMode == ViewModeStatusManager.MODE_LIST) {
            if (item.isReminderEnabled()) {
                remindIcon.setVisibility(View.VISIBLE);
            } else {
                remindIcon.setVisibility(View.GONE);
            }
        } else if (viewMode == ViewModeStatusManager.MODE_GRID) {
            if (isLabelShown(item)) {
                label.setVisibility(View.VISIBLE);
                label.setText(item.getLabel());
            } else {
                label.setVisibility(View.INVISIBLE);
            }
            if (item.isReminderEnabled()) {
                remindIcon.setVisibility(View.VISIBLE);
                remindTime.setVisibility(View.VISIBLE);
                remindTime.setText(simpleDateFormat.format(alert.getTime()));
            } else {
                remindIcon.setVisibility(View.GONE);
                remindTime.setVisibility(View.GONE);
            }
        }
        // Background priority: an active skin (mode 0 only), then a skin entity if the user is VIP
        // or it is free, then the plain note color. textColor is handed to the
        // strike-through calls.
        SkinEntity skinEntity = ThemeManager.getInstance().getSkinEntity(item.getPaper());
        // Default colors. The skin-config branch may replace textColor with the skin's color, and
        // the plain-color branch sets it to black_alpha_87.
        int textColor = title.getResources().getColor(R.color.black_alpha_54);
        int sub_text = title.getResources().getColor(R.color.note_list_label_text_color);
        if (SkinUtil.isSkinActived(holder.getContext(), item.getPaper()) && viewMode == ViewModeStatusManager.MODE_GRID) {
            holder.setBackgroundDrawable(SkinUtil.getDrawableFromSkin(holder.getContext(), item.getPaper(), "note_list_bg"));
        } else if (skinEntity != null && (VIPManager.getInstance().isVIP() || skinEntity.isFree())) {
            SkinConfigEntity config = skinEntity.getConfig();
            // Color.parseColor throws IllegalArgumentException if the configured string is not a
            // valid color.
            if (config != null)
                textColor = Color.parseColor(config.getNote_text_color());
            String img1 = skinEntity.getImg1();
            KLog.e(TAG, "img 111: " + img1);
            SkinImgLoad.get().loadImage(skinEntity.getImg1(), holder);
        } else {
            holder.setBackgroundColor(holder.getResources().getColor(noteColor.textBgColor));
            textColor = holder.getResources().getColor(R.color.black_alpha_87);
            sub_text = holder.getResources().getColor(R.color.note_list_label_text_color);
            remindIcon.setImageResource(R.drawable.ic_alarm);
        }
        // This local title shadows the title field, so the TextView is reached through this.title
        // below.
        String title = item.getTitle();

        // Checklist notes take their title from the grid title and hide the body view.
        if (item.type == 4) {
            title = item.getCheckListGridTitle();
            textBody.setVisibility(View.GONE);
        } else {
            textBody.setVisibility(View.VISIBLE);
            textBody.setText(item.getBody());
        }
        // An empty title hides the view. The title gets strike-through only when it is visible,
        // while the body always gets it.
        if (TextUtil.isEmpty(title)) {
            this.title.setVisibility(View.GONE);
            this.title.setText(title);
        } else {
            this.title.setVisibility(View.VISIBLE);
            this.title.setText(title);
            TextViewUtils.setTextDeleteLine(this.title, item.isChecked(), textColor);
        }
        TextViewUtils.setTextDeleteLine(textBody, item.isChecked(), textColor);

        // Returns the previous bind's check rows to the pool. Without this, rows from earlier
        // notes would pile up, because setGridListItem only appends.
        CheckListViewCache.INSTANCE.recycleCheckList(checkListLL);
        // List layout limits the body to 2 lines when there is no title and to 1 when there is.
        if (R.layout.item_note_list == layoutId) {
            if (TextUtil.isEmpty(title))
                textBody.setMaxLines(2);
            else textBody.setMaxLines(1);
            showListView(item);
        } else {
            label.setTextColor(sub_text); // label
            showGridView(item);
        }

        TraceCompat.endSection();
    }

    public boolean isShowLabel() {
        return showLabel;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }
}
