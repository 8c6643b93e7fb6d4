/*
 * A tab for one note label in a custom tab strip, or the special create-label tab, which inflates
 * its own layout. Background drawables come in pairs, normal and selected, looked up in two static
 * maps by label color; colors missing from either map fall back to the key-7 pair. Selecting a tab
 * swaps the drawable and raises the parent's elevation. The tabItem height moves between
 * defaultHeight and MAX_SCALE times it, either directly, from a scroll offset, or through a 150ms
 * animation.
 */
package minovex.daily.note.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import minovex.common.utils.DpPxUtil;
import minovex.daily.note.model.Label;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class NoteCustomTabView extends RelativeLayout {
    int defaultHeight;

    long labelId;
    Label label;

    private int selectRes;
    private int bgRes;
    /**
     * Shared by every tab; a color is used only when both maps hold an entry for it.
     */
    static LongSparseArray<Integer> map = new LongSparseArray<>();
    static LongSparseArray<Integer> selectMap = new LongSparseArray<>();

    // Background drawables keyed by label color; -4 is the "create label" tab.
    static {
        map.put(5L, R.drawable.label_bg_cyan);
        selectMap.put(5L, R.drawable.label_bg_cyan_selected);
        map.put(0L, R.drawable.label_bg_red);
        selectMap.put(0L, R.drawable.label_bg_red_selected);
        map.put(7L, R.drawable.label_bg_amber);
        selectMap.put(7L, R.drawable.label_bg_amber_selected);
        map.put(6L, R.drawable.label_bg_teal);
        selectMap.put(6L, R.drawable.label_bg_teal_selected);
        map.put(2L, R.drawable.label_bg_purple);
        selectMap.put(2L, R.drawable.label_bg_purple_selected);
        map.put(Label.CREATE_LABEL_ID, R.drawable.label_bg_create);
        selectMap.put(Label.CREATE_LABEL_ID, R.drawable.label_bg_create_selected);
    }

    public static final int SCALE_CRITICAL = 4;
    public static final float MAX_SCALE = 1.25f;

    public NoteCustomTabView(final Context context, final Label label) {
        super(context);
        this.label = label;
        this.labelId = label.id;
        init();
    }

    /**
     * For any id other than the create-label id, Label.find must return a label, because
     * setDrawableRes reads its color.
     */
    public NoteCustomTabView(final Context context, final long labelId) {
        super(context);
        this.labelId = labelId;
        this.label = Label.find(labelId);
        init();
    }

    private void init() {
        defaultHeight = getContext().getResources().getDimensionPixelSize(R.dimen.custom_tab_layout_item_height);

        if (labelId == Label.CREATE_LABEL_ID) {
            addView(LayoutInflater.from(getContext()).inflate(R.layout
                    .layout_tab_custom2, this, false));
        } else {
            addView(LayoutInflater.from(getContext()).inflate(R.layout
                    .layout_tab_custom, this, false));
        }

        setDrawableRes();
        // Both layouts must contain R.id.tabItem; it is the view whose background and height
        // change.
        targetView = findViewById(R.id.tabItem);
        targetView.setBackgroundResource(bgRes);
    }

    private View targetView;

    private void setDrawableRes() {
        if (labelId == Label.CREATE_LABEL_ID) {
            bgRes = map.get(Label.CREATE_LABEL_ID);
            selectRes = selectMap.get(Label.CREATE_LABEL_ID);
        } else {
            // A color missing from either map falls back to the key-7 pair; for example, color 3
            // has no entry, so it gets the amber drawables.
            if (map.get(label.color) == null || selectMap.get(label.color) == null) {
                bgRes = map.get(7L);
                selectRes = selectMap.get(7L);
            } else {
                bgRes = map.get(label.color);
                selectRes = selectMap.get(label.color);
            }
        }
    }

    public void updateLabel() {
        updateLabel(this.label);
    }

    /**
     * Sets the title only when it differs and re-derives the drawable pair. The unselected
     * background is always applied, so a selected tab needs setTabSelected again.
     */
    public void updateLabel(Label label) {
        this.label = label;
        this.labelId = label.id;
        TextView titleView = findViewById(R.id.labelNameTv);
        if (!titleView.getText().toString().equals(label.getTitle())) {
            titleView.setText(label.getTitle());
        }
        setDrawableRes();
        targetView.setBackgroundResource(bgRes);
    }

    /**
     * Selecting uses the selected drawable and lifts the parent to 5dp elevation, and unselecting
     * restores both; a tab with no parent changes only its drawable.
     */
    public void setTabSelected(boolean selected) {
        View parent = (View) this.getParent();
        if (selected) {
            getChangeView().setBackgroundResource(selectRes);
            if (parent != null) {
                ViewCompat.setElevation(parent, DpPxUtil.dp2px(getContext(), 5));
            }
        } else {
            getChangeView().setBackgroundResource(bgRes);
            if (parent != null) {
                ViewCompat.setElevation(parent, DpPxUtil.dp2px(getContext(), 0));
            }
        }
    }

    private View getChangeView() {
        return targetView;
    }

    public void setSelectedHeight() {
        int height = (int) (defaultHeight * MAX_SCALE);
        setViewHeight(getChangeView(), height);
    }

    public void setUnSelectedHeight() {
        int height = defaultHeight;
        setViewHeight(getChangeView(), height);
    }

    public void updateHeight(float offset) {
        // offset scales defaultHeight. With SCALE_CRITICAL 4 the threshold is 1 + 1/8 = 1.125,
        // midway between 1 and MAX_SCALE; offset 1.2 selects the tab at 1.2 times the default
        // height, while 1.1 unselects it.
        float per = 1 + 1f / (2 * SCALE_CRITICAL);
        if (offset > per) {
            setTabSelected(true);
        } else {
            setTabSelected(false);
        }
        int height = (int) (defaultHeight * offset);
        setViewHeight(getChangeView(), height);
    }

    /**
     * The parent must use LinearLayout.LayoutParams, or the cast throws; the -7dp margin shifts it
     * 7dp to the left.
     */
    public void setParentLeftMargin() {
        View parent = (View) getParent();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parent.getLayoutParams();
        params.leftMargin = DpPxUtil.dp2px(getContext(), -7);
        parent.setLayoutParams(params);
    }

    public void animatorChangeHeight(boolean isSelect) {
        // Starts from the current layout height. The selected state is applied on updates within
        // the first 75ms of the 150ms run, and later updates change only the height.
        ValueAnimator va = ValueAnimator.ofInt(
                getChangeView().getLayoutParams().height,
                isSelect ? (int) (defaultHeight * MAX_SCALE) : defaultHeight);
        va.setDuration(150);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.getCurrentPlayTime() <= 75L) {
                    setTabSelected(isSelect);
                }
                int height = (Integer) animation.getAnimatedValue();
                setViewHeight(getChangeView(), height);
            }
        });
        va.setTarget(getChangeView());
        va.start();
    }


    private void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Skips requestLayout when the height is unchanged, so repeated calls with the same value
        // do no layout work.
        if (params.height == height) {
            return;
        }
        params.height = height;
        view.requestLayout();
    }
}
