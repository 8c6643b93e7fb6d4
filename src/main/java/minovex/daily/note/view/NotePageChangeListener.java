/*
 * Listens to ViewPager scrolling and scales the custom views of two adjacent tabs as the user
 * drags. The tab being left shrinks from 1.25 towards 1.0 while its neighbour grows from 1.0
 * towards 1.25. onPageSelected records the new current page, and the scroll state decides when
 * scroll events are ignored during settling.
 */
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
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While settling, events are skipped once a page has been selected or the scroll position
        // moves to another page. isSelect is only cleared when the pager goes idle, so this holds
        // until then.
        if(currentState == ViewPager.SCROLL_STATE_SETTLING && (this.isSelect || this.lastScrollPos != position)) {
            return;
        }
        this.lastScrollPos = position;
        // An offset of zero pixels means a page sits exactly in place, so there is nothing to
        // scale.
        if (positionOffsetPixels == 0) {
            return;
        }
        // If position equals currentPos, the drag goes towards currentPos + 1. Otherwise position
        // is the page to the left, and the neighbour is currentPos - 1.
        if (currentPos == position) {
            tabAt = tabLayout.getTabAt(currentPos);
            tabAtNext = tabLayout.getTabAt(currentPos + 1);
            toRight = true;
        } else {
            toRight = false;
            tabAt = tabLayout.getTabAt(currentPos);
            tabAtNext = tabLayout.getTabAt(currentPos - 1);
        }
        // At either end there is no neighbouring tab, so no view is scaled.
        if (tabAt == null || tabAtNext == null) {
            return;
        }

        // positionOffset grows left to right, so it is flipped to measure progress away from the
        // current tab. For example, with currentPos 2, position 1 and offset 0.7, the progress is
        // 0.3 and becomes 0.075, giving currentV 1.175 and nextV 1.075.
        if (!toRight) {
            positionOffset = 1 - positionOffset;
        }
        final float maxScrollValue = 0.25f;
        // Scales progress to the range 0 to 0.25. The current tab goes from 1.25 to 1.0 and the
        // next tab from 1.0 to 1.25. At positionOffset=0.5 both are 1.125.
        positionOffset /= 4.0f;
        float currentV = 1 + maxScrollValue - positionOffset;
        float nextV = 1 + positionOffset;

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
    public void onPageSelected(int position) {
        currentPos = position;
        this.isSelect = true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        this.currentState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            this.isSelect = false;
        }
    }
}
