/*
 * Builds two color dialogs that share one integer color index from 0 to 9, each index tied to a
 * swatch view id. showChooseColorDialog checks the swatch for the current index, reports the index
 * of a tapped swatch through ColorPickerListener and then closes. showCreateLabelDialog offers
 * five swatches, keeps the chosen one in the static currentColorView, and on save creates or
 * renames a Label and reports a status code to CreateLabelListener. The getViewColor overloads
 * convert view ids to indices and back, and getSelectedIcon picks the check mark drawn on the
 * chosen swatch.
 */
package minovex.daily.note.widget;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import minovex.common.utils.AnalyzeUtil;
import com.minovex.library.base.TextUtil;
import minovex.daily.note.AppConfig;
import minovex.daily.note.db.Controller;
import minovex.daily.note.model.Label;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class ColorPicker {

    public static void showChooseColorDialog(final Activity activity, @StringRes int title, final ColorPickerListener colorPickerListener, int currentColor) {
        MaterialDialog dialog;

        dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.dialog_note_color, true)
                .build();
        View dialogView = dialog.getCustomView();

        ColorClickListener colorClickListener = new ColorClickListener(dialog, colorPickerListener);
        // Marks the current color before any listener is attached. currentColor must be from 0 to
        // 9, because getViewColor returns null for any other index.
        setNoteColor(dialogView, currentColor);
        // One shared listener serves all ten swatches and tells them apart by view id.
        dialogView.findViewById(R.id.theme_red).setOnClickListener(colorClickListener);
        dialogView.findViewById(R.id.theme_pink).setOnClickListener(colorClickListener);
        dialogView.findViewById(R.id.theme_purple).setOnClickListener(colorClickListener);
        dialogView.findViewById(R.id.theme_amber).setOnClickListener(colorClickListener);
        dialogView.findViewById(R.id.theme_blue).setOnClickListener(colorClickListener);
        dialogView.findViewById(R.id.theme_cyan).setOnClickListener(colorClickListener);
        dialogView.findViewById(R.id.theme_green).setOnClickListener(colorClickListener);
        dialogView.findViewById(R.id.theme_teal).setOnClickListener(colorClickListener);
        dialogView.findViewById(R.id.theme_light_orange).setOnClickListener(colorClickListener);
        dialogView.findViewById(R.id.theme_white).setOnClickListener(colorClickListener);
        // Cancel closes the dialog without calling colorPickerListener.
        dialogView.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * The swatch selected in the label dialog. clickViewColor replaces it, the save handler reads
     * it, and the dismiss listener resets it to null, so only one selection is held at a time.
     */
    static ImageView currentColorView;

    public static void showCreateLabelDialog(final Activity activity, final Label label, final CreateLabelListener listener) {

        MaterialDialog dialog = new MaterialDialog.Builder(activity).customView(R.layout.dialog_creart_label, false)
                .positiveText(R.string.save)
                .negativeText(R.string.cancel)
                .negativeColor(Color.parseColor("#9d9d9d"))
                .onPositive((materialDialog, which) -> {
                    // With no listener nothing is saved, and the dialog just closes.
                    if (listener == null) {
                        materialDialog.dismiss();
                        return;
                    }
                    View dialogView = materialDialog.getView();
                    EditText editText = dialogView.findViewById(R.id.labelTitle);
                    String title = editText.getText().toString().trim();
                    // The title was trimmed above, so a blank or whitespace-only title shows a
                    // toast and returns before any save or dismiss call.
                    if (TextUtil.isEmpty(title)) {
                        Toast.makeText(activity, R.string.label_empty_message, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    final int color;
                    // If no swatch was picked, the color falls back to light orange, index 4.
                    // Otherwise the picked swatch maps to its index, e.g. purple gives 2.
                    if (currentColorView == null) {
                        color = getViewColor(R.id.theme_light_orange);
                    } else {
                        color = getViewColor(currentColorView.getId());
                    }

                    // A null label means create; any other label is renamed and recolored in
                    // place.
                    if (label == null) {
                        Label newLabel = new Label();
                        newLabel.id = -1L;
                        newLabel.setTitle(title);
                        newLabel.color = color;
                        // Status codes passed to onSave are 3 when save() returns LABEL_EXISTED, 1
                        // for a new label and 2 for a rename.
                        if (newLabel.save() == Label.LABEL_EXISTED) {
                            listener.onSave(3, newLabel);
                        } else {
                            AnalyzeUtil.sendEvent100Percent("new_label_action", "creat_label");
                            listener.onSave(1,
                                    newLabel);
                        }
                    } else {
                        AnalyzeUtil.sendEvent100Percent("new_label_action", "rename");
                        label.setTitle(title);
                        label.color = color;
                        // The rename is written through Controller.updateNote using the label's
                        // own content values.
                        Controller.getInstance().updateNote(label, label.getContentValues());
                        listener.onSave(2, label);
                    }

                    // Reached for both create and rename, after the listener has run.
                    materialDialog.dismiss();
                }).build();
        View dialogView = dialog.getView();
        // Only these five swatches get handlers in this dialog, and each one moves the check mark
        // through clickViewColor.
        dialogView.findViewById(R.id.theme_cyan).setOnClickListener(v -> clickViewColor(v));
        dialogView.findViewById(R.id.theme_purple).setOnClickListener(v -> clickViewColor(v));
        dialogView.findViewById(R.id.theme_red).setOnClickListener(v -> clickViewColor(v));
        dialogView.findViewById(R.id.theme_teal).setOnClickListener(v -> clickViewColor(v));
        dialogView.findViewById(R.id.theme_amber).setOnClickListener(v -> clickViewColor(v));
        EditText editText = dialogView.findViewById(R.id.labelTitle);
        boolean isEdit = label != null;
        // Editing prefills the title with the cursor at its end, changes the header text and
        // checks the swatch that matches the label's stored color.
        if (isEdit) {
            editText.setText(label.getTitle());
            editText.setSelection(label.getTitle().length());
            ((TextView) dialogView.findViewById(R.id.title)).setText(activity.getString(R.string.edit_label_title));
            ImageView imageView = getLabelColor(dialogView, label.color);
            clickViewColor(imageView);
        } else {
            // A new label starts with purple (index 2) selected, because performClick runs the
            // same handler a tap would.
            dialogView.findViewById(R.id.theme_purple).performClick();
        }
        dialog.show();
        AppConfig.getInstance()
                .showKeyboard(editText);
        // On close the keyboard is hidden and the static selection is cleared, so the next dialog
        // does not clear the check mark on a view from this one.
        dialog.setOnDismissListener(dialogInterface -> {
            AppConfig.getInstance()
                    .hideKeyboard(dialogInterface);
            currentColorView = null;
        });
    }

    /**
     * Maps a stored label color index to one of the five swatches in the label dialog: 0 gives
     * red, 5 cyan, 6 teal, 7 amber, and every other value, including 1 to 4, gives purple.
     */
    private static ImageView getLabelColor(View dialogView, int color) {

        ImageView imageView;
        switch (color) {
            case 0:
                imageView = dialogView.findViewById(R.id.theme_red);
                break;
            case 1:
                imageView = dialogView.findViewById(R.id.theme_purple);
                break;
            case 2:
                imageView = dialogView.findViewById(R.id.theme_purple);
                break;
            case 3:
                imageView = dialogView.findViewById(R.id.theme_purple);
                break;
            case 4:
                imageView = dialogView.findViewById(R.id.theme_purple);
                break;
            case 5:
                imageView = dialogView.findViewById(R.id.theme_cyan);
                break;
            case 6:
                imageView = dialogView.findViewById(R.id.theme_teal);
                break;
            case 7:
                imageView = dialogView.findViewById(R.id.theme_amber);
                break;
            default:
                imageView = dialogView.findViewById(R.id.theme_purple);
        }
        return imageView;
    }

    /**
     * Moves the check mark: it clears the previous swatch's image, stores v as the selection, then
     * draws the icon that getSelectedIcon returns for v's index.
     */
    private static void clickViewColor(View v) {
        int colorIndex = getViewColor(v.getId());
        if (currentColorView != null) {
            currentColorView.setImageResource(0);
        }
        currentColorView = (ImageView) v;
        currentColorView.setImageResource(getSelectedIcon(colorIndex));
    }

    /**
     * Index-to-view direction of the mapping; any index outside 0 to 9 returns null.
     */
    private static ImageView getViewColor(View dialogView, int currentColorIndex) {
        ImageView imageView;
        switch (currentColorIndex) {
            case 0:
                imageView = dialogView.findViewById(R.id.theme_red);
                break;

            case 1:
                imageView = dialogView.findViewById(R.id.theme_pink);
                break;
            case 2:
                imageView = dialogView.findViewById(R.id.theme_purple);
                break;
            case 3:
                imageView = dialogView.findViewById(R.id.theme_blue);
                break;
            case 4:
                imageView = dialogView.findViewById(R.id.theme_light_orange);
                break;
            case 5:
                imageView = dialogView.findViewById(R.id.theme_cyan);
                break;
            case 6:
                imageView = dialogView.findViewById(R.id.theme_teal);
                break;
            case 7:
                imageView = dialogView.findViewById(R.id.theme_amber);

                break;
            case 8:
                imageView = dialogView.findViewById(R.id.theme_green);
                break;
            case 9:
                imageView = dialogView.findViewById(R.id.theme_white);
                break;
            default:

                imageView = null;
        }
        return imageView;
    }

    /**
     * View-id-to-index direction of the mapping; ids not listed fall back to 4 (light orange), the
     * same fallback ColorClickListener uses.
     */
    private static int getViewColor(int viewId) {
        int color;
        switch (viewId) {
            case R.id.theme_red:
                color = 0;
                break;

            case R.id.theme_pink:
                color = 1;
                break;
            case R.id.theme_purple:
                color = 2;
                break;
            case R.id.theme_blue:
                color = 3;
                break;
            case R.id.theme_light_orange:
                color = 4;
                break;
            case R.id.theme_cyan:
                color = 5;
                break;
            case R.id.theme_teal:
                color = 6;
                break;
            case R.id.theme_amber:
                color = 7;
                break;
            case R.id.theme_green:
                color = 8;
                break;
            case R.id.theme_white:
                color = 9;
                break;
            default:
                color = 4;
        }


        return color;
    }

    /**
     * Marks the color view of the current note color as selected.
     *
     * @param dialogView {@link #showChooseColorDialog(Activity, int, ColorPickerListener, int)}
     * @param colorIndex current note color of the note
     */
    private static void setNoteColor(View dialogView, int colorIndex) {
        getViewColor(dialogView, colorIndex).setImageResource(getSelectedIcon(colorIndex));
    }

    /**
     * Index 9 (white) gets a black check and every other index gets a white one.
     */
    private static int getSelectedIcon(int colorIndex) {
        int selectedIcon;
        switch (colorIndex) {
            case 9:
                selectedIcon = R.drawable.ic_checked_medium_black;
                break;

            default:
                selectedIcon = R.drawable.ic_checked_medium_white;
        }
        return selectedIcon;
    }

    /**
     * status is 1 after creating, 2 after renaming, and 3 when save() returned LABEL_EXISTED.
     */
    public interface CreateLabelListener {
        void onSave(int status, Label label);
    }

    /**
     * Reports the index of the tapped swatch and closes the dialog; it holds the dialog so one
     * instance can serve every swatch.
     */
    private static class ColorClickListener implements View.OnClickListener {
        MaterialDialog dialog;
        ColorPickerListener listener;

        public ColorClickListener(MaterialDialog dialog, ColorPickerListener listener) {
            this.dialog = dialog;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            int id;
            // The same id-to-index table as getViewColor(int), listed in a different order;
            // unknown ids give 4.
            switch (v.getId()) {
                case R.id.theme_red:
                    id = 0;
                    break;
                case R.id.theme_pink:
                    id = 1;
                    break;
                case R.id.theme_purple:
                    id = 2;
                    break;
                case R.id.theme_blue:
                    id = 3;
                    break;
                case R.id.theme_amber:
                    id = 7;
                    break;
                case R.id.theme_cyan:
                    id = 5;
                    break;
                case R.id.theme_green:
                    id = 8;
                    break;
                case R.id.theme_teal:
                    id = 6;
                    break;
                case R.id.theme_light_orange:
                    id = 4;
                    break;
                case R.id.theme_white:
                    id = 9;
                    break;
                default://set orange as default color
                    id = 4;
                    break;
            }
            // The listener runs before dismissal, while the dialog is still showing.
            if (listener != null) {
                listener.onColorSelected(id);
            }
            // After the field is nulled, a second tap still reports a color but skips the dismiss.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    public interface ColorPickerListener {
        /**
         * id is the chosen color index, from 0 to 9.
         */
        void onColorSelected(int id);
    }

}
