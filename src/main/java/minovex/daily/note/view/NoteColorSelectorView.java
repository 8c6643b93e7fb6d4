/*
 * A note color picker in which six stacked swatches fan out sideways and fold back. Tapping the
 * visible swatch or the control view opens the row. Tapping a swatch while the row is open records
 * its tag as the color, tells selectedListener, and folds the row back with only that swatch
 * showing. isShow tracks whether the row is open and is flipped by beginColorAnimator.
 * showListener hears true when opening starts and false once the last swatch has finished closing.
 * setCurrentColor sets the shown swatch from outside without notifying anyone.
 */
package minovex.daily.note.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import minovex.common.utils.DpPxUtil;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class NoteColorSelectorView extends FrameLayout {
    /**
     * Indexed 0 to 5; swatch i carries the tag i + 1, and colorMarkViews[i] is its selection mark.
     */
    View[] colorViews;
    View[] colorMarkViews;
    String TAG = "NoteColorSelectorView";
    private View selectorControlView;
    private int colorViewWidth;
    private int colorViewMargin;
    private View currentSelectedView;
    /**
     * Index of the current color in colorViews; it starts at 5, the sixth swatch.
     */
    private int selectColorViewIndex;

    private final int color1 = 1;
    private final int color2 = 2;
    private final int color3 = 3;
    private final int color4 = 4;
    private final int color5 = 5;
    private final int color6 = 6;
    private View backView;
    boolean isShow = false;
    ColorSelectedListener selectedListener;
    /**
     * Called without a null check in beginColorAnimator, so it must be set before any swatch or
     * the control view is tapped.
     */
    ColorShowListener showListener;

    public NoteColorSelectorView(@NonNull final Context context) {
        this(context, null);
    }

    public NoteColorSelectorView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoteColorSelectorView(@NonNull final Context context, @Nullable final AttributeSet attrs,
                                 final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        colorViews = new View[6];
        colorMarkViews = new View[6];
        init();
    }

    private void init() {

        LayoutInflater
                .from(getContext())
                .inflate(R.layout.view_note_color_selector, this, true);
        colorViews[0] = findViewById(R.id.color1);
        colorViews[1] = findViewById(R.id.color2);
        colorViews[2] = findViewById(R.id.color3);
        colorViews[3] = findViewById(R.id.color4);
        colorViews[4] = findViewById(R.id.color5);
        colorViews[5] = findViewById(R.id.color6);
        // The swatches start hidden until setCurrentColor or an animation shows one.
        colorViews[0].setVisibility(View.INVISIBLE);
        colorViews[1].setVisibility(View.INVISIBLE);
        colorViews[2].setVisibility(View.INVISIBLE);
        colorViews[3].setVisibility(View.INVISIBLE);
        colorViews[4].setVisibility(View.INVISIBLE);
        colorViews[5].setVisibility(View.INVISIBLE);

        colorMarkViews[0] = findViewById(R.id.selectedMark1);
        colorMarkViews[1] = findViewById(R.id.selectedMark2);
        colorMarkViews[2] = findViewById(R.id.selectedMark3);
        colorMarkViews[3] = findViewById(R.id.selectedMark4);
        colorMarkViews[4] = findViewById(R.id.selectedMark5);
        colorMarkViews[5] = findViewById(R.id.selectedMark6);

        colorViews[0].setTag(color1);
        colorViews[1].setTag(color2);
        colorViews[2].setTag(color3);
        colorViews[3].setTag(color4);
        colorViews[4].setTag(color5);
        colorViews[5].setTag(color6);

        addColorViewClick(colorViews[0]);
        addColorViewClick(colorViews[1]);
        addColorViewClick(colorViews[2]);
        addColorViewClick(colorViews[3]);
        addColorViewClick(colorViews[4]);
        addColorViewClick(colorViews[5]);

        selectColorViewIndex = 5;
        colorViewMargin = DpPxUtil.dp2px(getContext(), 2);

        selectorControlView = findViewById(R.id.selectedColorControlView);
        // The control view triggers the same open/close toggle as tapping a swatch.
        selectorControlView.setOnClickListener(v -> beginColorAnimator());
    }

    /**********************************************************************************************
     ** Public methods
     *********************************************************************************************/
    public void setCurrentColor(int color) {
        // Hides the old swatch and its mark, maps the color to an index, then shows that swatch.
        // For example, color 3 leaves colorViews[2] as the only visible swatch.
        colorMarkViews[selectColorViewIndex].setVisibility(View.GONE);
        colorViews[selectColorViewIndex].setVisibility(View.GONE);
        switchColor(color);
        colorViews[selectColorViewIndex].setVisibility(View.VISIBLE);
    }

    /**********************************************************************************************
     ** Private methods
     *********************************************************************************************/
    private void addColorViewClick(final View colorView) {
        // While the row is closed, any tap only opens it; while it is open, the tapped swatch's
        // tag is applied, reported, and the row closes.
        colorView.setOnClickListener(v -> {
            if (!isShow) {
                beginColorAnimator();
            } else {
                int colorTag = (int) v.getTag();
                switchColor(colorTag);
                if (selectedListener != null) {
                    selectedListener.selectColor(colorTag);
                }
                beginColorAnimator();
            }
        });
    }

    private void switchColor(final int colorTag) {
        // Maps tags 1 to 6 to indexes 0 to 5; any other value falls back to 0.
        switch (colorTag) {
            case color1:
                selectColorViewIndex = 0;
                break;
            case color2:
                selectColorViewIndex = 1;
                break;
            case color3:
                selectColorViewIndex = 2;
                break;
            case color4:
                selectColorViewIndex = 3;
                break;
            case color5:
                selectColorViewIndex = 4;
                break;
            case color6:
                selectColorViewIndex = 5;
                break;
            default:
                selectColorViewIndex = 0;
        }
    }

    private void beginColorAnimator() {
        // Uses the first swatch's current width as the step. With 40px swatches, opening slides
        // swatch 0 to 40 and swatch 5 to 240, and closing returns each to 0; a width of 0 before
        // layout moves nothing.
        colorViewWidth = colorViews[0].getWidth();
        Log.e(TAG, "colorViewWidth:" + colorViewWidth);
        int length = colorViews.length;
        for (int i = 0; i < length; i++) {
            View colorView = colorViews[i];
            int viewIndex = i;
            int curTranslationX = (i + 1) * colorViewWidth;
            Log.e("translation:", "curTranslationX:" + curTranslationX);
            ObjectAnimator animator;
            // On close, the control view hides as each animation starts. When each one ends, only
            // the selected swatch stays visible and its mark is hidden, and the last swatch's end
            // reports the close.
            if (isShow) {
                animator = ObjectAnimator.ofFloat(colorView, "translationX", curTranslationX, 0);
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(final Animator animation) {
                        super.onAnimationStart(animation);
                        selectorControlView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (viewIndex == selectColorViewIndex) {
                            colorView.setVisibility(VISIBLE);
                        } else {
                            colorView.setVisibility(GONE);
                        }
                        colorMarkViews[viewIndex].setVisibility(GONE);
                        if (viewIndex == length - 1) {
                            showListener.colorShow(false);
                        }
                    }
                });
            } else {
                // On open, every swatch and the control view become visible, and only the selected
                // swatch shows its mark.
                animator = ObjectAnimator.ofFloat(colorView, "translationX", 0, curTranslationX);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (viewIndex == selectColorViewIndex) {
                            colorMarkViews[viewIndex].setVisibility(VISIBLE);
                        } else {
                            colorMarkViews[viewIndex].setVisibility(GONE);
                        }
                        colorView.setVisibility(VISIBLE);
                        selectorControlView.setVisibility(VISIBLE);
                    }
                });
            }
            animator.setDuration(300);
            animator.start();
        }
        // The flag flips as soon as the animations start, so a tap during the 300ms run already
        // sees the new state.
        isShow = !isShow;
        if (isShow) {
            showListener.colorShow(isShow);
        }
    }

    /**********************************************************************************************
     ** Set color handler
     *********************************************************************************************/
    public interface ColorSelectedListener {
        void selectColor(int color);
    }

    public void setSelectedListener(ColorSelectedListener listener) {
        selectedListener = listener;
    }

    public interface ColorShowListener {
        void colorShow(boolean isShow);
    }

    public void setShowListener(ColorShowListener listener) {
        showListener = listener;
    }
}
