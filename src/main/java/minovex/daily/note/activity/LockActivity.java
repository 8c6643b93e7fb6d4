/*
 * Shows a lock-screen window that hosts a single LockMainFragment inside a ViewPager. onCreate
 * applies the lock window settings, builds the pager, sends the open-lock broadcast and subscribes
 * to EventBus, so each SwitchPaperEvent refreshes the background from LockScreenPaperManager;
 * onDestroy drops that subscription. The fragment is saved and restored through the support
 * FragmentManager under its class name, and the back key is offered to the fragment first and then
 * swallowed.
 */
package minovex.daily.note.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import minovex.common.utils.AnalyzeUtil;
import com.minovex.library.base.V;
import minovex.daily.note.eventbus.SwitchPaperEvent;
import minovex.daily.note.fragment.LockMainFragment;
import minovex.daily.note.manager.LockScreenPaperManager;
import minovex.daily.note.utils.LockUtils;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager mMainPager;
    private List<Fragment> mListFragment;
    private MainPagerAdapter pagerAdapter;

    private View mProcessContainer;
    private View mScreenContainer;
    private LockMainFragment mMainLockFragment;

    /**
     * These two fields count consecutive back presses for onKeyDown. A gap of more than 1200 ms
     * starts a new count.
     */
    private long mPressedTime = 0;
    private int mPressedTimes = 0;
    private View backgroundImg;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView, so the window is configured for lock-screen use before
        // any content is attached.
        LockUtils.setLockWindow(this.getWindow());
        setContentView(R.layout.activity_lock);
        init(savedInstanceState);
        Intent intent = new Intent();
        intent.setAction("notebook.notepad.color.note.todo.list.memo.post.it.open.lock");
        this.sendBroadcast(intent);

        backgroundImg = this.findViewById(R.id.dkfl_ScreenContainer);
        // The null event is accepted because switchPaper ignores its argument and only reads the
        // manager's default image.
        switchPaper(null);

        // Registration here is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        setNeedCheckPassword(false);
    }

    @Override
    public void sendEvent(String category, String action, String label, boolean realTime) {
       // The realTime flag is not passed on; every event goes through sendEventNew with category,
       // action and label.
       AnalyzeUtil.sendEventNew(category,action,label);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void switchPaper(SwitchPaperEvent event) {
        // The event carries no data that is used: the background always comes from the manager's
        // current default image resource.
        backgroundImg.setBackgroundResource(LockScreenPaperManager.getManager().getDefalutBigImgRes());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }



    private void init(Bundle savedInstanceState) {
        mProcessContainer = V.get(this, R.id.relel_ProcessContainer);
        mScreenContainer = V.get(this, R.id.dkfl_ScreenContainer);
        // The fragment is looked up under the same class-name key that onSaveInstanceState writes,
        // so after recreation the existing instance is reused instead of a new one.
        if(savedInstanceState != null) {
            mMainLockFragment = (LockMainFragment) getSupportFragmentManager().getFragment(savedInstanceState, LockMainFragment.class.getName());
        }

        mMainPager = (ViewPager)findViewById(R.id.vp_MainPager);
        if(mMainLockFragment == null) {
            mMainLockFragment = LockMainFragment.getInstance();
        }

        mListFragment = new ArrayList<Fragment>();
        mListFragment.add(mMainLockFragment);

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), mListFragment);

        mMainPager.setAdapter(pagerAdapter);
        // With one fragment this passes 0. ViewPager raises values below 1 to its default of 1.
        mMainPager.setOffscreenPageLimit(mListFragment.size()-1);
        mMainPager.addOnPageChangeListener(this);
        // ViewPager clamps the index to the last page, so with one fragment page 0 is shown.
        mMainPager.setCurrentItem(1);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }






    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // putFragment needs the fragment to be attached to this FragmentManager, so it is only
        // saved once it is added.
        if(mMainLockFragment != null && mMainLockFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, LockMainFragment.class.getName(), mMainLockFragment);
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            boolean handled = false;
            if(mMainLockFragment != null && mMainLockFragment.isResumed()) {
                handled = mMainLockFragment.onBackPressed();
            }

            // Back presses are counted in a 1.2s window, but the screen is never left via back
            if(!handled) {
                // Presses at 0, 500 and 900 ms give counts 1, 2 and 3, and the third press resets
                // the count to 0. A later press more than 1200 ms after the window's start opens a
                // new window with count 1.
                if(System.currentTimeMillis() - mPressedTime > 1200) {
                    mPressedTime = System.currentTimeMillis();
                    mPressedTimes = 1;
                } else {
                    mPressedTimes++;
                    if(mPressedTimes == 3) {
                        mPressedTimes = 0;
                    }
                }
            }

            // Back is always consumed, whether or not the fragment handled it.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }





    /**
     * A null context does nothing. NEW_TASK allows starting from a non-Activity context, and
     * EXCLUDE_FROM_RECENTS keeps the lock screen out of the recent-apps list.
     */
    public static void open(Context context) {
        if(context == null) {
            return;
        }

        Intent intent = new Intent(context, LockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        context.startActivity(intent);
    }

    @Override
    public String getTrackId() {
        return "UA-00000000-0";
    }



    public static class MainPagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds the caller's list itself, so getCount and getItem reflect that same list.
         */
        List<Fragment> listFragment = null;

        public MainPagerAdapter(FragmentManager fm, List<Fragment> listFragment) {
            super(fm);
            // A null list becomes an empty one, so getCount returns 0 instead of failing.
            if (listFragment != null) {
                this.listFragment = listFragment;
            } else {
                this.listFragment = new ArrayList<Fragment>(0);
            }
        }

        @Override
        public int getCount() {
            return listFragment.size();
        }

        @Override
        public Fragment getItem(int position) {
            return listFragment.get(position);
        }

    }
}
