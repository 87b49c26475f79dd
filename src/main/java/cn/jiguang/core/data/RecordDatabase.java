/*
 * An SQLite helper held as a process singleton bound to the application context. Callers open it
 * for reading or writing, which stores the handle in a field that every query and write then uses,
 * and close it to drop that handle. Queries return a cursor already on its first row, or null when
 * nothing matches, and readRecord turns the current row into a CacheRecord by column position.
 * update replaces every counter with the values passed, so any adding up happens in the caller.
 */
package cn.jiguang.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

// The request statistics, one row per key, that ReportManager counts and reports.
public final class RecordDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "report_records";
    /**
     * readRecord reads by index, so this order fixes the mapping: index 0 is record_key and 5
     * through 10 are failed to reserved; keep it in step with the table created in onCreate.
     */
    private static final String[] COLUMNS = {"record_key", "app_key", "address", "date", "type", "failed",
            "total", "fast", "medium", "slow", "reserved"};
    /**
     * Created once by getInstance under the class lock.
     */
    private static RecordDatabase instance;

    /**
     * Set by open; it must be non-null before contains, query, insert, update, getStatistic or
     * clear run, and close sets it back to null.
     */
    private SQLiteDatabase database;

    private RecordDatabase(Context context) {
        super(context, "report_records.db", null, 1);
    }

    public static synchronized RecordDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context keeps a passed-in activity from being held for the
            // singleton's lifetime.
            instance = new RecordDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (record_key TEXT PRIMARY KEY, app_key TEXT, address TEXT, date TEXT,"
                + " type TEXT, failed INTEGER, total INTEGER, fast INTEGER, medium INTEGER, slow INTEGER, reserved INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean open(boolean writable) {
        try {
            // The first call may create the file and run onCreate.
            database = writable ? getWritableDatabase() : getReadableDatabase();
            return true;
        } catch (SQLiteException e) {
            database = null;
            return false;
        }
    }

    @Override
    public synchronized void close() {
        // Clearing the handle first means later calls see null rather than a closed database.
        database = null;
        super.close();
    }

    public boolean contains(String key) {
        // Counts matching rows; the primary key limits that count to 0 or 1.
        return DatabaseUtils.queryNumEntries(database, TABLE, "record_key = ?", new String[]{key}) > 0;
    }

    // The key's row, the cursor on it; null when there is none.
    public Cursor query(String key) {
        return first(database.query(TABLE, COLUMNS, "record_key = ?", new String[]{key}, null, null, null));
    }

    // The rows with failed requests.
    public Cursor querySummaries() {
        return first(database.query(TABLE, COLUMNS, "failed > 0", null, null, null, null));
    }

    // The rows with timed requests.
    public Cursor queryDetails() {
        return first(database.query(TABLE, COLUMNS, "fast + medium + slow > 0", null, null, null, null));
    }

    private static Cursor first(Cursor cursor) {
        // Moving to the first row fails on an empty result, and that cursor is closed here, so
        // callers only ever receive and close non-null cursors.
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    public CacheRecord readRecord(Cursor cursor) {
        // A cursor that is not on a row, such as one moved past the last, gives null.
        if (cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast()) {
            return null;
        }
        return new CacheRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8),
                cursor.getInt(9), cursor.getInt(10));
    }

    public void insert(String key, String appKey, String address, String date, String type, int failed, int total,
                       int fast, int medium, int slow, int reserved) {
        // A duplicate key breaks the primary key, and SQLiteDatabase.insert then returns -1
        // instead of throwing, so choose between insert and update with contains.
        database.insert(TABLE, null, values(key, appKey, address, date, type, failed, total, fast, medium, slow, reserved));
    }

    public void update(String key, String appKey, String address, String date, String type, int failed, int total,
                       int fast, int medium, int slow, int reserved) {
        // Overwrites every column of the key's row; nothing changes when the key is absent.
        database.update(TABLE, values(key, appKey, address, date, type, failed, total, fast, medium, slow, reserved),
                "record_key = ?", new String[]{key});
    }

    private static ContentValues values(String key, String appKey, String address, String date, String type,
                                        int failed, int total, int fast, int medium, int slow, int reserved) {
        ContentValues values = new ContentValues();
        values.put("record_key", key);
        values.put("app_key", appKey);
        values.put("address", address);
        values.put("date", date);
        values.put("type", type);
        values.put("failed", failed);
        values.put("total", total);
        values.put("fast", fast);
        values.put("medium", medium);
        values.put("slow", slow);
        values.put("reserved", reserved);
        return values;
    }

    // All requests counted when total, else the failed ones.
    public long getStatistic(boolean total) {
        // SUM over no rows is NULL, which IFNULL turns into 0; rows with failed counts 2 and 3
        // give 5.
        return DatabaseUtils.longForQuery(database, "SELECT IFNULL(SUM(" + (total ? "total" : "failed") + "), 0) FROM " + TABLE, null);
    }

    public void clear() {
        // Deletes every row but keeps the table.
        database.delete(TABLE, null, null);
    }
}
