/*
 * Shows notes in a RecyclerView, either every note or the notes of one parent, and lets the user
 * open, create, edit and delete them. The layout follows the shared ViewModeStatusManager:
 * changeViewMode builds a new layout manager, decoration and adapter over the same items and
 * selection, and onResume applies any mode missed while paused. Taps open NoteActivity with
 * request code 2, and onActivityResult turns result codes 101, 102 and 103 into an insert, an
 * in-place update or a removal at the returned position. init registers this fragment with
 * EventBus and the mode manager, and onDestroyView unregisters both, so the two must stay paired.
 */
package minovex.daily.note.fragment;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import java.util.ArrayList;

import minovex.common.utils.AnalyzeUtil;
import com.minovex.library.base.CollectionUtil;
import minovex.common.utils.LogUtils;
import minovex.daily.note.activity.NoteActivity;
import minovex.daily.note.adapter.NoteAdapter;
import minovex.daily.note.adapter.template.ModelAdapter;
import minovex.daily.note.eventbus.BuyCompleteEvent;
import minovex.daily.note.eventbus.NoteChangerEvent;
import minovex.daily.note.eventbus.VIPSyncCompleteEvent;
import minovex.daily.note.fragment.template.RecyclerFragment;
import minovex.daily.note.manager.ViewModeStatusManager;
import minovex.daily.note.model.DatabaseModel;
import minovex.daily.note.model.Note;
import minovex.daily.note.widget.NoteGridItemDecoration;
import minovex.daily.note.widget.NoteListItemDecoration;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotesListFragment extends RecyclerFragment<Note, NoteAdapter> {

    /**
     * Both decorations are built in init and must exist before changeViewMode or setAdapterDrag
     * runs, since those methods use them in either mode.
     */
    private NoteGridItemDecoration gridItemDecoration;
    private NoteListItemDecoration listItemDecoration;
    /**
     * Clicks log an analytics event and open the editor with the note's type, id, color and list
     * position; selection changes and counts are passed to toggleSelection and onChangeCounter.
     */
    private ModelAdapter.ClickListener listener = new ModelAdapter.ClickListener() {
        @Override
        public void onClick(DatabaseModel note, int pos) {
            AnalyzeUtil.sendEvent100Percent("edit_note", false);
            startNoteActivity(note.type, note.id, note.color, pos);
        }

        @Override
        public void onChangeSelection(boolean hasSelected) {
            toggleSelection(hasSelected);
        }

        @Override
        public void onCountSelection(int counter) {
            onChangeCounter(counter);
        }


    };

    public NotesListFragment() {
        super();
        mFilter = new NoteAdapter.NoteContentFilter<>();
    }


    @Override
    public void onResume() {
        super.onResume();
        // A mode switched while this page was not resumed is applied now.
        if ((getLayoutManager() instanceof GridLayoutManager) == (ViewModeStatusManager.getInstance().getViewMode() == ViewModeStatusManager.MODE_LIST)) {
            changeViewMode(ViewModeStatusManager.getInstance().getViewMode());
        }
        // Items are reloaded on every resume, so notes changed while this page was hidden appear
        // without an event.
        loadItems();
        LogUtils.e("noteList", "onResume:" + getParent());
    }

    @Override
    public void init(View view) {

        setDeleteState(PUT_TO_TRASH);
        // EventBus throws if the same subscriber registers twice, so init must run only once per
        // view, with onDestroyView unregistering in between.
        EventBus.getDefault().register(this);

        // The dimension is truncated to whole pixels; both decorations share this spacing.
        int size = (int) getResources().getDimension(R.dimen.note_item_decoration);
        gridItemDecoration = new NoteGridItemDecoration(size);
        listItemDecoration = new NoteListItemDecoration(size);
        ViewModeStatusManager.getInstance().addObserver(viewModeObserver);

        changeViewMode(ViewModeStatusManager.getInstance().getViewMode());

        if (view.findViewById(R.id.contentArea) != null) {
            (view.findViewById(R.id.contentArea)).setOnClickListener(v -> startNewNoteActivity());
        }

    }

    @Override
    public void onDestroyView() {
        // Without this removal the manager would keep holding the observer, and with it this
        // fragment, after the view is gone.
        ViewModeStatusManager.getInstance().removeObserver(viewModeObserver);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    ViewModeStatusManager.ViewModeObserver viewModeObserver = new ViewModeStatusManager.ViewModeObserver() {
        @Override
        public void onViewModeChanged(int newMode) {
            // Mode changes are applied only while this fragment is resumed; onResume catches up.
            if (NotesListFragment.this.isResumed()) {
                changeViewMode(newMode);
            }
        }
    };

    /**
     * The new adapter reuses getItems() and the same selected collection, so items and any
     * selection carry over when the layout changes.
     */
    private void changeViewMode(int newMode) {
        NoteAdapter adapter;
        // every mode other than 1 (list) is shown as a grid
        if (newMode != ViewModeStatusManager.MODE_LIST) {
            // Two columns with every item spanning 1, so each note takes half the row.
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            // Both decorations are removed before one is added, so calling this again in the same
            // mode never stacks a second copy.
            getRecyclerView().removeItemDecoration(listItemDecoration);
            getRecyclerView().removeItemDecoration(gridItemDecoration);
            getRecyclerView().addItemDecoration(gridItemDecoration);
            setLayoutManager(manager);
            adapter = new NoteAdapter(getItems(), selected, getListener(), R.layout.item_note_grid_new);

        } else {
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            getRecyclerView().removeItemDecoration(gridItemDecoration);
            getRecyclerView().removeItemDecoration(listItemDecoration);
            getRecyclerView().addItemDecoration(listItemDecoration);
            setLayoutManager(manager);
            adapter = new NoteAdapter(getItems(), selected, getListener(), R.layout.item_note_list);

        }
        // A positive parent id hides labels; parent 0 and negative parents keep them.
        if (getParent() > 0) {
            adapter.setShowLabel(false);
        }
        // The drag setup runs before setAdapter, and this class's override also gives the grid
        // decoration the new adapter's item list.
        setAdapterDrag(adapter);
        setAdapter(adapter);
    }

    @Override
    public void setAdapterDrag(ModelAdapter adapter) {
        gridItemDecoration.setList(adapter.getItems());
        super.setAdapterDrag(adapter);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_note_list;
    }


    @Override
    public void onClickFab() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void startNewNoteActivity() {
        // Id -1, type 1 and color 9 are also the defaults onActivityResult uses when an extra is
        // missing; position 0 is what its position lookup falls back to.
        startNoteActivity(1, -1, 9, 0);
    }


    private void startNoteActivity(int type, long id, int color, int pos) {

        Intent intent = new Intent(getContext(), NoteActivity.class);
        intent.putExtra("start_from", getStartPath());
        intent.putExtra("_type", type);
        intent.putExtra("position", pos);
        intent.putExtra("_id", id);
        intent.putExtra("_parent", getParent());
        intent.putExtra("_color", color);
        // Request code 2 is the only code onActivityResult acts on.
        startActivityForResult(intent, 2);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data, such as a cancelled editor, changes nothing.
        if (requestCode == 2 && data != null) {
            final int position = data.getIntExtra("position", 0);
            switch (resultCode) {
                // A new Note is rebuilt from the extras, with defaults for any that are missing,
                // then inserted at the returned position and redrawn.
                case 101:

                    Note note = new Note();
                    note.setTitle(data.getStringExtra("_title"));
                    note.setBody(data.getStringExtra("_body"));
                    note.type = data.getIntExtra("_type", 1);
                    note.createdAt = data.getLongExtra("_date", System.currentTimeMillis());
                    note.id = data.getLongExtra("_id", -1);
                    note.color = data.getIntExtra("_color", 9);
                    note.setPaper(data.getStringExtra("_theme"));

                    addItem(note, position);


                    refreshItem(position);

                    break;
                // The existing note at the position is changed in place; its type, id and creation
                // time are kept.
                case 102:
                    if (getItems() != null) {
                        note = getItems().get(position);
                        note.setTitle(data.getStringExtra("_title"));
                        note.setBody(data.getStringExtra("_body"));
                        note.color = data.getIntExtra("_color", 9);
                        note.setPaper(data.getStringExtra("_theme"));

                        refreshItem(position);
                    }

                    break;
                // The removal is posted to the UI thread through the activity.
                case 103:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deleteItem(position);
                        }
                    });

                    break;


                default:
                    break;
            }


        }
    }

    @Override
    public Class<NoteAdapter> getAdapterClass() {
        return NoteAdapter.class;
    }

    @Override
    public ModelAdapter.ClickListener getListener() {
        return listener;
    }

    @Override
    protected ArrayList<Note> loadModelItems() {
        // A negative parent loads all notes; any other value loads that parent's notes.
        long parent = getParent();
        return parent < 0 ? Note.getAll() : Note.getAll(parent);
    }

    @Override
    protected NoteAdapter getModelAdapter(ArrayList<Note> notes) {
        // Unlike changeViewMode, which treats every mode except MODE_LIST as grid, this picks the
        // grid layout only when the mode equals MODE_GRID.
        NoteAdapter noteAdapter = new NoteAdapter(notes, selected
                , getListener(), ViewModeStatusManager.getInstance().getViewMode() == ViewModeStatusManager.MODE_GRID ? R.layout.item_note_grid_new : R.layout.item_note_list);


        if (getParent() > 0) {
            noteAdapter.setShowLabel(false);
        }
        return noteAdapter;
    }

    @Override
    public Note deleteItem(int position) {

        // On an empty or null list nothing is removed and null is returned.
        if (CollectionUtil.isEmpty(getItems())) {
            return null;
        }

        ModelAdapter adapter = getAdapter();
        // The adapter position is read before the removal, while the item is still present.
        int adapterPos = adapter.getAdapterPos(position);

        Note note = super.deleteItem(position);
        // The rows after the removed one are rebound; with 4 items left and position 1, 3 rows
        // starting at adapterPos are updated.
        adapter.notifyItemRangeChanged(adapterPos, adapter.getItems().size() - position);

        return note;
    }

    @Override
    public void refreshItem(int position) {
        // The list position is mapped to an adapter position before the base refresh.
        super.refreshItem(getAdapter().getAdapterPos(position));
    }

    /**
     * Both VIP events run on the main thread and just rebind every row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyCompleteEvent(BuyCompleteEvent event) {
        setVipStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVIPSyncCompleteEvent(VIPSyncCompleteEvent event) {
        setVipStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteEvent(NoteChangerEvent event) {
        // Paused pages skip the event because onResume reloads them anyway.
        if (!isResumed()) {
            return;
        }
        // An event raised from this same parent's page is ignored, since that page already holds
        // the change.
        if (event.getFromLabelPager() == getParent()) {
            return;
        }
        // The all-notes page reloads for any change from another page.
        if (getParent() < 0) {
            loadItems();
            LogUtils.e("onDeleteEvent", "update:" + getParent());

            return;
        }
        // check whether the event's labels contain this parent
        if (!event.label.contains(getParent())) {
            return;
        }
        loadItems();
        LogUtils.e("onDeleteEvent", "update:" + getParent());

    }

    private void setVipStatus() {
        // Rebinding every row lets each row show the updated VIP status.
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public String getItemName() {
        return "note";
    }
}
