/*
 * Adds to the recycler-view contract a way to report how creating a label turned out, using three
 * int status codes.
 */
package minovex.daily.note.view.template;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ILabelPickerView extends IRecyclerView {
    int LABEL_CREATE_SUCCESS = 0;
    int LABEL_EXISTED = 1;
    int LABEL_TITLE_EMPTY = 2;

    /**
     * Source-only annotation, so lint limits showErrorMessage arguments to the three constants
     * above.
     */
    @IntDef({LABEL_CREATE_SUCCESS, LABEL_EXISTED, LABEL_TITLE_EMPTY})
    @Retention(RetentionPolicy.SOURCE)
    @interface LabelCreateStatus {

    }


    void showErrorMessage(@LabelCreateStatus int status);
}
