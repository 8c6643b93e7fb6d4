/*
 * Stores labels in the notes table as rows of _type 3 and handles them through Controller. It
 * builds the values to write, and finds, lists, deletes and saves labels. A save is rejected when
 * another label already uses the same title.
 */
package minovex.daily.note.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Locale;

import minovex.daily.note.App;
import minovex.daily.note.db.Controller;

public class Label extends DatabaseModel {

	public static final long LABEL_EXISTED = -2;
	public final static long ALL_ID = -3;
	public static final long CREATE_LABEL_ID = -4;

	private int counter;

	public Label() {
		super();
	}

	public Label(String title) {
		super();

		setTitle(title);
	}

	@Override
	public ContentValues getContentValues() {

		ContentValues values = new ContentValues();

		// Only a new label, with id -1, gets type, date and counter; an update writes just color
		// and title.
		if (id == -1) {
			values.put("_type", 3);
			values.put("_date", createdAt);
			values.put("_counter", counter);
		}

		values.put("_color", color);
		values.put("_title", title);

		return values;
	}

	public ContentValues getSortContentValues() {

		ContentValues values = new ContentValues();
		values.put("_sort", sort);

		return values;
	}

	public static Label find(long id) {
		return Controller.getInstance().findNote(Label.class, id);
	}

	public static void delete(long id) {
		delete(id, false);
	}

	/**
	 * Either deletes every note of the label, or detaches the notes whose _parent is this id by
	 * clearing _label and setting _parent to -1. The label row itself is deleted in both cases.
	 */
	public static void delete(long id, boolean deleteNotes) {
		String idFormatted = String.format(Locale.US, "%d", id);
		if (deleteNotes) {
			Controller.getInstance().deleteNoteOfLabel(idFormatted);
		} else {
			ContentValues values = new ContentValues();
			values.put("_label", "");
			values.put("_parent", -1);
			Controller.getInstance().updateNotes("_parent = ?", new String[]{idFormatted}, values);
		}
		Controller.getInstance().deleteNotes(new String[]{idFormatted}, -1);
	}

	public static ArrayList<Label> all() {
		String[] cols = {"_id", "_title", "_date", "_type", "_color", "_counter"};

		String[] whereArgs = {String.format(Locale.US, "%d", 3)};
		return Controller.getInstance().findNotes(Label.class, cols, "_type = ?", whereArgs, 4);

	}

	public static void saveSort(ArrayList<Label> labels) {
		Controller.getInstance().updateLabelSort(labels);
	}

	@Override
	public boolean equals(Object o) {

		if (o == null || (!(o instanceof Label))) {
			return false;
		}

		Label label = (Label) o;
		// Two labels are equal when their ids are equal, whatever their titles.
		return id == label.id;
	}

	@Override
	public long save() {
		String cols[] = {"_id", "_type", "_title", "_date", "_counter"};
		String whereArgs[] = {String.format(Locale.US, "%d", 3), title};
		// Example: saving a new label titled Work, id -1, while label 5 is titled Work finds label
		// 5, whose id differs. It returns -2 (LABEL_EXISTED) and writes nothing. Saving label 5
		// again passes the check.
		ArrayList<Label> labels = Controller.getInstance().findNotes(Label.class, cols, "_type = ? AND _title = ?", whereArgs, App.sortNotesBy);
		if (labels != null && !labels.isEmpty() && labels.get(0).id != id) {
			return LABEL_EXISTED;
		}
		return super.save();
	}

	public Label(Cursor c) {
		super(c);
		// The cursor must include the _counter column.
		counter = c.getInt(c.getColumnIndex("_counter"));
	}

	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}
}
