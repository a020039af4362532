package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The log upload history: a SQLite table "log" of LogRecords in the database file the caller
 * names. Each call opens the database and closes it again, so short-lived instances leak nothing.
 */
public class LogDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "log";

    public LogDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "loggingId TEXT NOT NULL, timestamp INTEGER NOT NULL, type INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only one.
    }

    /** Adds a sent log; context is the callers' and the helper's own is used. */
    public void insertRecord(Context context, String loggingId, long timestamp, int type) {
        ContentValues values = new ContentValues();
        values.put("loggingId", loggingId);
        values.put("timestamp", timestamp);
        values.put("type", type);
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.insert(TABLE, null, values);
        } finally {
            close();
        }
    }

    /** The sent logs, newest first; context is the callers' and the helper's own is used. */
    public ArrayList<LogRecord> queryRecords(Context context) {
        ArrayList<LogRecord> records = new ArrayList<LogRecord>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, new String[] {"loggingId", "timestamp", "type"},
                    null, null, null, null, "timestamp DESC, _id DESC");
            while (cursor.moveToNext()) {
                LogRecord record = new LogRecord();
                record.loggingId = cursor.getString(0);
                record.timestamp = cursor.getLong(1);
                record.type = cursor.getInt(2);
                records.add(record);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return records;
    }
}
