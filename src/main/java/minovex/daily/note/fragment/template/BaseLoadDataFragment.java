/*
 * Base for fragments that load paged data, with a network indicator for loading and retry.
 * onCreateView builds the view through initView, attaches a NetworkStateController to the
 * network_indicator view and requests the first page at once. mIsLoading guards both first-page
 * and next-page requests, so only one runs at a time, and subclasses must call
 * handleRequestComplete to clear it. setRecyclerView adds a scroll listener that asks for the next
 * page when scrolling stops on the last item and hasMore() is true.
 */
package minovex.daily.note.fragment.template;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.minovex.library.base.V;
import minovex.daily.note.controller.NetworkStateController;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

/**
 * 加载数据基类
 */

public abstract class BaseLoadDataFragment extends BaseFragment {

    protected View mRootView;

    // UI 进度条控制器
    private NetworkStateController mNetworkStateController;
    /**
     * True from the start of a request until handleRequestComplete; any request made while it is
     * true is dropped.
     */
    private boolean mIsLoading;

    private Snackbar mSnackbar;

    protected RecyclerView mRecyclerView;

    public BaseLoadDataFragment() {
    }

    protected abstract View initView(LayoutInflater inflater, ViewGroup container);

    protected void onRequestNextPageData(){

    }

    protected boolean hasMore(){
        return false;
    }

    protected abstract void onRequestFirstPageData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initNetworkController looks up R.id.network_indicator in this view right away.
        mRootView = initView(inflater, container);

        initNetworkController();
        // The first page is requested inside onCreateView, before onViewCreated runs.
        handleRequestFirstPageData();

        return mRootView;
    }

    private void initNetworkController() {
        View networkView = V.get(mRootView, R.id.network_indicator);
        mNetworkStateController = new NetworkStateController(networkView);
            // Retry goes through the same guard, so a retry click during a load is ignored.
            mNetworkStateController.setmOnRetryClickListener(new NetworkStateController.OnRetryClickListener() {
                @Override
                public void onRetry() {
                    handleRequestFirstPageData();
                }
            });
        mNetworkStateController.setNetworkRetryTextColor(Color.BLACK);
    }

    protected final void handleRequestFirstPageData() {
        if (!mIsLoading) {
            mIsLoading = true;
            // Only first-page loads show the loading indicator; next-page loads do not.
            mNetworkStateController.showLoading();
            onRequestFirstPageData();
        }
    }

    protected final void handleRequestNextPageData() {
        if (!mIsLoading) {
            mIsLoading = true;
            onRequestNextPageData();
        }
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;

        if (mRecyclerView != null) {
            // Each call adds a new listener, so calling this twice on the same view attaches two.
            mRecyclerView.addOnScrollListener(new MyScrollListener());
        }
    }

    /**
     * Passing true also hides the retry view, while false leaves it as it is. The controller is
     * null after onDestroyView, which is why it is checked.
     */
    protected final void handleRequestComplete(boolean requestOnline) {
        mIsLoading = false;
        if (mNetworkStateController != null) {
            mNetworkStateController.showLoading(false);

            if (requestOnline) {
                mNetworkStateController.showRetry(false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mNetworkStateController != null) {
            // After this, a late handleRequestComplete only resets mIsLoading.
            mNetworkStateController.clearController();
            mNetworkStateController = null;
        }
    }

    /**
     * 显示自定义的错误message
     */
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private class MyScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            // Example: with 20 items, the next page is requested when scrolling goes idle with
            // position 19 as the last one visible. The cast requires a LinearLayoutManager or a
            // subclass of it.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !mIsLoading && hasMore()) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int position = layoutManager.findLastVisibleItemPosition();
                int itemCount = recyclerView.getAdapter().getItemCount();
                if (position == itemCount - 1) {
                    handleRequestNextPageData();
                }
            }
        }
    }
}
