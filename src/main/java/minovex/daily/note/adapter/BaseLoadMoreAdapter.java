/*
 * Provides a RecyclerView adapter whose only row is an animated loading footer. showLoadMore and
 * hideLoadMore set a flag, getItemCount reports one row while it is set, and getItemViewType gives
 * that last row the footer type. Neither setter calls a notify method, so the caller must refresh
 * the list after changing the flag.
 */
package minovex.daily.note.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class BaseLoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for the footer row; it differs from the -1 that getItemViewType returns for every
     * other position.
     */
    protected final int TYPE_FOOT_VIEW = 9990 ;


    private boolean hasFootView;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case TYPE_FOOT_VIEW:
                return new FootViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_foot_view, parent, false));

        }

        return null;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int itemViewType = getItemViewType(position);

        switch (itemViewType){
            case TYPE_FOOT_VIEW:

                FootViewHolder footViewHolder = (FootViewHolder) holder;
                // The root of item_foot_view must be an ImageView whose drawable is an
                // AnimationDrawable, or these casts throw; the animation is restarted on every
                // bind.
                ImageView loadingIv = (ImageView)footViewHolder.itemView;

                AnimationDrawable drawable = (AnimationDrawable) loadingIv.getDrawable();
                drawable.start();
                break;
            default:
                break;

        }

    }

    @Override
    public int getItemViewType(int position) {
        if (hasLoadMore() && position == getItemCount() - 1){
            return TYPE_FOOT_VIEW;
        }

        return -1;

    }

    @Override
    public int getItemCount() {
        // With the flag set, the count is 1, so position 0 is both the last row and the footer.
        return hasLoadMore() ? 1 : 0;
    }

    public void showLoadMore(){
        hasFootView = true;

    }

    public void hideLoadMore(){
        hasFootView = false;
    }

    public boolean hasLoadMore(){
        return hasFootView;
    }


    private class FootViewHolder extends RecyclerView.ViewHolder{

        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }
}
