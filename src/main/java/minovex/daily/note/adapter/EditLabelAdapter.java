/*
 * Edits the list of labels in a draggable RecyclerView, where each row has a name field, a done
 * button, a color selector and a delete icon. A row whose id is -1 is an unsaved label: binding it
 * focuses the field and sets isAddStatus, and the done button saves it; other rows are renamed
 * through Controller. Saved changes are posted on EventBus as a LabelChangerEvent. focusCount
 * tracks how many name fields hold focus so the keyboard is hidden only when none does. The row
 * with id Label.ALL_ID cannot be renamed or deleted, and its color goes to AppConfig.
 */
package minovex.daily.note.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import minovex.common.utils.AnalyzeUtil;
import com.minovex.library.base.TextUtil;
import minovex.daily.note.AppConfig;
import minovex.daily.note.db.Controller;
import minovex.daily.note.eventbus.LabelChangerEvent;
import minovex.daily.note.model.Label;
import minovex.daily.note.view.NoteColorSelectorView;
import minovex.daily.note.widget.ExtendedEditText;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

import org.greenrobot.eventbus.EventBus;

public class EditLabelAdapter extends BaseItemDraggableAdapter<Label, BaseViewHolder> {


    ActionListener actionListener;
    /**
     * Number of name fields that hold focus; incremented when a field gains focus and decremented
     * 100 ms after it loses focus.
     */
    private int focusCount;
    boolean isAddStatus;

    public EditLabelAdapter(List<Label> list) {
        super(R.layout.item_edit_label, list);

    }

    private void addFocus() {
        focusCount++;
    }

    private void removeFocus(View view) {
        focusCount--;
        // The keyboard is hidden only when the count reaches zero, so it stays open when focus
        // moves between fields.
        if (focusCount == 0 && view != null) {
            AppConfig.getInstance().hideSoftInput(view);
        }
    }

    @Override
    protected void convert(final BaseViewHolder helper, final Label item) {

        helper.setText(R.id.editLabelName, item.getTitle());
        final ExtendedEditText labelName = helper.getView(R.id.editLabelName);

        final View dragItemIv = helper.getView(R.id.dragItemIv);
        final View done = helper.getView(R.id.done);

        dragItemIv.setVisibility(View.VISIBLE);
        done.setVisibility(View.INVISIBLE);

        //设置编辑框是否获取焦点

        labelName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setEditSelection(labelName);
                    dragItemIv.setVisibility(View.INVISIBLE);
                    done.setVisibility(View.VISIBLE);
                    addFocus();
                } else {
                    dragItemIv.setVisibility(View.VISIBLE);
                    done.setVisibility(View.INVISIBLE);
                    // The delay lets the next field's gain of focus increment the count first, so
                    // moving focus from one field to another goes 1, 2, 1 and never reaches 0.
                    // Resetting the text to the item's title drops any unsaved edit; after a save,
                    // the title is already the new name.
                    v.postDelayed(() -> {
                        labelName.setText(item.getTitle());
                        removeFocus(labelName);
                    }, 100);
                }
            }
        });


        done.setOnClickListener(v -> {
            if (TextUtil.isEmpty(labelName.getText())) {
                Toast.makeText(mContext, R.string.label_empty_message, Toast.LENGTH_SHORT).show();
            } else {
                //添加新标签
                if (item.id == -1) {
                    item.setTitle(labelName.getText().toString());
                    // A negative id from save is reported as an existing label and leaves the row
                    // in add mode.
                    long labelId = item.save();
                    if (labelId < 0) {
                        Toast.makeText(mContext, "Label existed", Toast.LENGTH_SHORT).show();
                    } else {
                        AnalyzeUtil.sendEvent100Percent("new_label_action", "creat_label");
                        labelName.clearFocus();
                        AppConfig.getInstance().hideSoftInput(labelName);
                        // Event code 2 is posted after a new label is saved; renames and color
                        // changes use code 3.
                        LabelChangerEvent labelChangerEvent = new LabelChangerEvent(2);
                        labelChangerEvent.setLabel(item);
                        EventBus.getDefault().post(labelChangerEvent);
                        if (actionListener != null) {
                            actionListener.showFoot();
                        }
                        isAddStatus = false;
                    }

                } else {
                    labelName.clearFocus();
                    AppConfig.getInstance().hideSoftInput(labelName);
                    // An unchanged name closes the editor and posts no event.
                    if (item.getTitle().equals(labelName.getText().toString())) {
                        return;
                    }
                    item.setTitle(labelName.getText().toString());
                    Controller.getInstance().updateNote(item, item.getContentValues());

                    LabelChangerEvent labelChangerEvent = new LabelChangerEvent(3);
                    labelChangerEvent.setLabel(item);
                    EventBus.getDefault().post(labelChangerEvent);
                    AnalyzeUtil.sendEvent100Percent("new_label_action", "rename");
                }


            }
        });
        NoteColorSelectorView colorSelectorView = helper.getView(R.id.colorSelectorView);
        colorSelectorView.setCurrentColor(item.color);
        colorSelectorView.setSelectedListener(new NoteColorSelectorView.ColorSelectedListener() {
            @Override
            public void selectColor(int color) {
                // The color is stored on the item before the id checks, so an unsaved label keeps
                // it until it is saved, even though nothing is written or posted for it now.
                item.color = color;
                if (item.id == Label.ALL_ID) {
                    AppConfig.getInstance().setAllLabelColor(color);
                } else if (item.id == -1) {
                    return;
                } else {
                    Controller.getInstance().updateNote(item, item.getContentValues());
                }
                LabelChangerEvent labelChangerEvent = new LabelChangerEvent(3);
                labelChangerEvent.setLabel(item);
                EventBus.getDefault().post(labelChangerEvent);
                AnalyzeUtil.sendEvent100Percent("new_label_action", "modify_color");
            }
        });

        View labelLayout = helper.getView(R.id.editLabelLl);


        colorSelectorView.setShowListener(new NoteColorSelectorView.ColorShowListener() {
            @Override
            public void colorShow(boolean isShow) {
                if (isShow) {
                    // While the color selector is open, the name and delete controls are hidden.
                    labelLayout.setVisibility(View.INVISIBLE);
                } else {
                    labelLayout.setVisibility(View.VISIBLE);

                }
            }
        });


        View deleteIv = helper.getView(R.id.editLabelDelete);

        if (item.id == Label.ALL_ID) {
            // The All label cannot be edited: its field does not take focus, a tap shows a
            // message, and the delete icon is hidden.
            labelName.setMyEnable(false);
            labelName.setFocusable(false);
            labelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext, R.string.not_modify_all, Toast.LENGTH_SHORT).show();
                }
            });
            // Recycled holders keep the listeners of their previous item, so each branch sets or
            // clears both the layout and the delete listeners.
            deleteIv.setOnClickListener(null);
            deleteIv.setVisibility(View.INVISIBLE);
        } else {
            labelLayout.setOnClickListener(null);
            labelName.setMyEnable(true);
            deleteIv.setOnClickListener(v -> {
                // Delete is passed on to the item-child click listener with the current adapter
                // position, which must have been set.
                getOnItemChildClickListener().onItemChildClick(EditLabelAdapter.this, v, helper.getAdapterPosition());
            });

        }


        // Binding an unsaved label puts the adapter in add mode and opens the keyboard on its
        // field.
        if (item.id == -1) {
            isAddStatus = true;
            labelName.requestFocus();
            AppConfig.showKeyboard(labelName);
        }

    }

    public void setEditSelection(View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                ExtendedEditText editText = (ExtendedEditText) view;
                editText.setSelection(editText.getText().length());
            }
        }, 120);
    }

    @Override
    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int viewHolderPosition = getViewHolderPosition(target);
        // While in add mode, drag moves whose target is the last row are ignored.
        if (isAddStatus && viewHolderPosition == getData().size() - 1) {
            return;
        }
        super.onItemDragMoving(source, target);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface ActionListener {
        void showFoot();

    }

}
