/*
 * Builds one fragment per label id, in the order given: an EditLabelFragment for
 * Label.CREATE_LABEL_ID, and otherwise a NotesListFragment whose parent is that id. Callers change
 * the pages by editing the list returned from getFragmentList and then calling refresh.
 * getItemPosition reports each fragment's new index, or POSITION_NONE once it is removed.
 * getItemId ties each page to its label id.
 */
package minovex.daily.note.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import minovex.daily.note.fragment.EditLabelFragment;
import minovex.daily.note.fragment.NoteMainFragment;
import minovex.daily.note.fragment.NotesListFragment;
import minovex.daily.note.model.Label;

/**
 * Pages of the main screen, one per label id: -4 is the label editor, any other id a note list
 * (-3, "all", lists every note). The fragment list may be edited in place (insert, remove, move);
 * refresh() then shows the change. Pages are identified by their label id, so a moved page keeps
 * its fragment.
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList = new ArrayList<>();

    public MainViewPagerAdapter(FragmentManager fm, List<Long> idList) {
        super(fm);
        for (Long id : idList) {
            if (id == Label.CREATE_LABEL_ID) {
                fragmentList.add(new EditLabelFragment());
            } else {
                NotesListFragment notesListFragment = new NotesListFragment();
                notesListFragment.setParent(id);
                fragmentList.add(notesListFragment);
            }
        }
    }

    public List<Fragment> getFragmentList() {
        return fragmentList;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public long getItemId(int position) {
        // Every fragment in the list must implement NoteMainFragment.GetLabelAttr, or this cast
        // throws. FragmentPagerAdapter uses the returned id to name and find the retained
        // fragment.
        return ((NoteMainFragment.GetLabelAttr) fragmentList.get(position)).getLabelId();
    }

    @Override
    public int getItemPosition(Object object) {
        // indexOf matches by the fragment's equals. A removed fragment gives -1, so the pager
        // destroys its page, while a moved fragment reports its new index; for example, a page
        // moved from 3 to 1 returns 1.
        int index = fragmentList.indexOf(object);
        return index < 0 ? PagerAdapter.POSITION_NONE : index;
    }
}
