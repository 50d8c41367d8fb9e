/*
 * Keeps analytics events in a local SQLite table until ReportHandler uploads them. save appends a
 * row stamped with the current time. load reads the oldest rows by autoincrement id and fills each
 * InternalInfo's rowId and time, and delete then removes exactly those rows in one transaction.
 * All three share one helper under the instance lock, and each does nothing until init has run.
 */
package com.elvano.analysis.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvano.analysis.AnalysisLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The store of events waiting to be sent: one SQLite table, oldest first.
 */
public class DataHandler {

    private static final String TAG = "DataHandler";
    private static final String DB_NAME = "analysis.db";
    private static final String TABLE = "events";

    private SQLiteOpenHelper helper;

    /**
     * Holder idiom: the JVM builds the singleton on the first getInstance call, thread-safely and
     * without explicit locking.
     */
    private static class InstanceImpl {
        private static final DataHandler mInstance = new DataHandler();
    }

    private DataHandler() {
    }

    public static DataHandler getInstance() {
        return InstanceImpl.mInstance;
    }

    public synchronized void init(Context context, boolean isForeign) {
        if (helper != null) {
            // Closing the previous helper lets init run again without leaving its database open.
            helper.close();
        }
        // Opening is lazy: the file is created, and onCreate run, on the first getReadableDatabase
        // or getWritableDatabase call.
        helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id TEXT,"
                        + " event_label TEXT, description TEXT, stack TEXT, extra TEXT, create_time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized void save(InternalInfo info) {
        // An event saved before init is dropped, with only a warning logged.
        if (helper == null) {
            AnalysisLog.w(TAG, "save: not initialised");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("event_id", info.getEventId());
        values.put("event_label", info.getEventLabel());
        values.put("description", info.getDescription());
        values.put("stack", info.getStack());
        values.put("extra", info.getExtra());
        // The row's time is when it was stored. load hands it back as InternalInfo.time.
        values.put("create_time", System.currentTimeMillis());
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    /** Up to limit stored events, oldest first. */
    synchronized List<InternalInfo> load(int limit) {
        List<InternalInfo> list = new ArrayList<InternalInfo>();
        if (helper == null) {
            return list;
        }
        // Ordering by _id gives insertion order, and limit becomes the SQL LIMIT, so load(100)
        // returns at most the 100 oldest rows.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "_id",
                String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                InternalInfo info = new InternalInfo();
                // rowId and time are package-private fields, set here so delete can later match
                // these exact rows.
                info.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                info.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
                info.setEventLabel(cursor.getString(cursor.getColumnIndex("event_label")));
                info.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                info.setStack(cursor.getString(cursor.getColumnIndex("stack")));
                info.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
                info.time = cursor.getLong(cursor.getColumnIndex("create_time"));
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Drops the given events once they are sent. */
    synchronized void delete(List<InternalInfo> sent) {
        if (helper == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction makes the batch delete all-or-nothing and commits once, not once per
        // row.
        db.beginTransaction();
        try {
            for (InternalInfo info : sent) {
                // Matching both id and stored time removes only rows that load returned. An
                // InternalInfo built by hand has rowId 0, which no autoincrement row has.
                db.delete(TABLE, "_id = ? AND create_time = ?",
                        new String[] {String.valueOf(info.rowId), String.valueOf(info.time)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
