/*
 * Hosts the editor for a checklist note. It inflates a data-bound layout that shows the reminder
 * banner, the creation time and the pin icon, and it wires a draggable RecyclerView for the items.
 * Label, color, reminder, saving and the content checks are all handed to the CheckListPresenter,
 * and the fragment only mirrors their effects onto views. getRootView must run first because every
 * other view method reads binding. Mode switches go through requestNewMode, which records
 * lastMode. Focusing an item while in preview switches to edit, and only edit mode is reported to
 * a NoteActivity host.
 */
package minovex.daily.note.fragment;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import minovex.common.utils.DpPxUtil;
import minovex.daily.note.activity.NoteActivity;
import minovex.daily.note.adapter.CheckListAdapter;
import minovex.daily.note.common.constants.NoteColorTheme;
import minovex.daily.note.databinding.FragmentCheckListBinding;
import minovex.daily.note.editorinterface.IEditorFunction;
import minovex.daily.note.editorinterface.ISave;
import minovex.daily.note.fragment.template.BaseEditFragment;
import minovex.daily.note.model.Label;
import minovex.daily.note.presenter.CheckListPresenter;
import minovex.daily.note.widget.Reminder;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class CheckListFragment extends BaseEditFragment<CheckListPresenter> {
    private static String TAG = "CheckListFragment";
    /**
     * Set in getRootView and read by every view method below, so none of them may run before
     * inflation.
     */
    private FragmentCheckListBinding binding;
    /**
     * Only set when setRecycler receives a CheckListAdapter and otherwise stays null, which is why
     * onViewCreated and requestNewMode check it.
     */
    private CheckListAdapter adapter;
    /**
     * Starts in preview, so the first focus on a checklist item asks for edit mode.
     */
    @IEditorFunction.MODE
    private int lastMode = IEditorFunction.MODE.PREVIEW;

    @Override
    public View getRootView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the base class receives the root view and attaches it
        // itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_check_list, container,false);
        // Tapping the reminder banner opens the picker through the editor callback, and does
        // nothing while uiEditor is null.
        binding.reminderTip.setOnClickListener(v -> {
            if (uiEditor != null) {
                uiEditor.showReminderPicker();
            }
        });
        return binding.getRoot();
    }

    /**
     * Fills the header views from a loaded note: the reminder banner, the creation time and the
     * pin icon.
     */
    public void initView(Reminder reminder,
                         Label label,
                         long id,
                         long createAt,
                         boolean pinned) {
        // A disabled reminder hides the banner just like a missing one. The time uses a 12-hour
        // clock with the default locale's AM/PM marker, so 14:05 shows as 02:05 followed by the PM
        // marker.
        if (reminder != null && reminder.enable) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(reminder.reminderTime);
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
            binding.reminderTip.setVisibility(View.VISIBLE);
            binding.remindTime.setText(sdf.format(cal.getTime()));
        } else {
            binding.reminderTip.setVisibility(View.GONE);
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(createAt);
        // Shows month/day/year followed by the same 12-hour time format.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
        binding.createAtTimeTv.setText(sdf.format(cal.getTime()));
        showPinIcon(pinned);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An editor id of -1 marks a new note. The adapter is asked to take focus 200 ms later,
        // posted through a Handler on the current thread's looper.
        if (getPresenter().getEditorId() == -1 && adapter != null) {
            new Handler().postDelayed(() -> adapter.requestFocus(), 200);
        }
    }

    @Override
    public void setPinned(boolean pinned) {
        // The base class records the flag, and this line only shows or hides the icon.
        super.setPinned(pinned);
        showPinIcon(pinned);
    }

    private void showPinIcon(boolean pinned) {
        if (pinned) {
            binding.pinIcon.setVisibility(View.VISIBLE);
        } else {
            binding.pinIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The parameter shadows the field, so the drag setup and setAdapter below use whatever adapter
     * is passed in. Only a CheckListAdapter is kept in the field and given the focus listener.
     */
    public void setRecycler(BaseItemDraggableAdapter adapter) {
        if (adapter instanceof CheckListAdapter) {
            this.adapter = (CheckListAdapter) adapter;
            // In edit mode, focusing an item changes nothing.
            this.adapter.setOnFocusedListener(() -> {
                if (lastMode == IEditorFunction.MODE.PREVIEW)
                    requestNewMode(IEditorFunction.MODE.EDIT);
            });
        }

        OnItemDragListener listener = new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                Log.d(TAG, "drag start");
                // While dragged, the row gets an opaque white background and elevation 30 so it
                // draws above its neighbours. onItemDragEnd restores a transparent background and
                // zero elevation.
                View view = ((BaseViewHolder) viewHolder).getView(R.id.checkItemRl);
                view.setBackgroundColor(Color.parseColor("#ffffff"));
                ViewCompat.setElevation(view, 30);
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from,
                                         RecyclerView.ViewHolder target, int to) {
                // Only logs; the library callback performs the actual move inside the adapter.
                Log.d(TAG, "move from: " + source.getAdapterPosition() + " to: " + target.getAdapterPosition());
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                Log.d(TAG, "drag end");
                View view = ((BaseViewHolder) viewHolder).getView(R.id.checkItemRl);
                view.setBackgroundColor(Color.parseColor("#00000000"));
                ViewCompat.setElevation(view, 0);
            }
        };

        // The library callback moves items inside the adapter, and attaching the ItemTouchHelper
        // routes touch gestures on the list to it.
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new
                ItemDragAndSwipeCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(binding.recyclerView);

        // 开启拖拽
        adapter.enableDragItem(itemTouchHelper, R.id.dragItemIv, false);
        adapter.setOnItemDragListener(listener);

        // A vertical linear layout; onNextItem casts back to LinearLayoutManager, so this type
        // must stay.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

    }

    @Override
    public void setReminder(Reminder reminder) {
        // Stores the reminder through the presenter, then always shows the banner with the 12-hour
        // time, without checking the enable flag as initView does.
        getPresenter().setReminder(reminder);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(reminder.reminderTime);
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
        binding.reminderTip.setVisibility(View.VISIBLE);
        binding.remindTime.setText(sdf.format(cal.getTime()));
    }

    /**
     * Entering preview first clears focus from the list items. A switch to preview is only
     * recorded, while a switch to edit is also reported to the host activity.
     */
    public void requestNewMode(@IEditorFunction.MODE int currentMode) {
        if (currentMode == IEditorFunction.MODE.PREVIEW && adapter != null) {
            adapter.requestFocusLoss();
        }

        lastMode = currentMode;
        if (currentMode == IEditorFunction.MODE.EDIT) {
            notifyModeStatus(currentMode);
        }
    }

    private void notifyModeStatus(@IEditorFunction.MODE int status) {
        // When the fragment is detached or hosted elsewhere, the mode change is dropped.
        if (getActivity() != null && getActivity() instanceof NoteActivity) {
            ((NoteActivity) getActivity()).onModeChanged(status);
        }
    }

    /**
     * The presenter holds label, color, reminder and content state, and the methods below forward
     * to it.
     */
    @Override
    public void setLabel(Label label) {
        getPresenter().setLabel(label);
    }

    @Override
    public Label getLabel() {
        return getPresenter().getLabel();
    }

    @Override
    public void deleteLabel() {
        getPresenter().deleteLabel();
    }

    @Override
    public void setColor(int color) {
        getPresenter().setColor(color);
        // The presenter keeps the raw color value, and its theme entry supplies the background
        // resource for the root layout.
        NoteColorTheme.NoteColor noteColor = NoteColorTheme.getNoteColor(color);
        binding.rootRL.setBackgroundColor(getResources().getColor(noteColor.textBgColor));
    }

    @Override
    public Reminder getReminder() {
        return getPresenter().getReminder();
    }

    @Override
    public void save(ISave.SaveListener listener) {
        getPresenter().save(listener);
    }

    @Override
    public boolean isContentEmpty() {
        return getPresenter().isContentEmpty();
    }

    @Override
    public boolean isContentChanged() {
        return getPresenter().isContentChanged();
    }

    @Override
    public void deleteReminder() {
        getPresenter().deleteReminder();
        // Hides the banner once the presenter has dropped the reminder.
        binding.reminderTip.setVisibility(View.GONE);
    }

    /**
     * Scrolls so the new item sits 100 dp, converted to pixels, below the top of the list.
     */
    public void onNextItem(int newItemPos) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) binding.recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(newItemPos, DpPxUtil.dp2px(getContext(), 100.0F));
    }

    @Override
    public int getColor() {
        return getPresenter().getColor();
    }
}
