/*
 * Adds size on the left, right and bottom of every row, and on top of the first row only.
 */
package minovex.daily.note.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps of size around the rows of the note list; rows are size apart.
 */
public class NoteListItemDecoration extends RecyclerView.ItemDecoration {
    private int size;

    public NoteListItemDecoration(int size) {
        this.size = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        outRect.left = size;
        outRect.right = size;
        // Other rows get no top gap because the bottom gap of the row above already separates
        // them. Adding one would make the spacing twice size.
        outRect.top = position == 0 ? size : 0;
        outRect.bottom = size;
    }
}
