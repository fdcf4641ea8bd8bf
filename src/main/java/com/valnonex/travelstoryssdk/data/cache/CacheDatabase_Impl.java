/*
 * Backs a local cache with a Room database of three tables: download statuses keyed by route,
 * visited geotags and cancelled geotags, each row one text key plus one value. createOpenHelper
 * wires a delegate that creates, drops, validates and opens the schema. Its onOpen stores the live
 * database and starts the invalidation tracker, which createInvalidationTracker builds over the
 * same three tables. The DAO accessors each hand out one implementation, built on first use and
 * shared afterward, and every DAO runs its SQL through this database. clearAllTables empties all
 * tables together and then compacts the file.
 */
package com.valnonex.travelstoryssdk.data.cache;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database over three cache tables at schema version 1. Each DAO is built lazily, once per
 * database instance.
 */
public final class CacheDatabase_Impl extends CacheDatabase {
    /**
     * Each DAO field is volatile so that the unlocked read in its accessor sees a fully built
     * instance once another thread has set it; null means that DAO has not been requested yet.
     */
    private volatile CancelledGeotagDao _cancelledGeotagDao;
    private volatile DownloadStatusDao _downloadStatusDao;
    private volatile VisitedGeotagDao _visitedGeotagDao;

    /**
     * Room calls this to build the helper that opens the file named in configuration; the delegate
     * below decides schema work, while the configured factory decides how SQLite itself is opened.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 1 is compared with the version on disk to choose between create, migrate and
        // plain open. The first hash passed after this delegate must equal the identity hash
        // written into room_master_table below.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Each primary key is a single NOT NULL text column, so each table holds at most
                // one row per key; IF NOT EXISTS lets this run on a file that already has some of
                // the tables.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `download_statuses` (`routeKey` TEXT NOT NULL, `ds` TEXT NOT NULL, PRIMARY KEY(`routeKey`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `visited_geotags` (`id` TEXT NOT NULL, `lastVisited` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `cancelled_geotags` (`id` TEXT NOT NULL, `cancelledOn` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // The master table keeps the schema identity so that later opens can read it back
                // and compare it with the expected hash, detecting a schema that changed without a
                // version change.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '41db3a2c4c60485b71c57741dd43bb3d')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Runs on destructive migration: only the three cache tables are dropped, and the
                // registered callbacks hear onDestructiveMigration after the drop, so they see the
                // emptied schema.
                _db.execSQL("DROP TABLE IF EXISTS `download_statuses`");
                _db.execSQL("DROP TABLE IF EXISTS `visited_geotags`");
                _db.execSQL("DROP TABLE IF EXISTS `cancelled_geotags`");
                if (CacheDatabase_Impl.this.mCallbacks != null) {
                    int _size = CacheDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) CacheDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Fires only for a newly created file, after createAllTables; mCallbacks is null
                // when no callbacks were registered, hence the check.
                if (CacheDatabase_Impl.this.mCallbacks != null) {
                    int _size = CacheDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) CacheDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored and the invalidation tracker started before user
                // callbacks run, so a callback that queries or observes tables finds both ready.
                CacheDatabase_Impl.this.mDatabase = _db;
                CacheDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (CacheDatabase_Impl.this.mCallbacks != null) {
                    int _size = CacheDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) CacheDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected shapes are rebuilt and compared with what TableInfo.read finds on disk;
                // in each Column, true marks NOT NULL and the next argument is the primary-key
                // position, 1 for the key column and 0 for the value column.
                HashMap<String, TableInfo.Column> _columnsDownloadStatuses = new HashMap<>(2);
                _columnsDownloadStatuses.put("routeKey", new TableInfo.Column("routeKey", "TEXT", true, 1, null, 1));
                _columnsDownloadStatuses.put("ds", new TableInfo.Column("ds", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysDownloadStatuses = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesDownloadStatuses = new HashSet<>(0);
                TableInfo _infoDownloadStatuses = new TableInfo("download_statuses", _columnsDownloadStatuses, _foreignKeysDownloadStatuses, _indicesDownloadStatuses);
                TableInfo _existingDownloadStatuses = TableInfo.read(_db, "download_statuses");
                // The first mismatching table ends validation with a message showing expected and
                // found shapes; a false result makes the open fail instead of using a wrong
                // schema.
                if (!_infoDownloadStatuses.equals(_existingDownloadStatuses)) {
                    return new RoomOpenHelper.ValidationResult(false, "download_statuses(com.valnonex.travelstoryssdk.data.cache.DownloadStatusEntity).\n Expected:\n" + _infoDownloadStatuses + "\n Found:\n" + _existingDownloadStatuses);
                }
                HashMap<String, TableInfo.Column> _columnsVisitedGeotags = new HashMap<>(2);
                _columnsVisitedGeotags.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                _columnsVisitedGeotags.put("lastVisited", new TableInfo.Column("lastVisited", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysVisitedGeotags = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesVisitedGeotags = new HashSet<>(0);
                TableInfo _infoVisitedGeotags = new TableInfo("visited_geotags", _columnsVisitedGeotags, _foreignKeysVisitedGeotags, _indicesVisitedGeotags);
                TableInfo _existingVisitedGeotags = TableInfo.read(_db, "visited_geotags");
                if (!_infoVisitedGeotags.equals(_existingVisitedGeotags)) {
                    return new RoomOpenHelper.ValidationResult(false, "visited_geotags(com.valnonex.travelstoryssdk.data.cache.VisitedGeotagEntity).\n Expected:\n" + _infoVisitedGeotags + "\n Found:\n" + _existingVisitedGeotags);
                }
                HashMap<String, TableInfo.Column> _columnsCancelledGeotags = new HashMap<>(2);
                _columnsCancelledGeotags.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                _columnsCancelledGeotags.put("cancelledOn", new TableInfo.Column("cancelledOn", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysCancelledGeotags = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesCancelledGeotags = new HashSet<>(0);
                TableInfo _infoCancelledGeotags = new TableInfo("cancelled_geotags", _columnsCancelledGeotags, _foreignKeysCancelledGeotags, _indicesCancelledGeotags);
                TableInfo _existingCancelledGeotags = TableInfo.read(_db, "cancelled_geotags");
                if (!_infoCancelledGeotags.equals(_existingCancelledGeotags)) {
                    return new RoomOpenHelper.ValidationResult(false, "cancelled_geotags(com.valnonex.travelstoryssdk.data.cache.CancelledGeotagEntity).\n Expected:\n" + _infoCancelledGeotags + "\n Found:\n" + _existingCancelledGeotags);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "41db3a2c4c60485b71c57741dd43bb3d", "348b1b71aaa8fd149a12cd3be0098a74");
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // With no full-text shadow tables and no views, both maps stay empty and only the three
        // named tables are watched for changes.
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "download_statuses", "visited_geotags", "cancelled_geotags");
    }

    @Override
    public void clearAllTables() {
        // Clearing does disk work, so it is refused on the main thread.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The three deletes share one transaction: if any throws, endTransaction runs without
            // the success mark and rolls all of them back, so no table is left cleared alone.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `download_statuses`");
            _db.execSQL("DELETE FROM `visited_geotags`");
            _db.execSQL("DELETE FROM `cancelled_geotags`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint moves logged changes into the main
            // file, and the cursor is closed at once because only that side effect is wanted;
            // VACUUM then shrinks the file, but only when no outer transaction is still open,
            // since SQLite rejects VACUUM inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the converter classes its implementation reports, so Room can
        // check that those converters were supplied.
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(DownloadStatusDao.class, DownloadStatusDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(VisitedGeotagDao.class, VisitedGeotagDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(CancelledGeotagDao.class, CancelledGeotagDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs or auto-migrations exist at schema version 1, so both
        // collections come back empty.
        Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
        return _autoMigrations;
    }

    @Override
    public DownloadStatusDao dsDao() {
        // Double-checked locking: the unlocked read serves every call after the first, and the
        // second check under the lock stops two racing threads from each building a DAO; vgDao and
        // cgDao follow the same pattern.
        if (this._downloadStatusDao != null) {
            return this._downloadStatusDao;
        }
        synchronized (this) {
            if (this._downloadStatusDao == null) {
                this._downloadStatusDao = new DownloadStatusDao_Impl(this);
            }
        }
        return this._downloadStatusDao;
    }

    @Override
    public VisitedGeotagDao vgDao() {
        if (this._visitedGeotagDao != null) {
            return this._visitedGeotagDao;
        }
        synchronized (this) {
            if (this._visitedGeotagDao == null) {
                this._visitedGeotagDao = new VisitedGeotagDao_Impl(this);
            }
        }
        return this._visitedGeotagDao;
    }

    @Override
    public CancelledGeotagDao cgDao() {
        if (this._cancelledGeotagDao != null) {
            return this._cancelledGeotagDao;
        }
        synchronized (this) {
            if (this._cancelledGeotagDao == null) {
                this._cancelledGeotagDao = new CancelledGeotagDao_Impl(this);
            }
        }
        return this._cancelledGeotagDao;
    }
}
