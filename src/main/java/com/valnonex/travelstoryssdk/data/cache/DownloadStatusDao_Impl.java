/*
 * Stores one download status per route key in download_statuses, turning each DownloadStatus into
 * text with a Converters instance on write and back again on read. Inserts and deletes run in
 * transactions on the database given to the constructor, the delete through a reusable compiled
 * statement. getAll and findByRouteKey run pooled queries whose cursors and statements are closed
 * and released in finally blocks.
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

import com.valnonex.travelstoryssdk.data.model.DownloadStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DownloadStatusDao_Impl implements DownloadStatusDao {
    /**
     * One Converters instance per DAO serves both directions: jsonToDownloadStatus when binding
     * and fromString when reading.
     */
    private final Converters __converters = new Converters();
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<DownloadStatusEntity> __insertionAdapterOfDownloadStatusEntity;
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    public DownloadStatusDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDownloadStatusEntity = new EntityInsertionAdapter<DownloadStatusEntity>(__db) {
            @Override
            public String createQuery() {
                // REPLACE means inserting a routeKey that already exists overwrites its status
                // instead of failing.
                return "INSERT OR REPLACE INTO `download_statuses` (`routeKey`,`ds`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadStatusEntity value) {
                if (value.getRouteKey() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getRouteKey());
                }
                // The ds value is bound as the text the converter returns; if that is null, NULL
                // is bound, and the NOT NULL ds column with no default makes the insert abort,
                // which rolls back the whole batch in insertAll.
                String _tmp = DownloadStatusDao_Impl.this.__converters.jsonToDownloadStatus(value.getDs());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The key must match exactly, so one call removes at most one route. A null key
                // removes none.
                return "DELETE FROM download_statuses WHERE routeKey = ?";
            }
        };
    }

    @Override
    public void insertAll(final DownloadStatusEntity... downloadStatuses) {
        // The whole batch shares one transaction, so either every entity is stored or, on a
        // failure, none is; a later entity repeating a routeKey replaces the earlier one, so
        // inserting ("a", s1) then ("a", s2) leaves a single row holding s2.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfDownloadStatusEntity.insert(downloadStatuses);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void delete(final String routeKey) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDelete.acquire();
        if (routeKey == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, routeKey);
        }
        this.__db.beginTransaction();
        try {
            // The count of removed rows is not used; deleting a key that is not stored is not an
            // error.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDelete.release(_stmt);
        }
    }

    @Override
    public List<DownloadStatusEntity> getAll() {
        String _tmpRouteKey;
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM download_statuses", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfRouteKey = CursorUtil.getColumnIndexOrThrow(_cursor, "routeKey");
            int _cursorIndexOfDs = CursorUtil.getColumnIndexOrThrow(_cursor, "ds");
            // The list is sized from the row count up front; an empty table yields an empty list,
            // never null.
            List<DownloadStatusEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                if (_cursor.isNull(_cursorIndexOfRouteKey)) {
                    _tmpRouteKey = null;
                } else {
                    _tmpRouteKey = _cursor.getString(_cursorIndexOfRouteKey);
                }
                String _tmp = _cursor.isNull(_cursorIndexOfDs) ? null : _cursor.getString(_cursorIndexOfDs);
                // Each stored ds text goes back through fromString, so the entity holds whatever
                // that converter builds from it.
                DownloadStatus _tmpDs = this.__converters.fromString(_tmp);
                _result.add(new DownloadStatusEntity(_tmpRouteKey, _tmpDs));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public DownloadStatusEntity findByRouteKey(final String routeKey) {
        DownloadStatusEntity _result;
        // An exact match on the primary key finds at most one row; a null argument compares as
        // unknown and finds none.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM download_statuses WHERE routeKey = ?", 1);
        if (routeKey == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, routeKey);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfRouteKey = CursorUtil.getColumnIndexOrThrow(_cursor, "routeKey");
            int _cursorIndexOfDs = CursorUtil.getColumnIndexOrThrow(_cursor, "ds");
            // Only the first row whose key matches exactly is returned, and null when none does.
            if (_cursor.moveToFirst()) {
                String _tmpRouteKey = _cursor.isNull(_cursorIndexOfRouteKey) ? null : _cursor.getString(_cursorIndexOfRouteKey);
                String _tmp = _cursor.isNull(_cursorIndexOfDs) ? null : _cursor.getString(_cursorIndexOfDs);
                DownloadStatus _tmpDs = this.__converters.fromString(_tmp);
                _result = new DownloadStatusEntity(_tmpRouteKey, _tmpDs);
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
        // The list is empty; the Converters instance used here is created by this class itself.
        return Collections.emptyList();
    }
}
