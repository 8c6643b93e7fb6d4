/*
 * A dialog for choosing, creating or removing a note label, with the list logic delegated to a
 * LabelPickerPresenter. The caller configures it through the setters before it is shown.
 * onCreateView wires the save, remove and cancel buttons and hands the chosen label to the
 * presenter. The base class hooks in this fragment attach the adapter, supply a cached header row
 * for typing a new label, and turn presenter result codes into input resets or toasts. Row taps
 * either report a label straight to the listener (move mode) or only mark it in the presenter
 * until Save is pressed.
 */
package minovex.daily.note.view;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;

import minovex.common.utils.AnalyzeUtil;
import minovex.daily.note.databinding.DialogFragmentLabelPickerBinding;
import minovex.daily.note.model.Label;
import minovex.daily.note.presenter.LabelPickerPresenter;
import minovex.daily.note.view.template.BaseLabelPickerDialogFragment;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class LabelPickerDialogFragment extends BaseLabelPickerDialogFragment<LabelPickerPresenter> {
    DialogFragmentLabelPickerBinding binding;
    OnLabelSelectedListener labelSelectedListener;
    /**
     * Passed to the presenter's init in onCreateView, so setSelectedLabel must be called before
     * the view is created.
     */
    LabelPickerPresenter.SelectedLabel selectedLabel;
    private View headerView;
    RecyclerView.Adapter adapter;
    /**
     * When true, the title changes, the bottom action bar is hidden, and tapping a row reports
     * that label at once and closes the dialog.
     */
    private boolean isMoveToLabel = false;

    /**
     * Sent as a parameter with the analytics events; stays empty unless setFrom is called.
     */
    private String from = "";

    public void setFrom(String from) {
        this.from = from;
    }

    public void setSelectedLabel(@NonNull LabelPickerPresenter.SelectedLabel selectedLabel) {
        this.selectedLabel = selectedLabel;
    }

    public void setLabelSelectedListener(OnLabelSelectedListener labelSelectedListener) {
        this.labelSelectedListener = labelSelectedListener;
    }

    public void setMoveToLabel(boolean moveToLabel) {
        isMoveToLabel = moveToLabel;
    }

    public boolean isMoveToLabel() {
        return isMoveToLabel;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.e("onSaveInstanceState", "fragment_onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_fragment_label_picker, container, false);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Save reports whatever id the presenter currently holds as selected, then closes; with no
        // listener it just closes.
        binding.save.setOnClickListener(v -> {
            if (labelSelectedListener != null) {
                labelSelectedListener.onLabelSelected(getPresenter().getSelectedLabelId());
            }
            dismiss();
        });
        // Remove tells the listener to clear the label instead of reporting an id.
        binding.removeLabel.setOnClickListener(v -> {
            if (labelSelectedListener != null) {
                labelSelectedListener.onLabelDeleted();
            }
            dismiss();
        });
        binding.cancel.setOnClickListener(v -> dismiss());
        // Runs after the recycler view has its layout manager, with the label given to
        // setSelectedLabel.
        getPresenter().init(selectedLabel);
        if (getDialog().getWindow() != null) {
            // Keeps the keyboard hidden until the label field takes focus, and lets the window
            // resize around it.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        if (isMoveToLabel) {
            binding.title.setText(R.string.move_to_label);
            binding.bottomAction.setVisibility(View.GONE);
        } else {
            binding.title.setText(R.string.drawer_labels_title);
        }
        return binding.getRoot();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        // The adapter is always stored, but it is attached to the list only if the binding has
        // already been inflated.
        if (binding != null && binding.recyclerView != null) {
            binding.recyclerView.setAdapter(adapter);
        }
    }


    @Override
    public View getHeaderView() {
        // Inflated once and cached, so repeated calls return the same view. It uses binding's
        // recycler view as the inflate parent, so it needs onCreateView to have run.
        if (headerView == null) {
            headerView = getActivity().getLayoutInflater().inflate(R.layout.label_picker_create_item, binding.recyclerView, false);
            EditText text = headerView.findViewById(R.id.label_edit);


            View icon = headerView.findViewById(com.facebook.login.R.id.icon);
            View deleteView = headerView.findViewById(R.id.delete);
            View confirm = headerView.findViewById(R.id.confirm);
            // Focus swaps the icon for the delete and confirm buttons, and losing focus swaps them
            // back; INVISIBLE keeps each button's space in the row.
            text.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    if (icon != null) {
                        icon.setVisibility(View.INVISIBLE);
                    }
                    if (deleteView != null) {
                        deleteView.setVisibility(View.VISIBLE);
                    }
                    if (confirm != null) {
                        confirm.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (icon != null) {
                        icon.setVisibility(View.VISIBLE);
                    }
                    if (deleteView != null) {
                        deleteView.setVisibility(View.INVISIBLE);
                    }
                    if (confirm != null) {
                        confirm.setVisibility(View.INVISIBLE);
                    }
                }
            });
            text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent event) {
                    // The keyboard's Done key acts as a confirm click; every editor action returns
                    // true, so all of them are consumed.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        confirm.performClick();
                    }
                    return true;
                }
            });
            // Clears the text and drops focus, which restores the icon through the focus listener,
            // then hides the keyboard.
            deleteView.setOnClickListener(view -> {
                text.setText("");
                text.clearFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
            });
            // Hands the raw text to the presenter; the outcome returns as a code through
            // showErrorMessage.
            confirm.setOnClickListener(view -> {
                getPresenter().createLabel(text.getText().toString());
                AnalyzeUtil.sendEvent100Percent("create_label", "from", from);
            });
        }
        return headerView;
    }

    @Override
    public View getFooterView() {
        // Returns the same cached view as the header.
        return getHeaderView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void showLabelEditErrorMessage(int id) {
        Toast.makeText(getContext(), getContext().getText(id), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showErrorMessage(int error) {
        // Despite the name, it also handles success: LABEL_CREATE_SUCCESS resets the input the
        // same way the delete button does. The two error codes show a toast, and any other code is
        // ignored.
        switch (error) {
            case LABEL_CREATE_SUCCESS:
                EditText editText = getHeaderView().findViewById(R.id.label_edit);
                if (editText != null) {
                    editText.setText("");
                    editText.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
                break;
            case LABEL_EXISTED:
                showLabelEditErrorMessage(R.string.label_existed_message);
                break;
            case LABEL_TITLE_EMPTY:
                showLabelEditErrorMessage(R.string.label_empty_message);
                break;
        }
    }


    public BaseQuickAdapter.OnItemClickListener getItemOnClickListener() {

        // In move mode the tapped label's id is reported at once (-1 if the adapter has no item at
        // that position) and the dialog closes. Otherwise the presenter marks the row, and the
        // scroll is posted so it runs after the current pass.
        return (adapter, view, position) -> {
            if (isMoveToLabel() && labelSelectedListener != null) {
                AnalyzeUtil.sendEvent100Percent("new_label_move_to", from);
                Label label = (Label) adapter.getItem(position);
                long id = label != null ? label.id : -1L;
                labelSelectedListener.onLabelSelected(id);
                dismiss();
            } else {
                getPresenter().setSelected(position);
                binding.recyclerView.post(() -> {
                    binding.recyclerView.smoothScrollToPosition(position);
                });
            }
        };
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the bar; binding must already exist.
     */
    public void hideRemoveLabel(){
        binding.removeLabel.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemLayout() {
        return R.layout.label_item;
    }


    /**
     * onLabelSelected gets the chosen id, or -1 when a move-mode row has no label; onLabelDeleted
     * comes only from the remove button.
     */
    public interface OnLabelSelectedListener {
        void onLabelSelected(long id);

        void onLabelDeleted();
    }
}
