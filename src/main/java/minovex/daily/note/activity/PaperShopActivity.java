/*
 * Hosts the paper (skin) manager screen: a two-page ViewPager with a local page and an online
 * store page, each tab drawn by a custom tab view that animates its height when selection changes.
 * On creation it builds the pager and tabs, then looks for installed skins whose version code is
 * below the share-image threshold and that the user may use (free or VIP). It asks the server for
 * their current info and offers a dialog to download them again. The activity is registered on
 * EventBus from onCreate to onDestroy and closes itself when a non-delete paper change is posted.
 */
package minovex.daily.note.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import minovex.common.datahelper.manager.AbsDataManager;
import minovex.common.storage.Preferences;
import minovex.common.utils.AnalyzeUtil;
import com.minovex.library.base.CollectionUtil;
import com.minovex.library.base.GsonUtil;
import minovex.common.utils.LogUtils;
import com.minovex.library.base.TextUtil;
import minovex.daily.note.datahelper.GetSkinInfoManager;
import minovex.daily.note.eventbus.PaperChangedEvent;
import minovex.daily.note.fragment.template.BaseFragment;
import minovex.daily.note.manager.MultiTaskDownloadSkinManager;
import minovex.daily.note.manager.ThemeManager;
import minovex.daily.note.manager.VIPManager;
import minovex.daily.note.model.Label;
import minovex.daily.note.model.skin.Skin;
import minovex.daily.note.model.skin.SkinConfigEntity;
import minovex.daily.note.model.skin.SkinEntity;
import minovex.daily.note.model.skin.SkinStore;
import minovex.daily.note.skin.SkinManagerFragment;
import minovex.daily.note.skin.SkinStoreFragment;
import minovex.daily.note.view.NoteCustomTabViewV2;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 介质商店页面
 */
public class PaperShopActivity extends BaseToolbarActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabs;
    /**
     * Set in onDestroy and read by the asynchronous server callback, so a reply that arrives after
     * the screen is gone shows no dialog.
     */
    private boolean isDestroy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stationery_shop);
        initViews();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        setToolBar(this);

        setToolBarTitle(R.string.skin_manager_title);
        // Zero elevation removes the toolbar shadow so the toolbar and the tab bar below it read
        // as one surface.
        getSupportActionBar().setElevation(0);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int colorId = typedValue.resourceId;
        getResources().getColor(colorId);

        mTabs = (TabLayout) findViewById(R.id.tabLayout);
        // A fully transparent indicator hides the stock underline; selection is shown by the
        // custom tab views and their shared bottom line instead.
        mTabs.setSelectedTabIndicatorColor(Color.parseColor("#00000000"));
        // Only forwards selection changes to the custom view's height animation; a tab whose
        // custom view has not been attached yet is skipped.
        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                NoteCustomTabViewV2 tabView = (NoteCustomTabViewV2) tab.getCustomView();
                if (tabView == null) {
                    return;
                }
                tabView.animatorChangeHeight(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                NoteCustomTabViewV2 tabView = (NoteCustomTabViewV2) tab.getCustomView();
                if (tabView == null) {
                    return;
                }
                tabView.animatorChangeHeight(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Creates one tab per adapter page; this must run before updateTable, which reads
        // getTabAt(i) for every page and would get null otherwise.
        mTabs.setupWithViewPager(mViewPager);

        updateTable();

        checkSkinUpdate();

    }

    /**
     * For each page it reuses the tab's custom view or creates one labelled with the page title
     * and tied to the shared bottom line, refreshes the label, and marks the current page's tab
     * selected. Calling it again reuses the existing views, and it never sets a tab to unselected.
     */
    public void updateTable() {

        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            NoteCustomTabViewV2 tabView = (NoteCustomTabViewV2) mTabs.getTabAt(i).getCustomView();
            if (tabView == null) {
                tabView = new NoteCustomTabViewV2(this,
                        new Label(mSectionsPagerAdapter.getPageTitle(i).toString()));

                tabView.setShareBottomLine(findViewById(R.id.line));
                mTabs.getTabAt(i).setCustomView(tabView);
            }

            tabView.updateLabel();

            if (mViewPager.getCurrentItem() == i) {
                tabView.setTabSelected(true);
            }
        }
    }

    /**
     * Collects installed skins that need an update, fetches their online info, and on a non-empty
     * reply asks the user whether to download them. It returns early with no network request when
     * no skins are installed or none qualify.
     */
    private void checkSkinUpdate() {

        // 1 查找当前版本为 旧版本（version < 2, 且免费或已是 VIP）的皮肤列表
        Set<String> skinIds = new HashSet<>();
        Map<String, String> map = ThemeManager.getInstance().getSkinMap();
        if (map == null || map.isEmpty()) {
            return;
        }

        Set<String> keySet = map.keySet();
        // Reports the number of installed skins once per install; the preference flag set right
        // after keeps later visits from sending it again.
        if (keySet != null && keySet.size() > 0
                && !Preferences.getBoolean("key_update_skin_event_is_send", false)) {
            // 旧版的纸。
            AnalyzeUtil.sendEvent100Percent("old_version_paper",
                    "" + keySet.size());
            Preferences.setBoolean("key_update_skin_event_is_send", true);
        }
        for (String id : keySet) {
            SkinEntity entity = ThemeManager.getInstance().getSkinEntity(id);
            // Skips ids with no stored entity and skins already at or above SHARE_IMG_VERSIONCODE,
            // so only older papers are queried.
            if (entity == null || entity.getVersionCode() >= SkinConfigEntity.SHARE_IMG_VERSIONCODE) {
                continue;
            }
            // An older skin qualifies only if it is free or the user is VIP. For example, a paid
            // old skin for a non-VIP user is left out.
            if (entity.isFree() || VIPManager.getInstance().isVIP()) {
                // free or is vip
                skinIds.add(entity.getId());
            }

        }

        if (skinIds.size() == 0) {
            return;
        }

        // 2 查询本地旧版本皮肤列表在线信息
        new GetSkinInfoManager().getSkinList(skinIds, new AbsDataManager.OnDataListener() {
            @Override
            public void onDataSuccess(String json) {

                LogUtils.e("PaperShopActivity", "json:" + json);

                // 3 更新本地 store 中旧版本的纸
                SkinStore store = GsonUtil.fromJson(json, SkinStore.class);

                // A reply that fails to parse or carries no themes ends the flow silently.
                if (store == null) {
                    return;
                }
                if (CollectionUtil.isEmpty(store.getThemeList())) {
                    return;
                }

                // The reply can arrive after the activity has finished, and a dialog must not be
                // shown for a destroyed activity.
                if (isDestroy) {
                    // 不显示
                    return;
                }

                AnalyzeUtil.sendEvent100Percent("old_version_update_paper", ""
                        + store.getThemeList().size());
                // 更新对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(PaperShopActivity.this);

                builder.setMessage(R.string.update_skin_info);

                builder.setPositiveButton(com.minovex.library.ads.R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                    // 更新
                    AnalyzeUtil.sendEvent100Percent("Update_paperstore_dialog_choose",
                            "ok");
                    // Builds an id-to-URL map for the downloader, leaving out skins with an empty
                    // URL; a repeated id keeps the last URL seen.
                    List<Skin> themeList = store.getThemeList();
                    Map<String, String> mapJson = new HashMap<>();
                    for (Skin s : themeList) {
                        if (TextUtil.isEmpty(s.getUrl())) {
                            continue;
                        }
                        mapJson.put(s.getId(), s.getUrl());
                    }
                    updateSkin(mapJson);

                });
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> AnalyzeUtil
                        .sendEvent100Percent("Update_paperstore_dialog_choose",
                                "cancel"));

                AlertDialog dialog = builder.create();
                dialog.show();
                AnalyzeUtil.sendEvent100Percent("Update_paperstore_dialog_show");

            }

            // Failed and cancelled requests are ignored, so the screen simply opens without an
            // update prompt.
            @Override
            public void onDataFailed(String msg) {
            }

            @Override
            public void onDataCancel(String msg) {

            }
        });

    }

    /**
     * Ignores calls made before the pager exists and positions at or beyond the page count, which
     * is 2.
     */
    public void switchViewPager(int position) {
        if (mViewPager == null) {
            return;
        }

        if (position >= mViewPager.getAdapter().getCount()) {
            return;
        }

        mViewPager.setCurrentItem(position);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When opened with "from" equal to "from_main", it returns true without inflating, so the
        // menu is shown but stays empty.
        Intent startIntent = getIntent();
        String from = startIntent.getStringExtra("from");
        if ("from_main".equals(from)) {
            return true;
        }

        getMenuInflater().inflate(R.menu.paper_store_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Downloads every id/URL pair in the map while a non-cancelable progress dialog blocks the
     * screen; the completion listener dismisses it and shows a toast with the counts.
     */
    private void updateSkin(Map<String, String> map) {
        MultiTaskDownloadSkinManager manager = new MultiTaskDownloadSkinManager(map);
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setCancelable(false);
        manager.setOnCompletedListener(new MultiTaskDownloadSkinManager.OnCompletedListener() {
            @Override
            public void onCompleted(int successCount, int failCount) {
                // Picks the toast text from the counts. 3 ok and 1 failed shows both strings
                // joined by a space, 3 ok and 0 failed shows only the success count, and 0 ok
                // shows only the failure count, even when that count is 0.
                String msg;
                // 有成功也有失败
                if (successCount > 0 && failCount > 0) {
                    msg = getString(R.string.update_success_count, successCount) + " " +
                            getString(R.string.update_fail_count, failCount);
                } else if (successCount > 0 && failCount == 0) {
                    msg = getString(R.string.update_success_count, successCount);
                } else {
                    msg = getString(R.string.update_fail_count, failCount);
                }
                Toast.makeText(PaperShopActivity.this, msg, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });

        // Tasks are started before the dialog is shown; the dialog stays up until onCompleted
        // dismisses it.
        manager.runTask();
        dialog.show();
    }


    /**
     * Maps page 0 to the local skin manager and page 1 to the online store, titled with the local
     * and online tab strings.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return SkinManagerFragment.newInstance();
            } else if (position == 1) {
                return SkinStoreFragment.newInstance();
            } else {
                // Positions other than 0 and 1 get a placeholder page numbered position + 1.
                return PlaceholderFragment.newInstance(position + 1);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.text_tab_local);
                case 1:
                    return getResources().getString(R.string.text_tab_online);
            }
            return null;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, so updateTable never reaches the null title that getPageTitle
            // returns for other positions.
            return 2;
        }
    }

    /**
     * Delivered on the main thread. Applying a paper closes this screen, but a delete event keeps
     * it open so the user can keep managing papers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplySkin(PaperChangedEvent event) {
        if (!event.isDelete()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so any callback that runs from here on sees the activity as
        // gone.
        isDestroy = true;
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends BaseFragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Stores the section number in the arguments bundle, which the framework keeps when it
         * recreates the fragment.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_stationery_shop, container, false);

            return rootView;
        }


    }


}
