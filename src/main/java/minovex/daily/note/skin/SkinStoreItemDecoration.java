/*
 * Spaces the store grid's cards the same way sideways, and gives each card half the gap above and
 * below, so neighbouring rows end up space apart; full-width rows get nothing.
 */
package minovex.daily.note.skin;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps of space around and between the skin cards of the two-column store grid. Rows that take
 * the full width (title, load-more footer) get no gap.
 */
public class SkinStoreItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SkinStoreItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // No adapter position is needed here, since the offsets depend only on the column.
        if (!(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams)
                || !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        if (lp.getSpanSize() == spanCount) {
            return;
        }
        int column = lp.getSpanIndex();
        // Each card gets space on its outer side and half of it towards its neighbour, so the
        // outer margins and the gap between cards are equal.
        outRect.left = column == 0 ? space : space / 2;
        outRect.right = column == spanCount - 1 ? space : space / 2;
        // With space 16, two stacked cards are 8 + 8 = 16 apart, while the first row's top and the
        // last row's bottom get 8 each.
        outRect.top = space / 2;
        outRect.bottom = space / 2;
    }
}
