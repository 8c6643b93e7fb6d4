/*
 * Shows the downloaded skins in a two-column grid and lets the user apply one as a note's paper or
 * delete it. onRequestFirstPageData reads the skin map on a background thread, turns each entry
 * into a LocalSkin, and hands the list to onDataSuccess on the main thread. Tapping a free skin,
 * or any skin for a VIP, either posts a PaperChangedEvent to the note being edited or opens
 * NoteActivity with that skin, depending on how the hosting activity was started. Other taps open
 * the purchase screen. The fragment listens on the EventBus for SkinChangedEvent from onCreate to
 * onDestroy.
 */
package minovex.daily.note.skin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.minovex.library.base.MainHandler;

import minovex.common.utils.AnalyzeUtil;
import minovex.common.utils.DpPxUtil;
import minovex.common.utils.Util;
import minovex.daily.note.activity.BuyDetailsActivity;
import minovex.daily.note.activity.NoteActivity;
import minovex.daily.note.activity.PaperShopActivity;
import minovex.daily.note.adapter.SkinManagerAdapterNew;
import minovex.daily.note.db.Controller;
import minovex.daily.note.eventbus.PaperChangedEvent;
import minovex.daily.note.eventbus.SkinChangedEvent;
import minovex.daily.note.fragment.template.BaseLoadDataFragment;
import minovex.daily.note.manager.ThemeManager;
import minovex.daily.note.manager.VIPManager;
import minovex.daily.note.model.skin.LocalSkin;
import minovex.daily.note.model.skin.SkinConfigEntity;
import minovex.daily.note.model.skin.SkinEntity;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SkinManagerFragment extends BaseLoadDataFragment {
    private SkinManagerAdapterNew mAdapter;

    /**
     * True when the hosting activity's intent carried note_activity; it selects the apply-to-note
     * branch on tap.
     */
    private boolean startFromNote = false;

    public static SkinManagerFragment newInstance() {
        return new SkinManagerFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive while the view is
        // gone; the handler checks fragmentIsAlive first.
        EventBus.getDefault().register(this);
        startFromNote = getActivity().getIntent().getBooleanExtra("note_activity", false);
    }


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        mRootView = inflater.inflate(R.layout.fragment_skin, container, false);
        mRecyclerView = mRootView.findViewById(com.minovex.adlayout.R.id.recyclerView);


        mAdapter = new SkinManagerAdapterNew(R.layout.item_skin_manager, new ArrayList<>());


        mAdapter.setClickListener(new SkinManagerAdapterNew.ClickListener() {
            @Override
            public void onClick(View view) {
                // Each row carries its LocalSkin as the view tag, and an untagged view is ignored.
                LocalSkin localSkin = (LocalSkin) view.getTag();
                if (localSkin == null) {
                    return;
                }

                SkinEntity skinEntity = localSkin.getSkinEntity();
                // A skin with no entity passes this check. The note branch then returns at its
                // next null test, and the main branch opens NoteActivity with an empty theme name.
                if (skinEntity == null || skinEntity.isFree() || (VIPManager.getInstance().isVIP())) {
                    if (startFromNote) {
                        if (localSkin.getSkinEntity() == null) {
                            return;
                        }
                        // The chosen paper goes back to the open note as an event, and the
                        // activity then finishes instead of returning a result.
                        EventBus.getDefault().post(new PaperChangedEvent(localSkin.getPackageName()));

                        SkinConfigEntity configEntity = localSkin.getSkinEntity().getConfig();
                        if (configEntity != null)
                            AnalyzeUtil.sendEvent100Percent("paper", "selected", configEntity.getNote_skin_name());
                        getActivity().finish();

                    } else if (getActivity().getIntent().getStringExtra("from").equals("from_main")) {

                        String packageName = "";
                        if (localSkin.getSkinEntity() != null) {
                            packageName = localSkin.getPackageName();
                            SkinConfigEntity configEntity = localSkin.getSkinEntity().getConfig();
                            if (configEntity != null) {
                                AnalyzeUtil.sendEvent100Percent("paper", "selected", configEntity.getNote_skin_name());
                            }
                        }
                        Intent intent = new Intent(getContext(), NoteActivity.class);
                        // FORWARD_RESULT passes NoteActivity's result to whatever started this
                        // activity, which finishes right after.
                        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        intent.putExtra("start_from", getStartPath());
                        intent.putExtra("_type", 1);
                        intent.putExtra("position", 0);
                        intent.putExtra("_id", -1L);
                        intent.putExtra("_parent", getActivity().getIntent().getLongExtra("_parent", -1L));
                        intent.putExtra("_color", 9);
                        intent.putExtra("_theme", packageName);
                        startActivity(intent);
                        getActivity().finish();
                    }

                    // Sent after either apply branch, and also when neither branch matched.
                    AnalyzeUtil.sendEvent100Percent("paperselected", "start_from", getStartPath() + " : " + getNoteEditStatus());
                } else {
                    Intent intent = new Intent(getContext(), BuyDetailsActivity.class);
                    intent.putExtra("from", "_skinManagerUseVipSkin_");
                    startActivity(intent);
                }

            }

            @Override
            public void onLongClick(int position) {


                // The position captured here is reused by the confirm action to remove the row.
                LocalSkin localSkin = mAdapter.getItem(position);
                SkinEntity skinEntity = localSkin.getSkinEntity();

                if (skinEntity == null) {
                    return;
                }

                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setItems(new String[]{getContext().getString(R.string.delete)}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog.Builder dialogSub = new AlertDialog.Builder(getActivity());
                        dialogSub.setMessage(R.string.delete_paper_info);
                        dialogSub.setPositiveButton(R.string.yes, (confirmDialog, confirmWhich) -> {
                            confirmDialog.dismiss();
                            // Removal order: the theme manager entry, the adapter row, a
                            // PaperChangedEvent marked as a delete so listeners can drop that
                            // paper, then the database record. All of these are keyed by the skin
                            // id, which getDownloadSkin set to the skin map key.
                            ThemeManager.getInstance().deleteSkinEntity(skinEntity.getId());
                            mAdapter.remove(position);
                            PaperChangedEvent paperChangedEvent = new PaperChangedEvent(skinEntity.getId());
                            paperChangedEvent.setDelete(true);
                            EventBus.getDefault().post(paperChangedEvent);
                            Controller.getInstance().deleteSkin(skinEntity.getId());
                        });
                        dialogSub.setNegativeButton(R.string.cancel, null);
                        dialogSub.create().show();
                        // The item list closes once the confirmation dialog is shown.
                        dialog.dismiss();
                    }
                });
                dialog.create().show();

            }
        });


        /**
         * 添加没有数据时的显示
         */
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.item_skin_manager_empty_view, null);
        // Switches PaperShopActivity's pager to index 1 and does nothing under any other host.
        emptyView.findViewById(R.id.guideBtn).setOnClickListener(view -> {
            if (getActivity() instanceof PaperShopActivity) {
                ((PaperShopActivity) getActivity()).switchViewPager(1);
            }
        });
        mAdapter.setEmptyView(emptyView);


        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(gridLayoutManager);
        // 14 dp spacing, converted to pixels for the current density.
        mRecyclerView.addItemDecoration(new SkinManagerItemDecoration(DpPxUtil.dp2px(getContext(), 14)));
        mRecyclerView.setAdapter(mAdapter);
        setRecyclerView(mRecyclerView);
        return mRootView;


    }

    @Override
    protected void onRequestFirstPageData() {
        // The skin map is read off the main thread. The result returns through the main handler,
        // which needs no activity, as the user may have left by then.
        new Thread() {
            @Override
            public void run() {
                List<LocalSkin> list = new ArrayList<>();
                list.addAll(getDownloadSkin());
                // onDataSuccess drops the list if the fragment is no longer alive, so a late
                // result never touches the adapter.
                MainHandler.post(() -> onDataSuccess(list));
            }
        }.start();
    }


    /**
     * Builds one LocalSkin for each map key that has an entity and skips keys whose entity is
     * missing. A null or empty map yields an empty list, which shows the empty view.
     */
    private List<LocalSkin> getDownloadSkin() {
        List<LocalSkin> list = new ArrayList<>();


        Map<String, String> map = ThemeManager.getInstance().getSkinMap();
        if (map == null || map.isEmpty()) {
            return list;
        }

        for (String key : map.keySet()) {
            SkinEntity skinEntity = ThemeManager.getInstance().getSkinEntity(key);
            if (skinEntity == null) {
                continue;
            }
            LocalSkin localSkin = new LocalSkin(skinEntity);
            list.add(localSkin);
            localSkin.setPackageName(key);


            // The key becomes both the row's package name and the entity id, so the delete path
            // and the paper events all refer to the map key.
            skinEntity.setId(key);
        }
        return list;
    }


    public void onDataSuccess(List<LocalSkin> skins) {
        if (!Util.fragmentIsAlive(this)) return;

        mAdapter.setNewData(skins);
        // Reports the first page as done to the base loader.
        handleRequestComplete(false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkinChangedEvent(SkinChangedEvent event) {
        if (!Util.fragmentIsAlive(this)) {
            return;
        }

        // A change flagged needDestroy closes the hosting activity.
        if (event.needDestroy) {
            getActivity().finish();
        }

    }


    @Override
    protected void onRequestNextPageData() {

    }

    /**
     * Everything loads in the first page, and hasMore reports that no further page exists.
     */
    @Override
    protected boolean hasMore() {
        return false;
    }

}
