/*
 * Runs the lock screen page: it shows the clock and date, a slide-to-unlock control that fades and
 * scales the page as it is dragged, a quick note editor that saves a Note, and a first-run guide
 * overlay. An ad is attached for non-VIP users once the guide is done. A broadcast receiver is
 * registered in onCreate and removed in onDestroy, and it routes time-tick, screen-off and
 * user-present actions to onActionReceived. onCreateView must inflate the binding before initView
 * runs, and initView must run before onResume, which starts the unlock animation.
 */
package minovex.daily.note.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.minovex.library.ads.AdsManager;
import com.minovex.library.ads.bean.AbsAd;
import com.minovex.library.ads.listener.SimpleAdListener;
import com.minovex.library.ads.utils.AdPlatformUtils;
import com.socks.library.KLog;
import com.tomergoldst.tooltips.ToolTip;
import com.tomergoldst.tooltips.ToolTipsManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import minovex.common.storage.Preferences;
import minovex.common.utils.AnalyzeUtil;
import com.minovex.library.base.DateUtil;
import minovex.common.utils.DpPxUtil;
import com.minovex.library.base.TextUtil;
import com.minovex.library.base.V;
import minovex.daily.note.AppConfig;
import minovex.daily.note.common.mvp.view.impl.MvpBaseFragment;
import minovex.daily.note.databinding.FragmentLockMainBinding;
import minovex.daily.note.manager.UserGuideManager;
import minovex.daily.note.manager.VIPManager;
import minovex.daily.note.model.Note;
import minovex.daily.note.view.TouchUnLockView;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

/**
 * 主页面部分
 */
public class LockMainFragment extends MvpBaseFragment {
    /**
     * True while the note editor is open; onBackPressed reads it to decide whether back closes the
     * editor or is left to the caller.
     */
    boolean editIsShow = false;
    /**
     * Created in initView(); the add button's click dismisses any tooltip anchored to that button.
     */
    ToolTipsManager mToolTipsManager;
    private FragmentLockMainBinding binding;
    private View mRootView;
    /**
     * Doubles as the registration flag: non-null means registered, so repeated register or
     * unregister calls do nothing.
     */
    protected UIChangingReceiver mUIChangingReceiver;
    private TextView mLockTime;
    private TextView mLockDate;
    private View mContainerView;
    private TouchUnLockView mUnlockView;
    private RelativeLayout mAdContainer;
    /**
     * Reset to false in onCreate; loadAd returns at once when it is true.
     */
    private boolean isRemoveLockMainAd;

    /**
     * Always attaches an empty argument Bundle.
     */
    public static LockMainFragment getInstance() {
        LockMainFragment fragment = new LockMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than with the view, so the receiver lives from onCreate to
        // onDestroy, where it is unregistered.
        registerChargeStateChangeReceiver();
        isRemoveLockMainAd = false;

    }

    /**
     * Wires the views first, then attaches the "lockScreen" ad only when the first-run guide is
     * complete and the user is not VIP. The listener logs each ad callback and reports displayed
     * ads with their platform and unit id.
     */
    protected void initView(View view) {
        initView();


        // While the first-run guide is pending, the guide overlay set up by initView() is shown
        // instead of an ad.
        if (!UserGuideManager.isCompleteFirstLockScreemBeginGuide()) {
            return;
        }

        if (VIPManager.getInstance().isVIP()) {
            return;
        }
        // Uses the same "lockScreen" key that onDestroy clears.
        AdsManager.attachAdView(getContext(), "lockScreen", mAdContainer, new SimpleAdListener() {
            @Override
            public void onAdLoadFailed(AbsAd ad) {
                super.onAdLoadFailed(ad);
                KLog.e("onAdLoadFailed:" + ad.toString());
            }

            @Override
            public void onAdLoaded(AbsAd ad) {
                super.onAdLoaded(ad);
                KLog.e("onAdLoaded");
            }

            @Override
            public void onAdDisplayed(AbsAd ad) {
                super.onAdDisplayed(ad);
                KLog.e("onAdDisplayed");
                AnalyzeUtil.sendAdsShownEvent("lockScreenShow", AdPlatformUtils.getAdPlatform(ad.adUnitId, ad.adUnitPlatform), ad.adUnitId);
            }
        });
    }

    /**
     * Every menu item opens the same confirm dialog, because the listener never checks which item
     * was tapped. The negative button, labelled ok, turns the lock screen preference off and
     * finishes; the positive button, labelled cancel, only logs. It returns false if the activity
     * is already gone.
     */
    public void showSettingPop(View v) {
        PopupMenu pop = new PopupMenu(getContext(), v);
        MenuInflater inflater = pop.getMenuInflater();
        inflater.inflate(R.menu.lock_screen_setting_pop, pop.getMenu());
        pop.setOnMenuItemClickListener(item -> {
            Activity context = getActivity();
            if (context == null) {
                return false;
            }
            MaterialDialog normalDialog = new MaterialDialog.Builder(context)
                    .title(R.string.lock_screen_setting_title)
                    .content(R.string.locker_disable_warning_message)
                    .negativeText(R.string.ok)
                    .onNegative((dialog, which) -> {
                        AnalyzeUtil.sendEventNew("lock_settings_dialog", "ok", null);
                        Preferences.setBoolean(getString(R.string.key_lock_screen_setting), false);
                        finishActivity();
                    }).positiveText(R.string.cancel).onPositive((dialog, which) -> {
                        AnalyzeUtil.sendEventNew("lock_settings_dialog", "cancel", null);
                    })
                    .build();

            normalDialog.show();
            AnalyzeUtil.sendEventNew("lock_settings_dialog_shown");


            return true;

        });
        pop.show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // binding and mRootView must be set before initView, since every lookup in initView() goes
        // through them.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_lock_main, container, false);
        mRootView = binding.getRoot();
        initView(mRootView);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The unlock animation runs only while the fragment is resumed; onPause stops it.
        mUnlockView.startAnim();
    }

    @Override
    public void onPause() {
        super.onPause();
        mUnlockView.stopAnim();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterChargeStateChangeReceiver();
        AdsManager.clearAdView("lockScreen");
    }


    /**
     * Hides the editor, wires the save and add buttons and the unlock callbacks, fills in the
     * time, then sets up the first-run guide if it has not been completed.
     */
    private void initView() {
        binding.editAreaLL.setVisibility(View.GONE);
        binding.icSave.setOnClickListener(view -> {
            String text = binding.editNote.getText().toString();
            // Empty text leaves the editor open; only non-empty text reaches hideInputEdit(false,
            // ...), which saves it.
            if (TextUtil.isEmpty(text)) {
                return;
            }
            hideInputEdit(false, binding.editNote.getText().toString());
        });
        binding.addEventIv.setOnClickListener(view -> {

            // Marks the add-task guide done, so the yes button no longer schedules its tooltip,
            // and dismisses any tooltip already shown.
            UserGuideManager.completeFirstLockScreenAddTaskGuide();
            mToolTipsManager.findAndDismiss(binding.addEventIv);
            showInputEdit();
        });


        mContainerView = V.get(mRootView, R.id.relel_container);
        mToolTipsManager = new ToolTipsManager();
        V.get(mRootView, R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingPop(v);
            }
        });

        mLockTime = V.get(mRootView, R.id.txtv_LockTime);
        mLockDate = V.get(mRootView, R.id.txtv_LockDate);

        mAdContainer = V.get(mRootView, R.id.adContainer);
        mUnlockView = V.get(mRootView, R.id.tulv_UnlockView);
        mUnlockView.setOnTouchToUnlockListener(new TouchUnLockView.OnTouchToUnlockListener() {
            @Override
            public void onTouchLockArea() {
                if (mContainerView != null) {
                    // Darkens the container as soon as the lock area is touched; onSlideAbort
                    // restores the transparent background.
                    mContainerView.setBackgroundColor(Color.parseColor("#66000000"));

                    //minus black color
                }
            }

            @Override
            public void onClick() {
                finishActivity();
            }

            // Alpha is 1 - percent with a floor of 0.1, and scale grows by up to 9%. For example,
            // 0.5 gives alpha 0.5 and scale 1.045; 0.95 gives 0.05, which is raised to alpha 0.1;
            // 1.5 gives alpha 0.1 and scale capped at 1.09.
            @Override
            public void onSlidePercent(float percent) {
                if (mContainerView != null) {
                    mContainerView.setAlpha(1 - percent < 0.1f ? 0.1f : 1 - percent);
                    mContainerView.setScaleX(1f + 0.09f * (percent > 1 ? 1f : percent));
                    mContainerView.setScaleY(1f + 0.09f * (percent > 1 ? 1f : percent));
                }
            }

            @Override
            public void onSlideToUnlock() {
                finishActivity();
            }

            // Undoes every change made by onTouchLockArea and onSlidePercent.
            @Override
            public void onSlideAbort() {
                if (mContainerView != null) {
                    mContainerView.setAlpha(1);
                    mContainerView.setBackgroundColor(Color.TRANSPARENT);
                    mContainerView.setScaleX(1f);
                    mContainerView.setScaleY(1f);
                }
            }
        });


        // Sets the first time and date; after this, ACTION_TIME_TICK refreshes them through
        // onActionReceived.
        updateTimeUI();
        loadAd();

        //首次启动弹框
        if (!UserGuideManager.isCompleteFirstLockScreemBeginGuide()) {
            binding.guideLockLl.setVisibility(View.VISIBLE);
            // The empty listener consumes taps on the overlay so they do not reach the views under
            // it.
            binding.guideLockLl.setOnClickListener(view -> {
            });

            // Declining completes the guide, turns the lock screen preference off and closes the
            // page.
            binding.noBtn.setOnClickListener(view -> {
                UserGuideManager.completeFirstLockScreemBeginGuide();
                AnalyzeUtil.sendEventNew("allow_lockscreen", "no", null);
                Preferences.setBoolean(getString(R.string.key_lock_screen_setting), false);
                finishActivity();

            });


            // Accepting hides the overlay. If the add-task guide is still pending, it posts the
            // tooltip setup 100 ms later on the add button's queue; the getActivity() check skips
            // it if the fragment was detached in the meantime.
            binding.yesBtn.setOnClickListener(view -> {
                UserGuideManager.completeFirstLockScreemBeginGuide();
                AnalyzeUtil.sendEventNew("allow_lockscreen", "yes", null);
                binding.guideLockLl.setVisibility(View.GONE);
                if (!UserGuideManager.isCompleteFirstLockScreenAddTaskGuide()) {
                    binding.addEventIv.postDelayed(() -> {
                        if (getActivity() == null) {
                            return;
                        }
                        String add_a_note = getString(R.string.add_a_note);
                        // The tooltip is anchored to the add button, drawn inside mContainerView
                        // below it, and shifted 18 dp to the left.
                        ToolTip.Builder builder = new ToolTip.Builder(getContext(), binding.addEventIv, (ViewGroup) mContainerView, add_a_note, ToolTip.POSITION_BELOW);
                        builder.setOffsetX(DpPxUtil.dp2px(getContext(), -18));
                        builder.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_alpha_10));
                        builder.setGravity(ToolTip.GRAVITY_CENTER);
                        mToolTipsManager.show(builder.build());


                        //附图
                        View tooltip = mToolTipsManager.find(binding.addEventIv.getId());
                        // setCompoundDrawables uses the drawable's bounds as given, so the bounds
                        // are set to its minimum size first, or the icon would not show.
                        if (tooltip instanceof TextView) {
                            Drawable drawable =
                                    ContextCompat.getDrawable(getContext(), R.drawable.ic_lock_guide_logo);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            TextView tip = (TextView) tooltip;
                            tip.setCompoundDrawables(drawable, null, null, null);
                            tip.setCompoundDrawablePadding(DpPxUtil.dp2px(getContext(), 10));
                        }

                    }, 100);
                }


            });


        }

    }

    /**
     * While the editor is open, tapping the container background goes through onBackPressed, which
     * closes the editor without saving.
     */
    public void showInputEdit() {
        editIsShow = true;
        binding.relelContainer.setOnClickListener(v -> onBackPressed());
        binding.addEventIv.setVisibility(View.GONE);
        binding.editAreaLL.setVisibility(View.VISIBLE);
        binding.editNote.setSelected(true);
        binding.editNote.requestFocus();
        AppConfig.getInstance().showSoftInput(binding.editNote);


    }

    /**
     * With cancle true it only hides the editor. Otherwise it saves the edit field's current text
     * as both the note's title and body, and shows a snackbar only when save() returns an id above
     * 0.
     */
    public void hideInputEdit(boolean cancle, String editContentBackup) {
        editIsShow = false;
        binding.relelContainer.setOnClickListener(null);
        AppConfig.getInstance().hideSoftInput(binding.editNote);
        binding.addEventIv.setVisibility(View.VISIBLE);
        binding.editAreaLL.setVisibility(View.GONE);
        if (cancle) {
            return;
        }
        Note note = new Note();


        Editable editable = binding.editNote.getText();
        if (TextUtil.isEmpty(editable)) {
            return;
        }
        String editContent = editable.toString();

        note.parentId = -1;
        note.setModifiedDate(System.currentTimeMillis());
        note.createdAt = System.currentTimeMillis();
        note.setTitle(editContent);
        note.type = 1;
        note.color = 9;
        note.setBody(editContent);

        // An id of 0 or less is treated as not saved: no snackbar is shown and the typed text
        // stays in the field.
        long id = note.save();
        if (id <= 0) {
            return;
        }

        // The snackbar is anchored to the ad container, and its action and message text are forced
        // to white.
        Snackbar snackbar = Snackbar.make(binding.adContainer,
                R.string.note_saved,
                Snackbar.LENGTH_LONG)
                .setActionTextColor(Color.parseColor("#ffffff"));

        TextView textView = snackbar.getView().findViewById(com.minovex.adlayout.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
        AnalyzeUtil.sendEventNew("save_note", "from_lock_screen", null);
        // The field is cleared only after a successful save, so the next open starts empty.
        binding.editNote.setText("");

    }

    /**
     * Returns true when back was consumed by closing the editor, and false when the caller should
     * handle it.
     */
    public boolean onBackPressed() {
        if (editIsShow) {
            hideInputEdit(true, "");
            return true;           //已经被消费
        }
        return false;                //otherwise,false
    }


    /**
     * Skips the call when the fragment is detached or the activity is already finishing.
     */
    protected void finishActivity() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }

        getActivity().finish();
    }


    public void registerChargeStateChangeReceiver() {
        if (mUIChangingReceiver != null) {
            return;
        }

        // Seven actions are subscribed to, but onActionReceived only acts on time tick, screen off
        // and user present; the rest are just logged by the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        mUIChangingReceiver = new UIChangingReceiver();
        KLog.i("charge", "registerReceiver ACTION_TIME_TICK");
        getContext().registerReceiver(mUIChangingReceiver, intentFilter);
    }

    public void unregisterChargeStateChangeReceiver() {
        if (mUIChangingReceiver == null) {
            return;
        }
        KLog.i("charge", "unregisterChargeStateChangeReceiver");

        getContext().unregisterReceiver(mUIChangingReceiver);
        mUIChangingReceiver = null;
    }


    /**
     * The hour text comes from DateUtil. The date label joins the full weekday name and the short
     * month with the day, in the default locale; in an English locale, a Monday on 5 January reads
     * "Monday , Jan 5".
     */
    private void updateTimeUI() {
        mLockTime.setText(DateUtil.getHourString(System.currentTimeMillis()));
        Calendar mCalendar = GregorianCalendar.getInstance();
        SimpleDateFormat dayOfTheWeekFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d", Locale.getDefault());
        String label = dayOfTheWeekFormat.format(mCalendar.getTime()) + " , " + dateFormat.format(mCalendar.getTime());
        mLockDate.setText(label);

    }

    /**
     * Empty actions are ignored, and unmatched actions fall through the switch doing nothing.
     */
    protected void onActionReceived(String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        switch (action) {

            case Intent.ACTION_TIME_TICK:
                updateTimeUI();
                break;
            //锁屏
            case Intent.ACTION_SCREEN_OFF:
                loadAd();

                break;
            // The user has unlocked the device, so the lock page closes.
            case Intent.ACTION_USER_PRESENT:
                //读完这个意图接着就是finish
                getActivity().finish();
                break;

        }
    }

    private void loadAd() {

        if (isRemoveLockMainAd) {
            return;
        }


    }


    /**
     * Logs every intent, drops those with an empty action, and passes the rest to onActionReceived
     * on the fragment.
     */
    private class UIChangingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            KLog.i("charge", "UIChangingReceiver: " + intent.getAction());
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            onActionReceived(action);
        }

    }


}
