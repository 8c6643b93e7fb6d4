/*
 * Base of the note and label models: it holds the columns every row shares, fills them from a
 * query cursor, and saves through the Controller with the subclass's ContentValues. Subclasses
 * decide which columns getContentValues writes.
 */
package minovex.daily.note.model;

import android.content.ContentValues;
import android.database.Cursor;

import minovex.daily.note.db.Controller;

/**
 * Common columns of a row of the notes table. Notes and labels share the table, told apart by
 * _type (3 is a label). An id of -1 marks a model not yet inserted.
 */
public abstract class DatabaseModel {

    /**
     * Stays -1 until save inserts the row.
     */
    public long id = -1;
    public int type;
    public String title;
    public long createdAt;
    public int color;
    public int position;

    /**
     * Filled from the _sort, _pinned_sort, _label_sort and _label_pinned_sort columns, one value
     * per list ordering.
     */
    protected int sort;
    protected int pinnedSort;
    protected int labelSort;
    protected int labelPinSort;

    public DatabaseModel() {
        // A new model is stamped with the current time in milliseconds.
        createdAt = System.currentTimeMillis();
    }

    /**
     * Reads the shared columns that the cursor holds; a column left out of the projection keeps
     * its default.
     */
    public DatabaseModel(Cursor cursor) {
        id = getLong(cursor, "_id", -1);
        // Integer columns are read as long and narrowed, so a stored value beyond int range would
        // wrap.
        type = (int) getLong(cursor, "_type", 0);
        int index = cursor.getColumnIndex("_title");
        if (index != -1) {
            title = cursor.getString(index);
        }
        createdAt = getLong(cursor, "_date", 0);
        color = (int) getLong(cursor, "_color", 0);
        sort = (int) getLong(cursor, "_sort", 0);
        pinnedSort = (int) getLong(cursor, "_pinned_sort", 0);
        labelSort = (int) getLong(cursor, "_label_sort", 0);
        labelPinSort = (int) getLong(cursor, "_label_pinned_sort", 0);
    }

    /**
     * Falls back to def when the projection lacks the column or the row holds SQL NULL; a null
     * _date, for example, reads as 0.
     */
    private static long getLong(Cursor cursor, String column, long def) {
        int index = cursor.getColumnIndex(column);
        if (index == -1 || cursor.isNull(index)) {
            return def;
        }
        return cursor.getLong(index);
    }

    public abstract ContentValues getContentValues();

    /**
     * Inserts the model (its new id is set) or updates its row; returns the id, -1 on failure.
     */
    public long save() {
        return Controller.getInstance().saveNote(this, getContentValues());
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getPinnedSort() {
        return pinnedSort;
    }

    public void setPinnedSort(int pinnedSort) {
        this.pinnedSort = pinnedSort;
    }

    public int getLabelSort() {
        return labelSort;
    }

    public void setLabelSort(int labelSort) {
        this.labelSort = labelSort;
    }

    public int getLabelPinSort() {
        return labelPinSort;
    }

    public void setLabelPinSort(int labelPinSort) {
        this.labelPinSort = labelPinSort;
    }
}
