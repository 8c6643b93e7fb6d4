/*
 * Shows notes in the trash as a list or grid. Users can restore the selected notes or empty the
 * whole trash. init reveals two buttons that belong to the activity's toolbars and hooks their
 * clicks to confirmation dialogs, and onDestroyView hides them again. The layout follows the
 * global view mode: a ViewModeStatusManager observer applies changes while the fragment is
 * resumed, and onResume catches up on changes that arrived while it was not. Database calls run on
 * worker threads, which then post list updates through runOnUiThread. The search item is hidden
 * while this screen is shown and made visible again when its view is destroyed.
 */
package minovex.daily.note.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import minovex.common.utils.AnalyzeUtil;
import minovex.daily.note.App;
import minovex.daily.note.adapter.NoteAdapter;
import minovex.daily.note.adapter.template.ModelAdapter;
import minovex.daily.note.appwidgets.NoteWidgetService;
import minovex.daily.note.db.Controller;
import minovex.daily.note.fragment.template.RecyclerFragment;
import minovex.daily.note.manager.ViewModeStatusManager;
import minovex.daily.note.model.DatabaseModel;
import minovex.daily.note.model.Note;
import minovex.daily.note.widget.NoteGridItemDecoration;
import minovex.daily.note.widget.NoteListItemDecoration;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class TrashFragment extends RecyclerFragment<Note, NoteAdapter> {

    /**
     * These buttons live in the activity's toolbars, outside this fragment's layout, so they stay
     * visible after the fragment leaves unless onDestroyView hides them.
     */
    private View emptyTrashBtn;
    private View untrashBtn;


    private MenuItem search;
    /**
     * Both decorations are created once in init. changeViewMode removes one and adds the other, so
     * only the one matching the mode stays attached.
     */
    private NoteGridItemDecoration gridItemDecoration;
    private NoteListItemDecoration listItemDecoration;


    public TrashFragment() {
        // Required empty public constructor
    }


    @Override
    public int getLayout() {
        return R.layout.fragment_note_list;
    }


    @Override
    public void onClickFab() {

    }

    @Override
    public String getItemName() {
        return "note";
    }

    @Override
    public ModelAdapter.ClickListener getListener() {
        return listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        resetToolbarTitle(getResources().getString(R.string.recycle_bin));
        // A mode switched while this screen was not resumed is applied now.
        if ((getLayoutManager() instanceof GridLayoutManager) == (ViewModeStatusManager.getInstance().getViewMode() == ViewModeStatusManager.MODE_LIST)) {
            changeViewMode(ViewModeStatusManager.getInstance().getViewMode());
        }
        // When a mismatch was found, changeViewMode has already loaded the items once, so they are
        // loaded twice.
        loadItems();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void init(View view) {
        setDeleteState(DELETE);
        emptyTrashBtn = getActivity().findViewById(R.id.toolbar_delete_all);
        if (emptyTrashBtn != null) {
            emptyTrashBtn.setVisibility(View.VISIBLE);
            emptyTrashBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation dialog appears only when the list has at least one note.
                    if (getAdapter().getItemCount() > 0) {
                        askEmptyTrash();
                    }
                }
            });
        }

        untrashBtn = getActivity().findViewById(R.id.selection_toolbar).findViewById(R.id.selection_untrash);
        if (untrashBtn != null) {
            untrashBtn.setVisibility(View.VISIBLE);
            untrashBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askUntrash();
                }
            });
        }
        setHasOptionsMenu(true);

        int itemDecoration = (int) getResources().getDimension(R.dimen.note_item_decoration);
        gridItemDecoration = new NoteGridItemDecoration(itemDecoration);
        listItemDecoration = new NoteListItemDecoration(itemDecoration);
        // Registered here and removed in onDestroyView, so it covers exactly one view lifetime.
        ViewModeStatusManager.getInstance().addObserver(viewModeObserver);
        changeViewMode(ViewModeStatusManager.getInstance().getViewMode());

        ImageView emptyIv = (ImageView) view.findViewById(R.id.emptyIv);
        emptyIv.setImageResource(R.drawable.ic_recycle);
        TextView emptyTitleTv = (TextView) view.findViewById(R.id.emptyTitleTv);
        emptyTitleTv.setText(R.string.no_notes);
        View emptyDescTv = view.findViewById(R.id.emptyDescTv);
        emptyDescTv.setVisibility(View.GONE);

    }

    // view mode 1 is the list, anything else the grid
    private void changeViewMode(int viewMode) {
        // List mode uses a vertical linear layout. Every other mode uses a two-column grid in
        // which each item takes one span.
        if (viewMode == ViewModeStatusManager.MODE_LIST) {
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            getRecyclerView().removeItemDecoration(gridItemDecoration);
            getRecyclerView().addItemDecoration(listItemDecoration);
            setLayoutManagerOnly(manager);
            loadItems();
        } else {
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
            manager.setOrientation(GridLayoutManager.VERTICAL);
            getRecyclerView().removeItemDecoration(listItemDecoration);
            getRecyclerView().addItemDecoration(gridItemDecoration);
            setLayoutManagerOnly(manager);
            loadItems();
        }
    }

    /**
     * Checking isResumed stops a background screen from rebuilding its layout. onResume applies
     * the skipped change later.
     */
    ViewModeStatusManager.ViewModeObserver viewModeObserver = new ViewModeStatusManager.ViewModeObserver() {
        @Override
        public void onViewModeChanged(int viewMode) {
            // Mode changes that arrive while this fragment is not resumed are applied in onResume.
            if (isResumed()) {
                changeViewMode(viewMode);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results for request code 2, with the position extra defaulting to 0. Code 101
        // builds a note from the extras (type 1, color 8, id -1 and the current time if missing)
        // and inserts it. Code 102 updates the title and color of the note at that index. Code 103
        // deletes the note and offers undo.
        if (requestCode == 2) {
            int index = data.getIntExtra("position", 0);
            switch (resultCode) {
                case 101:
                    Note note = new Note();
                    note.setTitle(data.getStringExtra("_title"));
                    note.type = data.getIntExtra("_type", 1);
                    note.createdAt = data.getLongExtra("_date", System.currentTimeMillis());
                    note.id = data.getLongExtra("_id", -1);
                    note.color = data.getIntExtra("_color", 8);
                    addItem(note, index);
                    break;
                case 102:
                    note = getItems().get(index);
                    note.setTitle(data.getStringExtra("_title"));
                    note.color = data.getIntExtra("_color", 8);
                    refreshItem(index);
                    break;
                case 103:
                    new Thread() {
                        @Override
                        public void run() {
                            // The id is formatted with Locale.US so the digits are ASCII. It is -1
                            // when the extra is missing.
                            Controller.getInstance().deleteNotes(new String[]{String.format(Locale.US, "%d", data.getLongExtra("_id", -1))}, getParent());
                            if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If no row was removed, no snackbar is shown, so undo cannot
                                    // add back a note that was never removed.
                                    final Note deletedItem = deleteItem(index);
                                    if (deletedItem == null) {
                                        return;
                                    }

                                    // The snackbar stays for 7000 ms, during which the deletion
                                    // can be undone.
                                    Snackbar.make(getActivity().findViewById(R.id.selection_toolbar), "1 note was deleted", 7000)
                                            .setAction(R.string.undo, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    new Thread() {
                                                        @Override
                                                        public void run() {
                                                            // Undo restores the deletion in the database and
                                                            // adds 1 to the category counter of the note's
                                                            // parentId. The note is then put back at its old
                                                            // index on the UI thread.
                                                            Controller.getInstance().undoDeletion();
                                                            Controller.getInstance().addCategoryCounter(deletedItem.parentId, 1);
                                                            if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    addItem(deletedItem, index);
                                                                }
                                                            });

                                                            interrupt();
                                                        }
                                                    }.start();
                                                }
                                            }).show();
                                }
                            });
                            interrupt();
                        }
                    }.start();
                    break;
            }
        }
    }


    /**
     * Tapping a trashed note does nothing. Selection count and selection mode changes are passed
     * on to the fragment.
     */
    private ModelAdapter.ClickListener listener = new ModelAdapter.ClickListener() {
        @Override
        public void onClick(DatabaseModel item, int index) {
            // nothing to do;
        }

        @Override
        public void onCountSelection(int count) {
            onChangeCounter(count);
        }

        @Override
        public void onChangeSelection(boolean needSelection) {
            toggleSelection(needSelection);
        }
    };


    @Override
    protected ArrayList<Note> loadModelItems() {
        return Note.allTrashed();
    }

    @Override
    protected NoteAdapter getModelAdapter(ArrayList<Note> list) {
        // The item layout is chosen when the adapter is built: grid mode uses the grid item, any
        // other mode the list item. Labels are hidden whenever getParent is not -1.
        NoteAdapter adapter = new NoteAdapter(list, selected, getListener(), ViewModeStatusManager.getInstance().getViewMode() == ViewModeStatusManager.MODE_GRID ? R.layout.item_note_grid_new : R.layout.item_note_list);
        if (getParent() != -1) {
            adapter.setShowLabel(false);
        }
        return adapter;
    }

    @Override
    public Class<NoteAdapter> getAdapterClass() {
        return NoteAdapter.class;
    }

    private void askEmptyTrash() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.ask_empty_trash)
                .setTitle("")
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyzeUtil.sendEvent100Percent("clear_trash");

                        clearTrash();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void askUntrash() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.ask_recover_notes)
                .setTitle("")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        untrash();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void untrash() {
        new Thread() {
            @Override
            public void run() {
                AnalyzeUtil.sendEvent100Percent("untrash_note");

                // The ids are read from the current selection on the worker thread and turned into
                // strings for the database call.
                String[] ids = new String[selected.size()];
                for (int i = 0; i < selected.size(); i++) {
                    ids[i] = selected.get(i).id + "";
                }
                Controller.getInstance().unTrashNotes(ids);
                // Home-screen widgets are refreshed because restored notes can appear in them
                // again.
                NoteWidgetService.updateAllWidget(App.mInstance);
                // delete list item
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each selected note is removed at its current position in the list, and
                        // selection mode is then turned off.
                        for (int i = 0; i < selected.size(); i++) {
                            deleteItem(getItems().indexOf(selected.get(i)));
                        }
                        toggleSelection(false);
                    }
                });
                interrupt();
            }
        }.start();
    }

    private void clearTrash() {
        new Thread() {
            @Override
            public void run() {
                Controller.getInstance().clearTrash();
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is cleared only after the database call returns, so it never
                        // runs ahead of the stored data.
                        deleteAllItems();
                    }
                });
                interrupt();
            }
        }.start();
    }


    /*
     * Disable the search option in the trashcan.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs every time the menu is prepared, so search stays hidden while this screen is shown.
        search = menu.findItem(R.id.action_search);

        search.setVisible(false);
    }

    @Override
    public void onDestroyView() {
        // The observer is removed first, so no mode change can reach the fragment once its view is
        // gone. The shared toolbar buttons and the search item are then returned to their usual
        // state.
        ViewModeStatusManager.getInstance().removeObserver(viewModeObserver);
        if (emptyTrashBtn != null) {
            emptyTrashBtn.setVisibility(View.GONE);
        }
        if (untrashBtn != null) {
            untrashBtn.setVisibility(View.GONE);
        }
        if (search != null) {
            search.setVisible(true);
        }
        super.onDestroyView();
    }
}
