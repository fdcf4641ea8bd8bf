/*
 * Reads and writes the cancelled_geotags table, where each row pairs a geotag id with a
 * cancelledOn number. Writes go through an insertion adapter or one of two reusable delete
 * statements, each run inside a transaction on the database passed to the constructor. The lookup
 * uses a pooled query whose cursor and statement are closed and released in a finally block.
 */
package com.valnonex.travelstoryssdk.data.cache;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class CancelledGeotagDao_Impl implements CancelledGeotagDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<CancelledGeotagEntity> __insertionAdapterOfCancelledGeotagEntity;
    /**
     * Shared statements are compiled once and reused: acquire hands one out and release returns it
     * for the next call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDelete;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public CancelledGeotagDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCancelledGeotagEntity = new EntityInsertionAdapter<CancelledGeotagEntity>(__db) {
            @Override
            public String createQuery() {
                // REPLACE makes cancelling an id again overwrite its cancelledOn instead of
                // failing on the primary key.
                return "INSERT OR REPLACE INTO `cancelled_geotags` (`id`,`cancelledOn`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CancelledGeotagEntity value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                // cancelledOn is a primitive long, so it is always bound as a number; a null id
                // binds NULL, which the NOT NULL id column with no default makes SQLite reject.
                stmt.bindLong(2, value.getCancelledOn());
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // LIKE treats % and _ in the argument as wildcards and, in SQLite, matches ASCII
                // letters regardless of case, so one call can remove several rows; a null argument
                // matches nothing.
                return "DELETE FROM cancelled_geotags WHERE id LIKE ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM cancelled_geotags";
            }
        };
    }

    @Override
    public void insertAll(final CancelledGeotagEntity... cancelledGeotags) {
        // All entities go in one transaction, so a failure on any of them leaves none written;
        // calling with no entities commits an empty transaction.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfCancelledGeotagEntity.insert(cancelledGeotags);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void delete(final String geotagId) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDelete.acquire();
        if (geotagId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, geotagId);
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // The statement is released even when the delete throws, so later calls can still
            // acquire it.
            this.__preparedStmtOfDelete.release(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public CancelledGeotagEntity findByGeotagId(final String geotagId) {
        CancelledGeotagEntity _result;
        // The query comes from a pool sized for one argument and must be released afterward, which
        // the finally block does.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM cancelled_geotags WHERE id LIKE ?", 1);
        if (geotagId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, geotagId);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfCancelledOn = CursorUtil.getColumnIndexOrThrow(_cursor, "cancelledOn");
            // The same LIKE matching can find several rows; only the first the cursor yields is
            // returned, and null when none match, as with a null geotagId.
            if (_cursor.moveToFirst()) {
                String _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
                long _tmpCancelledOn = _cursor.getLong(_cursorIndexOfCancelledOn);
                _result = new CancelledGeotagEntity(_tmpId, _tmpCancelledOn);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        // Both columns are plain text and integer, so no converter classes are reported.
        return Collections.emptyList();
    }
}
