/*
 * Maps one row of the notes table to an object and back, and offers static queries that return
 * lists of such rows. The cursor constructor fills fields from named columns, looks up the parent
 * row's title as the label, and parses the body into check items for type 4 rows; getContentValues
 * builds the column set written on save. Every query goes through the Controller singleton with
 * parameterized selections, and the list queries skip trashed and archived rows except in
 * allTrashed and allArchived. The two toggles write only their own column and flip the in-memory
 * flag only after the write succeeds.
 */
package minovex.daily.note.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.minovex.library.base.DateUtil;
import minovex.common.utils.LogUtils;
import com.minovex.library.base.TextUtil;
import minovex.daily.note.App;
import minovex.daily.note.bean.CheckItemBean;
import minovex.daily.note.db.Controller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Note extends DatabaseModel {


    /**
     * Source-only marker for parameters holding one of the REMIND_ constants below, as
     * setRemindFrequency uses it; it is not kept at runtime and does not limit the values passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RemindFrequency {
    }

    public final static int REMIND_NOREPEAT = 0;
    public final static int REMIND_DAILY = 1;
    public final static int REMIND_WEEKLY = 2;
    public final static int REMIND_MONTHLY = 3;
    public final static int REMIND_YEALY = 4;

    /**
     * Columns requested by every list query; the cursor constructor reads its fields by name, so a
     * column it needs that is absent from a result ends up at its default.
     */
    private static String[] noteColumns = {"_id", "_parent", "_theme", "_remind",
            "_favourite", "_title", "_body", "_label",
            "_type", "_date", "_modified_date",
            "_trashed", "_archived", "_locked", "_pinned",
            "_pinned_sort", "_sort", "_pinned_sort", "_label_sort", "_label_pinned_sort", "_checked","_color"
        ,"_reminder_enabled","_reminder_time","_reminder_frequency"};

    private boolean isArchived;
    private boolean isLocked;
    private boolean isTrashed;
    private boolean isPinned;
    private boolean checked;
    /**
     * A value of -1 means no parent: the constructor and save skip the parent title lookup for it.
     */
    public long parentId;
    private String body;
    /**
     * Copy of the parent note's title, refreshed on load and on save whenever parentId is not -1.
     */
    private String label;
    private String theme;
    private long modifiedDate;

    private boolean reminderEnabled;
    private long remindTime;
    private int remindFrequency;

    /**
     * Filled only for type 4 rows, parsed from body at load time; otherwise it stays null.
     */
    private List<CheckItemBean> checkItemBeans;

    public Note() {
    }

    public Note(Cursor cursor) {
        super(cursor);

        // All reads share one try block, so a failure at any column leaves that field and every
        // later one at its default and only logs the error.
        try {
            this.color = cursor.getInt(cursor.getColumnIndex("_color"));
            this.parentId = cursor.getLong(cursor.getColumnIndex("_parent"));
            this.body = cursor.getString(cursor.getColumnIndex("_body"));
            // Each loaded note with a parent costs one extra query for the parent's title.
            if (parentId != -1)
                label = getLabel(parentId);
            this.theme = cursor.getString(cursor.getColumnIndex("_theme"));

            this.reminderEnabled = cursor.getInt(cursor.getColumnIndex("_reminder_enabled")) == 1;
            this.remindTime = cursor.getLong(cursor.getColumnIndex("_reminder_time"));
            this.remindFrequency = cursor.getInt(cursor.getColumnIndex("_reminder_frequency"));


            this.isArchived = cursor.getInt(cursor.getColumnIndex("_archived")) == 1;
            this.isTrashed = cursor.getInt(cursor.getColumnIndex("_trashed")) == 1;
            this.isLocked = cursor.getInt(cursor.getColumnIndex("_locked")) == 1;
            this.modifiedDate = cursor.getLong(cursor.getColumnIndex("_modified_date"));
            this.checked = cursor.getInt(cursor.getColumnIndex("_checked")) == 1;
            this.isPinned = cursor.getInt(cursor.getColumnIndex("_pinned")) == 1;
            // type comes from the superclass constructor; only a type 4 row has its body parsed
            // into check items.
            if (type == 4)
                checkItemBeans = CheckListModel.bodyConvertCheckList(body);
        } catch (Exception e) {
            LogUtils.e("Err",e.toString());
        }

    }

    public List<CheckItemBean> getCheckItemBeans() {
        return checkItemBeans;
    }

    public boolean isPinned() {
        return isPinned;
    }

    public void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    /**
     * Loads the parent row by id and returns its title.
     */
    private String getLabel(long id) {
        Note note = Note.find(id);
        return note.getTitle();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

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

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        // Type, creation date and archived state are written only while id is -1L, so a note with
        // any other id leaves those stored columns as they are.
        if (id == -1L) {
            contentValues.put("_type", type);
            contentValues.put("_date", createdAt);
            contentValues.put("_archived", isArchived);
        }
        contentValues.put("_parent", parentId);
        // A disabled reminder is stored with time and frequency zeroed; for example, enabled false
        // with remindTime 5000 and frequency 2 writes 0, 0, 0.
        contentValues.put("_reminder_enabled",reminderEnabled?1:0);
        contentValues.put("_reminder_time",reminderEnabled?remindTime:0);
        contentValues.put("_reminder_frequency",reminderEnabled?remindFrequency:0);
        contentValues.put("_color", color);
        contentValues.put("_title", getTitle());
        contentValues.put("_body", body);
        contentValues.put("_label", label);
        contentValues.put("_theme", theme);
        contentValues.put("_modified_date", getModifiedDate());

        contentValues.put("_checked", isChecked() ? 1 : 0);


        contentValues.put("_pinned", isPinned() ? 1 : 0);
        contentValues.put("_pinned_sort", getPinnedSort());
        contentValues.put("_sort", getSort());
        contentValues.put("_label_pinned_sort", getLabelPinSort());
        contentValues.put("_label_sort", getLabelSort());


        return contentValues;
    }

    /**
     * Single-row lookup by id with no trashed or archived filter.
     */
    public static Note find(long id) {
        return Controller.getInstance().findNote(Note.class, id);
    }

    /**
     * Rows whose type is not 3 under the given parent, ordered by App.sortNotesBy; numbers are
     * formatted with Locale.US so the arguments are plain ASCII digits.
     */
    public static ArrayList<Note> all(long parentId) {
        return Controller.getInstance().findNotes(Note.class, noteColumns, "_type != ? AND _parent = ? AND _trashed = ? AND _archived = ?", new String[]{String.format(Locale.US, "%d", 3), String.format(Locale.US, "%d", parentId), "0", "0"}, App.sortNotesBy);
    }

    /**
     * Only rows of type 1 or 4 that are neither trashed nor archived.
     */
    public static ArrayList<Note> allNotes() {
        return Controller.getInstance().findNotes(Note.class, noteColumns, " (_type = ? or _type = ? ) AND _trashed = ? AND _archived = ?", new String[]{String.format(Locale.US, "%d", 1), String.format(Locale.US, "%d", 4),  "0", "0"}, App.sortNotesBy);
    }

    public static ArrayList<Note> all() {
        return Controller.getInstance().findNotes(Note.class, noteColumns, "_type != ? AND _trashed = ? AND _archived = ?", new String[]{String.format(Locale.US, "%d", 3),  "0", "0"}, App.sortNotesBy);
    }

    /**
     * Two queries: pinned rows by _pinned_sort descending, then unpinned rows by _sort descending
     * appended after them, so pinned notes always come first.
     */
    public static ArrayList<Note> getAll() {
        ArrayList<Note> notes = Controller.getInstance().findNotes(Note.class, noteColumns, "_type != ? AND _pinned = ? AND _trashed = ? AND _archived = ?", new String[]{String.format(Locale.US, "%d", 3),  "1","0", "0"}, "_pinned_sort DESC");
        ArrayList<Note> tmpUnpinnedNotes = Controller.getInstance().findNotes(Note.class, noteColumns, "_type != ? AND _pinned = ? AND _trashed = ? AND _archived = ?", new String[]{String.format(Locale.US, "%d", 3),  "0","0", "0"}, "_sort DESC");

        notes.addAll(tmpUnpinnedNotes);
        return notes;
    }

    /**
     * Same two-part ordering restricted to one parent, but using the label-specific sort columns.
     */
    public static ArrayList<Note> getAll(long parentId) {
        ArrayList<Note> notes = Controller.getInstance().findNotes(Note.class, noteColumns, "_type != ? AND _pinned = ? AND _parent = ? AND _trashed = ? AND _archived = ?", new String[]{String.format(Locale.US, "%d", 3), "1", String.format(Locale.US, "%d", parentId),"0", "0"}, "_label_pinned_sort DESC");
        ArrayList<Note> tmpUnpinnedNotes = Controller.getInstance().findNotes(Note.class, noteColumns, "_type != ? AND _pinned = ? AND _parent = ? AND _trashed = ? AND _archived = ?", new String[]{String.format(Locale.US, "%d", 3),"0", String.format(Locale.US, "%d", parentId),"0", "0"}, "_label_sort DESC");
        notes.addAll(tmpUnpinnedNotes);
        return notes;
    }

    /**
     * Rows with a reminder switched on, excluding type 3, trashed and archived rows.
     */
    public static ArrayList<Note> allReminders() {
        return Controller.getInstance().findNotes(Note.class, noteColumns, "_type != ? AND _reminder_enabled = ? AND _trashed = ? AND _archived = ?",
                new String[]{String.format(Locale.US, "%d", 3), "1", "0", "0"}, App.sortNotesBy);
    }

    /**
     * Every trashed row whose type is not 0, whether archived or not.
     */
    public static ArrayList<Note> allTrashed() {
        return Controller.getInstance().findNotes(Note.class, noteColumns,
                "_type != ? AND _trashed = ?", new String[]{String.format(Locale.US, "%d", 0), "1"}, App.sortNotesBy);
    }

    /**
     * Archived rows that are not also trashed, excluding type 0.
     */
    public static ArrayList<Note> allArchived() {
        return Controller.getInstance().findNotes(Note.class, noteColumns,
                "_type != ? AND _archived = ? AND _trashed = ?", new String[]{String.format(Locale.US, "%d", 0), "1", "0"}, App.sortNotesBy);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by database id alone; every other field is ignored.
        return !(obj == null || !(obj instanceof Note)) && id == ((Note) obj).id;
    }

    public boolean isArchived() {
        return isArchived;
    }

    public void setArchived(boolean archived) {
        this.isArchived = archived;
    }

    /**
     * Will toggle and save the note to archived
     */
    public boolean toggleArhived() {
        // Writes only _archived through saveNote; the field flips only when the result is not -1L,
        // so a failed write leaves the object unchanged.
        ContentValues contentValues = new ContentValues();
        contentValues.put("_archived", !isArchived);
        boolean isResult = Controller.getInstance().saveNote(this, contentValues) != -1L;
        if (isResult) isArchived = !isArchived;
        return isResult;
    }

    public boolean toggleTrash() {
        // Same pattern as the archive toggle, but the write goes through updateNote.
        ContentValues contentValues = new ContentValues();
        contentValues.put("_trashed", !isTrashed);
        boolean isResult = Controller.getInstance().updateNote(this, contentValues) != -1L;
        if (isResult) isTrashed = !isTrashed;
        return isResult;
    }

    public boolean isTrashed() {
        return isTrashed;
    }

    public boolean updateReminder() {
        // Writes the three reminder columns as they stand, without the zeroing that
        // getContentValues applies to a disabled reminder; returns false when updateNote gives
        // -1L.
        ContentValues contentValues = new ContentValues();
        contentValues.put("_reminder_enabled", isReminderEnabled()?1:0);
        contentValues.put("_reminder_time", getReminderTime());
        contentValues.put("_reminder_frequency", getRemindFrequency());
        return Controller.getInstance().updateNote(this, contentValues) != -1L;
    }

    @Override
    public long save() {
        // Refreshes the label from the parent's current title before handing off to the superclass
        // save.
        if (getParentId() != -1)
            label = Controller.getInstance().findNote(Note.class, getParentId()).getTitle();
        return super.save();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public long getReminderTime() {
        return remindTime;
    }

    public void setRemindFrequency(@RemindFrequency int remindFrequency) {
        this.remindFrequency = remindFrequency;
    }

    public int getRemindFrequency() {
        return remindFrequency;
    }

    public boolean isReminderEnabled() {
        return reminderEnabled;
    }

    public void setReminderEnabled(boolean reminderEnabled) {
        this.reminderEnabled = reminderEnabled;
    }

    public void setPaper(String paper) {
        // Paper and theme are one field, stored in the _theme column.
        theme = paper;
    }

    public String getPaper() {
        return theme;
    }
    //checkList标题可能是时间戳 显示时格式化

    public String getCheckListTitle(){
        // A 13-character title is read as epoch milliseconds and shown as MM/dd/yyyy in the
        // default time zone; a 12-digit title is returned unchanged, a 13-character non-numeric
        // title throws NumberFormatException and is returned unchanged, and a null title throws
        // and returns null.
        String orTitle = getTitle();
        try{
            if (orTitle.length()==13){
                long time = Long.parseLong(orTitle);
                Calendar cal=Calendar.getInstance();
                cal.setTimeInMillis(time);
                // The formatter uses the device's default locale.
                SimpleDateFormat format = new SimpleDateFormat(("MM/dd/yyyy"));
                return format.format(cal.getTime());
            }
        }catch (Exception e){
            return orTitle;
        }
        return orTitle;

    }

    public String getCheckListGridTitle(){
        // Same rule as getCheckListTitle, but formatting goes through DateUtil.MMddyyyyFormat.
        String orTitle = getTitle();
        try{
            if (orTitle.length()==13){
                long time = Long.parseLong(orTitle);
                return DateUtil.MMddyyyyFormat.format(new Date(time));
            }
        }catch (Exception e){
            return orTitle;
        }
        return orTitle;

    }

    public String getCheckListBody(){
        // Expects a JSON array of objects with a name field and renders one bullet line per item;
        // for example, [{"name":"a"},{"name":"b"}] gives "·  a\n·  b". An item without a name
        // gives a bare bullet, and an empty body, an empty array, a non-object item or unparsable
        // JSON gives "".
        String body = getBody();
        if (TextUtil.isEmpty(body)){
            return "";
        }
        try {
            JSONArray json = new JSONArray(body);
            if (json.length() ==0){
                return "";
            }
            StringBuilder result = new StringBuilder();
            for (int i=0; i< json.length();i++){
                JSONObject object = json.getJSONObject(i);
                String name = object.optString("name");
                result.append("·  ").append(name).append("\n");
            }
            // Removes the newline after the last item; the array is non-empty at this point, so
            // there is always one to remove.
            result.deleteCharAt(result.length()-1);
            return result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
