/*
 * Gives each grid cell an outer margin of space and half of it on inner sides, so that cells and
 * edges are evenly spaced; rows spanning the whole grid are left alone.
 */
package minovex.daily.note.skin;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal gaps of space around and between the downloaded skins of the two-column grid. The empty
 * view, which takes the full width, gets no gap.
 */
public class SkinManagerItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SkinManagerItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // NO_POSITION occurs for views being removed; those views, and layouts other than a grid,
        // get no offsets.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION
                || !(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams)
                || !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        if (lp.getSpanSize() == spanCount) {
            return;
        }
        int column = lp.getSpanIndex();
        // With 2 spans and space 16, column 0 gets left 16 and right 8, and column 1 gets left 8
        // and right 16; the two 8s add up to a 16 gap between them.
        outRect.left = column == 0 ? space : space / 2;
        outRect.right = column == spanCount - 1 ? space : space / 2;
        // The first row also gets space above it; every row gets space below.
        outRect.top = position < spanCount ? space : 0;
        outRect.bottom = space;
    }
}
