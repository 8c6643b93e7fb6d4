/*
 * Drives a label picker dialog. init builds the list adapter from the model's labels and hands it
 * to the view. After that, taps and newly created labels update one shared SelectedLabel, which
 * the adapter highlights. init must run first, because every other method reads the adapter and
 * selectedLabel that it sets. getSelectedLabelId reads the final choice back from the adapter.
 */
package minovex.daily.note.presenter;

import android.content.Context;
import android.text.TextUtils;

import minovex.daily.note.adapter.LabelPickerAdapter;
import minovex.daily.note.common.mvp.presenter.impl.MvpBasePresenter;
import minovex.daily.note.model.Label;
import minovex.daily.note.model.LabelsModel;
import minovex.daily.note.view.LabelPickerDialogFragment;
import minovex.daily.note.view.template.ILabelPickerView;

/**
 * LabelPicker Presenter
 */

public class LabelPickerPresenter extends MvpBasePresenter<LabelPickerDialogFragment, LabelsModel> {

    private LabelPickerAdapter adapter;

    private SelectedLabel selectedLabel;

    public LabelPickerPresenter(Context context) {
        super(context);
    }

    public void init(SelectedLabel selectedLabel) {
        adapter = new LabelPickerAdapter(getView().getItemLayout(), getModel().getLabels());
        // The header view is added only when the view is not in move-to-label mode.
        if (!getView().isMoveToLabel()) {
            adapter.setHeaderView(getView().getHeaderView());
        }
        this.selectedLabel = selectedLabel;
        // An id of -1 means no label is selected yet, so the option to remove a label is hidden.
        if (selectedLabel.getId() == -1) getView().hideRemoveLabel();
        adapter.setSelectedLabel(selectedLabel);
        adapter.setOnItemClickListener(getView().getItemOnClickListener());
        getView().setAdapter(adapter);
    }

    public void setSelected(int position) {
        // When getItem yields null the selection is left unchanged. Otherwise the same
        // SelectedLabel object is mutated, so any caller holding it sees the new id.
        Label label = adapter.getItem(position);
        if (null != label) {
            selectedLabel.setId(label.id);
            adapter.setSelectedLabel(selectedLabel);
            adapter.notifyDataSetChanged();
        }
    }

    public void createLabel(String title) {
        if (TextUtils.isEmpty(title)) {
            getView().showErrorMessage(ILabelPickerView.LABEL_TITLE_EMPTY);
        } else {
            Label label = saveLabel(title);
            // -2 and -1 mean the label could not be saved
            if (Label.LABEL_EXISTED == label.id || -1L == label.id) {
                getView().showErrorMessage(ILabelPickerView.LABEL_EXISTED);
            } else {
                // The new label goes to position 0, the top of the list, and becomes the
                // selection.
                adapter.addData(0, label);
                getView().showErrorMessage(ILabelPickerView.LABEL_CREATE_SUCCESS);
                selectedLabel.setId(label.id);
                adapter.setSelectedLabel(selectedLabel);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private Label saveLabel(String title) {
        Label label = new Label();
        // The id is preset to -1 and then replaced by whatever save() returns, which createLabel
        // checks for the failure values.
        label.id = -1L;
        label.setTitle(title);
        label.id = label.save();
        return label;
    }

    public long getSelectedLabelId() {
        // Falls back to -1, the same no-selection value that init checks for.
        return null != adapter.getSelectedItem() ? adapter.getSelectedItem().id : -1L;
    }

    /**
     * Holds the picked label's id and its two colors; the presenter changes only the id.
     */
    public static class SelectedLabel {

        private long id = -1L;

        private int bgColor;

        private int iconColor;

        public SelectedLabel(long id, int iconColor, int bgColor) {
            this.bgColor = bgColor;
            this.iconColor = iconColor;
            this.id = id;
        }

        public void setBgColor(int bgColor) {
            this.bgColor = bgColor;
        }

        public void setIconColor(int iconColor) {
            this.iconColor = iconColor;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getId() {
            return id;
        }

        public int getIconColor() {
            return iconColor;
        }

        public int getBgColor() {
            return bgColor;
        }
    }

}
