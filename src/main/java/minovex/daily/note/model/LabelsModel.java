/*
 * Thin model layer that passes label listing, saving, creation and lookup on to the static Label
 * methods.
 */
package minovex.daily.note.model;

import android.content.Context;

import java.util.ArrayList;

import minovex.daily.note.common.mvp.model.impl.MvpBaseModel;

public class LabelsModel extends MvpBaseModel {

    Context context;

    public LabelsModel(Context context) {
        this.context = context;
    }

    public ArrayList<Label> getLabels() {
        return Label.all();
    }

    /**
     * Returns LABEL_EXISTED when another label already has this title.
     */
    public long saveLabel(Label label) {
        return label.save();
    }

    public Label getNewLabel(String data) {
        return new Label(data);
    }

    public Label getLabel(long id) {
        return Label.find(id);
    }
}
