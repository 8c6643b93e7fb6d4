/*
 * Connects the adapter library's load-more footer to this app's layout by naming the layout and
 * the ids of its loading, failed and end views. The base class shows one of those views according
 * to the load state, so all three ids must exist in item_footer_load_more.
 */
package minovex.daily.note.view;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

/**
 * Load-more footer of the share-image background list: a spinner while loading, a retry text
 * after a failure and an end text when the server has no more backgrounds.
 */
public class ItemFooterLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.item_footer_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
