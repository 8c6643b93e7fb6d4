/*
 * Gives each card a gap of size on the grid's outer edges and half of size on its inner edges, so
 * two neighbours together leave about size between them. The column comes from the grid layout
 * params when present, else from position modulo the span count. The last row is worked out from
 * the list set by setList, or else from the adapter's item count.
 */
package minovex.daily.note.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * Equal gaps of size around and between the cards of a two-column note grid. The notes list,
 * when given, tells which cards are in the last row.
 */
public class NoteGridItemDecoration extends RecyclerView.ItemDecoration {
    private static final int SPAN_COUNT = 2;
    private int size;
    private List list;

    public NoteGridItemDecoration(int size) {
        this.size = size;
    }

    public void setList(List list) {
        this.list = list;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // This fallback assumes every item takes one span. The span index below replaces it when
        // GridLayoutManager params are present.
        int column = position % SPAN_COUNT;
        if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            column = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        }
        int count = list != null ? list.size() : state.getItemCount();
        // This is the index of the first item in the last row. With 5 items, 4 - 4 % 2 = 4, so
        // only item 4 gets the full bottom gap. With 6 items, 5 - 5 % 2 = 4, so items 4 and 5 do.
        int lastRowStart = count - 1 - (count - 1) % SPAN_COUNT;

        // Integer halves round down. A size of 9 gives inner halves of 4, so neighbours are 8
        // apart while the outer edges get 9.
        outRect.left = column == 0 ? size : size / 2;
        outRect.right = column == SPAN_COUNT - 1 ? size : size / 2;
        outRect.top = position < SPAN_COUNT ? size : size / 2;
        outRect.bottom = position >= lastRowStart ? size : size / 2;
    }
}
