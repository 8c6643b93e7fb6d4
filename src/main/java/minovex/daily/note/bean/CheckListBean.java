/*
 * A plain mutable holder for one checklist row's columns, with getId, setId and getParentId coming
 * from Controller.INoteTableAttribute. It does no database work itself; callers fill it in and
 * pass it on.
 */
package minovex.daily.note.bean;

import minovex.daily.note.db.Controller;

/**
 * A checklist row of the notes table (_type 4), its body the JSON array of CheckItemBean.
 */
public class CheckListBean implements Controller.INoteTableAttribute {

    /**
     * -1 until an id is assigned through setId.
     */
    private long id = -1;
    private int type;
    private String title;
    private long createdAt;
    private int color;
    /**
     * Defaults to -1, the same value DebugActivity gives new notes.
     */
    private long parentId = -1;
    /**
     * For a checklist, this is the JSON array string of CheckItemBean entries.
     */
    private String body;
    private String label;
    private String theme;
    private boolean reminderEnabled;
    private int remindFrequency;
    private long remindTime;
    private boolean archived;
    /**
     * trashed and locked have setters only; nothing here reads them back.
     */
    private boolean trashed;
    private boolean locked;
    /**
     * A row-level flag, separate from each item's own check field.
     */
    private boolean check;
    private long modifiedDate;
    private boolean pinned;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public boolean isReminderEnabled() {
        return reminderEnabled;
    }

    public void setReminderEnabled(boolean reminderEnabled) {
        this.reminderEnabled = reminderEnabled;
    }

    public int getRemindFrequency() {
        return remindFrequency;
    }

    public void setRemindFrequency(int remindFrequency) {
        this.remindFrequency = remindFrequency;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setTrashed(boolean trashed) {
        this.trashed = trashed;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }
}
