/*
 * Hosts a single note editor fragment, chosen by the "_type" extra (1 text, 2 drawing, 4
 * checklist), and drives it through the IEditorFunction interface from the toolbar, floating
 * toolbar, bottom bar, popup menu and dialogs. The title is edited in an EditText owned by the
 * activity, so it is copied into the editor before saving, leaving or sharing, and read back from
 * the editor on resume. Saving happens in onPause, and its callback schedules reminder alarms,
 * re-sorts a note whose pin state was toggled, and refreshes the home-screen widgets. Results go
 * back to the caller through setResult with the "position" extra: 104 when nothing needs saving
 * and 103 after a delete, which onPause also reads through noteResult.
 */
package minovex.daily.note.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.socks.library.KLog;

import minovex.common.appbase.BaseApp;
import minovex.common.storage.Preferences;
import minovex.common.utils.AnalyzeUtil;
import minovex.daily.note.appwidgets.NoteWidgetService;
import minovex.daily.note.bean.NoteSortWrapper;
import minovex.daily.note.common.constants.NoteColorTheme;
import minovex.daily.note.databinding.DialogShareSelectBinding;
import minovex.daily.note.db.Controller;
import minovex.daily.note.editorinterface.IEditorFunction;
import minovex.daily.note.editorinterface.ISave;
import minovex.daily.note.fragment.CheckListFragment;
import minovex.daily.note.fragment.DrawingNoteFragment;
import minovex.daily.note.fragment.TextNoteFragment;
import minovex.daily.note.fragment.template.NoteFragment;
import minovex.daily.note.model.Label;
import minovex.daily.note.model.Note;
import minovex.daily.note.presenter.LabelPickerPresenter;
import minovex.daily.note.service.AlarmService;
import minovex.daily.note.utils.EditorUtils;
import minovex.daily.note.utils.ShareUtils;
import minovex.daily.note.view.LabelPickerDialogFragment;
import minovex.daily.note.widget.ColorPicker;
import minovex.daily.note.widget.Reminder;
import minovex.daily.note.widget.ReminderPicker;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

/**
 * Acts as the click listener for every toolbar and bottom-bar button and as the fragment callback
 * target, so button ids in onClick must match the layout ids wired in the setup methods.
 */
public class NoteActivity extends BaseToolbarActivity
        implements View.OnClickListener, NoteFragment.Callbacks {

    private static final String TAG = "NoteActivity";

    /**
     * Lives in the activity layout, not in the fragment, so the editor only learns the title when
     * setTitleToEditor, saveNote or share copies it over.
     */
    private EditText titleTv;
    /**
     * Same object as the fragment tagged "_note_fragment", cast once in onCreate; every content,
     * color, reminder, label and pin change goes through it.
     */
    private IEditorFunction editor;
    private ImageView palette_btn;
    private ImageView paper_btn;
    /**
     * Taken from the "position" extra and echoed back in each result intent so the caller can
     * locate the item it opened.
     */
    private int position;
    private ImageView reminder_btn;
    private ImageView save_btn;
    private View floatToolbar;
    /**
     * Holds the share dialog so the option click handlers can dismiss it.
     */
    AlertDialog dialog;
    /**
     * Non-null while a move-to-label dialog is open; cleared when a label is picked or deleted,
     * and dismissed in onSaveInstanceState.
     */
    private LabelPickerDialogFragment labelPickDialogfrag;

    private ImageView themeBtn;
    private ImageView moveBtn;
    /**
     * Must be set before the two toolbar setup methods run, because type 4 hides the paper and
     * theme buttons there.
     */
    private int editorType;
    /**
     * Visible only in preview mode; see onModeChanged.
     */
    private AppBarLayout mPreviewPanel;
    /**
     * Label from the "_parent" extra, or a placeholder with id -1 when none is found; the picker's
     * listener replaces it.
     */
    private Label label;
    /**
     * Last code passed to setNoteResult, 0 until then; onPause tests it for 103.
     */
    private int noteResult = 0;
    private boolean DEBUG_BUBBLE = false;
    /**
     * Flipped on each pin menu tap, so two taps cancel out; while true, each successful save
     * re-sorts the note.
     */
    private boolean pinStatusChanged = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        mPreviewPanel = findViewById(R.id.preview_panel_container);
        // The -1 default is used when the extra is missing; a null lookup becomes a placeholder
        // label with id -1, so later code can test label.id without a null check.
        label = Label.find(intent.getLongExtra("_parent", -1));
        if (label == null) {
            label = new Label();
            label.id = -1;
            label.setTitle("");
        }
        setToolBar(NoteActivity.this);
        titleTv = (EditText) findViewById(R.id.title);
        // Counts how many times the editor screen has been created.
        int textTimes = Preferences.getInt("key_text_edit_show_times", 0);
        Preferences.setInt("key_text_edit_show_times", textTimes + 1);
        position = intent.getIntExtra("position", 0);
        Fragment noteFragment = null;
        // Any exception here, such as a missing action bar, is ignored so that creation continues.
        try {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
        }
        // On a fresh start the fragment is created here; after recreation the fragment manager
        // already holds it under "_note_fragment", and adding another would stack two editors. An
        // empty saved bundle counts as a fresh start.
        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            // Type defaults to 1, a text note; only checklists (type 4) receive the "_id" extra,
            // passed as the "check_list_id" argument.
            final int type = intent.getIntExtra("_type", 1);
            final long checkListId = getIntent().getLongExtra("_id", -1);
            if (type == 1) {
                noteFragment = new TextNoteFragment();
            } else if (type == 2) {
                noteFragment = new DrawingNoteFragment();
            } else if (type == 4) {
                final Bundle args = new Bundle();
                args.putLong("check_list_id", checkListId);
                noteFragment = new CheckListFragment();
                noteFragment.setArguments(args);
            } else {
                noteFragment = new Fragment();
            }
            editorType = type;
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, noteFragment, "_note_fragment")
                    .commit();
        } else {
            // When restoring, the type is re-read from the intent; if no tagged fragment survived,
            // a text editor is added whatever the type was.
            noteFragment = getSupportFragmentManager().findFragmentByTag("_note_fragment");
            editorType = intent.getIntExtra("_type", 1);
            if (noteFragment == null) {
                noteFragment = new TextNoteFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, noteFragment, "_note_fragment")
                        .commit();
            }
        }
        editor = (IEditorFunction) noteFragment;
        // Runs after editorType is set; both setup methods read it.
        setFloatToolbarOnClickListener(this);
        setToolbarOnClickListener(this);
        findViewById(R.id.bottom_btn_check).setOnClickListener(this);
        findViewById(R.id.bottom_btn_move).setOnClickListener(this);
        findViewById(R.id.bottom_btn_share).setOnClickListener(this);
        findViewById(R.id.bottom_btn_trash).setOnClickListener(this);
        setViewColor(getResources().getColor(R.color.app_primary_color));

        // Starts in edit mode, which hides the preview panel and the pin button.
        onModeChanged(IEditorFunction.MODE.EDIT);
    }

    @Override
    protected void onResume() {
        // Only a real label (id other than -1) is pushed into the editor; with the placeholder the
        // editor keeps its own label. This runs on every resume, so a label picked in the move
        // dialog is applied again.
        if (label.id != -1) {
            editor.setLabel(label);
        }
        // onPause has already copied the typed title into the editor, so after returning from
        // another screen the field shows the same text.
        titleTv.setText(EditorUtils.getEditorTitle(editor.getTitle()));
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        KLog.e("onDestroy", "onSaveInstanceState");
        // The picker's listener is set in code, so the dialog is closed instead of being restored
        // without it; state loss is allowed because state is being saved at this point.
        if (labelPickDialogfrag != null) {
            labelPickDialogfrag.dismissAllowingStateLoss();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setToolBar(Activity activity) {
        // The base method is called first; the toolbar is then looked up again so that its
        // back_btn can be wired, and null checks cover layouts without these views.
        super.setToolBar(activity);
        mToolBar = activity.findViewById(R.id.toolbar);
        if (mToolBar != null) {
            final ImageView backBtn = (ImageView) mToolBar.findViewById(R.id.back_btn);
            if (backBtn != null) {
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        backProcess();
                    }
                });
            }
        }
    }

    /**
     * Same decision as onBackPressed without the analytics event. Content is kept when it changed
     * and is either an existing note or a non-empty new note. Example: an existing note whose text
     * was erased is changed, not new and empty, so askDelete(true) is shown. A new note typed and
     * then cleared fails the second clause and returns 104.
     */
    private void backProcess() {
        setTitleToEditor();
        if (editor.isContentChanged() && (!isNewNote() || !editor.isContentEmpty())) {
            if (editor.isContentEmpty()) {
                askDelete(true);
            } else {
                // No result is set on this path; onPause performs the actual save.
                finish();
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("position", position);
            setResult(104, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The title is copied first so that isContentChanged and isContentEmpty also count title
        // edits. super.onBackPressed is never called, so every back press goes through this logic.
        setTitleToEditor();
        if (editor.isContentChanged() && (!isNewNote() || !editor.isContentEmpty())) {
            if (editor.isContentEmpty()) {
                askDelete(true);
            } else {
                AnalyzeUtil.sendEvent100Percent("_save_way", "back_back", false);
                finish();
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("position", position);
            setResult(104, intent);
            finish();
        }
    }

    /**
     * Guarded for null so it can run at any point in the lifecycle.
     */
    private void setTitleToEditor() {
        if (titleTv != null && editor != null) {
            editor.setTitle(titleTv.getText().toString());
        }
    }

    @Override
    protected void onPause() {
        // onPause also fires when the paper shop, share image screen or other screens are opened,
        // so edits are saved before leaving.
        super.onPause();
        // A note deleted before it was ever saved is dropped, not saved.
        if (noteResult != 103 || !isNewNote()) {
            saveNote();
        }
    }

    /**
     * Preview shows the panel and the pin button, clears title focus and asks text and checklist
     * fragments to switch; drawing fragments are not asked. Any other mode hides the panel and the
     * pin button.
     */
    public void onModeChanged(@IEditorFunction.MODE int newMode) {
        if (mPreviewPanel != null) {
            mPreviewPanel.setVisibility((newMode == IEditorFunction.MODE.PREVIEW) ? View.VISIBLE : View.GONE);
        }

        if (newMode == IEditorFunction.MODE.PREVIEW) {
            if (titleTv != null && titleTv.hasFocus()) {
                titleTv.clearFocus();
            }
            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("_note_fragment");
            if (currentFragment != null) {
                if (currentFragment instanceof TextNoteFragment) {
                    ((TextNoteFragment) currentFragment).requestNewMode(IEditorFunction.MODE.PREVIEW);
                }
                if (currentFragment instanceof CheckListFragment) {
                    ((CheckListFragment) currentFragment).requestNewMode(IEditorFunction.MODE.PREVIEW);
                }
            }

        }
        if (newMode == IEditorFunction.MODE.PREVIEW) {
            findViewById(R.id.pin_btn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.pin_btn).setVisibility(View.GONE);
        }
    }

    private void saveNote() {
        // The title is copied first because the editor does not hold the EditText's text.
        editor.setTitle(titleTv.getText().toString());
        editor.save(new ISave.SaveListener() {
            @Override
            public void onSaved(final long noteId) {
                // A negative id means the save produced no note, so alarm scheduling and
                // re-sorting are skipped; widgets are refreshed in both cases.
                if (noteId >= 0) {
                    final Reminder reminder = editor.getReminder();
                    if (reminder != null && reminder.enable) {
                        // Uses the editor's id rather than the callback's noteId, and only for an
                        // enabled reminder.
                        createAlarm(editor.getEditorId());
                    }

                    if (pinStatusChanged) {
                        Note note = Note.find(noteId);
                        // With a real label (id above 0) sorting is scoped to the editor's parent
                        // folder; otherwise mainFolderId stays -1.
                        boolean hasValidLabel = (editor != null && editor.getLabel() != null && editor.getLabel().id > 0);
                        long mainFolderId = -1;
                        if (hasValidLabel) {
                            mainFolderId = editor.getParentId();
                        }
                        int maxSort = NoteSortWrapper.getMaxSort(hasValidLabel, mainFolderId);
                        int maxPinSort = NoteSortWrapper.getMaxPinSort(hasValidLabel, mainFolderId);
                        NoteSortWrapper wrapper = new NoteSortWrapper(note, hasValidLabel, maxSort, maxPinSort);
                        // The wrapper is built with the current maximum sort and pin-sort values
                        // of that scope before sort 1 is set; updateSort takes the note id as a
                        // string.
                        wrapper.setSort(1);
                        Controller.getInstance().updateSort(note.id + "", wrapper);
                    }
                }
                updateWidget();
            }

        });
        // Runs right after save is requested, without waiting for the callback.
        hideSoftInput();
    }

    private void hideSoftInput() {
        // Uses the application context; the title field's window token identifies this activity's
        // window.
        InputMethodManager methodManager = (InputMethodManager) BaseApp.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (methodManager != null) {
            methodManager.hideSoftInputFromWindow(titleTv.getWindowToken(), 0);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void setNoteResult(int result, boolean finish) {
        // Stored before finishing, so the onPause that follows finish() already sees the code.
        // When finish is false only the code is recorded.
        noteResult = result;
        if (finish) {
            Intent data = new Intent();
            data.putExtra("position", position);
            // The caller receives the editor's id, color and theme along with the position.
            data.putExtra("_id", editor.getEditorId());
            data.putExtra("_color", editor.getColor());
            data.putExtra("_theme", editor.getTheme());
            setResult(result, data);
            finish();
        }
    }

    private void updateWidget() {
        NoteWidgetService.updateAllWidget(this);
    }

    private void setToolbarOnClickListener(View.OnClickListener clickListener) {
        paper_btn = (ImageView) findViewById(R.id.paper_btn);
        // Checklists (type 4) get no paper button; the send and menu buttons use their own
        // lambdas, not onClick.
        if (editorType == 4) {
            paper_btn.setVisibility(View.GONE);
        }

        findViewById(R.id.toolbar_send).setOnClickListener(view -> showShareDialog());
        setListener(paper_btn, clickListener);

        // menu btn
        findViewById(R.id.toolbar_menu).setOnClickListener(view -> showPopMenu(view));
    }

    private void setFloatToolbarOnClickListener(View.OnClickListener clickListener) {
        floatToolbar = findViewById(R.id.float_toolbar_container);
        // With no floating toolbar in the layout, none of its buttons are wired and their fields
        // stay null.
        if (floatToolbar != null) {
            reminder_btn = (ImageView) floatToolbar.findViewById(R.id.reminder_btn);
            setListener(reminder_btn, clickListener);
            save_btn = (ImageView) floatToolbar.findViewById(R.id.save_btn);
            setListener(save_btn, clickListener);
            palette_btn = (ImageView) floatToolbar.findViewById(R.id.palette_btn);
            setListener(palette_btn, clickListener);
            themeBtn = (ImageView) floatToolbar.findViewById(R.id.theme_btn);
            setListener(themeBtn, clickListener);
            moveBtn = (ImageView) floatToolbar.findViewById(R.id.move_btn);
            setListener(moveBtn, clickListener);
            if (editorType == 4) {
                themeBtn.setVisibility(View.GONE);
            }
        }
    }

    private void resetPinnedStatus() {
        // Reads the state before the caller toggles it, so a pinned note shows "unpin" and an
        // unpinned one shows "pinned".
        boolean pinned = editor.isPinned();
        pinStatusChanged = !pinStatusChanged;
        if (pinned) {
            Toast.makeText(this, R.string.unpin, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.pinned, Toast.LENGTH_SHORT).show();
            AnalyzeUtil.sendEvent100Percent("choose_pin", "secondary_page");
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Only copies the title and finishes; the save itself runs in onPause.
            case R.id.save_btn:
                setTitleToEditor();
                finish();
                break;
            case R.id.palette_btn:
                AnalyzeUtil.sendEvent100Percent(this.getClass().getSimpleName() + " : palette_btn_clcked", getStartPath() + " : " + (isNewNote() ? "new_note" : "edit_note"));
                // R.string.cancel is passed as the dialog's deleteId argument.
                showColorPicker(R.string.cancel);
                break;
            case R.id.theme_btn:
            case R.id.paper_btn:
                AnalyzeUtil.sendEvent100Percent(this.getClass().getSimpleName() + " : paper_btn_clicked", "start_from", getStartPath() + " : " + (isNewNote() ? "new_note" : "edit_note"));
                // Any pending edits are saved by onPause while the shop is shown, and onResume
                // reloads the title afterwards.
                Intent intent = new Intent(this, PaperShopActivity.class);
                intent.putExtra("note_activity", true);
                intent.putExtra("start_from", getStartPath());
                intent.putExtra("note_edit_status", getNoteEditStatus());
                startActivity(intent);
                break;
            case R.id.reminder_btn:

                // A tag of 1 marks a tap from the reminder guide, which sends one extra analytics
                // event.
                boolean guide = view.getTag() != null && (int) view.getTag() == 1;

                AnalyzeUtil.sendEvent100Percent(this.getClass().getSimpleName() + " : reminder_button_click", "start_from", getStartPath() + " : " + (isNewNote() ? "new_note" : "edit_note"));

                if (guide) {
                    AnalyzeUtil.sendEvent100Percent(this.getClass().getSimpleName() + " : reminder_button_click_w_guide", "start_from", getStartPath() + " : " + (isNewNote() ? "new_note" : "edit_note"));
                }
                showReminderSelector();
                break;
            case R.id.bottom_btn_check:
                // Checklists (type 4) and other notes behave the same; only the analytics labels
                // differ.
                if (editor.getType() != 4) {
                    if (editor.checked()) {
                        editor.check(false);
                        AnalyzeUtil.sendEvent100Percent("secondary_page_menubar_check", "note_uncheck_all");
                    } else {
                        editor.check(true);
                        AnalyzeUtil.sendEvent100Percent("secondary_page_menubar_check", "note_check_all");
                    }
                } else {
                    if (editor.checked()) {
                        editor.check(false);
                        AnalyzeUtil.sendEvent100Percent("secondary_page_menubar_check", "uncheck_all");
                    } else {
                        editor.check(true);
                        AnalyzeUtil.sendEvent100Percent("secondary_page_menubar_check", "check_all");
                    }
                }
                break;
            case R.id.bottom_btn_move:
            case R.id.move_btn:
                labelPickDialogfrag = new LabelPickerDialogFragment();
                labelPickDialogfrag.setFrom("secondary_page");
                labelPickDialogfrag.setMoveToLabel(true);
                // The picker shows the current parent folder, using the note theme's primary color
                // for the icon. Its label color comes from the theme's textBgColor, except for
                // color 9, which uses a fixed value instead.
                int iconColorInt = this.getResources().getColor(NoteColorTheme.getNoteColor(editor.getColor()).primaryColor);
                int labelColor = editor.getColor() != 9 ? this.getResources().getColor(NoteColorTheme.getNoteColor(editor.getColor()).textBgColor) : 0x11000000;
                LabelPickerPresenter.SelectedLabel selectedLabel = new LabelPickerPresenter.SelectedLabel(editor.getParentId(), iconColorInt, labelColor);
                labelPickDialogfrag.setSelectedLabel(selectedLabel);
                labelPickDialogfrag.setLabelSelectedListener(new LabelPickerDialogFragment.OnLabelSelectedListener() {
                    @Override
                    public void onLabelSelected(long id) {
                        // Updating the field as well as the editor lets onResume apply the new
                        // label again.
                        label = Label.find(id);
                        editor.setLabel(label);
                        // Clearing the reference stops onSaveInstanceState from dismissing a
                        // dialog that has already closed.
                        labelPickDialogfrag = null;
                    }

                    @Override
                    public void onLabelDeleted() {
                        editor.deleteLabel();
                        label = new Label();
                        labelPickDialogfrag = null;
                    }
                });
                labelPickDialogfrag.show(getSupportFragmentManager(), "labelPicker");
                break;
            case R.id.bottom_btn_share:
                showShareDialog();
                break;
            case R.id.bottom_btn_trash:
                askDelete(false);
                AnalyzeUtil.sendEvent100Percent("secondary_page_delete_text");
                break;
            default:
                break;
        }
    }

    /**
     * The reminder is captured when the picker opens, so onDelete checks that earlier reminder.
     * Deleting removes it from the editor and cancels its alarm only when it existed and was
     * enabled.
     */
    protected void showReminderSelector() {
        final Reminder reminder = editor.getReminder();
        ReminderPicker reminderPickerHelper = new ReminderPicker(this, new ReminderPicker.ReminderStateListener() {
            @Override
            public void onDelete() {
                if (reminder != null && reminder.enable) {
                    editor.deleteReminder();
                    cancelAlarm(editor.getEditorId());
                }
                AnalyzeUtil.sendEvent100Percent(NoteActivity.this.getClass().getSimpleName() + " : _delete_reminder", getStartPath() + " : " + (isNewNote() ? "new_note" : "edit_note"));
            }

            @Override
            public void onCancel() {
                AnalyzeUtil.sendEvent100Percent(NoteActivity.this.getClass().getSimpleName() + " : _cancel_reminder", getStartPath() + " : " + (isNewNote() ? "new_note" : "edit_note"));
            }

            @Override
            public void onSave(Reminder reminder) {
                // A null reminder is ignored. The alarm is not created here; saveNote's callback
                // creates it once the note is saved with an enabled reminder.
                if (reminder == null) return;
                updateWidget();
                editor.setReminder(reminder);
                AnalyzeUtil.sendEvent100Percent(NoteActivity.this.getClass().getSimpleName() + " : _create_reminder", getStartPath() + " : " + (isNewNote() ? "new_note" : "edit_note"));
            }
        }, reminder);
        reminderPickerHelper.showReminderSettingDialog();
    }

    private void showColorPicker(@StringRes int deleteId) {
        // The current color preselects the dialog; a choice updates the editor and repaints the
        // container at once with the theme's textBgColor.
        ColorPicker.showChooseColorDialog(this, deleteId, new ColorPicker.ColorPickerListener() {
            @Override
            public void onColorSelected(int selectedColor) {
                editor.setColor(selectedColor);
                findViewById(R.id.container).
                        setBackgroundColor(NoteActivity.this.getResources().getColor(NoteColorTheme.getNoteColor(selectedColor).textBgColor));
            }
        }, editor.getColor());
    }

    private void createAlarm(long noteId) {
        // AlarmService receives the note id under "_id", and the action string tells it to create
        // or cancel.
        final Intent i = new Intent(this, AlarmService.class);
        i.putExtra("_id", noteId);
        i.setAction("CREATE");
        this.startService(i);
    }

    private void cancelAlarm(long noteId) {
        final Intent i = new Intent(this, AlarmService.class);
        i.putExtra("_id", noteId);
        i.setAction("CANCEL");
        this.startService(i);
    }

    private void setViewColor(int color) {
        // The same color is applied to the status bar (with the 0.6 argument), the toolbar and the
        // title background.
        setStatusBarBackgroundColor(color, 0.6f);
        setToolbarBackgroundColor(color);
        titleTv.setBackgroundColor(color);
    }

    private boolean isNewNote() {
        if (editor != null) {
            // An editor id of -1 means the note was never saved; with no editor this returns
            // false.
            return editor.getEditorId() == -1;
        }
        return false;
    }

    public void askDelete(final boolean finishActivity) {
        // The message depends on whether the editor is a checklist (type 4).
        new AlertDialog.Builder(this).
                setMessage(editor.getType() == 4 ? R.string.ask_delete_checklist : R.string.ask_delete_note)
                .setTitle("")
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyzeUtil.sendEvent100Percent("trash_note");
                        // Only a saved note (id above -1) is trashed and the widgets refreshed; an
                        // unsaved note is just dropped.
                        if (editor.getEditorId() > -1) {
                            Controller.getInstance().trashNotes(new String[]{Long.toString(editor.getEditorId())});
                            NoteWidgetService.updateAllWidget(NoteActivity.this);
                        }
                        // Both cases return 103 and finish, so onPause skips the save for a new
                        // note.
                        NoteActivity.this.setNoteResult(103, true);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // When opened from back handling, cancelling still leaves the screen, and
                        // onPause then runs saveNote.
                        if (finishActivity) {
                            finish();
                        }
                    }
                })
                .show();
    }

    public void showShareDialog() {
        DialogShareSelectBinding shareSelectBinding =
                DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.dialog_share_select, null, false);
        // Option 1 shares text and option 2 shares an image. The handlers read the dialog field
        // when clicked, by which time it has been assigned below.
        shareSelectBinding.shareTxt.setOnClickListener(view -> {
            share(1);
            if (dialog != null) {
                dialog.dismiss();
            }
        });
        shareSelectBinding.shareImage.setOnClickListener(view -> {
            share(2);
            if (dialog != null) {
                dialog.dismiss();
            }
        });
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(shareSelectBinding.getRoot());
        dialog = builder.create();
        dialog.show();
        hideSoftInput();
    }

    private void share(int shareType) {
        // Changed content is saved before sharing so that the shared text and the image screen,
        // which loads the note by id, reflect the edits. Sharing runs inside the callback even
        // when the save returns a negative id.
        if (editor.isContentChanged()) {
            editor.setTitle(titleTv.getText().toString());
            editor.save(noteId -> {
                if (noteId >= 0) {
                    final Reminder reminder = editor.getReminder();
                    if (reminder != null && reminder.enable) {
                        createAlarm(editor.getEditorId());
                    }
                }
                shareType(shareType);
                updateWidget();
            });
        } else {
            shareType(shareType);
        }
    }

    private void shareType(int shareType) {
        // Any value other than 1 or 2 does nothing.
        if (shareType == 1) {
            shareText();
        } else if (shareType == 2) {
            ShareImgActivity.startActivity(this, editor.getEditorId());
        }
    }

    private void shareText() {
        // Checklists share their title separately with a converted body; other notes share an
        // empty title with a converted body.
        if (editor.getType() == 4) {
            String body = ShareUtils.checkListShareBodyConvert(editor.getBody());
            ShareUtils.share(this, editor.getTitle(), body);
            AnalyzeUtil.sendEvent100Percent("Text_Share", "checklist");
        } else {
            ShareUtils.share(this, "", ShareUtils.noteShareBodyConvert(editor.getBody()));
            AnalyzeUtil.sendEvent100Percent("Text_Share", "note");
        }
    }

    private void showPopMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.editor_menu, popupMenu.getMenu());
        MenuItem checkMenu = popupMenu.getMenu().findItem(R.id.action_check_toggle);
        MenuItem pinMenu = popupMenu.getMenu().findItem(R.id.action_pinned);

        // Menu titles show the action the tap will perform, based on the current check and pin
        // state.
        if (editor != null && checkMenu != null) {
            if (editor.getType() != 4) {
                if (editor.checked()) {
                    checkMenu.setTitle(R.string.uncheck);
                } else {
                    checkMenu.setTitle(R.string.check);
                }
            } else {
                if (editor.checked()) {
                    checkMenu.setTitle(R.string.str_un_check_all);
                } else {
                    checkMenu.setTitle(R.string.str_check_all);
                }
            }

            if (editor.isPinned()) {
                pinMenu.setTitle(R.string.unpin);
            } else {
                pinMenu.setTitle(R.string.pin);
            }
        }

        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_delete) {
                askDelete(false);
                AnalyzeUtil.sendEvent100Percent("secondary_page_delete_text");
            } else if (item.getItemId() == R.id.action_pinned) {
                // resetPinnedStatus runs before setPinned so its toast reads the state as it was
                // before the tap.
                resetPinnedStatus();
                editor.setPinned(!editor.isPinned());
            } else if (item.getItemId() == R.id.action_check_toggle) {
                // Same toggle as the bottom check button, with the same analytics labels.
                if (editor.getType() != 4) {
                    if (editor.checked()) {
                        editor.check(false);
                        AnalyzeUtil.sendEvent100Percent("secondary_page_menubar_check", "note_uncheck_all");
                    } else {
                        editor.check(true);
                        AnalyzeUtil.sendEvent100Percent("secondary_page_menubar_check", "note_check_all");
                    }
                } else {
                    if (editor.checked()) {
                        editor.check(false);
                        AnalyzeUtil.sendEvent100Percent("secondary_page_menubar_check", "uncheck_all");
                    } else {
                        editor.check(true);
                        AnalyzeUtil.sendEvent100Percent("secondary_page_menubar_check", "check_all");
                    }
                }
            }

            // Returning true marks every item click as handled.
            return true;
        });
        popupMenu.show();
    }

    private void setListener(View view, View.OnClickListener clickListener) {
        // Null views are skipped, so buttons missing from a layout are tolerated.
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
