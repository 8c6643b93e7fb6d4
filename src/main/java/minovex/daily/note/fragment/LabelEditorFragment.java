/*
 * Lets the user list, rename, delete and create labels. Stored labels come from Label.all into an
 * adapter whose rows report confirm, delete, pencil, editor-action and focus events to the item
 * listener here, while a fixed creator row in the layout adds new labels. Both renaming and
 * creating save through Label and treat a LABEL_EXISTED result as a duplicate title, showing an
 * error dialog. The input method manager is fetched in init and used by every keyboard step, so
 * init must run before any row or creator callback. Row controls are shown and hidden by flipping
 * visibility, so each toggle reverses the one before it.
 */
package minovex.daily.note.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import minovex.common.utils.AnalyzeUtil;
import minovex.daily.note.adapter.LabelEditorAdapter;
import minovex.daily.note.adapter.template.ModelAdapter;
import minovex.daily.note.fragment.template.RecyclerFragment;
import minovex.daily.note.model.DatabaseModel;
import minovex.daily.note.model.Label;
import minovex.daily.note.widget.LabelEditViewHolder;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class LabelEditorFragment extends RecyclerFragment<Label, LabelEditorAdapter> {
    /**
     * Read only in initLabelCreator, so it must be set before init runs; LabelsActivity sets it
     * before committing the fragment.
     */
    private boolean createLabelFocused = false;

    /**
     * Null until init runs; the confirm and creator callbacks that hide the keyboard depend on it.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Given to the adapter and returned by getListener. Selection changes and counts are passed on
     * to the parent fragment, and a row click only sends an analytics event.
     */
    private ModelAdapter.ClickListener listener = new ModelAdapter.ClickListener() {
        @Override public void onChangeSelection(boolean isSelection) {
            toggleSelection(isSelection);
        }

        @Override public void onClick(DatabaseModel item, int position) {
            AnalyzeUtil.sendEvent100Percent("edit_label");
        }

        @Override public void onCountSelection(int count) {
            onChangeCounter(count);
        }
    };
    /**
     * The creator row found in initLabelCreator; its controls are flipped through toggleEdit
     * whenever its text field gains or loses focus.
     */
    private View createLabel;

    /**
     * Tapping anywhere on the creator row moves focus to its text field, which in turn fires that
     * field's focus listener.
     */
    private View.OnClickListener clickListener =
            view -> {
                EditText editText = (EditText) view.findViewById(R.id.label_edit);
                if (editText != null) editText.requestFocus();
            };

    private LabelEditorAdapter.ItemClickListener itemClickListener = new LabelEditorAdapter.ItemClickListener() {
        // An empty title is rejected before anything is saved. A save result of -2 is reported as
        // a duplicate title, and only a non-empty, non-duplicate save refreshes the row and hides
        // the keyboard.
        @Override public void onConfirmClick(Label item, LabelEditViewHolder holder, int position) {
            Log.d("LabelEditorFragment", "onConfirmClick " + item.toString() + " position " + position);
            if (holder.editor.getText().toString().isEmpty()) {
                showLabelEditErrorMessage(R.string.label_empty_message);
                return;
            }
            // The new title is written into the label before saving, so the duplicate check runs
            // against the edited title.
            item.setTitle(holder.editor.getText().toString());
            AnalyzeUtil.sendEvent100Percent("_modify_label");
            long result = item.save();
            if (Label.LABEL_EXISTED == result) {
                showLabelEditErrorMessage(R.string.label_existed_message);
            } else {
                // Only this row is redrawn, because the size of the list has not changed.
                getAdapter().notifyItemChanged(position);
                inputMethodManager.hideSoftInputFromWindow(holder.editor.getWindowToken(), 0);
                holder.editor.clearFocus();
            }
        }

        @Override public void onDeleteClick(Label item, LabelEditViewHolder holder, int position) {
            Log.d("LabelEditorFragment", "onDeleteClick" + item.toString() + " position " + position);
            // Nothing is removed until the user confirms in a dialog.
            askDelete(position);
        }

        @Override public boolean onEditorAction(Label label, LabelEditViewHolder viewHolder, int position, int actionId, KeyEvent keyEvent) {
            boolean result = false;
            // Only the Done action is handled. Any other action returns false, so the text field
            // processes it as usual.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onConfirmClick(label, viewHolder, position);
                result = true;
            }
            return result;
        }

        @Override public void onEditorClick(Label label, LabelEditViewHolder viewHolder, int adapterPosition) {

        }

        @Override public void onEditorFocused(Label item, LabelEditViewHolder holder, int position, boolean focused) {
            // Each focus change, whether gained or lost, flips the row's controls once. Gaining
            // focus and then losing it therefore returns them to how they started.
            toggleEdit(holder.holder, false);
            if (!focused) {
                // On losing focus the label is saved as it stands; the editor text is not copied
                // into it here.
                item.save();
            }
        }

        @Override public void onPencilClick(Label item, LabelEditViewHolder holder, int position) {
            Log.d("LabelEditorFragment", "onPencilClick" + item.toString() + " position " + position);
            holder.editor.requestFocus();
            // Puts the cursor after the last character, so typing continues the existing title.
            holder.editor.setSelection(holder.editor.getText().length());
        }

    };

    /**
     * The position is captured when the dialog opens and used unchanged when Delete is pressed.
     * Cancel only dismisses the dialog.
     */
    private void askDelete(final int position) {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.ask_delete_label)
                .setTitle(R.string.ask_delete_label_title)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteLabel(position);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Builds a label with id -1 and the given title and returns the result of save. Callers
     * compare that result with LABEL_EXISTED to detect a duplicate title.
     */
    private long createNewLabel(String title) {
        Label label = new Label();
        label.id = -1L;
        label.setTitle(title);
        AnalyzeUtil.sendEvent100Percent("create_label", "from", "drawer_label");
        return label.save();
    }

    /**
     * Removes the row from the in-memory list, refreshes the whole adapter, then deletes the
     * stored label by the removed item's id. An out-of-range position makes remove throw before
     * anything is deleted.
     */
    private void deleteLabel(int position) {
        Label label = getItems().remove(position);
        getAdapter().notifyDataSetChanged();
        AnalyzeUtil.sendEvent100Percent("_delete_label");
        Label.delete(label.id);
    }

    private void editLabel(View labelEdit) {
        labelEdit.requestFocus();
        // toggleSoftInput flips the keyboard instead of forcing it open, so if the keyboard is
        // already showing, this call hides it.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override public Class<LabelEditorAdapter> getAdapterClass() {
        return LabelEditorAdapter.class;
    }

    @Override public String getItemName() {
        return "label";
    }

    @Override public int getLayout() {
        return R.layout.fragment_label_list;
    }

    @Override public ModelAdapter.ClickListener getListener() {
        return listener;
    }

    @Override protected LabelEditorAdapter getModelAdapter(ArrayList<Label> labels) {
        // The adapter shares the parent's selected collection and gets both listeners, so row
        // events reach this fragment.
        return new LabelEditorAdapter(labels, selected, listener, itemClickListener, R.layout.label_edit_item);
    }

    @Override public void init(View rootView) {
        // Must be set before the creator row is wired, because the creator's listeners use it.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        initLabelCreator(rootView);
    }

    private void initLabelCreator(final View rootView) {
        createLabel = rootView.findViewById(R.id.create_label_item);
        createLabel.setOnClickListener(clickListener);
        final EditText editText = (EditText) createLabel.findViewById(R.id.label_edit);
        // When opened to create a label, the creator's controls are flipped and its field is
        // focused with the keyboard toggled.
        if (createLabelFocused) {
            toggleEdit(createLabel, false);
            editLabel(editText);
        }
        // Any focus change, gain or loss, flips the creator's controls and empties the field. Text
        // typed and then left without confirming is therefore discarded.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View view, boolean hasFocus) {
                toggleEdit(createLabel, false);
                editText.setText("");
            }
        });

        editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean result = false;
                // Done runs the same checks as the confirm button below, and the event counts as
                // handled even when an error dialog is shown.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (editText.getText().toString().isEmpty()) {
                        showLabelEditErrorMessage(R.string.label_empty_message);
                    } else {
                        if (Label.LABEL_EXISTED == createNewLabel(editText.getText().toString())) {
                            showLabelEditErrorMessage(R.string.label_existed_message);
                        } else {
                            // After a successful save the field is cleared and unfocused, which
                            // also fires the focus listener. The list is then reloaded so the new
                            // label appears.
                            editText.setText("");
                            editText.clearFocus();
                            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                            loadItems();
                        }
                    }
                    result = true;
                }
                return result;
            }
        });

        // Repeats the Done-key path, so tapping the check mark behaves the same as pressing Done.
        createLabel.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (editText.getText().toString().isEmpty()) {
                    showLabelEditErrorMessage(R.string.label_empty_message);
                } else {
                    if (Label.LABEL_EXISTED == createNewLabel(editText.getText().toString())) {
                        showLabelEditErrorMessage(R.string.label_existed_message);
                    } else {
                        editText.setText("");
                        editText.clearFocus();
                        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        loadItems();
                    }
                }
            }
        });

        // Drops the typed title without saving and hides the keyboard.
        createLabel.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                editText.setText("");
                editText.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
    }

    /**
     * Shows a single-button dialog titled with the label-edit string; OK only dismisses it.
     */
    private void showLabelEditErrorMessage(int messageResId) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.label_edit)
                .content(messageResId)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * With edit false, flips the splitters, icon, delete, pencil and confirm views; with edit true
     * nothing changes. Each view is flipped rather than set, so two calls restore the original
     * layout.
     */
    private void toggleEdit(View createLabel, boolean edit) {
        View topSplitter = createLabel.findViewById(R.id.top_splitter);
        ImageView icon = (ImageView) createLabel.findViewById(com.facebook.R.id.icon);
        ImageView delete = (ImageView) createLabel.findViewById(R.id.delete);
        TextView labelText = (TextView) createLabel.findViewById(R.id.label);
        final EditText editText = (EditText) createLabel.findViewById(R.id.label_edit);
        ImageView pencil = (ImageView) createLabel.findViewById(R.id.pencil);
        ImageView confirm = (ImageView) createLabel.findViewById(R.id.confirm);
        View bottomSplitter = createLabel.findViewById(R.id.bottom_splitter);

        if (!edit) {
            toggleViewVisible(topSplitter);
            toggleViewVisible(icon);
            toggleViewVisible(delete);
            toggleViewVisible(pencil);
            toggleViewVisible(confirm);
            toggleViewVisible(bottomSplitter);
        }
    }

    private void toggleViewVisible(View view) {
        // Views missing from the layout are skipped. VISIBLE becomes GONE and any other state
        // becomes VISIBLE, so an INVISIBLE view is shown.
        if (view != null) {
            view.setVisibility(view.getVisibility() == View.VISIBLE? View.GONE: View.VISIBLE);
        }
    }

    @Override protected ArrayList<Label> loadModelItems() {
        // Returns every stored label to fill the list.
        return Label.all();
    }

    @Override public void onClickFab() {

    }

    /**
     * Takes effect only if called before init, which reads the flag once.
     */
    public void setCreateLabelFocused(boolean createLabelFocused) {
        this.createLabelFocused = createLabelFocused;
    }

    @Override public void toggleEmpty() {

    }
}
