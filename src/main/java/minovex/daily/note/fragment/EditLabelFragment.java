/*
 * Shows the label list for editing and lets labels be reordered by dragging. The presenter is
 * initialised once the binding exists, and setRecycler installs a draggable adapter into the
 * vertical list. The drag listener remembers where a drag began. When an item is dropped at a
 * different position, it tells the presenter and posts a LabelChangerEvent carrying the from and
 * to positions on the default EventBus. As a NoteMainFragment.GetLabelAttr it always reports
 * Label.CREATE_LABEL_ID.
 */
package minovex.daily.note.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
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

import minovex.daily.note.common.mvp.view.impl.MvpBaseFragment;
import minovex.daily.note.databinding.FragmentEditLabelBinding;
import minovex.daily.note.eventbus.LabelChangerEvent;
import minovex.daily.note.model.Label;
import minovex.daily.note.presenter.EditLabelPresenter;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

import org.greenrobot.eventbus.EventBus;

public class EditLabelFragment extends MvpBaseFragment<EditLabelPresenter> implements NoteMainFragment.GetLabelAttr {

    /**
     * Inflated in onCreateView; setRecycler reads its recyclerView, so it must be called after
     * inflation.
     */
    private FragmentEditLabelBinding binding;
    String TAG = "EditLabelFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_edit_label, container,false);
        // Runs after binding is set, so a setRecycler call made during presenter init can reach
        // the list.
        getPresenter().init();

        return binding.getRoot();
    }

    public void setRecycler(BaseItemDraggableAdapter adapter) {



        OnItemDragListener listener = new OnItemDragListener() {
            // Position where the latest drag began, or -1 before any drag.
            int dragStart = -1;
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                Log.d(TAG, "drag start");
                dragStart = pos;
                // Raises the dragged row so it draws above the others, and onItemDragEnd lowers it
                // back to zero.
                ViewCompat.setElevation(((BaseViewHolder) viewHolder).getView(R.id.editLabelRoot), 30);
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from,
                                         RecyclerView.ViewHolder target, int to) {
                // Only logs; the adapter library moves the item itself.
                Log.d(TAG, "move from: " + source.getAdapterPosition() + " to: " + target.getAdapterPosition());
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                Log.d(TAG, "drag end");
                ViewCompat.setElevation(((BaseViewHolder) viewHolder).getView(R.id.editLabelRoot), 0);
                // Nothing is reported when no start was recorded or the item lands where it began,
                // for example picked up at 2 and dropped back at 2.
                if(dragStart == -1){
                    return;
                }
                if(dragStart == pos) {
                    return;
                }

                // The presenter is told first and the event follows. A drag from 1 to 3 posts
                // from=1 and to=3.
                getPresenter().dragEnd();
                LabelChangerEvent event = new LabelChangerEvent(4);
                event.setFrom(dragStart);
                event.setTo(pos);
                EventBus.getDefault().post(event);
            }
        };

        // The library callback performs the moves inside the adapter, and the ItemTouchHelper
        // feeds it touch gestures from the list.
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new
                ItemDragAndSwipeCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(binding.recyclerView);

        // 开启拖拽
        adapter.enableDragItem(itemTouchHelper, R.id.dragItemIv, false);
        adapter.setOnItemDragListener(listener);

        // Vertical list with the over-scroll glow turned off.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

    }

    @Override
    public long getLabelId() {
        // Always returns the create-label id, whatever label is being edited.
        return Label.CREATE_LABEL_ID;
    }
}
