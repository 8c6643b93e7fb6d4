/*
 * Abstract editor for a single Note; it implements IEditorFunction directly on the note object.
 * onViewCreated loads the note by the "_id" intent extra. If that yields nothing, it builds a new
 * note from the "_parent", "_color", "_theme" and "_type" extras. It reports 101 for a new note or
 * 102 for an existing one to the host through Callbacks. Edits made through the setters and
 * through paper events raise needAskSave, which isContentChanged reports back. The fragment
 * registers with EventBus in onAttach and unregisters in onDestroy. saveNote only stamps times and
 * sends creation analytics; it does not call the listener itself.
 */
package minovex.daily.note.fragment.template;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import minovex.common.utils.AnalyzeUtil;
import minovex.daily.note.editorinterface.IEditorFunction;
import minovex.daily.note.editorinterface.ISave;
import minovex.daily.note.eventbus.CreateNoteEvent;
import minovex.daily.note.eventbus.PaperChangedEvent;
import minovex.daily.note.model.Label;
import minovex.daily.note.model.Note;
import minovex.daily.note.ui.IUIEditor;
import minovex.daily.note.widget.Reminder;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class NoteFragment extends BaseFragment implements IEditorFunction {

    /**
     * Null until onViewCreated; the accessors below use it directly, so they need the view to have
     * been created first.
     */
    public Note note = null;
    private boolean needNotify = false;
    /**
     * True for a new note from the start, and set whenever an edit actually changes the note's
     * state.
     */
    private boolean needAskSave = false;
    /**
     * Becomes true only when no existing note was found.
     */
    private boolean newNote = false;

    private boolean isLabelChanged = false;
    /**
     * Host cast in onAttach; a host that does not implement Callbacks causes a ClassCastException
     * there.
     */
    public Callbacks activity;
    private EditText title;

    public interface Callbacks {
        void setNoteResult(int result, boolean finish);
    }

    public abstract int getLayout();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout = getLayout();
        return inflater.inflate(layout,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The EditText with id body is stored as title and shows the note's title.
        title = (EditText) view.findViewById(R.id.body);


        Intent intent = getActivity().getIntent();
        // Defaults when extras are missing: -1 means no id and no label, color 9 and type 1.
        long noteId = intent.getLongExtra("_id", -1);
        long labelId = intent.getLongExtra("_parent", -1);
        int defaultColor = intent.getIntExtra("_color",9);
        // If Note.find yields null, the code also falls into the new-note branch.
        if (noteId != -1) {
            note = Note.find(noteId);
        }
        if (note == null) {
            note = new Note();
            note.setParentId(labelId);
            note.setTitle("");
            note.setBody("");
            note.setArchived(false);
            note.color = defaultColor;
            note.setPaper(intent.getStringExtra("_theme"));
            note.type = intent.getIntExtra("_type",1);
            // Reports the result code to the host without finishing it.
            activity.setNoteResult(101, false);
            note.createdAt = System.currentTimeMillis();
            // A new note counts as needing a save before any edit.
            needAskSave = true;
            newNote = true;
        } else {
            activity.setNoteResult(102, false);
        }

        setNoteEditStatus(isNewNote()?"new_note":"edit_note");

        title.setText(note.getTitle());

        init(view);
    }

    public abstract void init(View view);


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Callbacks) context;

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    public void saveNote(ISave.SaveListener listener) {
        // An id of -1 is treated as a note not yet stored; its createdAt is reset to the save
        // time, replacing the value set in onViewCreated.
        if (note.id == -1) {
            note.createdAt = System.currentTimeMillis();

            // Set only when setLabel switched the note to a different, non-null label.
            if (isLabelChanged) {
                AnalyzeUtil.sendEvent100Percent("choose_label", "from", "secondary_page");
            }
            sendCreateEvent(note.getParentId());
        }

        // The modified date is stamped on every save, for new and existing notes alike.
        note.setModifiedDate(System.currentTimeMillis());
    }

    protected void sendCreateEvent(long labelId) {
        EventBus.getDefault().post(new CreateNoteEvent());
        // Only parent ids above 0 count as labelled; -1 or 0 are sent as "no_label".
        if (labelId > 0) {
            AnalyzeUtil.sendEvent100Percent("create_text", "action", "with_label", false);
        } else {
            AnalyzeUtil.sendEvent100Percent("create_text", "action", "no_label", false);
        }
        AnalyzeUtil.sendEvent100Percent("create_text", "category", "note", false);
    }


    public abstract boolean isEmptyNote();


    public boolean needNotifyChange() {
        return needNotify;
    }

    public void setNeedNotify(boolean needNotify) {
        this.needNotify = needNotify;
    }

    public boolean needAskSave() {
        return needAskSave;
    }

    public void setNeedAskSave(boolean needAskSave) {
        this.needAskSave = needAskSave;
    }

    public boolean isNewNote() {
        return newNote;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaperChangeEvent(PaperChangedEvent event) {
        // Deleting the paper the note uses resets it to an empty name; deleting another paper
        // leaves the note's paper as it is.
        if (event.isDelete() && event.getPaperName().equals(note.getPaper())) {
            note.setPaper("");
        } else if (!event.isDelete()) {
            note.setPaper(event.getPaperName());
        }
        // Every paper event marks the note dirty and refreshes it through setPaper. For example,
        // deleting a paper the note does not use leaves its paper unchanged but still sets
        // needAskSave.
        setNeedAskSave(true);

        setPaper();
    }

    public abstract void setPaper();


    public void updateReminderTip() {
        // Needs an attached view with a reminder_tip child; getView() is null before onCreateView
        // and after the view is destroyed.
        View view = getView().findViewById(R.id.reminder_tip);
        // The empty listener consumes clicks on the tip so they do not reach the views beneath it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing , intercept the default operation
            }
        });

        Reminder reminder = getReminder();
        if (reminder.enable) {
            view.setVisibility(View.VISIBLE);
            TextView remindTime = (TextView) view.findViewById(R.id.remind_time);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(reminder.reminderTime);
            // "hh:mm aa" gives 12-hour time with an AM/PM marker in the default locale; for
            // example, 14:05 shows as 02:05 PM.
            remindTime.setText(new SimpleDateFormat("hh:mm aa").format(cal.getTime()));
        } else {
            // INVISIBLE keeps the tip's space in the layout.
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void save(@Nullable ISave.SaveListener mListener) {
        saveNote(mListener);
    }

    @Override
    public void setReminder(Reminder reminder) {
        // Only a change in time, repeat mode or enabled flag marks the note dirty; an identical
        // reminder is ignored and the tip is not refreshed.
        if (reminder.reminderTime != note.getReminderTime()
                || reminder.repeatMode != note.getRemindFrequency()
                || reminder.enable != note.isReminderEnabled()) {
            setNeedAskSave(true);
            note.setRemindTime(reminder.reminderTime);
            note.setRemindFrequency(reminder.repeatMode);
            note.setReminderEnabled(reminder.enable);

            updateReminderTip();
        }
    }

    @Override
    public void setLabel(Label label) {
        // A null label clears the label and sets parent id -1. It always marks the note dirty,
        // even if it had no label, and it does not set isLabelChanged.
        if (label == null){
            setNeedAskSave(true);
            note.setLabel("");
            note.setParentId(-1);
            return;
        }

        // Choosing the label the note already has changes nothing.
        if (label.id == note.getParentId()){
            return;
        }

        isLabelChanged = true;
        setNeedAskSave(true);
        note.setLabel(label.getTitle());
        note.setParentId(label.id);
    }

    @Override
    public Reminder getReminder() {
        // Built fresh from the note on each call, so changing the returned object does not write
        // back to the note.
        Reminder reminder = new Reminder();
        reminder.enable = note.isReminderEnabled();
        reminder.repeatMode = note.getRemindFrequency();
        reminder.reminderTime = note.getReminderTime();
        return reminder;
    }

    @Override
    public void deleteLabel() {
        note.setLabel("");
        note.setParentId(-1);

        setNeedAskSave(true);
    }

    @Override
    public void deleteReminder() {
        // Unlike setReminder, this leaves needAskSave unchanged.
        note.setReminderEnabled(false);
        note.setRemindFrequency(0);
        note.setRemindTime(0);

        updateReminderTip();
    }

    @Override
    public Label getLabel() {
        // Looks the label up by parent id, which is -1 when the note has none.
        return Label.find(note.getParentId());
    }

    public boolean isArchived() {
        return this.note.isArchived();
    }

    public void setArchived(boolean isArchived) {
        this.note.setArchived(isArchived);
    }

    public boolean isTrashed() {
        return this.note.isTrashed();
    }


    @Override
    public long getEditorId() {
        return this.note.id;
    }

    /**
     * Changing the id affects saveNote, which treats -1 as an unsaved note.
     */
    public void setEditorId(long id) {
        this.note.id = id;
    }

    @Override
    public int getType() {
        return note.type;
    }

    public void setType(int type) {
        note.type = type;
    }


    public void setUIEditor(IUIEditor editor) {

    }

    @Override
    public String getTitle() {
        return this.note.getTitle();
    }

    @Override
    public void setTitle(String title) {
        this.note.setTitle(title);
    }

    public long getCreatedAt() {
        return this.note.createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.note.createdAt = createdAt;
    }

    @Override
    public int getColor() {
        return this.note.color;
    }

    @Override
    public void setColor(int color) {
        this.note.color = color;
    }

    @Override
    public long getParentId() {
        return note.getParentId();
    }

    public void setParentId(long parentId) {
        note.setParentId(parentId);
    }

    public boolean isLocked() {
        return false;
    }

    public void setLocked(boolean isLocked) {
        //do nothing.
    }


    @Override
    public String getBody() {
        return note.getBody();
    }

    public void setBody(String body) {
        note.setBody(body);
    }

    @Override
    public String getTheme() {
        return note.getPaper();
    }

    public void setTheme(String theme) {
        note.setPaper(theme);
    }


    public void toggleTrash() {
        note.toggleTrash();
    }

    @Override
    public boolean isContentChanged() {
        // Mirrors needAskSave, so a new note reports changed from the start.
        return needAskSave();
    }

    @Override
    public boolean isContentEmpty() {
        return isEmptyNote();
    }

    @Override
    public boolean isPinned() {
        return this.note.isPinned();
    }

    @Override
    public void setPinned(boolean isPinned) {
        // Pinning, like check below, marks the note dirty only when the value actually changes.
        if (this.note.isPinned() != isPinned){
            this.note.setPinned(isPinned);
            this.needAskSave = true;
        }
    }

    @Override
    public void check(boolean check) {
        if (this.note.isChecked()!= check){
            note.setChecked(check);
            this.needAskSave = true;
        }
    }

    @Override
    public boolean checked() {
        return this.note.isChecked();
    }


}
