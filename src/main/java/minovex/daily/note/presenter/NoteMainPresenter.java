/*
 * Keeps a view pager of note-list pages, one per label, in step with label changes. init lazily
 * builds the pager adapter from getLabelList, which also fills labelMap. After that, label events
 * arriving on the main thread through EventBus insert, remove, reorder or retitle pages, and each
 * change refreshes the adapter and the tab strip. The presenter registers with EventBus on
 * construction, unregisters in destroy, and ignores events between onStop and onStart. Selection,
 * select-all and filtering are forwarded to the current page when it is a NotesListFragment.
 */
package minovex.daily.note.presenter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.util.LongSparseArray;

import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import minovex.daily.note.AppConfig;
import minovex.daily.note.adapter.MainViewPagerAdapter;
import minovex.daily.note.common.mvp.model.MvpModel;
import minovex.daily.note.common.mvp.presenter.impl.MvpBasePresenter;
import minovex.daily.note.eventbus.LabelChangerEvent;
import minovex.daily.note.fragment.NoteMainFragment;
import minovex.daily.note.fragment.NotesListFragment;
import minovex.daily.note.manager.RestoreManager;
import minovex.daily.note.model.Label;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoteMainPresenter extends MvpBasePresenter<NoteMainFragment, MvpModel> {

    /**
     * Maps a label id to its Label for getLabel and tab updates; it is filled by getLabelList and
     * by each add or update event.
     */
    LongSparseArray<Label> labelMap = new LongSparseArray<>();

    MainViewPagerAdapter viewPagerAdapter;

    /**
     * Set by onStop and cleared by onStart; while it is true, onLabelChanger drops every event.
     */
    private boolean isStop = false;

    public NoteMainPresenter(Context context) {
        super(context);

        EventBus.getDefault().register(this);
    }

    public void init() {
        getView().initViewPager(getViewPagerAdapter());
    }

    private void addLabel(Label label) {
        // Returns quietly if init has not yet built the adapter.
        if (viewPagerAdapter == null) {
            return;
        }
        labelMap.put(label.id, label);

        List<Fragment> fragmentList = viewPagerAdapter.getFragmentList();
        NotesListFragment noteList = new NotesListFragment();
        noteList.setParent(label.id);
        // New pages go in front of the final entry, so the page that sat last stays last. For
        // example, with 5 pages the new one lands at index 4 and the old last page moves to index
        // 5.
        fragmentList.add(fragmentList.size() - 1, noteList);

        viewPagerAdapter.refresh();

        // After the insert, this is the index of the final page in the list.
        int index = fragmentList.size() - 1;
        getView().setCurrentLabel(index);
        getView().updateTable();
    }

    public void addLabels(List<Label> labels) {
        addLabels(labels, false);
    }

    /**
     * Works like addLabel for many labels with a single refresh. The pager moves to the last index
     * only when shouldFocus is true, and addLabels(labels) passes false.
     */
    public void addLabels(List<Label> labels, boolean shouldFocus) {
        if (viewPagerAdapter == null) {
            return;
        }
        List<Fragment> fragmentList = viewPagerAdapter.getFragmentList();

        for (Label label : labels) {
            labelMap.put(label.id, label);

            NotesListFragment noteList = new NotesListFragment();
            noteList.setParent(label.id);
            fragmentList.add(fragmentList.size() - 1, noteList);
        }
        viewPagerAdapter.refresh();

        if (shouldFocus) {
            int index = fragmentList.size() - 1;
            getView().setCurrentLabel(index);
        }

        getView().updateTable();
    }

    /**
     * Moves one page. From 1 to 3 in [A,B,C,D,E], removing B gives [A,C,D,E], and inserting it at
     * 3 gives [A,C,D,B,E]. Equal positions return before the adapter is touched.
     */
    public void swap(int from, int to) {
        if (from == to) {
            return;
        }

        List<Fragment> fragmentList = viewPagerAdapter.getFragmentList();
        Fragment fragment = fragmentList.remove(from);
        fragmentList.add(to, fragment);

        viewPagerAdapter.refresh();
        getView().updateTable();
    }

    private void deleteLabel(Label label) {

        List<Fragment> fragmentList = getFragmentList();

        for (Fragment fragment : fragmentList) {
            if (((NoteMainFragment.GetLabelAttr) fragment).getLabelId() == label.id) {
                fragmentList.remove(fragment);
                // Returning right after the removal stops the for-each loop from advancing over a
                // list it just changed, which would throw ConcurrentModificationException.
                viewPagerAdapter.refresh();
                getView().updateTable();
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLabelChanger(LabelChangerEvent event) {
        if (isStop) {
            return;
        }
        // actions: 1 delete, 2 add, 3 update, 4 swap, 5 restore
        if (event.getAction() == 4) {
            // Swap and restore carry no label, so they are handled before the null-label check
            // below.
            swap(event.getFrom(), event.getTo());
            return;
        } else if (event.getAction() == 5) {
            // Restore adds every queued label without changing the current page.
            addLabels(RestoreManager.get().popAllRestoreLabel());
            return;
        }

        if (event.getLabel() == null) {
            return;
        }

        if (event.getAction() == 2) {
            addLabel(event.getLabel());
        } else if (event.getAction() == 1) {
            deleteLabel(event.getLabel());
        } else if (event.getAction() == 3) {
            // An update refreshes the cached Label and redraws only the tab whose page matches its
            // id.
            Label label = event.getLabel();
            labelMap.put(label.id, label);
            List<Fragment> fragmentList = getFragmentList();
            for (int i = 0; i < fragmentList.size(); i++) {
                Fragment fragment = fragmentList.get(i);
                long id = ((NoteMainFragment.GetLabelAttr) fragment).getLabelId();
                // A page reporting -1 is matched against Label.ALL_ID, the same mapping that
                // getLabel uses.
                if (id == -1) id = Label.ALL_ID;
                if (id == label.id) {
                    getView().updateTable(label, i);
                    return;
                }
            }
        }
    }

    /**
     * Builds the page order: stored labels, then the all pseudo-label at the saved index, then a
     * create-label entry at the end. With three labels and a saved index of 1, the order is L0,
     * All, L1, L2, Create. An index of -1, or of 3 and above, puts All after L2 instead. Every
     * entry is also cached in labelMap.
     */
    public List<Label> getLabelList() {
        List<Label> labelList = new ArrayList<>();

        Label allLabel = new Label();
        allLabel.id = Label.ALL_ID;
        allLabel.setTitle(getContext().getString(R.string.all));

        List<Label> list = Label.all();
        labelList.addAll(list);

        allLabel.color = AppConfig.getInstance().getAllLabelColor();
        int allIndex = AppConfig.getInstance().getAllIndex();
        if (allIndex < 0 || allIndex >= labelList.size()) {
            labelList.add(allLabel);
        } else {
            labelList.add(allIndex, allLabel);
        }

        Label addLabel = new Label();
        addLabel.id = Label.CREATE_LABEL_ID;
        labelList.add(addLabel);

        for (Label label : labelList) {
            labelMap.put(label.id, label);
        }

        return labelList;
    }

    private PagerAdapter getViewPagerAdapter() {
        // The adapter is built once and later calls return the same one. Its pages follow the ids
        // from getLabelList in the same order.
        if (viewPagerAdapter == null) {
            List<Long> idList = new ArrayList<>();
            List<Label> labelList = getLabelList();
            for (Label label : labelList) {
                idList.add(label.id);
            }

            viewPagerAdapter = new MainViewPagerAdapter(getView().getChildFragmentManager(),
                    idList);
        }
        return viewPagerAdapter;
    }

    public boolean isSelectionState() {
        NotesListFragment notesListFragment = getCurrentFragment();
        if (null == notesListFragment) {
            return false;
        }
        return notesListFragment.selectionState;
    }

    public void toggleSelection(boolean selection) {
        NotesListFragment notesListFragment = getCurrentFragment();
        if (null == notesListFragment) {
            return;
        }
        notesListFragment.toggleSelection(selection);
    }

    public void selectAll(boolean selectAll) {
        NotesListFragment notesListFragment = getCurrentFragment();
        if (null == notesListFragment) {
            return;
        }
        notesListFragment.selectAll(selectAll);
    }

    public NotesListFragment getCurrentFragment() {
        // Yields null when the current page is not a NotesListFragment, which the selection and
        // filter methods treat as nothing to do.
        int currentItem = getView().getCurrentItem();
        Fragment fragment = viewPagerAdapter.getItem(currentItem);
        if (!(fragment instanceof NotesListFragment)) {
            return null;
        }
        return (NotesListFragment) fragment;
    }

    public Long getCurrentLabelId() {
        // Assumes the current page implements NoteMainFragment.GetLabelAttr; otherwise the cast
        // throws ClassCastException.
        int currentItem = getView().getCurrentItem();
        return ((NoteMainFragment.GetLabelAttr) viewPagerAdapter.getItem(currentItem)).getLabelId();
    }

    public void filter(String text) {
        NotesListFragment notesListFragment = getCurrentFragment();
        if (null == notesListFragment) {
            return;
        }
        notesListFragment.filter(text);
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);

        super.destroy();
    }


    @Override
    public MvpModel bindModel() {
        return null;
    }

    public void onStop() {
        isStop = true;
        KLog.e("NoteMainPresenter", "onStop:" + isStop);
    }

    public void onStart() {
        isStop = false;
        KLog.e("NoteMainPresenter", "onStart:" + isStop);
    }


    public List<Fragment> getFragmentList() {
        // Requires init to have run, since viewPagerAdapter stays null until getViewPagerAdapter
        // builds it.
        return viewPagerAdapter.getFragmentList();
    }


    public Label getLabel(long labelId) {
        // -1 is treated as the all-labels id before the lookup; an id not in the map gives null
        // from the LongSparseArray.
        if (labelId == -1L) {
            labelId = Label.ALL_ID;
        }
        return labelMap.get(labelId);
    }


    public void onResume() {
        // Adds the labels RestoreManager holds, including those whose restore event onLabelChanger
        // dropped while isStop was set. An empty list returns early, so no refresh happens.
        List<Label> labels = RestoreManager.get().popAllRestoreLabel();
        if (labels.size() == 0) {
            return;
        }
        addLabels(labels);
    }
}
