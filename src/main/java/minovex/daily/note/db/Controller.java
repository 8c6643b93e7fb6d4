/*
 * Keeps a single SQLite-backed store where notes and labels share one "notes" table, told apart by
 * _type (labels are 3), and exposes queries, inserts, updates and deletions on it. create must run
 * before getInstance returns a usable object; each method takes a database from the shared helper
 * and most close the helper when finished. New rows get the next _sort, _pinned_sort or label sort
 * value from getMaxSort queries, and inserting a note bumps its parent label's _counter.
 * writeBackup streams every row as JSON, and readBackup inserts that JSON back, remapping label
 * ids. Deletions clear an undo table of SQL statements that undoDeletion replays.
 */
package minovex.daily.note.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.LongSparseArray;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.minovex.library.base.TextUtil;
import minovex.daily.note.AppConfig;
import minovex.daily.note.bean.CheckListBean;
import minovex.daily.note.bean.NoteSortWrapper;
import minovex.daily.note.manager.RestoreManager;
import minovex.daily.note.model.DatabaseModel;
import minovex.daily.note.model.Label;
import minovex.daily.note.model.Note;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Controller {

  /**
   * Shared object set once by create; getInstance returns null until then.
   */
  private static Controller instance;
  private static final Object mLock = new Object();
  private String TAG = "DBController";

  /**
   * ORDER BY clauses picked by index in the int overload of findNotes, so valid indexes run from 0
   * to 4.
   */
  private String[] sorts = new String[]{"_title ASC",
      "_title DESC",
      "_id ASC",
      "_id DESC",
      "_sort ASC"};

  private SQLiteOpenHelper helper;

  private Controller(Context context, boolean debug) {
    helper = new OpenHelper(context, debug);
  }

  /**
   * Calling create again after the first success keeps the existing instance, because the null
   * check runs under mLock.
   */
  public static void create(Context context, boolean debug) {
    synchronized (mLock) {
      if (instance == null) {
        instance = new Controller(context, debug);
      }
    }
  }

  @VisibleForTesting(otherwise = VisibleForTesting.NONE)
  public static void create(Context context) {
    create(context, false);
  }

  public static Controller getInstance() {
    return instance;
  }

  public int getMaxSort() {
    return getMaxSort("_sort", null);
  }

  public int getMaxPinSort() {
    return getMaxSort("_pinned_sort", " where _pinned = 1");
  }

  public int getMaxLabelSort(long labelId) {
    return getMaxSort("_label_sort", " where _parent = " + labelId);
  }

  public int getMaxLabelPinSort(long labelId) {
    return getMaxSort("_label_pinned_sort", " where _parent = " + labelId
        + " and _pinned = 1");
  }

  /**
   * Builds "select max(column) as maxId from notes" plus an optional where clause. With no
   * matching rows max yields NULL, which getInt reads as 0, so the first new row gets 1 after the
   * callers add one.
   */
  private int getMaxSort(String column, String subSql) {
    SQLiteDatabase db = helper.getReadableDatabase();
    String sql = "select max(" + column + ") as maxId from notes";
    if (subSql != null) {
      sql += subSql;
    }

    Cursor cursor = db.rawQuery(sql, null);

    if (cursor != null) {
      cursor.moveToFirst();
      int ret = cursor.getInt(cursor.getColumnIndex("maxId"));
      cursor.close();
      return ret;
    }

    return 0;
  }

  /**
   * Counts rows that are neither labels (_type 3) nor trashed.
   */
  public int getNoteCount() {
    SQLiteDatabase db = helper.getReadableDatabase();
    Cursor cursor = db.query("notes", null,
        "_type != ? AND _trashed = ? ",
        new String[]{"3", "0"}, null, null, null);
    if (cursor != null) {
      int count = cursor.getCount();
      cursor.close();
      return count;
    }
    return 0;
  }

  /**
   * Reads a file in the shape writeBackup produces. Rows with _type 3 are matched to existing ones
   * by _title, so restoring twice does not duplicate them. Labels are read before the other rows,
   * so every row's _parent is remapped to its label's id here.
   */
  public void readBackup(File file) throws IOException, JSONException {

    // The whole file is read into one string before parsing, in chunks the size of the buffer
    // below.
    InputStreamReader in = new InputStreamReader(new FileInputStream(file), "UTF-8");

    char[] content = new char[533504];

    StringBuilder sb = new StringBuilder();

    int read;
    while ((read = in.read(content)) != -1) {
      sb.append(content, 0, read);
    }
    in.close();
    JSONObject json = new JSONObject(sb.toString());
    JSONArray array = json.getJSONArray("content");

    SQLiteDatabase db = helper.getWritableDatabase();

    // maps label ids from the backup to the ids they have in this database
    LongSparseArray<Long> labelsIds = new LongSparseArray<>();

    // Both maxima are taken once, before any insert, so every restored row is placed above the
    // rows already present rather than above rows restored earlier in this call.
    int maxSort = getMaxSort();
    int maxPinSort = getMaxPinSort();

    try {
      // Labels are read in a first pass, so every note's _parent can be remapped in the second.
      for (int pass = 0; pass < 2; pass++)
      for (int i = 0; i < array.length(); i++) {

        JSONObject object = array.getJSONObject(i);

        int type = object.optInt("_type");
        // Skips labels in the second pass and everything else in the first: pass 0 keeps only type
        // 3, pass 1 keeps only the rest.
        if ((type == 3) != (pass == 0)) continue;
        if (type == 3) {
          String title = object.optString("_title");
          // The _id stored in the backup, used as the key for remapping notes that point to this
          // label.
          Long id = object.optLong("_id");
          Cursor cursor = db.query("notes", null,
              "_type = ? and _title = ? ",
              new String[]{"3", title}, null, null, null);
          if (cursor != null) {
            cursor.moveToFirst();
          }
          if (cursor == null || cursor.getCount() <= 0) {
            ContentValues values = getContentValues(object);
            // Passes array.length() - i so earlier entries get larger offsets; with 10 entries the
            // one at i = 2 gets index 8.
            setContentSort(array.length() - i, values, maxSort, maxPinSort);
            long labelId = db.insert("notes", null, values);
            labelsIds.put(id, labelId);
            Label label = new Label();
            label.id = labelId;
            label.setTitle(object.optString("_title"));
            label.color = object.optInt("_color");
            label.createdAt = object.optLong("_modified_date");
            RestoreManager.get().addLabel(label);
          } else {
            long _id = cursor.getLong(cursor.getColumnIndex("_id"));
            // When the existing label already has the backup's id no mapping is stored, so notes
            // keep their _parent as read.
            if (_id != id) {
              labelsIds.put(id, _id);
            }
          }
          if (cursor != null) cursor.close();
        } else {

          ContentValues values = getContentValues(object);
          setContentSort(array.length() - i, values, maxSort, maxPinSort);
          Long parent = values.getAsLong("_parent");
          // A parent with no mapping yields -1, which fails the > 0 test and leaves _parent
          // unchanged.
          Long newParent = labelsIds.get(parent, -1L);
          if (newParent > 0) {
            values.put("_parent", newParent);
          }
          db.insert("notes", null, values);
        }
      }
    } finally {
      helper.close();
    }
  }

  /**
   * A positive backup _sort is kept relative and lifted above existing rows: with maxSort 20 and
   * _sort 3 the row gets 23. A zero _sort (getContentValues turns a missing one into 0) falls back
   * to maxSort + index. Pinned rows always get maxPinSort + index, whatever _pinned_sort they
   * carried.
   */
  private void setContentSort(int index, ContentValues values, int maxSort, int maxPinSort) {
    Integer sort = values.getAsInteger("_sort");
    if (sort != null && sort > 0) {
      values.put("_sort", maxSort + sort);
    } else {
      values.put("_sort", maxSort + index);
    }

    Integer pinned = values.getAsInteger("_pinned");
    if (pinned != null && pinned == 1) {
      values.put("_pinned_sort", maxPinSort + index);
    }
  }

  /**
   * Copies only the listed columns, with optX defaults for missing keys: _parent becomes -1,
   * numbers 0 and strings empty. _id is not copied, so each insert gets a fresh id.
   */
  private ContentValues getContentValues(JSONObject object) {
    ContentValues ret = new ContentValues();
    ret.put("_parent", object.optLong("_parent", -1));
    ret.put("_title", object.optString("_title"));
    ret.put("_body", object.optString("_body"));
    ret.put("_type", object.optInt("_type"));
    ret.put("_date", object.optString("_date"));
    ret.put("_modified_date", object.optLong("_modified_date"));
    ret.put("_color", object.optInt("_color"));
    ret.put("_theme", object.optString("_theme"));
    ret.put("_locked", object.optInt("_locked"));
    ret.put("_label", object.optString("_label"));
    ret.put("_checked", object.optInt("_checked"));
    ret.put("_pinned", object.optInt("_pinned"));
    ret.put("_pinned_sort", object.optInt("_pinned_sort"));
    ret.put("_sort", object.optInt("_sort"));
    ret.put("_trashed", object.optInt("_trashed"));
    ret.put("_archived", object.optInt("_archived"));
    ret.put("_counter", object.optInt("_counter"));
    ret.put("_extra", object.optString("_extra"));

    ret.put("_remind", object.optInt("_remind"));
    ret.put("_reminder_enabled", object.optLong("_reminder_enabled"));
    ret.put("_reminder_frequency", object.optLong("_reminder_frequency"));
    ret.put("_reminder_time", object.optLong("_reminder_time"));
    return ret;
  }

  /**
   * Writes a header with dbVersion and the current time, then one JSON object per row separated by
   * commas, then "]}". All rows are written, trashed and labels included.
   */
  public void writeBackup(FileOutputStream out) throws Exception {

    SQLiteDatabase db = helper.getReadableDatabase();

    try {

      Cursor cursor = db.query("notes", null, null, null, null, null, null);

      if (cursor != null) {

        StringBuilder builder = new StringBuilder();
        builder.append("{\"dbVersion\":").append(6).append(",");
        builder.append("\"createDate\":").append(System.currentTimeMillis()).append(",");
        builder.append("\"content\":[");
        out.write(builder.toString().getBytes("UTF-8"));
        // Despite its name, this flag turns true after the first object, so commas go only between
        // objects.
        boolean isFirst = false;
        while (cursor.moveToNext()) {

          if (!isFirst) {
            isFirst = true;
          } else {
            out.write(",".getBytes("UTF-8"));
          }

          JSONObject object = new JSONObject();

          // The helpers return this so they can be chained. Zero, negative and empty values are
          // left out; readBackup's defaults restore them, for example an omitted _parent comes
          // back as -1.
          checkEmtpyPutInt(object, cursor, "_remind")
              .checkEmtpyPutInt(object, cursor, "_reminder_enabled")
              .checkEmtpyPutInt(object, cursor, "_archived")
              .checkEmtpyPutInt(object, cursor, "_trashed")
              .checkEmtpyPutInt(object, cursor, "_pinned")
              .checkEmtpyPutInt(object, cursor, "_checked")
              .checkEmtpyPutInt(object, cursor, "_locked")
              .checkEmtpyPutInt(object, cursor, "_color")
              .checkEmtpyPutInt(object, cursor, "_type")
              .checkEmtpyPutInt(object, cursor, "_counter")
              .checkEmtpyPutInt(object, cursor, "_pinned_sort")
              .checkEmtpyPutInt(object, cursor, "_sort")

              .checkEmtpyPutLong(object, cursor, "_id")
              .checkEmtpyPutLong(object, cursor, "_parent")
              .checkEmtpyPutLong(object, cursor, "_modified_date")
              .checkEmtpyPutLong(object, cursor, "_reminder_frequency")
              .checkEmtpyPutLong(object, cursor, "_reminder_time")

              .checkEmtpyPutString(object, cursor, "_title")
              .checkEmtpyPutString(object, cursor, "_body")
              .checkEmtpyPutString(object, cursor, "_date")
              .checkEmtpyPutString(object, cursor, "_theme")
              .checkEmtpyPutString(object, cursor, "_label")
              .checkEmtpyPutString(object, cursor, "_extra");

          out.write(object.toString().getBytes("UTF-8"));
        }
        out.write("]}".getBytes("UTF-8"));
        cursor.close();
      }
    } finally {
      helper.close();
    }
  }

  /**
   * Writes the column only when it is above 0; a JSONException is printed and the chain continues.
   */
  private Controller checkEmtpyPutLong(JSONObject object, Cursor cursor, String columnName) {
    long value = cursor.getLong(cursor.getColumnIndex(columnName));
    if (value > 0) {
      try {
        object.put(columnName, value);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return this;
  }

  /**
   * Writes the column only when TextUtil.isEmpty reports the value as non-empty.
   */
  private Controller checkEmtpyPutString(JSONObject object, Cursor cursor, String columName) {
    String value = cursor.getString(cursor.getColumnIndex(columName));

    if (!TextUtil.isEmpty(value)) {
      try {
        object.put(columName, value);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return this;
  }

  private Controller checkEmtpyPutInt(JSONObject object, Cursor cursor, String columName) {
    int value = cursor.getInt(cursor.getColumnIndex(columName));
    if (value > 0) {
      try {
        object.put(columName, value);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return this;
  }

  public <T extends DatabaseModel> ArrayList<T> findNotes(Class<T> tClass,
                                                          String[] projection,
                                                          String selection,
                                                          String[] selectionArgs,
                                                          int selectIndex) {

    return findNotes(tClass, projection, selection, selectionArgs, sorts[selectIndex]);
  }

  /**
   * Each row becomes a T through T's constructor that takes a Cursor. A row whose construction
   * throws is reported to Bugly and skipped, so the list may be shorter than the row count. Any
   * other failure is reported too and yields whatever was collected so far.
   */
  public <T extends DatabaseModel> ArrayList<T> findNotes(Class<T> tClass,
                                                          String[] projection,
                                                          String selection,
                                                          String[] selectionArgs,
                                                          String sortOrder) {
    ArrayList<T> notes = new ArrayList<>();

    SQLiteDatabase db = helper.getReadableDatabase();
    try {
      Cursor cursor = db.query("notes", projection,
          selection, selectionArgs, null, null, sortOrder);

      if (cursor != null) {
        while (cursor.moveToNext()) {
          T note = null;
          try {
            note = tClass.getDeclaredConstructor(
                Cursor.class).newInstance(cursor);
            notes.add(note);
          } catch (Exception e) {
            CrashReport.postCatchedException(e, Thread.currentThread());
          }
        }
        cursor.close();
      }
    } catch (Exception e) {
      CrashReport.postCatchedException(e, Thread.currentThread());
      e.printStackTrace();
    } finally {
      helper.close();
    }
    return notes;
  }

  /**
   * Returns null when no row has this id or when the Cursor constructor throws.
   */
  public <T extends DatabaseModel> T findNote(Class<T> tClass, long id) {
    T ret = null;
    SQLiteDatabase db = helper.getReadableDatabase();
    try {
      Cursor cursor = db.query("notes", null, "_id = ?",
          new String[]{String.format(Locale.US, "%d", id)}, null, null, null);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          try {
            ret = tClass.getDeclaredConstructor(
                Cursor.class).newInstance(cursor);
          } catch (Exception e) {
            CrashReport.postCatchedException(e, Thread.currentThread());
          }
        }
        cursor.close();
      } else {
        return null;
      }
    } finally {
      helper.close();
    }
    return ret;
  }


  /**
   * Shifts one sort column by 1 for every listed id, using one "_id = ?" placeholder per id joined
   * with OR. Pin takes priority over plain, and isLabel picks the label variant: isPin and isLabel
   * both true give _label_pinned_sort.
   */
  public void updateSortRange(String[] ids, boolean isPin, boolean add, boolean isLabel) {

    boolean isFirst = false;
    StringBuilder sb = new StringBuilder();

    for (int i = 0; i < ids.length; i++) {
      if (isFirst) {
        sb.append(" OR ");
      } else {
        isFirst = true;
      }
      sb.append("_id")
          .append(" = ?");
    }

    String type = "_sort";

    if (isLabel) {
      type = "_label_sort";
    }

    if (isPin) {
      type = "_pinned_sort";
      if (isLabel) {
        type = "_label_pinned_sort";
      }
    }

    String sql = "update notes set " + type + " = "
        + type + (add ? "+1" : "-1") + " where " + sb.toString();

    SQLiteDatabase db = helper.getWritableDatabase();
    db.execSQL(sql, ids);
  }


  /**
   * Writes the wrapper's sort value into whichever column it names, together with the pinned flag.
   */
  public void updateSort(String id, NoteSortWrapper noteSort) {

    String[] ids = new String[]{id};
    ContentValues values = new ContentValues();
    values.put(noteSort.getSortColumn(), noteSort.getSort());
    values.put("_pinned", noteSort.isPinned() ? 1 : 0);
    updateNotes(ids, values);
  }

  public void addCategoryCounter(long id, int counter) {
    SQLiteDatabase db = helper.getWritableDatabase();
    try {

      String updateSql = "UPDATE notes SET _counter = _counter + ? WHERE _id = ?";

      // The UPDATE goes through rawQuery, and moveToFirst steps the cursor so the statement
      // actually runs; the same pattern is used for every rawQuery update below.
      Cursor cursor = db.rawQuery(updateSql,
          new String[]{
              String.format(Locale.US, "%d", counter),
              String.format(Locale.US, "%d", id)
          });

      if (cursor != null) {
        cursor.moveToFirst();
        cursor.close();
      }
    } finally {
      helper.close();
    }
  }

  /**
   * Returns the _title of the row with that id, or an empty string when no cursor comes back.
   */
  public String getLable(long labelId) {
    SQLiteDatabase db = helper.getReadableDatabase();
    try {
      String label = "";
      Cursor cursor = db.query("notes", null,
          "_id = ?", new String[]{String.format(Locale.US, "%d", labelId)}, null, null, null);

      if (cursor != null) {
        cursor.moveToFirst();
        label = cursor.getString(cursor.getColumnIndex("_title"));
        cursor.close();
      }
      return label;
    } finally {
      helper.close();
    }
  }

  /**
   * Replays each _sql statement stored in the undo table in table order, then empties it, so an
   * undo can be applied only once.
   */
  public void undoDeletion() {
    SQLiteDatabase db = helper.getWritableDatabase();
    try {
      Cursor cursor = db.query("undo", null, null, null, null, null, null);
      if (cursor != null) {

        while (cursor.moveToNext()) {
          String SQL = cursor.getString(cursor.getColumnIndex("_sql"));

          if (SQL != null) {
            Cursor undoCursor = db.rawQuery(SQL, null);
            if (undoCursor != null) {
              undoCursor.moveToFirst();
              undoCursor.close();
            }
          }
        }

        cursor.close();

      }
      clearUndoTable(db);
    } finally {
      helper.close();
    }
  }

  public void clearUndoTable(SQLiteDatabase db) {
    Cursor cursor = db.rawQuery("DELETE FROM undo", null);
    if (cursor != null) {
      cursor.moveToFirst();
      cursor.close();
    }
  }

  public void clearTrash() {
    SQLiteDatabase db = helper.getWritableDatabase();
    try {

      // The undo table is emptied first, so no earlier undo statement can run after the trashed
      // rows are gone.
      clearUndoTable(db);

      db.delete("notes",
          "_trashed = ?",
          new String[]{"1"});

    } finally {
      helper.close();
    }
  }

  public void deleteAllNote() {
    SQLiteDatabase db = helper.getWritableDatabase();
    try {

      // Removes rows of _type 1 and 4 only; labels and other types stay.
      db.delete("notes", "_type = ? or _type = ?",
          new String[]{"1", "4"});

    } finally {
      helper.close();
    }
  }

  /**
   * Deletes the listed rows, then lowers the parent's _counter by the number actually deleted:
   * removing 3 rows under label 7 subtracts 3 from row 7. A parentId of -1 skips the counter
   * change.
   */
  public void deleteNotes(String[] ids, long parentId) {
    SQLiteDatabase db = helper.getWritableDatabase();
    try {

      clearUndoTable(db);

      StringBuilder builder = new StringBuilder();
      boolean isFirst = false;

      for (int i = 0; i < ids.length; i++) {
        if (isFirst) {
          builder.append(" OR ");
        } else {
          isFirst = true;
        }

        builder.append("_id").append(" = ?");
      }
      int count = db.delete("notes", builder.toString(), ids);

      if (parentId != -1) {
        String updateSql = "UPDATE notes SET _counter = _counter - ? WHERE _id = ?";

        Cursor cursor = db.rawQuery(updateSql,
            new String[]{
                String.format(Locale.US, "%d", count),
                String.format(Locale.US, "%d", parentId)
            });

        if (cursor != null) {
          cursor.moveToFirst();
          cursor.close();
        }
      }
    } finally {
      helper.close();
    }
  }

  public void deleteNoteOfLabel(String id) {
    SQLiteDatabase db = helper.getWritableDatabase();
    try {
      clearUndoTable(db);
      // Removes the rows whose _parent is this id; the row with that id itself is not matched.
      db.delete("notes", "_parent = ?", new String[]{id});
    } finally {
      helper.close();
    }
  }

  public void changerNotesColor(String[] ids, int color) {
    ContentValues value = new ContentValues();
    value.put("_color", color);
    // Clearing _theme makes the new color apply without a theme.
    value.put("_theme", "");
    updateNotes(ids, value);
  }

  /**
   * One compiled statement is rebound and executed per note inside a single transaction. If any
   * execution throws, setTransactionSuccessful is never reached and endTransaction rolls back
   * every change.
   */
  public void changerNotesLabel(Label label, List<Note> notes) {

    SQLiteDatabase db = helper.getWritableDatabase();
    try {

      String sql = "UPDATE notes set _parent = ?, _label = ?, _label_pinned_sort = ?, _label_sort = ? where _id = ?";

      SQLiteStatement statement = db.compileStatement(sql);
      db.beginTransaction();
      for (Note note : notes) {
        statement.bindLong(1, label.id);
        statement.bindString(2, label.getTitle());
        statement.bindLong(3, note.getLabelPinSort());
        statement.bindLong(4, note.getLabelSort());
        statement.bindLong(5, note.id);
        statement.execute();
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
      helper.close();
    }
  }

  public void changerNotesCheck(String[] ids, boolean check) {
    ContentValues values = new ContentValues();
    values.put("_checked", check ? 1 : 0);
    updateNotes(ids, values);
  }

  public void updateBody(String id, String body) {
    ContentValues values = new ContentValues();
    values.put("_body", body);
    updateNotes(new String[]{id}, values);
  }

  /**
   * Applies the same values to every listed id through an OR-joined "_id = ?" clause with one
   * placeholder per id.
   */
  public void updateNotes(String[] ids, ContentValues contentValues) {

    SQLiteDatabase db = helper.getWritableDatabase();
    try {

      StringBuilder builder = new StringBuilder();
      boolean isFirst = false;

      for (int i = 0; i < ids.length; i++) {
        if (isFirst) {
          builder.append(" OR ");
        } else {
          isFirst = true;
        }

        builder.append("_id").append(" = ?");
      }

      db.update("notes", contentValues, builder.toString(), ids);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      helper.close();
    }
  }

  /**
   * Resets _theme on every row that uses the given theme value.
   */
  public void deleteSkin(String value) {
    String sql = "update notes set _theme = '' where _theme = ?";

    SQLiteDatabase db = helper.getWritableDatabase();
    db.execSQL(sql, new Object[]{value});
    helper.close();
  }


  /**
   * An existing note (id above -1) is updated from its own getContentValues, and the passed values
   * are not used. A new note takes the next slot in its lists: with max _sort 41 an unpinned note
   * gets 42, and a Note also gets the next _label_sort under its parent. After the insert the
   * parent's _counter grows by 1. Any exception is reported and -1 is returned.
   */
  public <T extends DatabaseModel> long saveNote(T note, ContentValues values) {
    long ret = -1;

    SQLiteDatabase db = helper.getWritableDatabase();
    try {

      if (note.id > -1) {

        db.update("notes",
            note.getContentValues(), "_id = ?",
            new String[]{String.format(Locale.US, "%d", note.id)});
        ret = note.id;
      } else {


        Integer pinned = values.getAsInteger("_pinned");

        if (pinned != null && pinned == 1) {
          if (note instanceof Note) {
            int maxLabelPinSort = getMaxLabelPinSort(((Note) note).parentId);
            values.put("_label_pinned_sort", maxLabelPinSort + 1);
            note.setLabelPinSort(maxLabelPinSort + 1);
          }
          int maxPinSort = getMaxPinSort();
          values.put("_pinned_sort", maxPinSort + 1);
          note.setPinnedSort(maxPinSort + 1);
        } else {
          if (note instanceof Note) {
            int maxLabelSort = getMaxLabelSort(((Note) note).parentId);
            values.put("_label_sort", maxLabelSort + 1);
            note.setLabelSort(maxLabelSort + 1);
          }

          int maxSort = getMaxSort();
          values.put("_sort", maxSort + 1);
          note.setSort(maxSort + 1);
        }


        // The id from insert is written back into the note, so the caller's object now refers to
        // the stored row.
        note.id = db.insert("notes", null, values);
        ret = note.id;

        if (note instanceof Note) {
          String updateSql = "UPDATE notes SET _counter = _counter + 1 WHERE _id = ?";

          Cursor cursor = db.rawQuery(updateSql, new String[]{String.format(Locale.US, "%d", ((Note) note).getParentId())});
          if (cursor != null) {
            cursor.moveToFirst();
            cursor.close();
          }


        }
      }
    } catch (Exception e) {
      CrashReport.postCatchedException(e, Thread.currentThread());
      e.printStackTrace();
      return -1;
    } finally {
      helper.close();
    }

    return ret;
  }

  /**
   * Reads one row into a CheckListBean through getCheckList.
   */
  public CheckListBean findNoteTables(long noteId) {

    SQLiteDatabase db = helper.getReadableDatabase();

    CheckListBean bean = null;
    try {
      Cursor cursor = db.query("notes", null, "_id = ?",
          new String[]{String.format(Locale.US, "%d", noteId)}, null, null, null);
      if (cursor != null) {
        cursor.moveToFirst();
        bean = getCheckList(cursor);
        cursor.close();
      }
    } finally {
      helper.close();
    }
    return bean;
  }

  /**
   * Lets saveToNoteTable read a row's id and parent and hand back the id assigned on insert.
   */
  public interface INoteTableAttribute {
    long getId();

    long getParentId();

    void setId(long id);
  }

  /**
   * Maps the current cursor row to a CheckListBean. Flag columns count as true only when they
   * equal 1, and any exception while reading makes the method return null.
   */
  public CheckListBean getCheckList(Cursor cursor) {
    CheckListBean checkList = new CheckListBean();
    try {
      long _id = cursor.getLong(cursor.getColumnIndex("_id"));
      int type = cursor.getInt(cursor.getColumnIndex("_type"));
      String title = cursor.getString(cursor.getColumnIndex("_title"));

      long date;

      try {
        // _date is stored as text; a value that does not parse as a number is replaced by the
        // current time.
        date = Long.parseLong(cursor.getString(cursor.getColumnIndex("_date")));
      } catch (NumberFormatException e) {
        date = System.currentTimeMillis();
      }

      long modifiedDate = cursor.getLong(cursor.getColumnIndex("_modified_date"));
      int color = cursor.getInt(cursor.getColumnIndex("_color"));
      long parent = cursor.getLong(cursor.getColumnIndex("_parent"));
      String body = cursor.getString(cursor.getColumnIndex("_body"));

      // -1 means no parent, so the label lookup is skipped and no label is set.
      if (parent != -1) {
        checkList.setLabel(getLable(parent));
      }

      String theme = cursor.getString(cursor.getColumnIndex("_theme"));

      boolean remind = cursor.getInt(cursor.getColumnIndex("_reminder_enabled")) == 1;

      long remindTime = cursor.getLong(cursor.getColumnIndex("_reminder_time"));

      int remindFrequency = cursor.getInt(cursor.getColumnIndex("_reminder_frequency"));

      boolean archived = cursor.getInt(cursor.getColumnIndex("_archived")) == 1;
      boolean trashed = cursor.getInt(cursor.getColumnIndex("_trashed")) == 1;

      boolean locked = cursor.getInt(cursor.getColumnIndex("_locked")) == 1;

      boolean checked = cursor.getInt(cursor.getColumnIndex("_checked")) == 1;
      boolean pinned = cursor.getInt(cursor.getColumnIndex("_pinned")) == 1;

      checkList.setId(_id);
      checkList.setType(type);
      checkList.setTitle(title);
      checkList.setCreatedAt(date);
      checkList.setColor(color);
      checkList.setParentId(parent);
      checkList.setBody(body);
      checkList.setTheme(theme);
      checkList.setReminderEnabled(remind);
      checkList.setRemindFrequency(remindFrequency);
      checkList.setRemindTime(remindTime);
      checkList.setArchived(archived);
      checkList.setTrashed(trashed);
      checkList.setLocked(locked);
      checkList.setCheck(checked);
      checkList.setModifiedDate(modifiedDate);
      checkList.setPinned(pinned);
      return checkList;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Works like saveNote without label sorts: an update when the id is above -1, otherwise an
   * insert with the next _pinned_sort or _sort. The parent's _counter grows only when the parent
   * id is positive. Errors are swallowed and return -1.
   */
  public long saveToNoteTable(INoteTableAttribute table, ContentValues values) {
    long ret = -1;

    SQLiteDatabase db = helper.getWritableDatabase();
    try {

      if (table.getId() > -1) {
        db.update("notes", values, "_id = ?",
            new String[]{String.format(Locale.US, "%d", table.getId())});
        ret = table.getId();
      } else {
        Integer pinned = values.getAsInteger("_pinned");

        if (pinned != null && pinned == 1) {
          values.put("_pinned_sort", getMaxPinSort() + 1);
        } else {
          values.put("_sort", getMaxSort() + 1);
        }
        ret = db.insert("notes", null, values);
        table.setId(ret);
        if (table.getParentId() > 0) {
          String updateSql = "UPDATE notes SET _counter = _counter + 1 WHERE _id = ?";
          Cursor cursor = db.rawQuery(updateSql,
              new String[]{String.format(Locale.US, "%d", table.getParentId())});
          if (cursor != null) {
            cursor.moveToFirst();
            cursor.close();
          }
        }
      }
    } catch (Exception e) {
      return -1;
    } finally {
      helper.close();
    }
    return ret;
  }


  /**
   * Unlike saveNote, an insert here assigns no sort values, and the passed values are used for
   * both update and insert. A Note insert still bumps its parent's _counter.
   */
  public <T extends DatabaseModel> long updateNote(T t, ContentValues values) {
    long ret = -1;

    SQLiteDatabase db = helper.getWritableDatabase();
    try {

      if (t.id > -1) {
        db.update("notes",
            values,
            "_id = ?",
            new String[]{String.format(Locale.US, "%d", t.id)});
        ret = t.id;
      } else {
        t.id = db.insert("notes", null, values);

        if (t instanceof Note) {
          String updateSql = "UPDATE notes SET _counter = _counter + 1 WHERE _id = ?";


          Cursor cursor = db.rawQuery(updateSql, new String[]{String.format(Locale.US, "%d", ((Note) t).getParentId())});
          if (cursor != null) {
            cursor.moveToFirst();
            cursor.close();
          }
        }
        ret = t.id;
      }
    } catch (Exception e) {
      return -1;
    } finally {
      helper.close();
    }
    return ret;
  }

  /**
   * Returns the number of rows updated, or 0 when the update throws.
   */
  public long updateNotes(String whereClause, String[] args, ContentValues values) {
    long ret = 0;
    SQLiteDatabase db = helper.getWritableDatabase();
    try {
      ret = db.update("notes",
          values, whereClause, args);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      helper.close();
    }
    return ret;
  }

  /**
   * Each label's sort becomes its position in the list. The entry with id -3 is not stored in the
   * table; its position goes to AppConfig instead.
   */
  public void updateLabelSort(ArrayList<Label> labels) {
    SQLiteDatabase db = helper.getWritableDatabase();  //更新标签排序
    db.beginTransaction();
    for (int i = 0; i < labels.size(); i++) {
      Label label = labels.get(i);
      if (label.id == -3) {
        AppConfig.getInstance().setAllIndex(i);
        continue;
      }

      label.setSort(i);

      db.update("notes",
          label.getSortContentValues(),
          "_id = ?",
          new String[]{String.format(Locale.US, "%d", label.id)});
    }
    db.setTransactionSuccessful();
    db.endTransaction();
  }

  public void trashNotes(String[] ids) { //删除
    trashNotes(ids, true);
  }

  /**
   * Restored rows also go to the end of the _sort order.
   */
  public void unTrashNotes(String[] ids) {
    trashNotes(ids, false);
  }

  /**
   * Trashing or restoring always unpins the rows. On restore every id in one call receives the
   * same _sort, one above the current maximum.
   */
  private void trashNotes(String[] ids, boolean trash) {

    SQLiteDatabase db = helper.getWritableDatabase();

    ContentValues values = new ContentValues();

    values.put("_trashed", trash ? "1" : "0");

    values.put("_pinned", 0);

    if (!trash) {
      values.put("_sort", getMaxSort() + 1);
    }

    try {
      //允许删除多个
      StringBuilder builder = new StringBuilder();
      boolean isFirst = false;

      for (int i = 0; i < ids.length; i++) {
        if (isFirst) {
          builder.append(" OR ");
        } else {
          isFirst = true;
        }

        builder.append("_id").append(" = ?");
      }

      db.update(
          "notes",
          values, builder.toString(),
          ids
      );


    } catch (Exception e) {
      e.printStackTrace();
    }

  }
}
