/*
 * Binds an editable, draggable checklist through the BaseItemDraggableAdapter base class, where
 * each row has a checkbox, a text field and a close icon. The adapter keeps the index of the row
 * that should take focus in currentFocus, and the binding code, the focus listeners and closeClick
 * update it. Typing a line break hands control to OnNextListener, and deleting the text of an
 * empty row removes that row. The text field of the last row is kept so requestFocus can open the
 * keyboard on it later.
 */
package minovex.daily.note.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.lang.ref.WeakReference;
import java.util.List;

import minovex.daily.note.bean.CheckItemBean;
import minovex.daily.note.widget.ExtendedEditText;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class CheckListAdapter extends BaseItemDraggableAdapter<CheckItemBean, BaseViewHolder> {
    String lineSeparator = System.getProperty("line.separator", "\n");
    OnNextListener onNextListener;
    private EditText showSoftEditText;
    private InputMethodManager imm;
    /**
     * Index of the row that requests focus on its next bind; -1 means no row does.
     */
    private int currentFocus = -1;
    ShowFooterListener showFooter;
    private OnFocusedListener mOnFocusedListener;


    /**
     * Weak reference to the field that last gained focus, so the adapter does not keep a detached
     * view alive.
     */
    WeakReference<View> currentFocusView = new WeakReference<>(null);

    public CheckListAdapter(List<CheckItemBean> list) {
        super(R.layout.item_check_list, list);


    }

    public void setOnNextListener(OnNextListener onNextListener) {
        this.onNextListener = onNextListener;
    }

    public void setCurrentFocus(int currentFocus) {
        this.currentFocus = currentFocus;
    }




    public void showSoftInput() {
        if (imm == null) {
            imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (imm != null && showSoftEditText != null) {
            // Waits 100 ms before forcing the keyboard open on the last row's field.
            showSoftEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                   imm.showSoftInput(showSoftEditText, InputMethodManager.SHOW_FORCED);
                }
            }, 100);
        }
    }

    public void hideSoftInput() {
        if (imm == null) {
            imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (imm != null) {
            // Uses the window token of the footer layout to hide the keyboard.
            imm.hideSoftInputFromWindow(getFooterLayout().getWindowToken(), 0);
        }
    }


    public void setEditSelection(View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 120 ms, places the caret at the end of the text that the field holds at
                // that moment.
                ExtendedEditText editText = (ExtendedEditText) view;
                editText.setSelection(editText.getText().length());
            }
        }, 120);
    }


    public void requestFocus() {
        if (showSoftEditText != null) {
            showSoftEditText.requestFocus();
            showSoftInput();
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, CheckItemBean item) {
        // Position at bind time; the text watcher below compares it with the list size, so a row
        // that was last when bound keeps triggering showFooter.
        int position = helper.getLayoutPosition();
        helper.setChecked(R.id.checkCB, item.isCheck())
                .setOnClickListener(R.id.checkCB, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.setCheck(!item.isCheck());
                        // Looks up the item's current index instead of using the bound position,
                        // because removals or drags may have moved it since the bind.
                        int indexOf = getData().indexOf(item);
                        notifyItemChanged(indexOf);
                    }
                })
                .setOnClickListener(R.id.closeIv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int indexOf = getData().indexOf(item);
                        // An item that is no longer in the list gives -1 and is ignored.
                        if (indexOf >= 0) {
                            closeClick(indexOf);
                        }
                    }
                });

        ExtendedEditText view = helper.getView(R.id.checkItemNameEdit);

        // Only the last row's field is kept for showSoftInput and requestFocus.
        if (position == getData().size() - 1) {
            showSoftEditText = view;

        }
        setCheckTextState(view, item.isCheck());

        view.setOnKeyDelete(new ExtendedEditText.OnKeyDeleteListener() {
            @Override
            public void onKeyDelete() {
                // The delete key on an empty field removes the row through the close icon's click
                // handler, which calls closeClick.
                if (view.getText().length() == 0) {
                    helper.getView(R.id.closeIv).performClick();
                }
            }
        });


        // Recycled holders still carry the watcher of their previous item; clearing it first keeps
        // the setText below from writing this item's text into that earlier item.
        view.clearTextChangedListeners();

        // Runs before setText, and the caret move it schedules runs 120 ms later, so it uses the
        // length of the new text.
        showCheckItem(helper, currentFocus == helper.getLayoutPosition());
        helper.setText(R.id.checkItemNameEdit, item.getName());

        // Added after setText, so binding does not fire it.
        view.addTextChangedListener(new TextWatcherAdpter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // a typed line break moves on to the next item
                if (s.toString().contains(lineSeparator)) {
                    showCheckItem(helper, false);
                    currentFocus = helper.getLayoutPosition() + 1;
                    // setOnNextListener must have been called before a line break is typed,
                    // because this call has no null check.
                    onNextListener.onNext(helper.getLayoutPosition());
                    // Setting the text again fires this watcher once more without the separator,
                    // and the else branch stores the name. For example, typing "Milk" plus Enter
                    // on row 2 sets currentFocus to 3, calls onNext(2), and saves "Milk".
                    view.setText(s.toString().replace(lineSeparator, ""));
                } else {
                    if (showFooter != null && position == getData().size() - 1) {
                        showFooter.showFooter();
                    }
                    item.setName(s.toString());
                }


            }
        });


    }

    public void setCheckTextState(EditText view, boolean isCheck) {
        if (isCheck) {
            // setFlags replaces all paint flags, so a checked row gets only strike-through and an
            // unchecked row gets only anti-aliasing, which also removes the strike-through.
            view.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            view.setTextColor(mContext.getResources().getColor(R.color.black_alpha_30));
        } else {
            view.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            view.setTextColor(mContext.getResources().getColor(R.color.black_alpha_87));

        }
    }

    public void setShowFooter(ShowFooterListener showFooter) {
        this.showFooter = showFooter;
    }

    public interface OnNextListener {
        void onNext(int position);
    }

    public void setOnFocusedListener(OnFocusedListener mOnFocusedListener) {
        this.mOnFocusedListener = mOnFocusedListener;
    }

    public void requestFocusLoss(){
        if (currentFocusView.get() != null){
            currentFocusView.get().clearFocus();
        }

    }

    public interface OnFocusedListener{
        void onFocused();

    }

    private void showCheckItem(BaseViewHolder helper, boolean isShow) {
        ExtendedEditText editText = helper.getView(R.id.checkItemNameEdit);
        // The listener is set again on every bind so it records the focused view and index of the
        // holder that is bound now.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    currentFocusView = new WeakReference<>(v);

                    currentFocus = helper.getLayoutPosition();

                    helper.getView(R.id.closeIv).setVisibility(View.VISIBLE);

                    if (mOnFocusedListener != null){
                        mOnFocusedListener.onFocused();
                    }


                }else {
                    helper.getView(R.id.closeIv).setVisibility(View.INVISIBLE);

                }
            }
        });
        if (isShow) {
            editText.requestFocus();
            setEditSelection(editText);
            helper.getView(R.id.closeIv).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.closeIv).setVisibility(View.INVISIBLE);
        }
    }

    public interface ShowFooterListener {
        void showFooter();
    }

    public void closeClick(int indexOf) {
        // True only when the list has a single item; the keyboard is hidden and the footer is
        // shown before that last item is removed.
        if (indexOf == 0 && indexOf == getData().size() - 1) {
            hideSoftInput();
            if (showFooter != null){
                showFooter.showFooter();

            }
        }
        remove(indexOf);
        // Focus moves to the previous row and is clamped at 0. For example, removing index 3 gives
        // 2, and removing index 0 gives 0. The notify call rebinds that row so showCheckItem
        // focuses it.
        currentFocus = indexOf - 1;
        if (currentFocus < 0){
            currentFocus = 0;
        }
        notifyItemChanged(currentFocus);
    }

}
