/*
 * Creates and migrates the SQLite notes database, and counts open requests so that the helper
 * closes only when the last user closes it. onCreate builds the full current schema plus an undo
 * table, while onUpgrade replays each version step after the stored one in order. Every
 * getWritableDatabase or getReadableDatabase call raises a counter under mLock and every close
 * lowers it, so callers must pair each open with one close.
 */
package minovex.daily.note.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class OpenHelper extends SQLiteOpenHelper {
    /**
     * Number of open calls not yet matched by close; it is read and changed only while holding
     * mLock.
     */
    private int dbOpenCount = 0;
    private Object mLock = new Object();
    public OpenHelper(Context context, boolean bInMemory) {
        // A null name gives an in-memory database. The version, 6, must match the highest case in
        // onUpgrade, and the error handler only logs the path of a corrupt database.
        super(context, bInMemory ? null : "notes.db", null, 6, db -> {
            Log.w("DB_DBG", "onCorruption at DataBase(" + db.getPath() + ")");
        });
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Fresh installs get every column from here and never run onUpgrade, so a column added in
        // an upgrade step must also be added to this statement.
        String create_table_sqls =
                "CREATE TABLE IF NOT EXISTS notes " +
                        "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " _parent INTEGER DEFAULT -1," +
                        " _title TEXT DEFAULT ''," +
                        " _body TEXT DEFAULT ''," +
                        " _type INTEGER DEFAULT 0," +
                        " _checked INTEGER DEFAULT 0," +
                        " _pinned INTEGER DEFAULT 0," +
                        " _pinned_sort INTEGER DEFAULT 0," +
                        " _sort INTEGER DEFAULT 0," +
                        " _label_pinned_sort INTEGER DEFAULT 0," +
                        " _label_sort INTEGER DEFAULT 0," +
                        " _archived INTEGER DEFAULT 0," +
                        " _trashed INTEGER DEFAULT 0," +
                        " _color INTEGER DEFAULT 0," +
                        " _theme TEXT DEFAULT ''," +
                        " _remind INTEGER DEFAULT 0," +
                        " _locked INTEGER DEFAULT 0," +
                        " _location TEXT DEFAULT ''," +
                        " _weather TEXT DEFAULT ''," +
                        " _favourite INTEGER DEFAULT 0," +
                        " _counter INTEGER DEFAULT 0," +
                        " _date TEXT DEFAULT ''," +
                        " _modified_date LONG DEFAULT 0," +
                        " _extra TEXT DEFAULT ''," +
                        " _label TEXT DEFAULT ''," +
                        " _reminder_enabled INTEGER DEFAULT 0," +
                        " _reminder_time LONG DEFAULT 0," +
                        " _reminder_frequency INTEGER DEFAULT 0" +
                        ")";

        db.execSQL(create_table_sqls);

        // for undo
        db.execSQL("CREATE TABLE IF NOT EXISTS undo (_sql TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int _old, int _new) {
        // Runs each step after the stored version; going from 3 to 6 runs upgradeV4, upgradeV5 and
        // upgradeV6 in that order, and each step relies on the columns added by the earlier ones.
        for (int i = _old+1; i <= _new; ++i) {
            switch (i) {
                case 2:
                    upgradeV2(db);
                    break;
                case 3:
                    upgradeV3(db);
                    break;
                case 4:
                    upgradeV4(db);
                    break;
                case 5:
                    upgradeV5(db);
                    break;
                case 6:
                    upgradeV6(db);
                    break;
            }
        }
    }

    private void upgradeV2(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE notes ADD _label TEXT DEFAULT ''");
        // The plain drop statement requires the trigger to exist on a version-1 database.
        db.execSQL("drop trigger _t1_dn");
    }

    private void upgradeV3(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE notes ADD _reminder_enabled INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE notes ADD _reminder_time LONG");
        db.execSQL("ALTER TABLE notes ADD _reminder_frequency INTEGER DEFAULT 0");
    }

    private void upgradeV4(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE notes ADD _modified_date LONG DEFAULT '0'");
    }

    private void upgradeV5(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE notes ADD _pinned_sort INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE notes ADD _sort INTEGER DEFAULT 0");
        // Seeds the new sort key with the row id, so existing notes keep their id order; note 7
        // gets _sort 7.
        db.execSQL("update notes set _sort = _id");
        // Fills modified dates from _date only for rows still holding the 0 default set by
        // upgradeV4.
        db.execSQL("update notes set _modified_date = _date where _modified_date = 0");
    }

    private void upgradeV6(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE notes ADD _label_sort INTEGER DEFAULT '0'");
        db.execSQL("ALTER TABLE notes ADD _label_pinned_sort INTEGER DEFAULT '0'");
        // Seeds both label orderings from _id, as upgradeV5 does for the general order.
        db.execSQL("update notes set _label_pinned_sort = _id");
        db.execSQL("update notes set _label_sort = _id");
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // The count is raised before the open under the same lock that close uses, so a concurrent
        // close cannot drop the count to zero in between.
        synchronized (mLock) {
            ++dbOpenCount;
            return super.getWritableDatabase();
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        synchronized (mLock) {
            ++dbOpenCount;
            return super.getReadableDatabase();
        }
    }

    @Override
    public void close() {
        synchronized (mLock) {
            --dbOpenCount;
            // Only the close that brings the count back to zero closes the underlying helper.
            if (dbOpenCount == 0) {
                super.close();
            }
        }
    }
}
