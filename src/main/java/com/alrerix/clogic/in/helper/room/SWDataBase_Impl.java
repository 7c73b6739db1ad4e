/*
 * Concrete Room database: builds the SQLite open helper whose callback creates, drops and
 * validates the user and payment tables, registers both tables for change tracking, empties them
 * on request, and lazily creates a single PayDaoImpl. Room calls createOpenHelper and
 * createInvalidationTracker while setting the database up; the callback then creates the tables on
 * first open, checks table shapes after migrations, and records the open database.
 */
package com.alrerix.clogic.in.helper.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class SWDataBase_Impl extends SWDataBase {
  /**
   * volatile so a thread taking the unlocked path in payDao sees a fully constructed DAO.
   */
  private volatile PayDao _payDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 must match the @Database version; the two hash strings after the delegate
    // are the schema identities that RoomOpenHelper compares with the one stored in
    // room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must agree with the TableInfo entries in
        // validateMigration, or validation after a migration throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SWUserTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `autoLogin` INTEGER NOT NULL, `password` TEXT, `userName` TEXT, `token` TEXT, `loginType` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SWPayTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `orderId` TEXT, `price` TEXT, `payType` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the same identity hash passed to RoomOpenHelper below, for comparison on later
        // opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"f4d98e79fc7b7e31bad1a21bc5280857\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity tables are dropped; room_master_table stays and is overwritten by the
        // INSERT OR REPLACE when createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `SWUserTable`");
        _db.execSQL("DROP TABLE IF EXISTS `SWPayTable`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards to callbacks registered on the builder; mCallbacks is null when none were
        // added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the invalidation tracker is set up on it and before user
        // callbacks see it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each column entry gives name, SQL type, NOT NULL flag and primary-key position, which is
        // 1 for id and 0 for every other column.
        final HashMap<String, TableInfo.Column> _columnsSWUserTable = new HashMap<String, TableInfo.Column>(7);
        _columnsSWUserTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSWUserTable.put("autoLogin", new TableInfo.Column("autoLogin", "INTEGER", true, 0));
        _columnsSWUserTable.put("password", new TableInfo.Column("password", "TEXT", false, 0));
        _columnsSWUserTable.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
        _columnsSWUserTable.put("token", new TableInfo.Column("token", "TEXT", false, 0));
        _columnsSWUserTable.put("loginType", new TableInfo.Column("loginType", "INTEGER", true, 0));
        _columnsSWUserTable.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSWUserTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSWUserTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSWUserTable = new TableInfo("SWUserTable", _columnsSWUserTable, _foreignKeysSWUserTable, _indicesSWUserTable);
        final TableInfo _existingSWUserTable = TableInfo.read(_db, "SWUserTable");
        // Any difference, such as a changed type or nullability, stops opening and reports both
        // the expected and the found schema.
        if (! _infoSWUserTable.equals(_existingSWUserTable)) {
          throw new IllegalStateException("Migration didn't properly handle SWUserTable(com.alrerix.clogic.in.helper.room.SWUserEntity).\n"
                  + " Expected:\n" + _infoSWUserTable + "\n"
                  + " Found:\n" + _existingSWUserTable);
        }
        final HashMap<String, TableInfo.Column> _columnsSWPayTable = new HashMap<String, TableInfo.Column>(5);
        _columnsSWPayTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSWPayTable.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsSWPayTable.put("orderId", new TableInfo.Column("orderId", "TEXT", false, 0));
        _columnsSWPayTable.put("price", new TableInfo.Column("price", "TEXT", false, 0));
        _columnsSWPayTable.put("payType", new TableInfo.Column("payType", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSWPayTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSWPayTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSWPayTable = new TableInfo("SWPayTable", _columnsSWPayTable, _foreignKeysSWPayTable, _indicesSWPayTable);
        final TableInfo _existingSWPayTable = TableInfo.read(_db, "SWPayTable");
        if (! _infoSWPayTable.equals(_existingSWPayTable)) {
          throw new IllegalStateException("Migration didn't properly handle SWPayTable(com.alrerix.clogic.in.helper.room.SWPayEntity).\n"
                  + " Expected:\n" + _infoSWPayTable + "\n"
                  + " Found:\n" + _existingSWPayTable);
        }
      }
    }, "f4d98e79fc7b7e31bad1a21bc5280857", "b46d1b63aa6c5038ada12c12466dd081");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Writes to these tables notify observers; a new entity table must be listed here as well.
    return new InvalidationTracker(this, "SWUserTable","SWPayTable");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      _db.execSQL("DELETE FROM `SWUserTable`");
      _db.execSQL("DELETE FROM `SWPayTable`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpointing the write-ahead log and then vacuuming reclaims file space; VACUUM is
      // skipped while an outer transaction is still open, since SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PayDao payDao() {
    // Lock-free once the DAO exists; the second check inside the lock lets concurrent first calls
    // create only one PayDaoImpl.
    if (_payDao != null) {
      return _payDao;
    } else {
      synchronized(this) {
        if(_payDao == null) {
          _payDao = new PayDaoImpl(this);
        }
        return _payDao;
      }
    }
  }
}
