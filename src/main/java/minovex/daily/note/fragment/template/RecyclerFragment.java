/*
 * Shows a list of database models, mostly notes, in a RecyclerView and runs the batch actions of a
 * selection mode over them. loadItems fills the list and builds the adapter on a worker thread,
 * and most other methods first block in waitLoading until that load has finished. toggleSelection
 * shows or hides the selection toolbar, and switchToolBar wires its pin, check, label, color and
 * delete buttons. Each action copies the selection, leaves selection mode, writes to the database
 * through Controller on a new thread, then edits the list on the UI thread and posts a
 * NoteChangerEvent so other pages refresh. Dragging an item writes new sort values for it and for
 * the items it passed.
 */
package minovex.daily.note.fragment.template;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.socks.library.KLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import minovex.common.utils.AnalyzeUtil;
import com.minovex.library.base.CollectionUtil;
import minovex.common.utils.LogUtils;
import com.minovex.library.base.TextUtil;
import minovex.daily.note.App;
import minovex.daily.note.adapter.MyItemDragCallback;
import minovex.daily.note.adapter.template.ModelAdapter;
import minovex.daily.note.adapter.template.SelectAndDragAdapter;
import minovex.daily.note.appwidgets.NoteWidgetService;
import minovex.daily.note.bean.NoteSortWrapper;
import minovex.daily.note.common.constants.NoteColorTheme;
import minovex.daily.note.db.Controller;
import minovex.daily.note.eventbus.NoteChangerEvent;
import minovex.daily.note.fragment.NoteMainFragment;
import minovex.daily.note.fragment.NotesListFragment;
import minovex.daily.note.inner.Animator;
import minovex.daily.note.model.DatabaseModel;
import minovex.daily.note.model.Label;
import minovex.daily.note.model.Note;
import minovex.daily.note.presenter.LabelPickerPresenter;
import minovex.daily.note.view.LabelPickerDialogFragment;
import minovex.daily.note.widget.ColorPicker;
import notebook.notepad.color.note.todo.list.memo.post.it.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*RecyclerFragment 是笔记的数据展示框架*/
public abstract class RecyclerFragment<T extends DatabaseModel, A extends ModelAdapter> extends BaseFragment implements NoteMainFragment.GetLabelAttr {
    /**
     * Header ids. setParent turns OTHER_HEAD_ID into -1, so that header is handled like the main
     * list and not like a label page.
     */
    public static final long PIN_HEAD_ID = -2;
    public static final long OTHER_HEAD_ID = -3;
    protected String TAG = getClassName();
    /**
     * Assigned in onAttach from the host activity. It receives selection-mode changes and
     * select-all changes.
     */
    public Callbacks activity;
    /**
     * Written only by toggleSelection.
     */
    public boolean selectionState = false;
    public Toolbar selectionToolbar;
    /**
     * Chosen items. loadItems passes this same list to the reflective adapter constructor. Each
     * batch action copies it before calling toggleSelection(false), because that call empties it.
     */
    public ArrayList<T> selected = new ArrayList<>();
    public int categoryTheme;
    public String categoryTitle;
    public int categoryPosition = 0;
    /**
     * Values for deleteState. They choose whether delete() moves notes to the trash or deletes
     * them.
     */
    public static final int PUT_TO_TRASH = 0;
    public static final int DELETE = 1;
    /**
     * filter() does nothing while this is null, so a subclass must assign it for search to work.
     */
    protected ModelAdapter.Filter<T> mFilter;

    /**
     * Restricts setViewMode to the two view-mode constants below. The mode is only stored here.
     */
    @IntDef({TYPE_VIEW_MODE_GRID, TYPE_VIEW_MODE_LIST})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewMode {
    }

    private RecyclerView recyclerView;
    /**
     * Stays null until the worker thread in loadItems assigns it. It is then read and changed on
     * the UI thread, which is why readers call waitLoading first.
     */
    private ArrayList<T> items;
    private A adapter;
    /**
     * Holds the id of each item in items. addItem uses it to reject duplicates, and every removal
     * path here also removes the id.
     */
    private ArrayList<Long> ids = new ArrayList<>();
    /**
     * True from the start of loadItems until its worker finishes, whether the load succeeds or
     * throws.
     */
    private boolean loading = false;
    /**
     * loadingLock guards writes to the loading flag. loadingObject is the monitor that waitLoading
     * sleeps on and that loadItems wakes.
     */
    private Object loadingLock = new Object();
    private Object loadingObject = new Object();
    private long parent = -1; // Means got nothing.
    /**
     * Read by delete() to choose between Controller.trashNotes and Controller.deleteNotes. Starts
     * as PUT_TO_TRASH.
     */
    private int deleteState = 0;
    /**
     * When this is null, loadItems installs a vertical LinearLayoutManager.
     */
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Cached by onChangeCounter. The pin and check click listeners read these fields when clicked,
     * so they act on the counts from the last selection change.
     */
    private boolean showCheck;
    private boolean showPin;
    /**
     * Looked up on the selection toolbar when first needed, and again each time switchToolBar
     * runs.
     */
    private ImageView pinnedView;
    private ImageView checkView;
    public static final int TYPE_VIEW_MODE_GRID = 0;
    public static final int TYPE_VIEW_MODE_LIST = 1;

    protected View empty;
    public abstract int getLayout();

    private int viewMode = TYPE_VIEW_MODE_GRID;

    // 选中item的数量;
    private int lastSelectedItemNumber;

    public int getViewMode() {
        return viewMode;
    }

    public void setViewMode(@ViewMode int viewMode) {
        this.viewMode = viewMode;
    }


    /**
     * Inflates the subclass layout. The child views are looked up afterwards in onViewCreated.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(getLayout(), container, false);
    }

    /**
     * Finds recyclerView and empty before calling the init hook, so a subclass can use them there.
     * It then reads the launching intent's extras.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(com.minovex.adlayout.R.id.recyclerView);
        empty = view.findViewById(R.id.empty);
        init(view);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            categoryTitle = intent.getStringExtra("_title");
            // Falls back to 6 for the color and 0 for the position when the extras are missing.
            categoryTheme = intent.getIntExtra("_color", 6);
            categoryPosition = intent.getIntExtra("position", 0);
            // The activity's title view is changed only when a title extra was passed.
            if (categoryTitle != null) {
                ((TextView) (getActivity().findViewById(com.facebook.login.R.id.title))).setText(categoryTitle);
            }
        }
    }

    public abstract String getItemName();

    public abstract Class<A> getAdapterClass();

    /**
     * May return null. loadItems then builds the adapter by reflection from getAdapterClass.
     */
    protected abstract A getModelAdapter(ArrayList<T> items);

    public abstract ModelAdapter.ClickListener getListener();


    /**
     * Called on the loadItems worker thread, not on the UI thread.
     */
    protected abstract ArrayList<T> loadModelItems();

    /**
     * Hook for subclasses, called after recyclerView and empty are found. It does nothing here.
     */
    public void init(View view) {

    }

    /**
     * Needs selectionToolbar, which initToolBar sets when toggleSelection runs. Select-all is
     * reported false when the previous count equaled the item count, and true when the new count
     * does. For 5 items: going from 5 to 4 sends false, and going from 4 to 5 sends true.
     */
    public void onChangeCounter(int size) {
        if(lastSelectedItemNumber == adapter.getItemCount()){
            activity.onSelectAllStatusChange(false);
        }
        // select full items 全选.
        if (size == adapter.getItemCount()) {
            activity.onSelectAllStatusChange(true);
        }

        lastSelectedItemNumber = size;
        showCheck = showCheck();
        showPin = showPin();
        // Looked up once and then reused.
        if (pinnedView == null) {
            pinnedView = selectionToolbar.findViewById(R.id.selection_pinned);
        }
        if (checkView == null) {
            checkView = selectionToolbar.findViewById(R.id.selection_check);
        }
        // The icon shows which action a click will take: check everything while any selected note
        // is unchecked, otherwise uncheck everything.
        if (showCheck) {
            checkView.setImageResource(R.drawable.ic_toolbar_check);
        } else {
            checkView.setImageResource(R.drawable.ic_toolbar_check_select);
        }
        // The same rule applies to pinning: pin while any selected note is unpinned, otherwise
        // unpin.
        if (showPin) {
            pinnedView.setImageResource(R.drawable.ic_toolbar_pin);
        } else {
            pinnedView.setImageResource(R.drawable.ic_toolbar_pin_select);
        }
    }

    /**
     * Entering selection mode fades the toolbar in. Leaving it fades the toolbar out and clears
     * the selection. The toolbar is rewired on every call.
     */
    public void toggleSelection(boolean state) {
        this.selectionState = state;
        activity.onChangeSelection(state);
        if (state) {
            Animator.create(getMainActivity()).on(getMainActivity().findViewById(R.id.selection_toolbar)).setStartVisibility(View.VISIBLE).animate(R.anim.fade_in);
        } else {
            Animator.create(getMainActivity()).on(getMainActivity().findViewById(R.id.selection_toolbar)).setEndVisibility(View.GONE).animate(R.anim.fade_out);
            deselectAll();
        }

        // switch toolbar.
        switchToolBar();

        // isAddDragSort returns true, so dragging is switched on again after every toggle.
        if (isAddDragSort()) {
            adapter.setDragStatus(true);
        }
    }

    public Activity getMainActivity() {
        return getActivity();
    }

    /**
     * switchToolBar calls this each time, so the back and delete listeners are set again on each
     * toggle.
     */
    public void initToolBar() {
        selectionToolbar = getMainActivity().findViewById(R.id.selection_toolbar);
        selectionToolbar.findViewById(R.id.selection_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(false);
            }
        });
        selectionToolbar.findViewById(R.id.selection_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyzeUtil.sendEvent100Percent("homepage_press_toolbar", "delete", false);
                askDelete();
            }
        });
    }

    /**
     * Only NotesListFragment gets the color, label, pin and check buttons. Every other subclass
     * has all four hidden.
     */
    private void switchToolBar() {
        initToolBar();
        // label and trash view visible control.
        if (this instanceof NotesListFragment) {
            View colorTag = selectionToolbar.findViewById(R.id.selection_color);
            colorTag.setVisibility(View.VISIBLE);
            colorTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyzeUtil.sendEvent100Percent("homepage_press_toolbar", "color", false);
                    selectColorPicker();
                }
            });

            View labelTag = selectionToolbar.findViewById(R.id.selection_label);
            labelTag.setVisibility(View.VISIBLE);
            labelTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyzeUtil.sendEvent100Percent("homepage_press_toolbar", "label", false);
                    selectLabelPicker();
                }
            });

            pinnedView = selectionToolbar.findViewById(R.id.selection_pinned);
            pinnedView.setVisibility(View.VISIBLE);
            // The lambda reads the showPin field at click time, not the value it had when the
            // listener was set.
            pinnedView.setOnClickListener(v -> pinnedMenuClick(showPin));
            checkView = selectionToolbar.findViewById(R.id.selection_check);
            checkView.setVisibility(View.VISIBLE);
            checkView.setOnClickListener(v -> checkSelected(showCheck));
        } else {
            // hide pinned and check menu.
            selectionToolbar.findViewById(R.id.selection_label).setVisibility(View.GONE);
            selectionToolbar.findViewById(R.id.selection_check).setVisibility(View.GONE);
            selectionToolbar.findViewById(R.id.selection_pinned).setVisibility(View.GONE);
            selectionToolbar.findViewById(R.id.selection_color).setVisibility(View.GONE);
        }
    }

    /**
     * True if any selected Note is unpinned. An empty selection, or one with no Notes, gives
     * false, which means unpin.
     */
    private boolean showPin() {
        for (T o : selected) {
            if (o instanceof Note) {
                if (!((Note) o).isPinned()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True if any selected Note is unchecked, by the same rule as showPin.
     */
    private boolean showCheck() {
        for (T o : selected) {
            if (o instanceof Note) {
                if (!((Note) o).isChecked()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pins the selected notes when addPinned is true, otherwise unpins them. Sort values are
     * written on a worker thread, then the items are moved on the UI thread: pinned notes go to
     * the top, unpinned notes go to the division index between pinned and unpinned items.
     */
    private void pinnedMenuClick(boolean addPinned) {
        ArrayList<T> currentSelect = new ArrayList<>();
        // Copied first, because toggleSelection(false) clears selected through deselectAll.
        currentSelect.addAll(selected);

        // no modify the adapter data twice.
        toggleSelection(false);
        new Thread() {
            @Override
            public void run() {
                int len = currentSelect.size();
                adapter.computeDivisionIndex();
                // The current maximum sort values, for the label page or for the main list as
                // isLabelPage decides. They are passed to each NoteSortWrapper.
                int maxS = NoteSortWrapper.getMaxSort(isLabelPage(), getParent());
                int maxPS = NoteSortWrapper.getMaxPinSort(isLabelPage(), getParent());
                List<T> changerList = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    DatabaseModel it = currentSelect.get(i);
                    if (it instanceof Note) {
                        Note note = (Note) it;
                        // Notes already in the target state are skipped, so they are neither
                        // written nor moved.
                        if (note.isPinned() == addPinned)
                            continue;

                        note.setPinned(addPinned);
                        NoteSortWrapper sw = new NoteSortWrapper(note, isLabelPage(), maxS, maxPS);
                        // The sort value follows the note's order in the selection: 1, 2, 3 and so
                        // on.
                        sw.setSort(i + 1);
                        changerList.add((T) it);
                        Controller.getInstance().updateSort(note.id + "", sw);
                    }
                }
                // If nothing changed, the UI step and the event are skipped.
                if (changerList.size() == 0) {
                    return;
                }
                // When the fragment is detached, the database has already been written but the
                // list is not touched.
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When unpinning, the target index is the adapter's division index, with
                        // -1 treated as 0. When pinning, it stays 0.
                        int divisionIndex = 0;
                        if (!addPinned && adapter instanceof ModelAdapter) {
                            divisionIndex = adapter.getDivisionIndex();
                            if (divisionIndex == -1)
                                divisionIndex = 0;
                        }
                        NoteChangerEvent noteChangerEvent = new NoteChangerEvent();
                        noteChangerEvent.setFromLabelPager(getParent());
                        for (int i = 0; i < changerList.size(); i++) {
                            DatabaseModel wrapper = changerList.get(i);
                            if (wrapper instanceof Note) {
                                Note note = (Note) wrapper;
                                if (note.isPinned() != addPinned) continue;
                                noteChangerEvent.addLabel(note.getParentId());
                                int position = items.indexOf(wrapper);
                                if (addPinned) {
                                    AnalyzeUtil.sendEvent100Percent("choose_pin", "home_page");
                                    // A note already at the top is only redrawn. Otherwise it is
                                    // taken out and put back at index 0.
                                    if (position == 0) {
                                        adapter.notifyItemChanged(position);
                                        continue;
                                    }
                                    items.remove(position);
                                    if (items.size() < 0) {
                                        break;
                                    }
                                    items.add(0, (T) wrapper);
                                    // The move is announced first, then both the old slot and the
                                    // new slot are redrawn.
                                    adapter.notifyItemMoved(position, 0);
                                    adapter.notifyItemChanged(position);
                                    adapter.notifyItemChanged(0);
                                } else {
                                    // The same move as for pinning, with the division index in
                                    // place of 0.
                                    if (position == divisionIndex) {
                                        adapter.notifyItemChanged(position);
                                        continue;
                                    }
                                    items.remove(position);
                                    items.add(divisionIndex, (T) wrapper);
                                    adapter.notifyItemMoved(position, divisionIndex);
                                    adapter.notifyItemChanged(position);
                                    adapter.notifyItemChanged(divisionIndex);
                                }
                            }
                        }
                        // Carries the label ids of the changed notes so that other pages can
                        // refresh.
                        EventBus.getDefault().post(noteChangerEvent);
                        int idx = adapter.getDivisionIndex();
                        if (idx != -1) {
                            // Redraws from the division index to the end. For example, 10 items
                            // with idx 3 gives a count of 8.
                            int itemCount = adapter.getItems().size() - idx + 1;
                            if (itemCount > 0)
                                adapter.notifyItemRangeChanged(idx, itemCount);
                        }
                    }
                });

            }
        }.start();
    }

    /**
     * Only positive parent ids count as label pages. The default -1 and the remapped OTHER_HEAD_ID
     * both mean the main list.
     */
    protected boolean isLabelPage() {
        return getParent() > 0;
    }

    /**
     * it should support checked just after the  attribute of todo note  and full todo note list
     */
    private void checkSelected(boolean toCheck) {
        // Checks or unchecks the selected notes. The selection is copied before leaving selection
        // mode, the database is written on a worker thread, and the rows are redrawn on the UI
        // thread.
        ArrayList<T> currentSelect = new ArrayList<>();
        currentSelect.addAll(selected);

        // no modify the adapter data twice.
        toggleSelection(false);
        new Thread() {
            @Override
            public void run() {
                int len = currentSelect.size();
                String[] ids = new String[len];
                int[] positions = new int[len];
                for (int i = 0; i < len; i++) {
                    DatabaseModel it = currentSelect.get(i);
                    // Locale.US keeps the ids as plain ASCII digits in every locale.
                    ids[i] = String.format(Locale.US, "%d", it.id);
                    positions[i] = it.position = items.indexOf(it);
                    if (it instanceof Note) {
                        ((Note) it).setChecked(toCheck);
                        if (toCheck) {
                            AnalyzeUtil.sendEvent100Percent("main_tools_menu", "check");
                        } else
                            AnalyzeUtil.sendEvent100Percent("main_tools_menu", "uncheck");
                        if (it.type == 4) {  // todo note need update it's body check property.
                            // The body is read from the stored note, not from the list item. Every
                            // object in its JSON array gets its "check" key set, and the new body
                            // is saved.
                            Note orgNote = Note.find(it.id);
                            String orgBody = orgNote.getBody();
                            if (!TextUtil.isEmpty(orgBody)) {
                                try {
                                    JSONArray array = new JSONArray(orgBody);
                                    for (int j = 0; j < array.length(); j++) {
                                        JSONObject itemObject = array.getJSONObject(j);
                                        itemObject.put("check", toCheck);
                                    }
                                    ((Note) it).setBody(array.toString());
                                    Controller.getInstance().updateBody(it.id + "", ((Note) it).getBody());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // One call writes the check flag for every selected id.
                Controller.getInstance().changerNotesCheck(ids, toCheck);
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update(currentSelect);
                    }
                });
                // Runs after the database writes, so the app widgets show the new check state.
                NoteWidgetService.updateAllWidget(App.mInstance);
                interrupt();
            }
        }.start();
    }

    /**
     * Dismisses an open label picker before the fragment state is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (frag != null)
            frag.dismiss();
        super.onSaveInstanceState(outState);
    }

    /**
     * The label picker that is open. It is cleared when a label is chosen or deleted.
     */
    private LabelPickerDialogFragment frag;

    /**
     * Expects at least one selected item, because the picker's colors come from selected.get(0).
     */
    private void selectLabelPicker() {
        if (!isAdded())
            return;


        frag = new LabelPickerDialogFragment();
        frag.setFrom("home_page");
        frag.setMoveToLabel(true);
        LabelPickerPresenter.SelectedLabel selectedLabel;
        int color = getResources().getColor(NoteColorTheme.getNoteColor(selected.get(0).color).primaryColor);
        // Used unless the first item's color is 9, in which case the theme's text background color
        // is skipped.
        int textColor = 0x11000000;
        if (selected.get(0).color != 9) {
            textColor = getResources().getColor(NoteColorTheme.getNoteColor(selected.get(0).color).textBgColor);
        }
        // One note preselects its own label. Several notes preselect their shared label if they
        // all have the same one, otherwise -1.
        if (selected.size() == 1 && selected.get(0) instanceof Note) {
            Note it = (Note) selected.get(0);
            long labelId = it.getParentId();
            selectedLabel = new LabelPickerPresenter.SelectedLabel(labelId, color, textColor);
        } else {
            HashSet<Long> set = new HashSet<>();
            for (T it : selected) {
                if (it instanceof Note) {
                    set.add(((Note) it).getParentId());
                }
            }
            if (set.size() == 1) {
                long labelId = ((Note) selected.get(0)).getParentId();
                selectedLabel = new LabelPickerPresenter.SelectedLabel(labelId, color, textColor);
            } else
                selectedLabel = new LabelPickerPresenter.SelectedLabel(-1, color, textColor);
        }
        frag.setSelectedLabel(selectedLabel);
        // Choosing the label of the label page already shown does nothing. Any other choice moves
        // the selected notes to that label.
        frag.setLabelSelectedListener(new LabelPickerDialogFragment.OnLabelSelectedListener() {
            @Override
            public void onLabelSelected(long label_id) {
                frag = null;
                if (label_id == getParent() && getParent() > 0)
                    return;
                // Ordered by NoteComparator; items the comparator ranks equal are kept only once.
                TreeSet<T> undos = new TreeSet<>(new NoteSortWrapper.NoteComparator(isLabelPage()));
                undos.addAll(selected);


                // no modify the adapter data twice.
                toggleSelection(false);
                Label label;
                // -1 stands for no label. It is represented by a new Label with an empty title.
                if (label_id == -1) {
                    label = new Label();
                    label.setTitle("");
                } else {
                    label = Label.find(label_id);
                }

                new Thread() {
                    @Override
                    public void run() {
                        int len = undos.size();
                        String[] ids = new String[len];
                        // Keeps the old positions in ascending order so they can be removed from
                        // the highest down.
                        TreeSet<Integer> sortablePosition = new TreeSet<>();
                        int c = 0;
                        int maxS = NoteSortWrapper.getMaxSort(true, label_id);
                        int maxPS = NoteSortWrapper.getMaxPinSort(true, label_id);
                        List<Note> changerList = new ArrayList<>();
                        for (DatabaseModel it : undos) {
                            ids[c] = String.format(Locale.US, "%d", it.id);
                            it.position = items.indexOf(it);
                            sortablePosition.add(it.position);
                            if (it instanceof Note) {
                                ((Note) it).setParentId(label.id);
                                ((Note) it).setLabel(label.getTitle());
                                changerList.add((Note) it);
                                NoteSortWrapper sw = new NoteSortWrapper((Note) it, true, maxS, maxPS);
                                // With 3 notes, the values set are 4, 3 and 2 in comparator order.
                                sw.setSort(ids.length - c + 1); // sort selected item.
                                AnalyzeUtil.sendEvent100Percent("choose_label", "from", "home_page");
                            }
                            c++;
                        }

                        // One call saves the new label for all of the changed notes.
                        Controller.getInstance().changerNotesLabel(label, changerList);

                        if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On the main list the notes stay in place and only their rows are
                                // redrawn. On a label page they no longer belong to this page and
                                // are removed.
                                if (getParent() < 0) { // it are main pager.
                                    update(undos);
                                } else {
                                    NoteChangerEvent event = new NoteChangerEvent();
                                    event.setFromLabelPager(getParent());
                                    event.addLabel(label.id);
                                    // Removing from the highest position first keeps the lower
                                    // positions valid. For positions {1, 4}, 4 is removed before
                                    // 1.
                                    for (int i = len - 1; i >= 0; i--) {
                                        // Do backward, some are before and some are after.
                                        Integer t = sortablePosition.pollLast();
                                        KLog.e("selectLabel", "po:" + t);
                                        T removed = items.remove(t.intValue());
                                        RecyclerFragment.this.ids.remove(removed.id);
                                        //notify其他pagger
                                        int position = getAdapter().getItems().indexOf(removed);
                                        if (position < 0) {
                                            position = t.intValue();
                                        } else {
                                            getAdapter().getItems().remove(position);
                                        }
                                        // The data position is converted with getAdapterPos before
                                        // each notification.
                                        adapter.notifyItemRemoved(adapter.getAdapterPos(position));
                                        adapter.notifyItemRangeChanged(adapter.getAdapterPos(position), getAdapter().getItems().size() - position);

                                    }
                                    EventBus.getDefault().post(event);
                                    toggleEmpty();
                                    deleteResetPinHeadTitle();
                                }
                            }
                        });

                        interrupt();
                    }
                }.start();
            }

            @Override
            public void onLabelDeleted() {
                // Deleting a label is handled as choosing -1, so the notes end up with no label.
                onLabelSelected(-1);
                frag = null;
            }
        });
        frag.show(getChildFragmentManager(), "labelPicker");
    }

    private void selectColorPicker() {
        // The dialog starts at the first selected item's color, or 9 if nothing is selected. The
        // chosen color is saved for every copied item, and a note's paper is cleared so the plain
        // color shows.
        ColorPicker.showChooseColorDialog(getActivity(), R.string.ok, new ColorPicker.ColorPickerListener() {

            @Override
            public void onColorSelected(int color) {

                ArrayList<T> undos = new ArrayList<>();
                undos.addAll(selected);

                // no modify the adapter data twice.
                toggleSelection(false);
                new Thread() {
                    @Override
                    public void run() {
                        int len = undos.size();
                        String[] ids = new String[len];
                        int[] positions = new int[len];
                        for (int i = 0; i < len; i++) {
                            DatabaseModel it = undos.get(i);
                            ids[i] = String.format(Locale.US, "%d", it.id);
                            positions[i] = it.position = items.indexOf(it);
                            it.color = color;
                            if (it instanceof Note) {
                                ((Note) it).setPaper("");
                            }
                        }
                        // One call writes the color for all of the collected ids.
                        Controller.getInstance().changerNotesColor(ids, color);
                        if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                update(undos);
                            }
                        });
                        interrupt();
                    }
                }.start();
            }
        }, selected.size() == 0 ? 9 : selected.get(0).color);
    }

    /**
     * Redraws each given item at its current index. The label ids of its notes are collected into
     * one NoteChangerEvent, which is posted at the end.
     */
    private void update(Collection<T> list) {
        NoteChangerEvent event = new NoteChangerEvent();
        event.setFromLabelPager(getParent());
        for (T o : list) {
            int position = items.indexOf(o);
            if (o instanceof Note)
                event.addLabel(((Note) o).getParentId());
            adapter.notifyItemChanged(position);
        }
        EventBus.getDefault().post(event);
    }

    /**
     * Waits for loading, then empties selected in place. The adapter was given this same list, so
     * it sees the change.
     */
    private void deselectAll() {
        waitLoading();
        while (!selected.isEmpty()) {
            selected.remove(0);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The adapter fills the selection, then every row is redrawn.
     */
    private void selectAll() {
        waitLoading();
        adapter.selectAll();
        adapter.notifyDataSetChanged();
    }

    /**
     * 全选或者非全选
     */
    public void selectAll(boolean check) {
        // Unchecking select-all does more than clear the selection: it leaves selection mode
        // altogether.
        if (check) {
            selectAll();
        } else
            toggleSelection(false);
    }

    /**
     * Sets the loading flag before the worker starts, so any call made right after this blocks in
     * waitLoading until the list and adapter exist.
     */
    public void loadItems() {
        synchronized (loadingLock) {
            loading = true;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    items = loadModelItems();

                    // The reflective fallback needs A to have a constructor taking (ArrayList
                    // items, ArrayList selected, ModelAdapter.ClickListener).
                    adapter = getModelAdapter(items);
                    if (adapter == null) {
                        adapter = getAdapterClass()
                                .getDeclaredConstructor(ArrayList.class, ArrayList.class, ModelAdapter.ClickListener.class).newInstance(items, selected, getListener());

                    }

                    for (T it : items) {
                        ids.add(it.id);
                    }

                    // The flag is cleared before notifyAll, so threads that wake see loading false
                    // and leave their wait loop.
                    synchronized (loadingLock) {
                        loading = false;
                    }
                    synchronized (loadingObject) {
                        loadingObject.notifyAll();
                    }
                    // If the fragment has no activity by now, the views are not attached, even
                    // though items and adapter are already set.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toggleEmpty();
                                // Uses the stored layout manager if one was set with
                                // setLayoutManagerOnly, otherwise a vertical LinearLayoutManager.
                                if (layoutManager == null)
                                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                                else
                                    recyclerView.setLayoutManager(layoutManager);
                                // The drag listeners and the division index are set up before the
                                // adapter is attached.
                                setAdapterDrag(adapter);
                                recyclerView.setAdapter(adapter);

                            }
                        });
                } catch (Exception e) {
                    // The error is reported to Bugly, and then the flag is cleared just as in the
                    // success path.
                    CrashReport.postCatchedException(e, Thread.currentThread());
                    // A failed load still ends, so waitLoading callers are not left waiting.
                    synchronized (loadingLock) {
                        loading = false;
                    }
                    synchronized (loadingObject) {
                        loadingObject.notifyAll();
                    }
                } finally {
                    interrupt();
                }
            }
        }.start();
    }

    /**
     * Sets up the section header, drag-to-sort with its database writes, and the dialog shown when
     * a pinned note cannot be moved. The sort writes cast items to Note, so the list is expected
     * to hold notes.
     */
    public void setAdapterDrag(ModelAdapter adapter) {

        // The pinned and unpinned division is computed only for notes lists that have items.
        if (items != null && items.size() > 0) {
            if (this instanceof NotesListFragment) {
                this.adapter.computeDivisionIndex();
            }
        }
        adapter.setSectionHeadResId(R.layout.item_head_note_list_layout);
        OnItemDragListener onItemDragListener = new OnItemDragListener() {
            // Holds the start position of each drag. It is cleared by the next drag start.
            int startPosition = -1;
            boolean isCompleteDrag = false;

            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                LogUtils.e(TAG, "drag start position:" + pos);
                isCompleteDrag = false;
                startPosition = pos;
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
                LogUtils.e(TAG, "move from: " + source.getAdapterPosition() + " to: " + target.getAdapterPosition());
                isCompleteDrag = true;
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                LogUtils.e(TAG, "drag end position:" + pos);
                // A drag that moved an item ends selection mode. A drag that never moved leaves
                // selection mode on.
                if (isCompleteDrag) {// 完成拖拽排序
                    AnalyzeUtil.sendEvent100Percent("DRAG_SORT");
                    toggleSelection(false);
                }
                adapter.setDragStatus(true);
                if (pos < 0) {
                    return;
                }
                // Nothing is written when the item was dropped where it started.
                if (startPosition == -1 || startPosition == pos) {

                } else {
                    // For a downward move, the dragged item, now at pos, takes the sort value of
                    // its new upper neighbour. The items it passed are then shifted as a range.
                    // For example, a drag from 2 to 5 copies the sort of the item at 4 and passes
                    // the ids at 2, 3 and 4.
                    if (startPosition < pos) {
                        DatabaseModel prevWrapper = items.get(pos);
                        DatabaseModel afterWrapper = items.get(pos - 1);
                        NoteSortWrapper sw = new NoteSortWrapper((Note) afterWrapper, isLabelPage());
                        Controller.getInstance().updateSort(String.format(Locale.US, "%d", prevWrapper.id), sw);


                        List<String> update = new ArrayList<>();
                        for (int i = startPosition; i < pos; i++) {
                            DatabaseModel wrapper = items.get(i);
                            if (wrapper instanceof Note) {
                                Note note = (Note) wrapper;
                                NoteSortWrapper wrapper1 = new NoteSortWrapper(note, isLabelPage());
                                wrapper1.setSort(wrapper1.getSort() + 1);
                                update.add(String.format(Locale.US, "%d", note.id));
                            }
                        }
                        String[] upDIds = new String[update.size()];
                        update.toArray(upDIds);
                        Note curNote = (Note) prevWrapper;
                        // The pinned flag of the dragged note and true for the downward direction
                        // are passed with the ids.
                        Controller.getInstance().updateSortRange(upDIds, curNote.isPinned(), true, isLabelPage());

                    } else {
                        // The upward case mirrors the downward one: the dragged item takes the
                        // sort value of the item below it, and the items from pos+1 to
                        // startPosition are shifted with the direction flag false.
                        DatabaseModel afterWrapper = items.get(pos);
                        DatabaseModel prevWrapper = items.get(pos + 1);
                        NoteSortWrapper sw = new NoteSortWrapper((Note) prevWrapper, isLabelPage());
                        Controller.getInstance().updateSort(String.format(Locale.US, "%d", afterWrapper.id), sw);


                        List<String> update = new ArrayList<>();
                        for (int i = startPosition; i > pos; i--) {
                            DatabaseModel wrapper = items.get(i);
                            if (wrapper instanceof Note) {
                                Note note = (Note) wrapper;
                                NoteSortWrapper wrapper1 = new NoteSortWrapper(note, isLabelPage());
                                wrapper1.setSort(wrapper1.getSort() - 1);
                                update.add(String.format(Locale.US, "%d", note.id));
                            }
                        }
                        String[] upDIds = new String[update.size()];
                        update.toArray(upDIds);
                        Note curNote = (Note) afterWrapper;
                        Controller.getInstance().updateSortRange(upDIds, curNote.isPinned(), false, isLabelPage());
                    }
                }
            }

        };
        // Drag is driven by an ItemTouchHelper, with R.id.holder as the drag handle.
        MyItemDragCallback callback = new MyItemDragCallback(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(getRecyclerView());
        adapter.enableDragItem(helper, R.id.holder, true);
        adapter.setOnItemDragListener(onItemDragListener);
        adapter.setOnNotMoveListener(new SelectAndDragAdapter.OnNotMoveListener() {
            // Stops a second copy of the dialog from opening while one is shown. It is reset when
            // the dialog is dismissed.
            boolean isShow;

            @Override
            public void pinToUnpinNotMove() {
                if (isShow) {
                    return;
                }
                new AlertDialog.Builder(getActivity()).setMessage(R.string.pin_not_drag).setPositiveButton(R.string.guide_dialog_i_know, null)
                        .setOnDismissListener(dialog -> isShow = false).create().show();
                isShow = true;
            }
        });
        if (isAddDragSort()) {
            adapter.setDragStatus(true);
        } else {
            adapter.setDragStatus(false);
        }
    }

    private boolean isAddDragSort() {
        return true;
    }

    /**
     * Ends by recomputing the pinned and unpinned division of the adapter.
     */
    public void resetPinHeadTitle(boolean isMainPager) {
        for (int i = 0; i < items.size(); i++) {
            DatabaseModel wrapper = items.get(i);
            if (wrapper instanceof Note) {
                Note note = (Note) wrapper;
                boolean temp = note.isPinned();
            }
        }
        adapter.computeDivisionIndex();
    }

    public void deleteResetPinHeadTitle() {
        adapter.computeDivisionIndex();
    }

    /**
     * Shows the empty view when items is null or empty, and the list otherwise.
     */
    public void toggleEmpty() {
        waitLoading();
        if (items == null || items.isEmpty()) {
            empty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public abstract void onClickFab();

    public void refreshItem(int position) {
        adapter.notifyItemChanged(position);
    }

    /**
     * Removes one item and its id, then redraws the rows below it. With 10 items, removing
     * position 3 leaves 9 and redraws a count of 6 from position 3. An out-of-range position is
     * caught, and null is returned.
     */
    public T deleteItem(int position) {
        waitLoading();
        T remove = null;
        try {
            remove = items.remove(position);
            ids.remove(remove.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyItemRemoved(position);
        adapter.notifyItemRangeChanged(position, items.size() - position);
        toggleEmpty();
        return remove;
    }

    /**
     * Takes out and returns the item at from. The caller places it; only the removal and
     * notifications happen here.
     */
    public T moveItem(int from, int to) {
        waitLoading();
        T o = null;
        try {
            o = items.remove(from);
            ids.remove(o.id);
        } catch (Exception ex) {
        }
        adapter.notifyItemRemoved(from);
        adapter.notifyItemRangeChanged(from, items.size() - from);
        toggleEmpty();
        return o;
    }

    /**
     * Removes one item at position, the same as deleteItem(int).
     */
    public T deleteItem(int position, int remove_count) {
        waitLoading();
        T remove = null;
        try {
            remove = items.remove(position);
            ids.remove(remove.id);
        } catch (Exception e) {
        }
        adapter.notifyItemRemoved(position);
        adapter.notifyItemRangeChanged(position, items.size() - position);
        toggleEmpty();
        return remove;
    }

    public void deleteAllItems() {
        waitLoading();
        items.clear();
        ids.clear();
        adapter.notifyDataSetChanged();
        toggleEmpty();
    }

    /**
     * An item whose id is already listed is ignored. Otherwise it is inserted and the whole
     * adapter is refreshed.
     */
    public void addItem(T item, int position) {
        waitLoading();
        // Switches from the empty view to the list before inserting into an empty list.
        if (items.isEmpty()) {
            empty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (!ids.contains(item.id)) {
            items.add(position, item);
            ids.add(item.id);
            adapter.notifyItemInserted(position);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * The host activity must implement this interface. onAttach casts the context to it and throws
     * ClassCastException otherwise.
     */
    public interface Callbacks {
        void onChangeSelection(boolean state);

        void onSelectAllStatusChange(boolean isSelectAll);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Callbacks) context;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Applies the layout manager at once and stores it. setLayoutManagerOnly just stores it, for
     * loadItems to use later.
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        getRecyclerView().setLayoutManager(layoutManager);
    }

    public void setLayoutManagerOnly(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Replaces the adapter and attaches it straight away, without waiting for loading.
     */
    public void setAdapter(A adapter) {
        this.adapter = adapter;
        getRecyclerView().setAdapter(this.adapter);
    }

    public ModelAdapter getAdapter() {
        return adapter;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setDeleteState(int deleteState) {
        this.deleteState = deleteState;
    }

    @Override
    public String getClassName() {
        return "6666666";
    }

    /**
     * Asks for confirmation first. delete() runs only when the positive button is pressed.
     */
    private void askDelete() {
        if (getActivity() == null)
            return;
        new AlertDialog.Builder(getActivity()).setMessage(R.string.ask_delete_note).setTitle("").setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delete();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Trashes or deletes the selected items as deleteState says, then removes them from the list,
     * shows a count message and posts a NoteChangerEvent.
     */
    private void delete() {
        ArrayList<T> undos = new ArrayList<>();
        undos.addAll(selected);

        // no modify the adapter data twice.
        toggleSelection(false);
        new Thread() {
            @Override
            public void run() {
                final int[] sortablePosition = new int[undos.size()];
                final int len = undos.size();
                String[] ids = new String[len];
                int c = 0;
                for (DatabaseModel it : undos) {
                    ids[c] = String.format(Locale.US, "%d", it.id);
                    // Records each item's index before anything is removed.
                    sortablePosition[c] = it.position = items.indexOf(it);
                    c++;
                }
                if (deleteState == PUT_TO_TRASH) {
                    AnalyzeUtil.sendEvent100Percent("trash_note");
                    Controller.getInstance().trashNotes(ids);
                    NoteWidgetService.updateAllWidget(App.mInstance);
                } else if (deleteState == DELETE) {
                    AnalyzeUtil.sendEvent100Percent("del_note");
                    // The current parent id is passed with the ids for a permanent delete.
                    Controller.getInstance().deleteNotes(ids, parent);
                }
                // Sorted ascending, so the loop below can remove from the highest index down.
                Arrays.sort(sortablePosition);
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NoteChangerEvent event = new NoteChangerEvent();
                        event.setFromLabelPager(getParent());
                        // Removing from the end keeps the lower indices valid. For positions {0,
                        // 3, 7}, the order is 7, 3, 0.
                        for (int i = len - 1; i >= 0; i--) {
                            // Do backward, some are before and some are after
                            T removed = items.remove(sortablePosition[i]);
                            RecyclerFragment.this.ids.remove(removed.id);
                            if (removed instanceof Note)
                                event.addLabel(((Note) removed).getParentId());
                            //notify其他pagger
                            int position = getAdapter().getItems().indexOf(removed);
                            if (position < 0) {
                                position = sortablePosition[i];
                            } else {
                                getAdapter().getItems().remove(position);
                            }
                            adapter.notifyItemRemoved(adapter.getAdapterPos(position));
                            adapter.notifyItemRangeChanged(adapter.getAdapterPos(position), getAdapter().getItems().size() - position);
                        }
                        toggleEmpty();
                        StringBuilder stringBuilder = new StringBuilder();
                        // Builds the message from the count and item name, for example "1 " +
                        // getItemName() + " " + the single-note string. For more than one item,
                        // the plural string is appended with no extra space.
                        stringBuilder.append(len).append(" ");
                        stringBuilder.append(getItemName());

                        // show delete msg.
                        if (deleteState == PUT_TO_TRASH) {
                            if (len > 1) {
                                stringBuilder.append(getString(R.string.notes_move_to_trash));
                            } else {
                                stringBuilder.append(" ").append(getString(R.string.note_move_to_trash));
                            }
                        } else if (deleteState == DELETE) {
                            if (len > 1) {
                                stringBuilder.append(getString(R.string.notes_delete));
                            } else {
                                stringBuilder.append(" ").append(getString(R.string.note_delete));
                            }
                        }
                        // reset pinned title items.
                        deleteResetPinHeadTitle();
                        Toast.makeText(getActivity(), stringBuilder, Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(event);

                    }
                });

                interrupt();
            }
        }.start();
    }

    /**
     * Blocks until loadItems finishes, so the list returned is the loaded one.
     */
    public ArrayList<T> getItems() {
        waitLoading();
        return items;
    }

    /**
     * Replaces the list and rebuilds ids to match it.
     */
    public void setItems(ArrayList<T> items) {
        waitLoading();
        this.items = items;
        ids.clear();
        for (T it : items) {
            ids.add(it.id);
        }
    }

    /**
     * Blocks the caller only while a load is running. The flag is checked again under the monitor
     * so a notify is not missed. An interrupt stops the wait early, even if loading is still true.
     */
    private void waitLoading() {
        if (loading) {
            try {
                synchronized (loadingObject) {
                    // Checked again under the monitor, so a notify between the first check and
                    // the wait is not lost.
                    while (loading) {
                        loadingObject.wait();
                    }
                }
            } catch (InterruptedException ignore) {
                ignore.printStackTrace();
            }
        }
    }

    public long getParent() {
        return parent;
    }

    @Override
    public long getLabelId() {
        return getParent();
    }

    public void setParent(long parent) {
        // OTHER_HEAD_ID is stored as -1, so it counts as the main list.
        this.parent = parent == OTHER_HEAD_ID ? -1 : parent;
    }

    /**
     * Filters only when a filter is set, the fragment is resumed, an adapter exists and the list
     * is not empty.
     */
    public void filter(final String val) {
        if (mFilter != null) {
            waitLoading();
            if (!isResumed()) {
                return;
            }
            if(getAdapter() == null){
                return;
            }
            if (CollectionUtil.isEmpty(getItems())) return;
            getAdapter().setFilter(mFilter, getItems(), val);
        }
    }
}
