/*
 * Builds the content of the floating note window: a draggable list of notes with edit, delete and
 * share actions, plus a menu view that can be hidden. Callers set the window manager and layout
 * parameters, call init, and then attach the view from getRootView to the window. At most 20 notes
 * are shown at first. Each delete trashes a note and pulls in the next unshown note from the full
 * list loaded during init.
 */
package minovex.daily.note.manager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.minovex.adlayout.R;

import java.util.ArrayList;
import java.util.List;

import minovex.common.utils.AnalyzeUtil;
import minovex.common.utils.LogUtils;
import minovex.daily.note.activity.NoteActivity;
import minovex.daily.note.adapter.FloatWindowAdapter;
import minovex.daily.note.adapter.MyItemDragCallback;
import minovex.daily.note.db.Controller;
import minovex.daily.note.floatwindow.FloatWindowService;
import minovex.daily.note.floatwindow.MyWindow;
import minovex.daily.note.floatwindow.WindowRoot;
import minovex.daily.note.model.Note;
import minovex.daily.note.utils.NoteDragSortUtils;
import minovex.daily.note.utils.ShareUtils;

public class FloatWindowManager {

    Context context;

    WindowManager windowManager;
    FloatWindowService.WindowLayoutParams windowLayoutParams;

    private View rootView;
    RecyclerView recyclerView;
    List<Note> list = new ArrayList<>();
    FloatWindowAdapter adapter;

    private MyWindow myControlView;

    public FloatWindowManager(Context context) {
        this.context = context;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * This setter and setWindowLayoutParams have to be called before init, because initView passes
     * their current values to the menu view.
     */
    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    public void setWindowLayoutParams(FloatWindowService.WindowLayoutParams windowLayoutParams) {
        this.windowLayoutParams = windowLayoutParams;
    }

    public void init() {
        initView();
        initList();
    }

    private void initView() {
        WindowRoot floatView = new WindowRoot(context);
        rootView = floatView;
        // The back key hides an expanded menu at once, without animation, and is consumed.
        // Otherwise the key event is passed on.
        floatView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtils.e("floatWindow", "onKey event:" + event.getKeyCode());
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (myControlView.isShowAll()) {
                        myControlView.hide(false);
                        return true;
                    }

                }
                return false;
            }
        });
        recyclerView = (RecyclerView) floatView.findViewById(R.id.recyclerView);
        // The menu view is looked up with a different R class than the list view.
        myControlView = (MyWindow) floatView.findViewById(notebook.notepad.color.note.todo.list.memo.post.it.R.id.menuRoot);
        myControlView.init();
        myControlView.setWindowLayoutParams(windowLayoutParams);
        myControlView.setWindowManager(windowManager);
        myControlView.setWindowRootView(rootView);
    }

    private void initList() {
        OnItemDragListener mOnItemDragListener = new OnItemDragListener() {
            // Holds the position where the current drag began, for use when the drag ends.
            int startPosition = -1;

            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                // The dragged row is raised with an elevation of 30 and dropped back to 0 when the
                // drag ends.
                ViewCompat.setElevation(((BaseViewHolder) viewHolder).getConvertView(), 30);
                startPosition = pos;
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                ViewCompat.setElevation(((BaseViewHolder) viewHolder).getConvertView(), 0);
                // The start and end positions and the adapter's list, already reordered, go to the
                // sort helper.
                NoteDragSortUtils.onItemDragEnd(startPosition, pos, adapter.getData());
                AnalyzeUtil.sendEventNew("float_window_drag_sort");
            }
        };
        adapter = new FloatWindowAdapter(list);
        MyItemDragCallback callback = new MyItemDragCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter.enableDragItem(itemTouchHelper);
        adapter.setOnItemDragListener(mOnItemDragListener);
        // The full list is loaded once here. addNote later fills gaps from it.
        allList = Note.getAll();

        // Show at most the first 20 notes; the rest are added one by one as notes get deleted.
        for (int i = 0; i < 20 && i != allList.size(); i++) {
            // currentMaxIndex ends as the smaller of 20 and the note count. For example, with 25
            // notes the list shows indexes 0 to 19 and currentMaxIndex is 20.
            currentMaxIndex = i + 1;
            list.add(allList.get(i));
        }


        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        recyclerView.setAdapter(adapter);
        // Called again whenever the list changes, as addNote does after appending a note.
        adapter.computeDivisionIndex();
        if (list.size() > 0) {
            manager.scrollToPosition(0);
        }

        adapter.setActionListener(new FloatWindowAdapter.ActionListener() {
            @Override
            public void onEdit(BaseViewHolder helper, Note note) {
                Intent intent = new Intent(context, NoteActivity.class);
                // A type of 1 tags the start source as a note edit; any other type tags it as a
                // checklist edit.
                intent.putExtra("start_from", "_float_window_" +
                        (note.type == 1 ? "_edit_note_" : "_edit_check_list_"));
                intent.putExtra("_type", note.type);
                intent.putExtra("_id", note.id);
                intent.putExtra("_parent", note.getParentId());
                // Starting an activity from a context that is not an Activity, such as a service,
                // needs this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void onDelete(BaseViewHolder helper, Note item) {
                // The row is removed and the note is trashed by id. The next unshown note, if any,
                // then takes its place at the end of the list.
                adapter.remove(helper.getLayoutPosition());
                String[] ids = {item.id + ""};
                Controller.getInstance().trashNotes(ids);
                addNote();
                AnalyzeUtil.sendEventNew("float_window_delete_note");
            }

            @Override
            public void onShare(BaseViewHolder helper, Note item) {
                myControlView.hide(false);
                AnalyzeUtil.sendEventNew("Text_Share_position", "text_Share_position",
                        "floating_window");
                shareText(item);
            }
        });

    }

    private ArrayList<Note> allList;
    private int currentMaxIndex;

    /**
     * Continuing the example of 25 notes, the first delete appends index 20. Nothing is added once
     * currentMaxIndex reaches the list size.
     */
    private void addNote() {
        if (allList == null) return;
        if (currentMaxIndex >= allList.size()) return;
        Note note = allList.get(currentMaxIndex);
        adapter.addData(note);
        adapter.computeDivisionIndex();
        currentMaxIndex += 1;

    }


    private void shareText(Note note){
        // Type 4 is shared as a checklist with its title. Any other type is shared as a note with
        // an empty title.
        if(note.type == 4){
            String contentStr = ShareUtils.checkListShareBodyConvert(note.getBody());
            ShareUtils.share(context,note.getTitle(), contentStr);
            AnalyzeUtil.sendEvent100Percent("Text_Share","float_checklist");
        }else {
            String contentStr = ShareUtils.noteShareBodyConvert(note.getBody());
            ShareUtils.share(context,"", contentStr);
            AnalyzeUtil.sendEvent100Percent("Text_Share","float_note");
        }

    }

    public void hideFloatWindow() {
        hideFloatWindow(true);
    }

    /**
     * Does nothing if init has not created the menu view yet.
     */
    public void hideFloatWindow(boolean anima) {
        if (myControlView == null) return;
        myControlView.hide(anima);
    }

}
