/*
 * Binds labels for picking one. The row whose id matches the chosen label gets a selected icon
 * tinted, and a background colored, with the colors carried by SelectedLabel. Every other row gets
 * a gray label icon on white. The matching Label is remembered while binding, so getSelectedItem
 * can return it.
 */
package minovex.daily.note.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import minovex.daily.note.model.Label;
import minovex.daily.note.presenter.LabelPickerPresenter;
import minovex.daily.note.widget.LabelViewHolder;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class LabelPickerAdapter extends BaseQuickAdapter<Label, LabelViewHolder>{
    /**
     * Holds the last bound Label whose id matched the selection. It stays null until that row has
     * been bound, and it is not cleared when the selection changes.
     */
    private Label selectedLabel;

    public LabelPickerAdapter(@LayoutRes int layoutResId, @Nullable List<Label> data) {
        super(layoutResId, data);
    }

    public LabelPickerAdapter(@Nullable List<Label> data) {
        super(data);
    }

    public LabelPickerAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    private LabelPickerPresenter.SelectedLabel selected;
    private View.OnClickListener itemOnClickListener;

    /**
     * Only stores the selection. Rows already shown keep their look until they are bound again.
     */
    public void setSelectedLabel(LabelPickerPresenter.SelectedLabel label) {
        this.selected = label;
    }

    @Override
    protected void convert(LabelViewHolder holder, Label item) {
        holder.populate(item);
        if (selected != null && item.id == selected.getId()) {
            Drawable d = holder.icon.getResources().getDrawable(R.drawable.ic_label_gray_selected_24dp);
            // Wraps the drawable so the tint list can be applied through DrawableCompat.
            d = DrawableCompat.wrap(d);
            DrawableCompat.setTintList(d, ColorStateList.valueOf(selected.getIconColor()));
            holder.icon.setImageDrawable(d);
            holder.holder.setBackgroundColor(selected.getBgColor());
            selectedLabel = item;
        } else {
            Drawable d = holder.icon.getResources().getDrawable(R.drawable.ic_label_gray_24dp);
            d = DrawableCompat.wrap(d);
            int color = holder.icon.getResources().getColor(R.color.float_toolbar_icon_color);
            int bg = holder.icon.getResources().getColor(R.color.white);
            DrawableCompat.setTintList(d, ColorStateList.valueOf(color));
            holder.icon.setImageDrawable(d);
            holder.holder.setBackgroundColor(bg);
        }
    }

    @Override
    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    public Label getSelectedItem() {
        return selectedLabel;
    }
}
