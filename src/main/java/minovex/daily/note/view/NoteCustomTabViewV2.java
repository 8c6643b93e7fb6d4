/*
 * Renders one label's tab: it inflates one of two tab layouts, then builds three drawables from
 * the label's colour. These are a plain background, a tinted selected background and a tinted
 * bottom-line background. Selecting the tab swaps the tab item's background and paints the shared
 * bottom line view with the label's colour. setShareBottomLine must be called before any
 * selection, because selecting uses that view.
 */
package minovex.daily.note.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import minovex.daily.note.model.Label;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class NoteCustomTabViewV2 extends FrameLayout {

    long labelId;
    Label label;
    private View targetView;
    private View shareBottomLine;
    int defaultHeight;

    Drawable backgroundDrawable;
    Drawable selectDrawable;
    Drawable shareBottomLineDrawable;


    /**
     * Maps a label's colour code to a colour resource for codes 1 to 6. A code with no entry gets
     * no mapped colour, and setDrawableRes falls back to color1.
     */
    static LongSparseArray<Integer> map = new LongSparseArray();

    static {
        map.put(1, R.color.color1);
        map.put(2, R.color.color2);
        map.put(3, R.color.color3);
        map.put(4, R.color.color4);
        map.put(5, R.color.color5);
        map.put(6, R.color.color6);
    }

    /**
     * labelId and label are set before init because init picks the layout from labelId and
     * setDrawableRes reads label.color.
     */
    public NoteCustomTabViewV2(Context context, long labelId) {
        super(context);
        this.labelId = labelId;
        label = Label.find(labelId);
        init();
    }

    public NoteCustomTabViewV2(Context context, Label label) {
        super(context);
        this.label = label;
        this.labelId = label.id;
        init();
    }

    /**
     * Only setTabSelected(true) uses this view, so it must be set before a tab is selected.
     */
    public void setShareBottomLine(View view){
        shareBottomLine = view;
    }

    private void init() {
        Context context = getContext();

        defaultHeight = context.getResources().getDimensionPixelSize(R.dimen.custom_tab_layout_item_height);
        // label id -4 uses the alternate tab layout
        if(labelId==Label.CREATE_LABEL_ID) {
            addView(LayoutInflater.from(getContext()).inflate(R.layout.layout_tab_custom2, this, false));
        }else{
            addView(LayoutInflater.from(getContext()).inflate(R.layout.layout_tab_custom, this, false));
        }
        setDrawableRes();
        // The tab item is found only after the layout is added, so both inflated layouts must
        // contain a view with this id.
        targetView = findViewById(R.id.tabItem);
        targetView.setBackground(backgroundDrawable);
    }

    private void setDrawableRes() {
        backgroundDrawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_tab_label);
        // For example, a label with colour 4 maps to color4, while colour 0 or 7 has no entry and
        // gets color1.
        Integer mappedColor = map.get(label.color);
        int color = mappedColor == null ? R.color.color1 : mappedColor;
        // mutate() gives this drawable its own state, so tinting it does not change other
        // drawables loaded from the same resource, such as backgroundDrawable.
        GradientDrawable selectedBackground = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.bg_tab_label).mutate();

        int colorValue = ContextCompat.getColor(getContext(), color);
        selectedBackground.setColor(colorValue);
        selectDrawable = selectedBackground;

        // The bottom line gets the same colour value as the selected background, so the line and
        // the selected tab always match.
        GradientDrawable bottomLineBackground = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.bg_tab_label_bottom).mutate();
        bottomLineBackground.setColor(colorValue);
        shareBottomLineDrawable = bottomLineBackground;
    }

    public void updateLabel() {
        updateLabel(label);
    }

    public void updateLabel(Label label) {
        this.label = label;
        this.labelId = label.id;

        //title
        TextView textView = ((TextView) findViewById(R.id.labelNameTv));
        // setText is skipped when the title is unchanged.
        if (!textView.getText().toString().equals(label.getTitle())) {
            textView.setText(label.getTitle());
        }
        //background
        setDrawableRes();
        // Rebuilding the drawables and applying the plain background leaves the tab looking
        // unselected until setTabSelected(true) is called again.
        targetView.setBackground(backgroundDrawable);
    }

    private View getChangeView() {
        return targetView;
    }

    public void setTabSelected(boolean select) {
        if (select) {
            shareBottomLine.setBackground(shareBottomLineDrawable);

            // Deselecting restores only the tab background and leaves the shared bottom line as it
            // was, so the next selected tab repaints it.
            getChangeView().setBackground(selectDrawable);
        } else {
            getChangeView().setBackground(backgroundDrawable);
        }
    }

    /**
     * This changes no height; it only switches the selected or plain backgrounds through
     * setTabSelected.
     */
    public void animatorChangeHeight(boolean isSelect) {
        setTabSelected(isSelect);
    }

}
