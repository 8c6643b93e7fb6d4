/*
 * Draws the label tabs of the main screen. The tab at currentLabel, an adapter position that
 * defaults to 0, gets the selected background image, text in the label's theme color, bold text
 * and a 5dp elevation. Every other tab gets a flat background filled with the label's color and
 * white text. Changing currentLabel does not rebind rows, so tabs change only when bound again.
 */
package minovex.daily.note.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import com.minovex.library.base.ViewUtil;
import minovex.daily.note.common.constants.NoteColorTheme;
import minovex.daily.note.model.Label;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class MainTabLabelAdapter extends BaseQuickAdapter<Label, BaseViewHolder> {

    private int currentLabel = 0;

    public MainTabLabelAdapter(@Nullable List<Label> data) {
        super(R.layout.item_main_tab_label_layout, data);
    }

    public int getCurrentLabel() {
        return currentLabel;
    }

    public void setCurrentLabel(int currentLabel) {
        this.currentLabel = currentLabel;
    }

    @Override
    protected void convert(BaseViewHolder helper, Label item) {
        // Compared with currentLabel, so the selection follows adapter positions, not label ids.
        int position = helper.getAdapterPosition();
        helper.setText(R.id.labelNameTv, item.getTitle());
        NoteColorTheme.NoteColor noteColor = NoteColorTheme.getNoteColor(item.color);
        TextView titleTv = helper.getView(R.id.labelNameTv);
        View root = helper.getView(R.id.tabItem);
        if (currentLabel == position) {
            int textColor = noteColor.primaryColor;
            // A theme primary color of 0 means no resource, so the selected text falls back to
            // black. Unselected fills fall back to purple_dark in the same way.
            if (textColor == 0) {
                textColor = R.color.black;
            }
            titleTv.setTextColor(mContext.getResources().getColor(textColor));
            helper.setImageResource(R.id.labelBackground, R.drawable.ic_label_selected);
            titleTv.getPaint().setFakeBoldText(true);
            ViewCompat.setElevation(helper.itemView, ViewUtil.dpToPx(mContext, 5));
        } else {
            // Elevation and scale go back to 0 and 1 for unselected tabs, undoing whatever a
            // recycled holder last carried.
            ViewCompat.setElevation(helper.itemView, 0);
            root.setScaleX(1);
            root.setScaleY(1);
            int textColor = noteColor.primaryColor;
            if (textColor == 0) {
                textColor = R.color.purple_dark;
            }
            helper.setImageResource(R.id.labelBackground, R.drawable.bg_tab_label);
            ImageView labelBackground = helper.getView(R.id.labelBackground);
            // bg_tab_label must load as a GradientDrawable for this cast. Mutated, its fill takes
            // this tab's label color alone, and the text is white.
            GradientDrawable bg = (GradientDrawable) labelBackground.getDrawable().mutate();
            titleTv.setTextColor(Color.parseColor("#ffffff"));
            titleTv.getPaint().setFakeBoldText(false);
            bg.setColor(mContext.getResources().getColor(textColor));
        }
    }
}
