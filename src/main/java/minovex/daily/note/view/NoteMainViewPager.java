/*
 * Extends ViewPager to react when the user lands on a different page. The previous page's list
 * fragment leaves selection mode, and the hosting activity cancels search and switches to the new
 * page's label. Nothing happens until setTabLabel is called, because the listener that does this
 * is only added there.
 */
package minovex.daily.note.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import minovex.daily.note.activity.NoteMainActivity;
import minovex.daily.note.adapter.MainViewPagerAdapter;
import minovex.daily.note.fragment.NoteMainFragment;
import minovex.daily.note.fragment.NotesListFragment;

public class NoteMainViewPager extends ViewPager {

    public NoteMainViewPager(Context context) {
        super(context);
    }

    public NoteMainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabLabel(TabLayout tabLayout) {
        addOnPageChangeListener(new OnPageChangeListener() {
            // Holds the page shown before the current selection; it starts at 0 and is updated at
            // the end of every onPageSelected.
            int lastPosition = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                MainViewPagerAdapter adapter = (MainViewPagerAdapter) getAdapter();
                // If pages were removed, the old index can fall outside the adapter. For example,
                // with lastPosition 4 and a count now of 3, the new position is used instead, so
                // getItem gets a valid index.
                if (lastPosition >= adapter.getCount()) {
                    lastPosition = position;
                }

                // The fragment is fetched from the adapter by index, so it is the one for the page
                // just left.
                Fragment lastFrag = adapter.getItem(lastPosition);

                if (lastFrag instanceof NotesListFragment) {
                    NotesListFragment listFragment = (NotesListFragment) lastFrag;
                    if (listFragment.selectionState) {
                        listFragment.toggleSelection(false);
                    }
                }
                Fragment fragment = adapter.getItem(position);
                // Each fragment returned by the adapter must implement
                // NoteMainFragment.GetLabelAttr, or the cast two lines down fails.
                if (fragment.getActivity() instanceof NoteMainActivity) {
                    ((NoteMainActivity) fragment.getActivity()).cancelSearch();
                    ((NoteMainActivity) fragment.getActivity()).pagerSwitch(((NoteMainFragment.GetLabelAttr) fragment).getLabelId());
                }
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

}
