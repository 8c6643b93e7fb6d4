/*
 * Runs the app's main screen: a navigation drawer swaps one container between the notes fragment
 * and the trash fragment, a floating action menu opens note or checklist creation, and a search
 * view passes each query change to the current fragment. The code currentFragment (2 for
 * NoteMainFragment, 1 for TrashFragment, 0 tested with notesListFragment) and the three fragment
 * fields decide where select-all, selection cancel, search text and back presses go. onCreate
 * builds the views, restores or creates the notes fragment, registers with EventBus and starts a
 * background note count that may show a backup prompt. EventBus handlers refresh the drawer's VIP
 * badge, may set the rate-us flag, or finish the activity. onDestroy unregisters and releases the
 * ad view, the view-mode observer and the checklist cache.
 */
package minovex.daily.note.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionMenu;
import com.minovex.library.ads.AdsManager;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.List;

import minovex.common.storage.Preferences;
import minovex.common.utils.AnalyzeUtil;
import minovex.common.utils.DpPxUtil;
import com.minovex.library.base.MainHandler;
import minovex.common.utils.NetWorkUtil;
import com.minovex.library.base.V;
import minovex.daily.note.App;
import minovex.daily.note.adapter.DrawerAdapter;
import minovex.daily.note.common.mvp.presenter.MvpPresenter;
import minovex.daily.note.db.Controller;
import minovex.daily.note.eventbus.BuyCompleteEvent;
import minovex.daily.note.eventbus.CreateNoteEvent;
import minovex.daily.note.eventbus.RequestPhoneStateEvent;
import minovex.daily.note.eventbus.VIPSyncCompleteEvent;
import minovex.daily.note.exit.ExitAppEvent;
import minovex.daily.note.fragment.NoteMainFragment;
import minovex.daily.note.fragment.NotesListFragment;
import minovex.daily.note.fragment.TrashFragment;
import minovex.daily.note.fragment.dialogfragment.RateUsDialogFragment;
import minovex.daily.note.fragment.template.RecyclerFragment;
import minovex.daily.note.inner.Formatter;
import minovex.daily.note.manager.BackupManager;
import minovex.daily.note.manager.CheckListViewCache;
import minovex.daily.note.manager.UserGuideManager;
import minovex.daily.note.manager.VIPManager;
import minovex.daily.note.manager.ViewModeStatusManager;
import minovex.daily.note.model.Label;
import minovex.daily.note.preload.MainActivityPreload;
import minovex.daily.note.receiver.PhoneReceiver;
import minovex.daily.note.utils.BackupDialogUtils;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements RecyclerFragment.Callbacks so a list fragment can report its select-all state back
 * through onSelectAllStatusChange.
 */
public class NoteMainActivity extends BaseRecyclerActivity implements
        RecyclerFragment.Callbacks {
    //是否正在准备退出应用
    private boolean exitStatus = false;
    private DrawerLayout drawerLayout;
    public NavigationView navigationView;
    private MaterialSearchView searchView;
    private NotesListFragment notesListFragment;
    private NoteMainFragment noteMainFragment;
    //当前fragment类型
    private int currentFragment = 0;
    private TrashFragment trashFragment;
    //当前label id
    private long currentLabelId = -1L;
    /**
     * Set when the storage permission is denied. The error dialog is not shown from the result
     * callback; onResumeFragments clears this flag and shows it once.
     */
    private boolean permissionNotGranted = false;
    private LinearLayout panelSelectAll;
    private CheckBox cbSelectAll;
    private boolean checkForPermission = false;
    private int selectedDrawer = 0;
    /**
     * Holds the last text typed into the search view. cancelSearch resets it to an empty string.
     */
    private String queryString;
    /**
     * Its elevation is 0 while the notes fragment is shown and 2 dp while the trash fragment is
     * shown.
     */
    View toolBarContainer;
    /**
     * Posts runnable 3500 ms after the first back press that asks the user to confirm exit.
     */
    public Handler handler = new Handler();
    /**
     * Clears exitStatus. A second back press counts as an exit only if it comes before this runs,
     * that is, within 3.5 s of the first.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            exitStatus = false;
        }
    };
    /**
     * Assigned in onCreateOptionsMenu. updateViewMode dereferences it, so that method may run only
     * after the menu is inflated, which is why the observer is registered only after this is set.
     */
    private MenuItem viewModeMenu;
    /**
     * Created once and passed to addObserver each time the options menu is built. onDestroy
     * removes the same instance.
     */
    private ViewModeStatusManager.ViewModeObserver viewModeObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_note_main);
        // Assigns fabMenu before anything else can call toggleFab, fabShow or isFabOpen.
        initFabMenu();
        // If the last session ended with the double back press, the flag is cleared and a quickbar
        // show type of 1 is reset to 0. Any other stored value is left as it is.
        if (App.mInstance != null && App.mInstance.isDoubleBackExit()) {
            App.mInstance.setDoubleBackExit(false);
            int showType = Preferences.getInt("key_quickbar_show_type", 0);
            if (showType == 1) {
                Preferences.setInt("key_quickbar_show_type", 0);
            }
        }
        toolBarContainer = findViewById(R.id.toolbar_container);
        // The notes view starts with a flat toolbar. Only the trash branch of onClickDrawer raises
        // it.
        setToolBarElavtion(false);
        setToolBar(this);
        setupDrawer();
        setStartPath("NoteMain");

        panelSelectAll = (LinearLayout) findViewById(R.id.panel_select_all);
        cbSelectAll = (CheckBox) panelSelectAll.findViewById(R.id.cb_select_all);
        // A non-empty saved state means the activity is being recreated, for example after
        // rotation. The fragment type and label id written in onSaveInstanceState are read back.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            //旋转屏幕后回复数据
            currentFragment = savedInstanceState.getInt("current_fragment_type", 2);
            currentLabelId = savedInstanceState.getLong("current_label_id", -1L);
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            // If the FragmentManager still holds fragments, the matching one is found by tag and
            // put back. Otherwise the branch below starts fresh, as on a first launch.
            if (null != fragmentList && !fragmentList.isEmpty()) {
                if (currentFragment == 2) {
                    // Looks the fragment up by tag and creates a new NoteMainFragment when no
                    // fragment carries that tag.
                    noteMainFragment = (NoteMainFragment) getSupportFragmentManager().findFragmentByTag("fragment_note_list");
                    if (noteMainFragment == null) {
                        noteMainFragment = new NoteMainFragment();
                    }
                    // commitAllowingStateLoss does not throw if the state has already been saved.
                    // The transaction may then be lost on a later restore instead of crashing.
                    getSupportFragmentManager().beginTransaction().replace((R.id.container), noteMainFragment, "fragment_note_list").commitAllowingStateLoss();
                } else if (currentFragment == 1) {
                    // Same pattern for the trash: the retained TrashFragment is reused if one is
                    // found, otherwise a new one is created. Both branches commit it under the tag
                    // "fragment_trash".
                    trashFragment = (TrashFragment) getSupportFragmentManager().findFragmentByTag("fragment_trash");
                    if (trashFragment != null) {
                        getSupportFragmentManager().beginTransaction().replace((R.id.container), trashFragment, "fragment_trash").commitAllowingStateLoss();
                    } else {
                        trashFragment = new TrashFragment();
                        getSupportFragmentManager().beginTransaction().replace((R.id.container), trashFragment, "fragment_trash").commitAllowingStateLoss();
                    }
                }
            } else {
                // No fragments survived, so this behaves like a fresh start and resets the type to
                // 2.
                noteMainFragment = new NoteMainFragment();
                currentFragment = 2;
                getSupportFragmentManager().beginTransaction().replace((R.id.container), noteMainFragment).commitAllowingStateLoss();
                setToolBarTitle(R.string.app_name);
            }
        } else {
            noteMainFragment = new NoteMainFragment();
            getSupportFragmentManager().beginTransaction().replace((R.id.container), noteMainFragment, "tag_fragment_note_main").commitAllowingStateLoss();
            currentFragment = 2;
            setToolBarTitle(R.string.app_name);
        }

        // The storage prompt offers two buttons. Request calls requestPermission (code 3); cancel
        // goes straight to displayPermissionError.
        if (checkForPermission) {
            checkForPermission = false;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                new MaterialDialog.Builder(this).title(R.string.permission).content(R.string.storage_permission)
                        .positiveText(R.string.request).negativeText(R.string.cancel)
                        .negativeColor(ContextCompat.getColor(this, R.color.secondary_text))
                        .onPositive((dialog, which) -> {
                            dialog.dismiss();
                            requestPermission();
                        }).onNegative((dialog, which) -> {
                    dialog.dismiss();
                    displayPermissionError();
                }).show();
            }
        }
        searchView = (MaterialSearchView) findViewById(R.id.searchView);
        searchView.setBackgroundColor(Color.parseColor("#FFFEF1"));
        // Registers the @Subscribe methods below, which all run on the main thread. onDestroy
        // unregisters them.
        EventBus.getDefault().register(this);
        initSearchView();

        initBackupGuide();

        // Called last, once the views, fragment and event registration are in place.
        MainActivityPreload.preload(this);
    }

    private void setToolBarElavtion(boolean hasElavtion) {
        if (hasElavtion) {
            // Converts 2 dp to pixels for the current screen density before applying the
            // elevation.
            ViewCompat.setElevation(toolBarContainer, DpPxUtil.dp2px(this, 2.0F));
        } else {
            ViewCompat.setElevation(toolBarContainer, 0.0F);
        }
    }

    private void initFabMenu() {
        fabMenu = (FloatingActionMenu) findViewById(R.id.fab);
        fabMenu.setClosedOnTouchOutside(true);
        // Each mini button starts the note screen with its own type code and then closes the menu.
        findViewById(R.id.fab_note).setOnClickListener(view -> onClickFabNote());
        findViewById(R.id.fab_checklist).setOnClickListener(view -> onClickFabChecklist());
    }

    /**
     * close() takes an animate flag, so isCancel=true closes at once and false animates. The FAB
     * buttons pass true because the note screen is about to open; the back press passes false.
     */
    public void toggleFab(boolean isCancel) {
        fabMenu.close(!isCancel);
    }

    /**
     * Shows or hides the whole menu at once, without animation.
     */
    public void fabShow(boolean isShow) {
        if (isShow) {
            fabMenu.showMenu(false);
        } else {
            fabMenu.hideMenu(false);
        }
    }

    /**
     * While selecting, the select-all panel is shown and the checkbox listener is attached. On
     * leaving selection, the listener is detached before unchecking, so clearing the box does not
     * call setSelectAll(false) on the fragment.
     */
    @Override
    public void onChangeSelection(boolean selectionState) {
        super.onChangeSelection(selectionState);

        panelSelectAll.setVisibility(selectionState ? View.VISIBLE : View.GONE);
        if (!selectionState) {
            cbSelectAll.setOnCheckedChangeListener(null);
            cbSelectAll.setChecked(false);
        } else {
            cbSelectAll.setOnCheckedChangeListener(listener);
        }
        // The FAB stays hidden in the trash (type 1) and during selection. Example: selection ends
        // while in the notes view (type 2), so fabShow(true) runs.
        fabShow(currentFragment != 1 && !selectionState);
    }

    /**
     * Mirrors a state that the fragment already holds. Detaching the listener keeps the change
     * from going back into setSelectAll and looping.
     */
    public void changeCheckStatusWithoutTriggerListener(boolean isChecked) {
        cbSelectAll.setOnCheckedChangeListener(null);
        cbSelectAll.setChecked(isChecked);
        cbSelectAll.setOnCheckedChangeListener(listener);
    }

    public void onClickFabNote() {
        startNewNoteActivity(1);
        toggleFab(true);
    }

    public void onClickFabChecklist() {
        startNewNoteActivity(4);
        toggleFab(true);
    }

    /**
     * Forwards only user taps on the select-all checkbox to the current fragment. Changes made in
     * code detach this listener first.
     */
    CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> setSelectAll(isChecked);

    public boolean isFabOpen() {
        return fabMenu.isOpened();
    }

    FloatingActionMenu fabMenu;

    /**
     * An id of -1 marks a new note. The color 9 and position 0 are sent unchanged as extras.
     */
    private void startNewNoteActivity(int type) {
        startNoteActivity(type, -1L, 9, 0);
    }

    /**
     * The launch waits 150 ms on the main handler so toggleFab can close the menu first. It uses
     * request code 2, and its result passes through onActivityResult.
     */
    private void startNoteActivity(int type, long id, int color, int position) {
        //延迟进入
        MainHandler.postDelay(() -> {
            Intent intent = new Intent(NoteMainActivity.this, NoteActivity.class);
            intent.putExtra("start_from", getStartPath());
            intent.putExtra("_type", type);
            intent.putExtra("position", position);
            intent.putExtra("_id", id);
            // The parent label is the notes fragment's current label id, or -1 when that fragment
            // is null, for example while the trash is shown.
            intent.putExtra("_parent", noteMainFragment != null ? noteMainFragment.getCurrentLabelId().longValue() : -1L);
            intent.putExtra("_color", color);
            startActivityForResult(intent, 2);
        }, 150L);
    }

    /**
     * Created lazily by getBackupManager. onActivityResult and onPause touch it only once it
     * exists.
     */
    BackupManager backupManager;

    /**
     * The count query runs on the io scheduler. The filter sits upstream of observeOn, so it also
     * runs there. Only the subscriber, which shows the dialog, runs on the main thread. The dialog
     * appears only if the no-prompt flag is unset, there are at least 6 notes and two weeks have
     * passed.
     */
    private void initBackupGuide() {
        //如果显示了老版本锁屏适配引导，当前不显示备份弹窗
        if (UserGuideManager.guideCloseSystemLockScreen(this)) {
            // Skips the backup prompt entirely when the lock-screen guide is shown.
            return;
        }

        //查询用户上一次显示备份弹窗的时间
        long lastBackupFailDialogTime = Preferences.getLong("key_backup_time", 0L);

        //出现备份弹窗的状态 1 笔记达到6以上 2 不勾选不再提醒 3 两周后
        Observable.create((Observable.OnSubscribe<Integer>) subscriber -> {
            subscriber.onNext(Controller.getInstance().getNoteCount());
            subscriber.onCompleted();
        }).filter(integer -> {
            boolean noPrompt = Preferences.getBoolean("key_no_backup_dialog_prompt", false);
            if (noPrompt) {
                //用户不再提示
                return false;
            }
            // Example: 7 notes and a stored time of 0 (never shown) gives a huge interval, so the
            // prompt passes. 5 notes fails whatever the time.
            return integer >= 6 && isTwoWeek(lastBackupFailDialogTime);//笔记到达六则提醒用户
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(integer -> {

            //记录备份弹窗时间
            Preferences.setLong("key_backup_time", System.currentTimeMillis());
            //展示备份弹窗。 用户选择备份之后显示缺省备份流程弹窗。
            BackupDialogUtils.showBackupDialog(NoteMainActivity.this, (dialog, which) -> {
                AnalyzeUtil.sendEvent100Percent("backup_show_action");
                // Backup starts at once if the user turned off the non-wifi warning or is on wifi.
                // Otherwise a warning dialog comes first, and its continue button starts the same
                // two calls.
                boolean no_wifi_dialog_info = Preferences.getBoolean("no_wifi_dialog_info", false);
                if (no_wifi_dialog_info || isWifiNet()) {
                    getBackupManager().setBackup(true);
                    getBackupManager().getResultsFromApi();

                } else {
                    //非wifi，显示非wifi网络提醒
                    BackupDialogUtils.showBackupNotWifiDialog(NoteMainActivity.this, (d, i) -> {
                        //点击 继续，显示缺省备份流程弹窗
                        getBackupManager().setBackup(true);
                        getBackupManager().getResultsFromApi();
                    });
                }
            });
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed on to the backup manager once it exists, including the note
        // screen's request code 2.
        if (backupManager != null) {
            backupManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    public BackupManager getBackupManager() {
        if (backupManager == null) {
            backupManager = new BackupManager(this);
        }
        return backupManager;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, but only for a manager that has already been created.
        if (backupManager != null) {
            backupManager.destroy();
        }
    }

    public boolean isWifiNet() {
        return NetWorkUtil.isWifiConnected(this);
    }

    /**
     * 1209600000 ms = 14 × 24 × 3600 × 1000, which is two weeks. If the stored time is later than
     * now, the interval is negative and the check fails.
     */
    private boolean isTwoWeek(long lastShownTime) {
        long intervals = System.currentTimeMillis() - lastShownTime;
        return intervals >= 1209600000L;
    }


    /**
     * Uses the first non-null fragment field, in the order list, notes, trash. If that fragment is
     * not in selection mode, nothing happens, even if a later field is non-null.
     */
    private void setSelectAll(boolean isChecked) {
        if (notesListFragment != null) {
            if (notesListFragment.selectionState) {
                notesListFragment.selectAll(isChecked);
            }
        } else if (noteMainFragment != null) {
            if (noteMainFragment.isSelectionState()) {
                noteMainFragment.selectAll(isChecked);
            }
        } else if (trashFragment != null) {
            if (trashFragment.selectionState) {
                trashFragment.selectAll(isChecked);
            }
        }
    }

    /**
     * Same lookup order as setSelectAll. It ends selection mode on the chosen fragment, used
     * before any drawer action.
     */
    private void cancelSelection() {
        if (notesListFragment != null) {
            if (notesListFragment.selectionState) {
                notesListFragment.toggleSelection(false);
            }
        } else if (noteMainFragment != null) {
            if (noteMainFragment.isSelectionState()) {
                noteMainFragment.toggleSelection(false);
            }
        } else if (trashFragment != null) {
            if (trashFragment.selectionState) {
                trashFragment.toggleSelection(false);
            }
        }
    }

    /**
     * Called on every resume and every drawer click, so a search never outlives a screen change.
     */
    public void cancelSearch() {
        searchView.closeSearch();
        queryString = "";

    }

    /**
     * The create-label page hides the FAB, the search item and the view-mode item. Any other page
     * shows them. The menu is rebuilt only when searchIsShow actually changes, because
     * onCreateOptionsMenu reads it.
     */
    public void pagerSwitch(long page) {
        boolean searchIsShowTemp = searchIsShow;
        if (page == Label.CREATE_LABEL_ID) {
            fabShow(false);
            searchIsShow = false;
        } else {
            searchIsShow = true;
            fabShow(true);
        }
        if (searchIsShowTemp != searchIsShow) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Each back press handles one thing, in order: close the drawer, close the FAB menu, end
     * selection, close search. Only when none of these apply does the exit check run.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawers();
            return;
        }
        if (isFabOpen()) {
            toggleFab(false);
            return;
        }
        if (notesListFragment != null) {
            if (notesListFragment.selectionState) {
                notesListFragment.toggleSelection(false);
                return;
            }
        } else if (noteMainFragment != null) {
            if (noteMainFragment.isSelectionState()) {
                noteMainFragment.toggleSelection(false);
                return;
            }
        } else if (trashFragment != null) {
            if (trashFragment.selectionState) {
                trashFragment.toggleSelection(false);
                return;
            }
        }
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
            return;
        }
        // A second press while exitStatus is still true finishes the activity. The App flag it
        // sets is read by the next onCreate to reset the quickbar type.
        if (exitStatus) {
            AnalyzeUtil.sendEvent100Percent("_back_back_exit", false);
            ((App) getApplication()).setDoubleBackExit(true);
            finish();
        } else {
            this.exitStatus = true;
            AnalyzeUtil.sendEvent100Percent("_show_press_again_to_exit", false);
            Toast.makeText(this, R.string.exit_message, Toast.LENGTH_LONG).show();
            // Arms the reset that clears exitStatus after 3.5 s. onClickDrawer removes this
            // pending callback.
            this.handler.postDelayed(this.runnable, 3500L);
        }
    }

    /**
     * Read by onCreateOptionsMenu to show or hide the search and view-mode items together.
     * pagerSwitch changes it.
     */
    boolean searchIsShow = true;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // viewModeMenu must be assigned before updateViewMode, which sets its icon from the
        // current mode.
        viewModeMenu = menu.findItem(R.id.action_view_mode);
        updateViewMode(ViewModeStatusManager.getInstance().getViewMode());
        setViewModeClickListener(viewModeMenu);
        MenuItem item = menu.findItem(R.id.action_search);
        if (searchView != null) {
            // Links the search view to the toolbar item so tapping the item opens the search.
            searchView.setMenuItem(item);
        }
        if (searchIsShow) {
            item.setVisible(true);
            viewModeMenu.setVisible(true);
        } else {
            item.setVisible(false);
            viewModeMenu.setVisible(false);
        }

        return true;
    }

    private void setViewModeClickListener(MenuItem menu) {
        if (menu != null) {
            // Each tap moves to the next view mode. Returning false leaves the item unconsumed for
            // the normal menu handling. The icon changes through the observer, not here.
            menu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    ViewModeStatusManager.getInstance().nextViewMode();
                    return false;
                }
            });

            if (viewModeObserver == null) {
                viewModeObserver = new ViewModeStatusManager.ViewModeObserver() {
                    @Override
                    public void onViewModeChanged(int viewMode) {
                        updateViewMode(viewMode);
                    }
                };
            }
            // Registers the observer again each time the menu is built. The same instance is
            // removed in onDestroy.
            ViewModeStatusManager.getInstance().addObserver(viewModeObserver);
        }
    }

    /**
     * Shows the list icon only for MODE_LIST. Any other mode shows the grid icon.
     */
    private void updateViewMode(int viewMode) {
        int resId = R.drawable.ic_view_module_grid;
        if (viewMode == ViewModeStatusManager.MODE_LIST) {
            resId = R.drawable.ic_view_module_list;
        }
        viewModeMenu.setIcon(getResources().getDrawable(resId));
    }

    @Override
    public MvpPresenter bindPresenter() {
        // This screen binds no presenter.
        return null;
    }

    @Override
    public String getStartPath() {
        // Sent as the "start_from" extra to the note, settings and purchase screens, and also
        // passed to setStartPath in onCreate.
        return "NoteMain";
    }

    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationView = (NavigationView) findViewById(R.id.drawer_holder);
        navigationView.setCheckedItem(R.id.slide_nav_note);
        // Rate-us is shown at once. Debug opens its own activity. Notes, trash, settings and about
        // go through onClickDrawer. Every choice closes the drawer and returns true, so the item
        // is shown as selected.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                int menuItemId = menuItem.getItemId();
                if (menuItemId == R.id.slide_nav_rateus) {
                    realShowRateUs(NoteMainActivity.this);
                } else if (menuItemId == R.id.slide_nav_note) {
                    onClickDrawer(DrawerAdapter.TYPE_NOTES);
                } else if (menuItemId == R.id.slide_nav_recycle_bin) {
                    onClickDrawer(DrawerAdapter.TYPE_TRASH);
                } else if (menuItemId == R.id.slide_nav_setting) {
                    onClickDrawer(DrawerAdapter.TYPE_SETTINGS);
                } else if (menuItemId == R.id.slide_nav_about) {
                    onClickDrawer(DrawerAdapter.TYPE_ABOUT);
                } else if (menuItemId == R.id.debug) {
                    startActivity(new Intent(NoteMainActivity.this, DebugActivity.class));
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
        });
        // Writes the date into the header only if a header view exists.
        if (checkNavigationHead()) {
            TextView date = (TextView) navigationView.getHeaderView(0).findViewById(R.id.drawer_date);
            date.setText(Formatter.formatDate());
        }

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        findViewById(R.id.nav_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        findViewById(R.id.go_pro_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyzeUtil.sendEvent100Percent("main_drawer_get_premium_click");
                onClickDrawer(DrawerAdapter.TYPE_GOPRO);
            }
        });
        // Sets the header badge first. The renew dialog shows only once VIP sync is done;
        // otherwise onVIPSyncCompleteEvent calls both again later.
        setVipStatus();
        showVipRenewDialog();
    }

    /**
     * The renew prompt needs four things: sync complete, not VIP now, a past purchase, and not yet
     * notified. The notify flag is set before showing, so a later call from the sync event skips
     * it. The go-pro button has no listener and only closes the dialog.
     */
    private void showVipRenewDialog() {
        if (App.instance.isSyncVipComplete()) {
            if (!VIPManager.getInstance().isVIP()) {
                if (VIPManager.getInstance().isPurchaseHistory()) {
                    if (!VIPManager.getInstance().isNotify()) {
                        VIPManager.getInstance().setNotify(true);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.dialog_renew_title);
                        builder.setMessage(R.string.dialog_renew_msg);
                        builder.setPositiveButton(R.string.go_pro, null);
                        builder.create().show();
                    }
                }
            }
        }
    }

    /**
     * True only when the navigation view exists and has at least one header view at index 0.
     */
    public boolean checkNavigationHead() {
        if (navigationView == null) {
            return false;
        }
        return navigationView.getHeaderCount() >= 1 && navigationView.getHeaderView(0) != null;
    }

    /**
     * For a VIP this shows the crown, hides the go-pro button and clears the notes-list ad and its
     * container. For others the icon is made INVISIBLE, which keeps its layout space. The go-pro
     * button is not shown again here.
     */
    private void setVipStatus() {
        if (!checkNavigationHead()) return;
        ImageView icon = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.vip_icon);
        if (VIPManager.getInstance().isVIP()) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(R.drawable.ic_king);
            findViewById(R.id.go_pro_btn).setVisibility(View.GONE);
            icon.setOnClickListener(null);
            AdsManager.clearAdView("noteList");
            V.get(this, R.id.adContainerNotesList).setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 点击Drawer中的选项
     *
     * @param drawer 选项
     */
    private void onClickDrawer(final int drawer) {
        // Selection and search are cleared before the screen switch, so neither carries over. The
        // pending exit-reset callback is also removed.
        cancelSelection();
        cancelSearch();
        drawerLayout.closeDrawers();
        try{
            this.handler.removeCallbacks(this.runnable);
        }catch (Exception e){

        }

        //延迟进入
        MainHandler.postDelay(() -> {
            switch (drawer) {

                case DrawerAdapter.TYPE_ABOUT:
                    // The about dialog is built, not shown, so its custom view can be filled with
                    // the description, version name and version code before show().
                    MaterialDialog aboutDialog = new MaterialDialog.Builder(NoteMainActivity.this).title(R.string.app_name)
                            .positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).customView(R.layout.dialog_about, false).build();
                    TextView aboutInfo = (TextView) aboutDialog.findViewById(R.id.about_desc);
                    aboutInfo.setText(getString(R.string.about_desc));
                    aboutInfo = (TextView) aboutDialog.findViewById(R.id.about_version);
                    aboutInfo.setText(getString(R.string.version) + ": " + App.getVersionName());
                    aboutInfo = (TextView) aboutDialog.findViewById(R.id.about_version_code);
                    aboutInfo.setText(getString(R.string.version_code) + ": " + App.getVersionCode());
                    aboutDialog.show();
                    break;
                case DrawerAdapter.TYPE_SETTINGS:
                    Intent intent = new Intent(NoteMainActivity.this, SettingsActivity.class);
                    intent.putExtra("start_from", getStartPath());
                    startActivity(intent);
                    break;
                case DrawerAdapter.TYPE_TRASH:
                    // The toolbar is raised and the FAB closed and hidden for the trash. The
                    // fragment is replaced only if the trash is not already current. The other two
                    // fields are nulled so selection, back and select-all go to trashFragment.
                    setToolBarElavtion(true);
                    toggleFab(false);
                    fabShow(false);
                    if (currentFragment != 1) {
                        trashFragment = new TrashFragment();
                        getSupportFragmentManager().beginTransaction().replace((R.id.container), trashFragment).commitAllowingStateLoss();

                        notesListFragment = null;
                        noteMainFragment = null;
                        currentFragment = 1;
                        setToolBarTitle(R.string.recycle_bin);
                        // Flags a menu rebuild through supportInvalidateOptionsMenu after the
                        // title change.
                        menuSkinIsShow = false;
                        supportInvalidateOptionsMenu();
                    }
                    break;
                case DrawerAdapter.TYPE_GOPRO:
                    Intent intent1 = new Intent(NoteMainActivity.this, BuyDetailsActivity.class);
                    intent1.putExtra("from", "main");
                    intent1.putExtra("start_from", getStartPath());
                    startActivity(intent1);
                    break;
                case DrawerAdapter.TYPE_NOTES:
                    // A new notes fragment is made only when the notes view is not current and no
                    // instance exists. The toolbar is flattened and the FAB shown in every case.
                    if (currentFragment != 2 && noteMainFragment == null) {
                        noteMainFragment = new NoteMainFragment();
                        getSupportFragmentManager().beginTransaction().replace((R.id.container), noteMainFragment).commitAllowingStateLoss();
                        currentFragment = 2;
                        trashFragment = null;
                        setToolBarTitle(R.string.app_name);
                        menuSkinIsShow = true;
                        supportInvalidateOptionsMenu();
                    }
                    setToolBarElavtion(false);
                    fabShow(true);
                    break;
                default:
                    break;
            }
        }, 500L);
    }

    @Override
    public void onSelectAllStatusChange(boolean isSelectAll) {
        // A fragment reported its select-all state. The checkbox is updated without sending the
        // change back.
        changeCheckStatusWithoutTriggerListener(isSelectAll);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyCompleteEvent(BuyCompleteEvent event) {
        // A purchase can change VIP status, so the header badge and ad container are refreshed.
        setVipStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVIPSyncCompleteEvent(VIPSyncCompleteEvent event) {
        setVipStatus();
        // After sync both the badge and the possible renew prompt are checked again, because
        // setupDrawer may have run before sync finished.
        showVipRenewDialog();
    }

    private void requestPermission() {
        // Request code 3. The result comes back through onRequestPermissionsResult, which checks
        // only the permission name.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
    }

    /**
     * Continue anyway clears permissionNotGranted. Request asks the system again with code 3.
     */
    private void displayPermissionError() {
        new MaterialDialog.Builder(this).title(R.string.permission_error).content(R.string.permission_error_desc)
                .negativeText(R.string.request).positiveText(R.string.continue_anyway)
                .negativeColor(ContextCompat.getColor(this, R.color.secondary_text))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        NoteMainActivity.this.permissionNotGranted = false;
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                requestPermission();
            }
        }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes any open search on every resume. isRateUseShow is also cleared here.
        cancelSearch();
        if (isRateUseShow) {
            isRateUseShow = false;
        }
    }

    private boolean isRateUseShow = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateNote(CreateNoteEvent event) {
        guiDialogShow();
    }

    /**
     * Stops after 3 rate-us shows, counted by realShowRateUs. Otherwise the count plus one is
     * checked against 5, 15 and 35. Example: 14 stored notes gives 15, which sets isRateUseShow.
     * The flag is only set here; nothing is shown.
     */
    private void guiDialogShow() {
        int showCount = Preferences.getInt("key_rate_show_count", 0);
        if (showCount >= 3) {
            return;//已经显示了3次了，不显示了
        }
        int noteCount = Controller.getInstance().getNoteCount();
        int checkCount = noteCount + 1;
        if (checkCount == 5 || checkCount == 15 || checkCount == 35) {
            isRateUseShow = true;

        }
    }

    //真正显示Rate弹窗的地方
    public static boolean realShowRateUs(AppCompatActivity activity) {
        // Increments the stored show count that guiDialogShow caps at 3.
        // DialogFragment.show(transaction, tag) commits the given transaction itself. It always
        // returns true.
        Preferences.setInt("key_rate_show_count", Preferences.getInt("key_rate_show_count", 0) + 1);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        RateUsDialogFragment.newInstance(null, null).show(transaction, "rate_us_dialog");
        ((App) activity.getApplication()).setRateUsShownThisLaunch(true);
        return true;
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Shows the deferred permission error once, after the fragments have resumed.
        if (permissionNotGranted) {
            permissionNotGranted = false;
            displayPermissionError();
        }
    }

    /**
     * Fragments get every result, and EasyPermissions every non-empty one. For the storage check
     * only the first permission and its result are examined, and the request code is not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 请求被中断时结果数组可能为空
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        // Passes the result on, so code 4 with a grant re-runs the @AfterPermissionGranted(4)
        // method requestPhoneState.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), R.string.permission_granted, Toast.LENGTH_SHORT).show();
            } else {
                // Only sets the flag; the dialog waits for onResumeFragments.
                permissionNotGranted = true;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match those read in onCreate. Example: rotating while the trash is shown saves
        // 1 and restores the trash fragment by tag.
        outState.putInt("current_fragment_type", currentFragment);
        outState.putLong("current_label_id", currentLabelId);
    }

    /**
     * Unregister from EventBus and release resources
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        App.setCloseJoke(false);
        AdsManager.clearAdView("noteList");
        // Removes the same observer instance that setViewModeClickListener added.
        ViewModeStatusManager.getInstance().removeObserver(viewModeObserver);
        CheckListViewCache.INSTANCE.clearCache();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitApp(ExitAppEvent event) {
        // Any ExitAppEvent posted through EventBus closes this screen.
        finish();
    }

    private boolean menuSkinIsShow = true;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestPhoneState(RequestPhoneStateEvent event) {
        // Only events with type 1 ask for the phone-state permission.
        if (event.type == 1) {
            requestPhoneState();
        }
    }

    /**
     * If the permission is already held, the phone receiver is registered at once. Otherwise
     * EasyPermissions asks with code 4 and, once granted, calls this method again, which then
     * registers it.
     */
    @AfterPermissionGranted(4)
    private void requestPhoneState() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            PhoneReceiver.registerPhoneReceiver();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.request_phone_status_info),
                    4, Manifest.permission.READ_PHONE_STATE);
        }
    }

    private void initSearchView() {
        // Voice search is turned off and long text is ellipsized.
        searchView.setVoiceSearch(false);
        searchView.setEllipsize(true);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                AnalyzeUtil.sendEvent100Percent("_search_view_query_text_submit");
                // Submit only logs and hides the keyboard focus. Filtering has already happened on
                // each text change.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                AnalyzeUtil.sendEvent100Percent("_search_view_query_text_change", false);
                // Each change goes to the fragment that matches currentFragment and exists. The
                // text is stored in queryString even when no fragment matches.
                if (currentFragment == 0
                        && notesListFragment != null) {
                    notesListFragment.filter(newText);
                } else if (2 == currentFragment && noteMainFragment != null) {
                    noteMainFragment.filter(newText);
                } else if (1 == currentFragment && trashFragment != null) {
                    trashFragment.filter(newText);
                }
                queryString = newText;
                return true;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                AnalyzeUtil.sendEvent100Percent("_search_view_shown");
            }

            @Override
            public void onSearchViewClosed() {
            }
        });
    }
}
