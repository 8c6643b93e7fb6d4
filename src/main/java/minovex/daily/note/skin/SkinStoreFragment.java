/*
 * Shows a paged store of skins in a RecyclerView, fetching pages through SkinStoreManager and
 * receiving the results through the OnDataListener callbacks. The base class asks for the first
 * and then the next pages, and each request starts at an offset equal to the number of items
 * already shown. Each parsed response is merged into one accumulated SkinStore, and a load-more
 * footer stays visible while fewer themes are held than the reported total. A failed or cancelled
 * request shows a network error message. The fragment listens on EventBus from onCreate to
 * onDestroy so that a skin change can close its activity.
 */
package minovex.daily.note.skin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import minovex.common.datahelper.manager.AbsDataManager;
import minovex.common.utils.AnalyzeUtil;
import minovex.common.utils.DpPxUtil;
import com.minovex.library.base.GsonUtil;
import minovex.common.utils.Util;
import minovex.daily.note.datahelper.SkinStoreManager;
import minovex.daily.note.eventbus.SkinChangedEvent;
import minovex.daily.note.fragment.template.BaseLoadDataFragment;
import minovex.daily.note.model.skin.SkinStore;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SkinStoreFragment extends BaseLoadDataFragment implements AbsDataManager.OnDataListener {

    private SkinStoreAdapter mAdapter;
    private SkinStoreManager mSkinStoreManager;
    /**
     * Accumulates every page received so far, so the adapter is always given the full list and not
     * just the latest page.
     */
    private SkinStore mSkinStore;
    /**
     * Offset of the most recent request; zero marks a first-page load, which decides how failures
     * are reported.
     */
    private int mOffset;

    public static SkinStoreFragment newInstance(){
        return new SkinStoreFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSkinStoreManager = new SkinStoreManager();
        setHasOptionsMenu(true);
        // Registering in onCreate and unregistering in onDestroy keeps the subscription alive
        // across view recreation.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item click is logged under the same event name, whichever item was picked.
        AnalyzeUtil.sendEvent100Percent("theme_store_manage_click");
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        mRootView = inflater.inflate(R.layout.fragment_skin, container, false);
        mRecyclerView = (RecyclerView) mRootView.findViewById(com.minovex.adlayout.R.id.recyclerView);

        mAdapter = new SkinStoreAdapter(mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        // The 16dp spacing is converted to pixels for the current density, e.g. 32px at density 2.
        mRecyclerView.addItemDecoration(new SkinStoreItemDecoration(DpPxUtil.dp2px(getContext(),16)));
        setRecyclerView(mRecyclerView);
        return mRootView;
    }

    @Override
    protected void onRequestFirstPageData() {
        doRequest(0);

    }

    @Override
    protected void onRequestNextPageData() {
        // Without an item list there is no count to page from, so no request is sent.
        if (mAdapter.getItems() != null) {
            // The next page starts after the items already shown: with 20 items loaded, the
            // request uses offset 20.
            doRequest(mAdapter.getItems().size());
        }
    }


    private void doRequest(int offset){
        mOffset = offset;
        mSkinStoreManager.getSkinList("notebook.notepad.color.note.todo.list.memo.post.it",offset,this);
    }


    @Override
    protected boolean hasMore() {
        return mAdapter.hasLoadMore();
    }

    @Override
    public void onDataSuccess(String data) {
        // Responses can arrive after the fragment is gone, so the UI is not touched then.
        if(!Util.fragmentIsAlive(this)){
            return;
        }
        SkinStore skinStore = GsonUtil.fromJson(data,SkinStore.class);
        if(null != skinStore){
            // The first response is kept as the base, and later pages are merged into it.
            if(mSkinStore == null){
                mSkinStore = skinStore;
            }else {
                mSkinStore.merge(skinStore);
            }

            // With 20 themes held out of a total of 45, the footer stays visible; once 45 are held
            // it is hidden.
            if(mSkinStore.getThemeList().size() < mSkinStore.getTotal()){
                mAdapter.showLoadMore();
            }else{
                mAdapter.hideLoadMore();
            }
            mAdapter.setItems(mSkinStore.getThemeList());
            mAdapter.notifyDataSetChanged();
        }
        // Passes true only when the response could not be parsed into a SkinStore.
        handleRequestComplete(skinStore == null);
    }

    @Override
    public void onDataCancel(String data) {
        if(!Util.fragmentIsAlive(this)){
            return;
        }
        showMessage(getString(R.string.network_error_message));
        // Passes true only when the failed request was for the first page (offset 0).
        handleRequestComplete(isLoadFirst());
    }

    @Override
    public void onDataFailed(String data) {
        if(!Util.fragmentIsAlive(this)){
            return;
        }
        showMessage(getString(R.string.network_error_message));
        handleRequestComplete(isLoadFirst());
    }

    private boolean isLoadFirst(){
        return mOffset == 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkinChangedEvent(SkinChangedEvent event) {
        // An event that asks for destruction closes the hosting activity, but only while this
        // fragment is still alive.
        if (Util.fragmentIsAlive(this) && event.needDestroy) {
            getActivity().finish();
        }
    }
}
