/*
 * Renders a note as a shareable image and lets the user pick a paper skin as its background,
 * downloading or updating skin packages when needed. init loads the note by id, chooses a default
 * skin (or a sheepskin fallback) and asks the view to build the note or checklist layout.
 * getBottomSheetAdapter lazily builds the skin picker list, which pages remote skins through
 * requestData while online. Download and update requests store selectSkinId, selectPosition and
 * downloadTaskIsUpdate before downloadSkin runs, and the download listener reads those fields when
 * it fires, so each new request replaces the selection that the callbacks act on.
 */
package minovex.daily.note.presenter;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import minovex.common.datahelper.manager.AbsDataManager;
import minovex.common.utils.AnalyzeUtil;
import com.minovex.library.base.CollectionUtil;
import minovex.common.utils.FileUtil;
import com.minovex.library.base.GsonUtil;
import minovex.common.utils.LogUtils;
import minovex.common.utils.NetWorkUtil;
import com.minovex.library.base.TextUtil;
import minovex.daily.note.activity.BuyDetailsActivity;
import minovex.daily.note.activity.ShareImgActivity;
import minovex.daily.note.adapter.ShareImgPreviewAdapter;
import minovex.daily.note.bean.ShareImgParamsAdapter;
import minovex.daily.note.bean.ShareImgParamsBean;
import minovex.daily.note.bean.ShareImgPreviewBean;
import minovex.daily.note.common.mvp.presenter.impl.MvpBasePresenter;
import minovex.daily.note.datahelper.GetSkinInfoManager;
import minovex.daily.note.manager.DownloadManager;
import minovex.daily.note.manager.ThemeManager;
import minovex.daily.note.manager.VIPManager;
import minovex.daily.note.model.Note;
import minovex.daily.note.model.ShareImgModel;
import minovex.daily.note.model.skin.Skin;
import minovex.daily.note.model.skin.SkinConfigEntity;
import minovex.daily.note.model.skin.SkinEntity;
import minovex.daily.note.model.skin.SkinStore;
import minovex.daily.note.view.ItemFooterLoadMoreView;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

/**
 * Presenter bound to ShareImgActivity as its view and ShareImgModel as its model; all UI work goes
 * through getView().
 */
public class ShareImgPresenter extends MvpBasePresenter<ShareImgActivity, ShareImgModel> {
    private Note note;
    private String selectSkinId;
    private long noteId;
    /**
     * Replaced by a new instance on every downloadSkin call that has a URL.
     */
    private DownloadManager downloadManager;
    private boolean isCheckList;
    private ShareImgPreviewAdapter adapter;
    /**
     * Holds only the size of the last page received; currentCount is what is sent as the paging
     * offset.
     */
    int offset = 0;
    private SkinEntity defSkinEntity;
    /**
     * -1 means no picker row is tied to the current download, so completion skips updating any
     * row.
     */
    private int selectPosition = -1;
    /**
     * Chooses the toast text (update vs download) and whether the completed handler clears the
     * update flag.
     */
    private boolean downloadTaskIsUpdate = true; //默认是更新任务
    /**
     * Running total of remote skins appended so far, used as the offset of the next page request.
     */
    private int currentCount = 0;


    public ShareImgPresenter(Context context) {
        super(context);
    }


    /**
     * 初始化分享页面
     */
    public void init(Intent intent) {
        // A missing extra yields -1, which is passed straight to Note.find.
        noteId = intent.getLongExtra("note_id", -1);
        //查找note
        note = Note.find(noteId);
        // With no note, neither the skin nor the view is initialized.
        if (note == null) {
            return;
        }
        initSkin();
//       ----------- 获取背景 -----------
        initView();
    }

    /**
     * Leaves defSkinEntity null when the paper has no skin entity or is a paid skin and the user
     * is not VIP, which makes initView fall back to the sheepskin background. An outdated skin
     * still becomes the default; the prompt only records selectSkinId so a later downloadSkin with
     * an empty URL can resolve it through requestSkinUrl.
     */
    private void initSkin() {
        //1. 获取纸张信息.
        SkinEntity entity = ThemeManager.getInstance().getSkinEntity(note.getPaper());
        if (entity == null) {
            return;
        }
        //2. 判断是否需要更新
        if (!entity.isFree() && !VIPManager.getInstance().isVIP()) { //付费
            return;
        }
        if (isNeedUpdate(entity)) {
            selectSkinId = entity.getId();
            getView().showUpdatePrompt();
        }
        //3. 更新View
        defSkinEntity = entity;
    }

    private void initView() {
        //1.生成view
        if (note.type == 4) {
            isCheckList = true;
            getView().generateCheckListView(note);
        } else {
            isCheckList = false;
            getView().generateNoteView(note);
        }
        //2. 生成背景参数
        ShareImgParamsBean bean;
        if (defSkinEntity != null) {
            bean = ShareImgParamsAdapter.generateShareImg(defSkinEntity);
        } else {
            bean = ShareImgParamsAdapter.generateShareImgSheepskin();
        }
        //设置背景
        getView().setShareImgParams(bean);
    }


    public boolean isCheckList() {
        return isCheckList;
    }

    /**
     * Built once and cached, so the network check only reflects the state at first call. Offline,
     * locally downloaded skins are appended to the defaults; online, a load-more footer pages
     * remote skins in through requestData. Action callbacks look up rows by position in
     * adapter.getData().
     */
    public ShareImgPreviewAdapter getBottomSheetAdapter() {
        if (this.adapter == null) {
            List<ShareImgPreviewBean> listData = getModel().generateDefListData();
            //加载默认数据
            if (!NetWorkUtil.isNetWorkConnected(getContext())) {
                listData.addAll(getModel().generateDownLocalListData()); //加载本地数据
            }
            adapter = new ShareImgPreviewAdapter(R.layout.item_share_img_preview, listData);
            //默认情况下是在还有网络情况下显示的
            if (NetWorkUtil.isNetWorkConnected(getContext())) { //有网络情况下显示
                adapter.setLoadMoreView(new ItemFooterLoadMoreView());
                adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        requestData();
                    }
                });
            }
            adapter.setActionListener((
                    new ShareImgPreviewAdapter.OnActionListener() {
                        @Override
                        public void update(int position) {
                            AnalyzeUtil.sendEvent100Percent("Update_papershare_click");
                            // Each action closes the picker dialog before acting on the tapped
                            // row.
                            getView().hideMoreImgDialog();
                            ShareImgPreviewBean bean = adapter.getData().get(position);
                            toUpdate(bean, position);
                        }

                        @Override
                        public void download(int position) {
                            getView().hideMoreImgDialog();
                            ShareImgPreviewBean bean = adapter.getData().get(position);
                            toDownload(bean, position);
                        }

                        @Override
                        public void useSkinImage(int position) {
                            getView().hideMoreImgDialog();
                            ShareImgPreviewBean bean = adapter.getData().get(position);
                            // Applies the row's prebuilt background params directly, with no
                            // download.
                            getView().setShareImgParams(bean.getBean());
                        }

                        @Override
                        public void buyVip(int position) {
                            getView().hideMoreImgDialog();
                            Intent intent = new Intent(getContext(), BuyDetailsActivity.class);
                            intent.putExtra("from", "_shareImgActivity_");
                            getView().startActivity(intent);
                        }

                    }
            ));
        }
        return this.adapter;
    }


    /**
     * The fields must be set before downloadSkin because the listener reads them when the download
     * finishes.
     */
    private void toDownload(ShareImgPreviewBean bean, int position) {
        downloadTaskIsUpdate = false; //下载任务
        selectSkinId = bean.getId();
        selectPosition = position;
        downloadSkin(bean.getSkinDownloadUrl());
    }

    private void toUpdate(ShareImgPreviewBean bean, int position) {
        downloadTaskIsUpdate = true; //更新任务
        selectPosition = position;
        selectSkinId = bean.getId();
        downloadSkin(bean.getSkinDownloadUrl());
    }

    /**
     * 是否需要更新  (判断免费皮肤)
     */
    private boolean isNeedUpdate(SkinEntity entity) {
        // Compares only against the share-image config version, e.g. an installed version 2
        // against a config value of 3 returns true.
        return entity.getVersionCode() < SkinConfigEntity.SHARE_IMG_VERSIONCODE;
    }


    /**
     * Sends currentCount as the offset; on cancel or failure it is left unchanged, so the next
     * request repeats the same page.
     */
    private void requestData() {
        LogUtils.e(getClass().getSimpleName(), "request: offset " + currentCount);
        getModel().loadRemoteData(currentCount, new AbsDataManager.OnDataListener() {
            @Override
            public void onDataSuccess(String result) {
                LogUtils.e(getClass().getSimpleName(), "onDataSuccess:" + result);
                // Ends the loading state before parsing, so a null store or list leaves the footer
                // idle with nothing added.
                adapter.loadMoreComplete();
                SkinStore store = GsonUtil.fromJson(result, SkinStore.class);
                if (store == null) {
                    return;
                }
                List<Skin> skins = store.getThemeList();
                if (skins == null) {
                    return;
                }
                // Example: total 25 in pages of 10, 10 and 5 gives currentCount 10, 20, then 25,
                // and only the third page reaches loadMoreEnd.
                offset = skins.size();
                currentCount += offset;
                if (currentCount >= store.getTotal()) {
                    adapter.loadMoreEnd();
                }
                List<ShareImgPreviewBean> listBean = new ArrayList<>();
                for (Skin skin : skins) {
                    ShareImgPreviewBean bean = new ShareImgPreviewBean();
                    bean.setId(skin.getId());
                    bean.setName(skin.getName());
                    bean.setImgPath(skin.getThumbnail());
                    SkinEntity entity = ThemeManager.getInstance().getSkinEntity(skin.getId());
                    // Status is a bit set per the inline comments: 4 free, 1 paid, 2 needs update,
                    // 8 downloaded. A downloaded free skin whose server versionNum exceeds the
                    // local versionCode becomes 4|2 = 6.
                    if (skin.isFree()) {
                        bean.setStatus(4); //免费皮肤默认status
                        if (entity != null) {
                            bean.setStatus(4 | 8); //已经下载状态
                            if (skin.getVersionNum() > entity.getVersionCode()) {
                                bean.setStatus(4 | 2); //需要更新
                            }
                        }
                    } else {
                        // Paid skins judge updates against SHARE_IMG_VERSIONCODE rather than the
                        // server version; e.g. a downloaded paid skin below that value becomes 1|2
                        // = 3.
                        bean.setStatus(1); //付费状态

                        if (entity != null) {
                            bean.setStatus(1 | 8); //已经下载 付费状态
                            if (SkinConfigEntity.SHARE_IMG_VERSIONCODE > entity.getVersionCode()) {
                                bean.setStatus(1 | 2);
                            }
                        }
                    }
                    bean.setSkinDownloadUrl(skin.getUrl());
                    // entity is null for skins not yet downloaded; the row gets params only when a
                    // non-null object comes back.
                    ShareImgParamsBean shareImgParamsBean = ShareImgParamsAdapter.generateShareImg(entity);
                    if (shareImgParamsBean != null) {
                        bean.setBean(shareImgParamsBean);
                    }
                    listBean.add(bean);
                }
                // Appends after the rows already present, so positions of earlier rows stay valid.
                adapter.addData(listBean);
            }

            @Override
            public void onDataCancel(String cancelMsg) {
                LogUtils.e(getClass().getSimpleName(), "onDataCancel:" + cancelMsg);
                adapter.loadMoreFail();

            }

            @Override
            public void onDataFailed(String errorMsg) {
                LogUtils.e(getClass().getSimpleName(), "onDataFailed:" + errorMsg);
                adapter.loadMoreFail();
            }
        });


    }

    /**
     * Progress is shown first and hidden by whichever path ends the request. An empty URL looks
     * the skin up by selectSkinId instead of downloading.
     */
    public void downloadSkin(String skinDownloadUrl) {
        getView().showProgress();
        if (TextUtil.isEmpty(skinDownloadUrl)) { //为空是
            requestSkinUrl(selectSkinId);
        } else {
            downloadManager = new DownloadManager(skinDownloadUrl);
            downloadManager.runDownload(getDownloadListener());
        }
    }

    /**
     * 初始化下载URL
     */
    public void requestSkinUrl(String selectSkinId) {
        // Hides the progress that downloadSkin showed, since no lookup happens.
        if (TextUtil.isEmpty(selectSkinId)) {
            getView().hideProgress();
            return;
        }
        GetSkinInfoManager manager = new GetSkinInfoManager();
        HashSet<String> set = new HashSet<>();
        set.add(selectSkinId);
        // Asks for a single skin id; on success the resolved URL re-enters downloadSkin, and the
        // empty-URL check stops that from recursing back here.
        manager.getSkinList(set, new AbsDataManager.OnDataListener() {
            @Override
            public void onDataSuccess(String jsonStr) {
                // Hidden before parsing, so every early return below leaves no spinner showing.
                getView().hideProgress();
                if (TextUtil.isEmpty(jsonStr)) {
                    return;
                }
                SkinStore store = GsonUtil.fromJson(jsonStr, SkinStore.class);
                if (store == null) {
                    return;
                }
                if (CollectionUtil.isEmpty(store.getThemeList())) {
                    return;
                }
                // Only the first returned skin is used, matching the single id requested.
                Skin skin = store.getThemeList().get(0);
                if (TextUtil.isEmpty(skin.getUrl())) {
                    return;
                }
                downloadSkin(skin.getUrl());

            }

            @Override
            public void onDataCancel(String cancelMsg) {
                getView().hideProgress();
            }

            @Override
            public void onDataFailed(String errorMsg) {
                getView().hideProgress();
            }
        });
    }


    /**
     * Listener callbacks read the presenter fields at callback time, not at request time.
     */
    private FileDownloadSampleListener getDownloadListener() {
        return new FileDownloadSampleListener() {
            @Override
            protected void started(BaseDownloadTask task) {
                super.started(task);
                getView().showProgress();
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                LogUtils.e(getClass().getSimpleName(), "completed:" + task.getPath());
                // The archive is deleted right after unzipping, whether or not the unzip
                // succeeded.
                boolean unZipFileSecurity = ThemeManager.getInstance().unZipFileSecurity(selectSkinId, task.getPath());
                //删除文件
                FileUtil.deleteFile(task.getPath());
                getView().hideProgress();
                if (unZipFileSecurity) {
                    String content = getContext().getResources().getString(R.string.download_completed);
                    if (downloadTaskIsUpdate) { //现在表示更新任务
                        content = getContext().getResources().getString(R.string.update_completed);
                    }
                    Toast.makeText(getView(), content, Toast.LENGTH_SHORT).show();
                    SkinEntity entity = ThemeManager.getInstance().getSkinEntity(selectSkinId);
                    // Applies the newly installed skin as the current background.
                    getView().setShareImgParams(ShareImgParamsAdapter.generateShareImg(entity));
                    //修改对应布局
                    if (selectPosition < 0) {
                        return;
                    }
                    // getBottomSheetAdapter builds the adapter if it does not exist yet; the
                    // bounds check guards against a stale position.
                    if (selectPosition >= getBottomSheetAdapter().getData().size()) {
                        return;
                    }
                    ShareImgPreviewBean bean = getBottomSheetAdapter().getData().get(selectPosition);
                    //下载成功包括删除更新
                    if (downloadTaskIsUpdate) {
                        // XOR removes the update flag from a row that carries it, e.g. 4|2 = 6
                        // becomes 4, and the next line adds the downloaded flag to give 12.
                        bean.setStatus(bean.getStatus() ^ 2); //删除需要更新状态
                    }
                    bean.setStatus(bean.getStatus() | 8); //下载好状态

                    getBottomSheetAdapter().notifyItemChanged(selectPosition);
                } else {
                    String content = getContext().getResources().getString(R.string.download_failed);
                    if (downloadTaskIsUpdate) { //现在表示更新任务
                        content = getContext().getResources().getString(R.string.update_failed);
                    }
                    Toast.makeText(getView(), content, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                e.printStackTrace();
                String content = getContext().getResources().getString(R.string.download_failed);
                if (downloadTaskIsUpdate) { //现在表示更新任务
                    content = getContext().getResources().getString(R.string.update_failed);
                }
                Toast.makeText(getView(), content, Toast.LENGTH_SHORT).show();

                FileUtil.deleteFile(task.getPath());
                getView().hideProgress();
            }

        };
    }


}
