/*
 * Edits a single plain-text note. init loads the stored body into the NoteEditText, wires focus
 * and text listeners, applies text shared in through an ACTION_SEND intent, and then styles the
 * page with setViewColor followed by setPaper. setPaper picks one of three looks: an installed
 * skin, a downloaded skin image with an optional config, or the plain colored page. Every path
 * ends by calling check so the strike-through uses the current text color. setColor and setPaper
 * call each other without looping: colors 0..8 clear the paper and redraw, while a non-empty paper
 * forces color 9, which setColor does not route back into setPaper. saveNote copies the text into
 * note and writes it on a background thread.
 */
package minovex.daily.note.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.socks.library.KLog;

import java.text.SimpleDateFormat;

import minovex.common.utils.AnalyzeUtil;
import minovex.common.utils.DpPxUtil;
import com.minovex.library.base.TextUtil;
import minovex.common.utils.skin.SkinUtil;
import minovex.daily.note.activity.NoteActivity;
import minovex.daily.note.common.constants.NoteColorTheme;
import minovex.daily.note.custom.widgets.NoteEditText;
import minovex.daily.note.editorinterface.IEditorFunction;
import minovex.daily.note.editorinterface.ISave;
import minovex.daily.note.fragment.template.NoteFragment;
import minovex.daily.note.manager.ThemeManager;
import minovex.daily.note.manager.VIPManager;
import minovex.daily.note.model.skin.SkinConfigEntity;
import minovex.daily.note.model.skin.SkinEntity;
import minovex.daily.note.utils.ShareUtils;
import minovex.daily.note.utils.TextViewUtils;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class TextNoteFragment extends NoteFragment {


    private View container;
    private NoteEditText body;
    private AppCompatImageView paperHeader;
    private AppCompatImageView paperFooter;
    private TextView createTimeTv;
    /**
     * Text color currently in effect, passed to the strike-through helper in check. It starts as
     * black_alpha_87 and is replaced by whichever skin or config setPaper applies, so check has to
     * run after any change to it.
     */
    int currentTextColor;

    public TextNoteFragment() {

    }


    @Override
    public void saveNote(ISave.SaveListener listener) {
        // With no listener or empty text, nothing is saved and onSaved is never called, so a
        // caller waiting on the listener gets no reply.
        if (listener == null || TextUtils.isEmpty(body.getText())) {
            return;
        }
        AnalyzeUtil.sendEvent100Percent("save_text_note", false);

        // The text is copied into note on the calling thread before the worker starts, so the
        // thread saves exactly what the editor held at this moment.
        super.saveNote(listener);
        note.setBody(body.getText().toString());
        new Thread() {
            @Override
            public void run() {
                // note.save() and listener.onSaved both run on this worker thread, so any view
                // work inside the listener has to be posted to the main thread.
                long id = note.save();
                listener.onSaved(id);
                interrupt();
            }
        }.start();

    }

    @Override
    public int getLayout() {
        return R.layout.fragment_text_note;
    }

    /**
     * Only PREVIEW has an effect here: dropping focus leaves editing. Every other mode is ignored.
     */
    public void requestNewMode(int mode) {
        if (mode == IEditorFunction.MODE.PREVIEW) {
            body.clearFocus();
        }
    }

    @Override
    public void init(View view) {

        currentTextColor = getResources().getColor(R.color.black_alpha_87);
        createTimeTv = (TextView) view.findViewById(R.id.createAtTimeTv);

        // Uses a 12-hour clock with an AM/PM marker in the device's default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
        createTimeTv.setText(simpleDateFormat.format(note.createdAt));
        body = (NoteEditText) view.findViewById(R.id.editor);
        container = view.findViewById(R.id.edittext_container);

        // Gaining focus tells the hosting NoteActivity that the editor is now in EDIT mode.
        body.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                notifyModeStatus();
            }
        });

        // The stored body is set before the TextWatcher is attached, so loading it does not reach
        // afterTextChanged and does not mark the note as changed.
        body.setText(note.getBody());

        if (getEditorId() < 0) {
            body.requestFocus();
        }

        body.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setLineSpacing has to receive different values to take effect. Setting (0, 1)
                // first and then the saved values makes the spacing get reapplied after each edit.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    float lineSpacingExtra = body.getLineSpacingExtra();
                    float lineSpacingMultiplier = body.getLineSpacingMultiplier();
                    body.setLineSpacing(0, 1);
                    body.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A new note that is still empty needs no save prompt. Any other state, including
                // an existing note whose text was cleared, asks before leaving.
                if (isNewNote() && TextUtils.isEmpty(s)) {
                    setNeedAskSave(false);
                } else {
                    setNeedAskSave(true);
                }
            }
        });

        // For a new note, the body is focused with the keyboard shown and the prompt flag is
        // cleared, because no watcher event has set it yet.
        if (isNewNote()) {
            setBodyFocused();

            setNeedAskSave(false);
        }
        Intent mIntent = getActivity().getIntent();
        // Shared text becomes the body, with the subject on its own first line, e.g. subject "Hi"
        // and text "there" give "Hi\nthere". A local variable named body hides the field here,
        // which is why the editor is reached through this.body.
        if (Intent.ACTION_SEND.equals(mIntent.getAction()) && ShareUtils.SHARE_TYPE.equals(mIntent.getType())) {
            String title = mIntent.getStringExtra(Intent.EXTRA_SUBJECT);
            String body = mIntent.getStringExtra(Intent.EXTRA_TEXT);
            String prefix = TextUtil.isEmpty(title) ? "" : title + "\n";
            this.note.setBody(prefix + body);
            setNeedAskSave(true);
            this.body.setText(note.getBody());
            AnalyzeUtil.sendEvent100Percent("Text_Share","Receiver");
        }
        // The pin icon tracks note.isPinned here and in setPinned.
        if (note.isPinned()) {
            getView().findViewById(R.id.pinIcon).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.pinIcon).setVisibility(View.GONE);
        }

        // The header and footer views must be found before setPaper runs, because setPaper writes
        // into both.
        paperHeader = (AppCompatImageView) getView().findViewById(R.id.paper_header);
        paperFooter = (AppCompatImageView) getView().findViewById(R.id.paper_footer);
        // The plain theme color is painted first, and setPaper then paints over it when the note
        // has a paper.
        setViewColor(note.color);
        setPaper();

    }

    @Override
    public void setPinned(boolean pinned) {
        super.setPinned(pinned);
        if (pinned) {
            getView().findViewById(R.id.pinIcon).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.pinIcon).setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateReminderTip();
    }

    @Override
    public void check(boolean check) {
        super.check(check);
        // Runs after super.check so the strike-through uses currentTextColor from the latest
        // setPaper.
        TextViewUtils.setTextDeleteLine(body, check,currentTextColor);
    }

    @Override
    public void setPaper() {
        if (!TextUtils.isEmpty(note.getPaper())) {
            // Color 9 lies outside the 0..8 range that clears the paper, so setColor keeps the
            // paper and does not call back into setPaper. It can still mark the note as changed if
            // the color was different.
            setColor(9);
            SkinEntity skinEntity = ThemeManager.getInstance().getSkinEntity(note.getPaper());
            // An installed skin supplies named drawables, a text color and padding values in dp,
            // and each padding is converted to px before use.
            if (SkinUtil.isSkinActived(getContext(), note.getPaper())) {
                paperHeader.setImageDrawable(SkinUtil.getDrawableFromSkin(getContext(), note.getPaper(), "note_header_bg"));
                container.setBackgroundDrawable(SkinUtil.getDrawableFromSkin(getContext(), note.getPaper(), "note_content_bg"));
                currentTextColor = SkinUtil.getColorFromSkin(getContext(), note.getPaper(), "note_text_color");
                body.setTextColor(currentTextColor);
                float noteTextPaddingLeft = SkinUtil.getDimenFromSkin(getContext(), note.getPaper(), "note_text_padding_left");
                float noteTextPaddingTop = SkinUtil.getDimenFromSkin(getContext(), note.getPaper(), "note_text_padding_top");
                float noteTextPaddingRight = SkinUtil.getDimenFromSkin(getContext(), note.getPaper(), "note_text_padding_right");
                float noteTextPaddingBottom = SkinUtil.getDimenFromSkin(getContext(), note.getPaper(), "note_text_padding_bottom");
                body.setPadding(DpPxUtil.dp2px(getContext(),noteTextPaddingLeft),DpPxUtil.dp2px(getContext(),noteTextPaddingTop),
                        DpPxUtil.dp2px(getContext(),noteTextPaddingRight),DpPxUtil.dp2px(getContext(),noteTextPaddingBottom));
                paperFooter.setImageDrawable(SkinUtil.getDrawableFromSkin(getContext(), note.getPaper(), "note_footer_bg"));
                body.setBGColor(Color.TRANSPARENT);

            } else if (skinEntity != null && (skinEntity.isFree() || VIPManager.getInstance().isVIP())) {
                KLog.e(skinEntity.toString());
                paperHeader.setImageResource(0);
                Bitmap bitmap = BitmapFactory.decodeFile(skinEntity.getBigImg());
                if (bitmap != null) {
                    // A bitmap with a nine-patch chunk is drawn stretchable; any other bitmap is
                    // drawn plain. A file that cannot be decoded leaves the old background in
                    // place.
                    if (bitmap.getNinePatchChunk() != null) {
                        NinePatchDrawable drawable = new NinePatchDrawable(getResources(), bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
                        container.setBackground(drawable);
                    } else {
                        BitmapDrawable drawable = new BitmapDrawable(bitmap);
                        container.setBackground(drawable);
                    }
                }
                SkinConfigEntity config = skinEntity.getConfig();
                if (config == null) {
                    // Without a config this returns early, so the checked state is reapplied here.
                    check(note.isChecked());
                    return;
                }
                currentTextColor = Color.parseColor(config.getNote_text_color());
                body.setTextColor(currentTextColor);
                // Config paddings are divided by 3 before the dp conversion, e.g. 54 becomes 18
                // dp.
                float noteTextPaddingLeft = config.getNote_text_padding_left()/3;
                float noteTextPaddingTop = config.getNote_text_padding_top()/3;
                float noteTextPaddingRight = config.getNote_text_padding_right()/3;
                float noteTextPaddingBottom = config.getNote_text_padding_bottom()/3;
                body.setPadding(DpPxUtil.dp2px(getContext(),noteTextPaddingLeft),DpPxUtil.dp2px(getContext(),noteTextPaddingTop),
                        DpPxUtil.dp2px(getContext(),noteTextPaddingRight),DpPxUtil.dp2px(getContext(),noteTextPaddingBottom));
                paperFooter.setImageResource(0);
                body.setBGColor(Color.TRANSPARENT);
            }
        } else {
            // With no paper, the page returns to the default look: no header or footer, zero
            // margins, 18 dp padding, the default text color, and the theme color from
            // setViewColor.
            paperHeader.setImageDrawable(null);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) body.getLayoutParams();
            layoutParams.setMargins(DpPxUtil.dp2px(getContext(),0),DpPxUtil.dp2px(getContext(),0),
                    DpPxUtil.dp2px(getContext(),0),DpPxUtil.dp2px(getContext(),0));
            body.setLayoutParams(layoutParams);
            body.setBackgroundDrawable(null);
            body.setPadding(DpPxUtil.dp2px(getContext(),18),DpPxUtil.dp2px(getContext(),18),
                    DpPxUtil.dp2px(getContext(),18),DpPxUtil.dp2px(getContext(),18));
            currentTextColor = getResources().getColor(R.color.black_alpha_87);
            body.setTextColor(currentTextColor);
            paperFooter.setImageDrawable(null);
            setViewColor(note.color);
        }
        check(note.isChecked());
    }

    /**
     * Fills the container with the theme's text background color and sets the body's BG color to
     * the underline color.
     */
    private void setViewColor(int color) {
        NoteColorTheme.NoteColor noteColor = NoteColorTheme.getNoteColor(color);
        getResources().getColor(noteColor.primaryColor);
        int textBgColor = getResources().getColor(noteColor.textBgColor);
        container.setBackgroundColor(textBgColor);
        body.setBGColor(getResources().getColor(R.color.note_underline_color));

    }

    private void notifyModeStatus() {
        // Does nothing unless the host activity is a NoteActivity.
        if (getActivity() != null && getActivity() instanceof NoteActivity) {
            NoteActivity noteActivity = (NoteActivity) getActivity();
            noteActivity.onModeChanged(IEditorFunction.MODE.EDIT);
        }
    }

    @Override
    public void setColor(int color) {

        // Only an actual change of color marks the note as needing a save prompt.
        if (color != this.note.color) {
            setNeedAskSave(true);
        }
        this.note.color = color;
        // plain colors 0..8 drop any paper skin
        if (note.color >= 0 && note.color <= 8) {
            note.setPaper("");
            setPaper();
        }

        // For colors 0..8 this runs a second time, since the no-paper branch of setPaper already
        // called it.
        setViewColor(this.note.color);
    }

    /**
     * Focuses the body and shows the soft keyboard.
     */
    private void setBodyFocused() {
        // The body is null before init, so calling this earlier has no effect.
        if (body != null) {
            body.setFocusable(true);
            body.requestFocus();
            InputMethodManager inputMethod = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean isEmptyNote() {
        // A fragment whose view has not been built counts as empty, the same as one with blank
        // text.
        if (body != null) {
            if (TextUtils.isEmpty(body.getText())) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }
}
