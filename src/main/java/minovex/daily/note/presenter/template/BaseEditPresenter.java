/*
 * Base presenter for note editors: it holds the edited note's fields in memory and leaves loading,
 * saving, the change and empty checks, and the checked state to subclasses. The view edits the
 * fields through the setters, while init and save in the subclass load and write them. setLabel
 * and deleteLabel keep the label and the parent id in step.
 */
package minovex.daily.note.presenter.template;

import android.content.Context;
import android.os.Bundle;

import minovex.daily.note.common.mvp.model.MvpModel;
import minovex.daily.note.common.mvp.presenter.impl.MvpBasePresenter;
import minovex.daily.note.common.mvp.view.MvpView;
import minovex.daily.note.editorinterface.ISave;
import minovex.daily.note.model.Label;
import minovex.daily.note.widget.Reminder;

/**
 * The fields an editor works on (title, body, label, colour, reminder, pin...). An editor id of -1
 * marks a note not yet saved; a parent id of -1 means no label.
 */
public abstract class BaseEditPresenter<V extends MvpView, M extends MvpModel> extends MvpBasePresenter<V, M> {

    /**
     * Stays -1 until the note is stored.
     */
    private long editorId = -1;
    /**
     * Starts as an empty string, while body starts null.
     */
    private String title = "";
    private String body;
    private int type;
    private long createdAt;
    private long modifiedTime;
    private long parentId = -1;
    private boolean pinned;
    private boolean trashed;
    private Label label;
    /**
     * Colour value a new note starts with.
     */
    private int color = 9;
    private String theme;
    private Reminder reminder;

    public BaseEditPresenter(Context context) {
        super(context);
    }

    public abstract void init(Bundle args);

    /**
     * Reports completion through the listener rather than a return value.
     */
    public abstract void save(ISave.SaveListener listener);

    public abstract boolean isContentChanged();

    public abstract boolean isContentEmpty();

    /**
     * check and checked set and report a checked state whose storage is left to the subclass.
     */
    public abstract void check(boolean check);

    public abstract boolean checked();

    public long getEditorId() {
        return editorId;
    }

    public void setEditorId(long editorId) {
        this.editorId = editorId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isTrashed() {
        return trashed;
    }

    /**
     * Flips the trashed state; subclasses write it to storage before calling this.
     */
    public void toggleTrash() {
        trashed = !trashed;
    }

    public Label getLabel() {
        return label;
    }

    /**
     * The label's id becomes the parent id; a null label leaves the note without one.
     */
    public void setLabel(Label label) {
        // Setting both together keeps them consistent: a label with id 5 gives parent id 5, and
        // null gives -1.
        this.label = label;
        this.parentId = label == null ? -1 : label.id;
    }

    /**
     * Same effect as setLabel(null).
     */
    public void deleteLabel() {
        this.label = null;
        this.parentId = -1;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public Reminder getReminder() {
        return reminder;
    }

    public void setReminder(Reminder reminder) {
        this.reminder = reminder;
    }

    /**
     * Keeps a disabled reminder rather than none, so the next save clears the stored one.
     */
    public void deleteReminder() {
        // After this call getReminder returns a disabled reminder with time 0 and repeat mode 0,
        // not null.
        Reminder disabled = new Reminder();
        disabled.enable = false;
        disabled.reminderTime = 0;
        disabled.repeatMode = 0;
        this.reminder = disabled;
    }
}
