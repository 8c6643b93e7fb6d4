/*
 * Hosts the tab strip and the pager and leaves all state to NoteMainPresenter: lifecycle calls are
 * forwarded to it, and it calls back into initViewPager and updateTable to fill the view. Every
 * forwarding method calls getPresenter() without a null check, so a presenter must exist from
 * onViewCreated on. The presenter's fragment list must be in the pager's page order, because
 * updateTable pairs tab i with fragment i.
 */
package minovex.daily.note.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import minovex.daily.note.common.mvp.view.impl.MvpBaseFragment;
import minovex.daily.note.model.Label;
import minovex.daily.note.presenter.NoteMainPresenter;
import minovex.daily.note.view.NoteCustomTabViewV2;
import minovex.daily.note.view.NoteMainViewPager;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

/**
 * Main screen: a tab per page over a pager of label pages, "all" and one NotesListFragment per
 * label, the last page the label editor. The pages and their labels come from NoteMainPresenter;
 * selection, select-all and search go to the current page.
 */
public class NoteMainFragment extends MvpBaseFragment<NoteMainPresenter> {

    /**
     * A main page tells the label it shows: a label id, -1 for all notes, -4 for the editor.
     */
    public interface GetLabelAttr {
        long getLabelId();
    }

    private TabLayout tabLayout;
    private NoteMainViewPager viewPager;
    /**
     * One line view shared by every tab view that updateTable creates.
     */
    private View shareBottomLine;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_note_main, container, false);
        tabLayout = root.findViewById(R.id.tabLayout);
        viewPager = root.findViewById(R.id.noteMainViewPager);
        shareBottomLine = root.findViewById(R.id.line);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs only once onCreateView has set the view fields, since initViewPager and
        // updateTable read them.
        getPresenter().init();
    }

    @Override
    public void onStart() {
        super.onStart();
        getPresenter().onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().onResume();
    }

    @Override
    public void onStop() {
        // Forwarded before super.onStop, the reverse of onStart, so the presenter stops while the
        // fragment is still started.
        getPresenter().onStop();
        super.onStop();
    }

    public void initViewPager(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        // The stock indicator is hidden; the selected tab shows its own background instead.
        tabLayout.setSelectedTabIndicatorColor(Color.TRANSPARENT);
        // The listener changes a tab's height only once the tab has a custom view; tabs still
        // without one are skipped below.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                NoteCustomTabViewV2 tabView = (NoteCustomTabViewV2) tab.getCustomView();
                if (tabView != null) {
                    tabView.animatorChangeHeight(true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                NoteCustomTabViewV2 tabView = (NoteCustomTabViewV2) tab.getCustomView();
                if (tabView != null) {
                    tabView.animatorChangeHeight(false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Creates one tab per adapter page with no custom view, so updateTable has to run after
        // this call.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setTabLabel(tabLayout);
        updateTable();
    }

    /**
     * Gives every tab its label view; the tab layout rebuilds its tabs when the pages change, so
     * this runs after each change.
     */
    public void updateTable() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        int currentItem = viewPager.getCurrentItem();
        // Bounded by both counts, so a mismatch during a rebuild indexes past neither; with 5
        // pages and 3 tabs, only tabs 0 to 2 are updated.
        for (int i = 0; i < adapter.getCount() && i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Every page fragment must implement GetLabelAttr, or the cast below throws
            // ClassCastException.
            Fragment fragment = getPresenter().getFragmentList().get(i);
            Label label = getPresenter().getLabel(((GetLabelAttr) fragment).getLabelId());
            // A page whose label the presenter cannot find keeps its tab as it is, with no label
            // view or refresh.
            if (label == null) {
                continue;
            }
            NoteCustomTabViewV2 tabView = (NoteCustomTabViewV2) tab.getCustomView();
            // A tab view is created once per tab and reused; later calls only refresh its label.
            if (tabView == null) {
                tabView = new NoteCustomTabViewV2(getContext(), label);
                tabView.setShareBottomLine(shareBottomLine);
                tab.setCustomView(tabView);
            }
            tabView.updateLabel(label);
            // Only the current tab is marked selected here; the other tabs are not touched.
            if (currentItem == i) {
                tabView.setTabSelected(true);
            }
        }
    }

    /**
     * Shows a changed label on the tab at index.
     */
    public void updateTable(Label label, int index) {
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        // Returns quietly for an index without a tab, or for a tab that updateTable has not yet
        // given a label view.
        if (tab == null || !(tab.getCustomView() instanceof NoteCustomTabViewV2)) {
            return;
        }
        NoteCustomTabViewV2 tabView = (NoteCustomTabViewV2) tab.getCustomView();
        tabView.updateLabel(label);
        if (viewPager.getCurrentItem() == index) {
            tabView.setTabSelected(true);
        }
    }

    public void setCurrentLabel(int index) {
        // Switches page; the tabs follow the pager through setupWithViewPager.
        viewPager.setCurrentItem(index);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public Long getCurrentLabelId() {
        return getPresenter().getCurrentLabelId();
    }

    /**
     * The selection, select-all and search calls below act only through the presenter, which
     * decides which page they reach.
     */
    public boolean isSelectionState() {
        return getPresenter().isSelectionState();
    }

    public void toggleSelection(boolean selection) {
        getPresenter().toggleSelection(selection);
    }

    public void selectAll(boolean selectAll) {
        getPresenter().selectAll(selectAll);
    }

    public void filter(String text) {
        getPresenter().filter(text);
    }
}
