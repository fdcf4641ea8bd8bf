/*
 * Keeps one row per visited geotag in the visited_geotags table, holding an id and a lastVisited
 * long, and reads and writes it with blocking Room calls. The constructor compiles the insert and
 * the two delete statements once, and every call on this instance reuses them. Each write first
 * checks that no suspending transaction is open. It then borrows its statement, runs it inside its
 * own transaction, and hands the statement back in a finally block. The lookup builds a fresh
 * pooled query, maps at most the first matching row, and always releases the cursor and the query.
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

/**
 * Blocking DAO over visited_geotags, in the form of CancelledGeotagDao_Impl.
 */
public final class VisitedGeotagDao_Impl implements VisitedGeotagDao {
    /**
     * Source of every compiled statement and of the transactions that wrap each write.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<VisitedGeotagEntity> __insertionAdapterOfVisitedGeotagEntity;
    private final SharedSQLiteStatement __preparedStmtOfDelete;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public VisitedGeotagDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE means an id already present is overwritten. Inserting id "a" with 100
        // and then "a" with 200 leaves a single row with lastVisited 200.
        this.__insertionAdapterOfVisitedGeotagEntity = new EntityInsertionAdapter<VisitedGeotagEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `visited_geotags` (`id`,`lastVisited`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VisitedGeotagEntity value) {
                // A null id is bound as SQL NULL instead of failing here, so any rejection comes
                // from the table's own constraints.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                stmt.bindLong(2, value.getLastVisited());
            }
        };
        // A SharedSQLiteStatement compiles once and is lent out by acquire; every acquire must be
        // matched by release, or later callers have to build a new statement.
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // LIKE matches the id as a pattern, so % and _ inside geotagId act as wildcards,
                // and SQLite compares ASCII letters without regard to case.
                return "DELETE FROM visited_geotags WHERE id LIKE ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM visited_geotags";
            }
        };
    }

    @Override
    public void insertAll(final VisitedGeotagEntity... visitedGeotags) {
        // Stops the call if a suspending Room transaction is open, because this blocking path
        // would run outside it.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // All entities go in under one transaction. If the third of three fails,
            // setTransactionSuccessful is skipped and endTransaction rolls back the first two as
            // well.
            this.__insertionAdapterOfVisitedGeotagEntity.insert(visitedGeotags);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void delete(final String geotagId) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDelete.acquire();
        // A null geotagId binds NULL, and `id LIKE NULL` is never true, so nothing is deleted.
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
            // The statement is handed back only after the transaction ends, and this runs on
            // failure too, so it can be lent out again.
            this.__preparedStmtOfDelete.release(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // The statement has no parameters, so it can run as soon as it is acquired.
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
    public VisitedGeotagEntity findByGeotagKey(final String geotagId) {
        VisitedGeotagEntity _result;
        // The second argument is the number of bind slots the query text needs, which here is the
        // single ? for the id.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM visited_geotags WHERE id LIKE ?", 1);
        if (geotagId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, geotagId);
        }
        this.__db.assertNotSuspendingTransaction();
        // The cursor is read in place without copying, so it must stay open until the mapping
        // below is done.
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Columns are looked up by name, and the lookup throws if the table no longer has
            // them.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfLastVisited = CursorUtil.getColumnIndexOrThrow(_cursor, "lastVisited");
            // Only the first row is mapped. If a pattern matches several rows the rest are
            // ignored, and no match returns null.
            if (_cursor.moveToFirst()) {
                String _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
                long _tmpLastVisited = _cursor.getLong(_cursorIndexOfLastVisited);
                _result = new VisitedGeotagEntity(_tmpId, _tmpLastVisited);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Room asks for this list of type converters. It is empty because both columns map straight to
     * String and long.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
