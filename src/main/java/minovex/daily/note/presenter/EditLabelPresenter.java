/*
 * Presenter for the label-editing list. init loads all labels and inserts a synthetic "All" label
 * at the position stored in AppConfig, then binds one lazily built adapter over that list. Through
 * the adapter, rows can be deleted: an unsaved row at once, a saved one after a confirm dialog.
 * The footer adds new unsaved rows with id -1, and dragEnd saves the reordered list's sort order.
 * Label changes are posted on EventBus as LabelChangerEvent codes.
 */
package minovex.daily.note.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.socks.library.KLog;

import java.util.ArrayList;

import minovex.common.utils.AnalyzeUtil;
import minovex.daily.note.AppConfig;
import minovex.daily.note.adapter.EditLabelAdapter;
import minovex.daily.note.common.mvp.model.MvpModel;
import minovex.daily.note.common.mvp.presenter.impl.MvpBasePresenter;
import minovex.daily.note.eventbus.LabelChangerEvent;
import minovex.daily.note.fragment.EditLabelFragment;
import minovex.daily.note.model.Label;
import minovex.daily.note.widget.ColorPicker;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

import org.greenrobot.eventbus.EventBus;

public class EditLabelPresenter extends MvpBasePresenter<EditLabelFragment, MvpModel> {

    private ArrayList<Label> labelList;
    /**
     * The position saved in AppConfig for the "All" entry; it can exceed the list size.
     */
    private int allIndex = 0;

    public EditLabelPresenter(Context context) {
        super(context);
    }

    public void init() {
        allIndex = AppConfig.getInstance().getAllIndex();
        Label label = new Label();
        label.setTitle(getContext().getResources().getString(R.string.all));
        label.id = Label.ALL_ID;
        label.color = AppConfig.getInstance().getAllLabelColor();
        labelList = Label.all();
        if (labelList != null) {
            // An index past the end appends instead of throwing; for example, with 3 labels and
            // allIndex 5, "All" goes in at index 3.
            if (allIndex >= labelList.size()) {
                labelList.add(label);
            } else {
                labelList.add(allIndex, label);
            }
        }
        getView().setRecycler(getAdapter());
    }

    /**
     * Both the dialog's click lambda and the field refer to the same dialog, which is how the
     * positive button finds the checkbox on its own view.
     */
    EditLabelAdapter adapter;
    AlertDialog delete;

    public EditLabelAdapter getAdapter() {
        if (adapter == null) {
            adapter = new EditLabelAdapter(labelList);

            final View footer = LayoutInflater.from(getContext()).inflate(R.layout.item_edit_label_list_footer, null, false);

            // The position is captured when the row is clicked and is used again inside the
            // dialog's positive button.
            adapter.setOnItemChildClickListener((BaseQuickAdapter adapter1, View view, int position) -> {
                // a label that was added but not yet saved is simply dropped
                if (labelList.get(position).id == -1L) {
                    adapter1.remove(position);
                    footer.setVisibility(View.VISIBLE);
                    return;
                }
                delete = new AlertDialog.Builder(getView().getActivity())
                        .setView(R.layout.dialog_delete_label)
                        .setPositiveButton(com.minovex.library.ads.R.string.yes, (DialogInterface dialog, int which) -> {
                            // The checked state of the deleteNoteBox checkbox in the dialog is
                            // passed as the second argument to Label.delete.
                            CheckBox box = (CheckBox) delete.findViewById(R.id.deleteNoteBox);
                            Label label = labelList.get(position);
                            Label.delete(label.id, box.isChecked());
                            // Code 1 marks a deletion; the event carries the deleted label to
                            // subscribers.
                            LabelChangerEvent event = new LabelChangerEvent(1);
                            event.setLabel(label);
                            EventBus.getDefault().post(event);
                            AnalyzeUtil.sendEvent100Percent("new_label_action", "delete");
                            adapter1.remove(position);
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                delete.show();

            });

            adapter.setActionListener(new EditLabelAdapter.ActionListener() {
                @Override
                public void showFoot() {
                    footer.setVisibility(View.VISIBLE);
                }
            });

            adapter.addFooterView(footer);
            footer.setOnClickListener((view) -> {
                Label newLabel = new Label();
                newLabel.id = -1L;
                newLabel.color = 1;
                // The new row's sort is one more than the last row's, for example 7 after 6. This
                // needs at least one row, which the inserted "All" entry provides whenever
                // labelList is not null.
                newLabel.setSort(labelList.get(labelList.size() - 1).getSort() + 1);
                adapter.addData(newLabel);
                // The footer stays hidden until the adapter's showFoot callback runs or the
                // unsaved row is removed.
                footer.setVisibility(View.INVISIBLE);
            });
        }
        return adapter;
    }

    public void dragEnd() {
        long start = System.currentTimeMillis();
        // Saves labelList, which still contains the synthetic "All" entry. The time taken is
        // logged.
        Label.saveSort(labelList);
        KLog.e("dragEnd", "time:" + (System.currentTimeMillis() - start));
    }

    private void showCreateLabelDialog(int position) {
        Label label = null;
        // A negative position passes a null label to the dialog instead of an existing one.
        if (position >= 0) {
            label = labelList.get(position);
        }
        ColorPicker.showCreateLabelDialog(getView().getActivity(), label, (int action, Label live) -> {
            // Dialog action 1 is posted as event code 2; action 2 is posted as code 3 and redraws
            // that row. Any other action shows "Label existed".
            if (action == 1) {
                LabelChangerEvent event = new LabelChangerEvent(2);
                event.setLabel(live);
                EventBus.getDefault().post(event);
            } else if (action == 2) {
                LabelChangerEvent event = new LabelChangerEvent(3);
                event.setLabel(live);
                EventBus.getDefault().post(event);
                adapter.notifyItemChanged(position);
            } else {
                Toast.makeText(getContext(), "Label existed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public MvpModel bindModel() {
        // Returns null, so this presenter works through Label's static methods and never through a
        // model.
        return null;
    }
}
