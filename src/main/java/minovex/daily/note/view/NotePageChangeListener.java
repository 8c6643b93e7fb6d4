package minovex.daily.note.view;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

public class NotePageChangeListener implements ViewPager.OnPageChangeListener {

    private TabLayout tabLayout;
    private int lastScrollPos;

    boolean toRight = true;
    TabLayout.Tab tabAt;
    TabLayout.Tab tabAtNext;
    int currentState;
    int currentPos = 0;
    boolean isSelect = false;

    public NotePageChangeListener(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // While settling after a selection, or onto a different page, scroll callbacks are ignored
        // so the tab heights stay put.
        if(currentState == ViewPager.SCROLL_STATE_SETTLING && (this.isSelect || this.lastScrollPos != i)) {
            return;
        }
        this.lastScrollPos = i;
        if (i1 == 0) {
            return;
        }
        // The position passed in is the left page, so it equals currentPos only when moving toward
        // the next tab.
        if (currentPos == i) {
            tabAt = tabLayout.getTabAt(currentPos);
            tabAtNext = tabLayout.getTabAt(currentPos + 1);
            toRight = true;
        } else {
            toRight = false;
            tabAt = tabLayout.getTabAt(currentPos);
            tabAtNext = tabLayout.getTabAt(currentPos - 1);
        }
        if (tabAt == null || tabAtNext == null) {
            return;
        }

        if (!toRight) {
            v = 1 - v;
        }
        final float maxScrollValue = 0.25f;
        // Scales progress to the range 0 to 0.25. The current tab goes from 1.25 to 1.0 and the
        // next tab from 1.0 to 1.25. At v=0.5 both are 1.125.
        v /= 4.0f;
        float currentV = 1 + maxScrollValue - v;
        float nextV = 1 + v;

        NoteCustomTabView view = (NoteCustomTabView) tabAt.getCustomView();
        if (view != null) {
            view.updateHeight(currentV);
        }
        NoteCustomTabView nextView = (NoteCustomTabView) tabAtNext.getCustomView();
        if (nextView != null) {
            nextView.updateHeight(nextV);
        }
    }

    @Override
    public void onPageSelected(int i) {
        currentPos = i;
        this.isSelect = true;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        this.currentState = i;
        if (i == ViewPager.SCROLL_STATE_IDLE) {
            this.isSelect = false;
        }
    }
}
