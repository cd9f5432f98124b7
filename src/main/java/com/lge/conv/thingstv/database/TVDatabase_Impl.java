/*
 * Room implementation of TVDatabase for a single tv_reminder table. It builds the SQLite open
 * helper whose callbacks create, drop and validate the schema, and it relays the callbacks
 * registered through addCallback, such as TVDatabase's onCreate. On open, RoomOpenHelper compares
 * the two identity hashes with the row stored in room_master_table to decide between creating and
 * checking. The class also tracks changes to the table, clears all rows, and hands out a single
 * ReminderDao that is made lazily.
 */
package com.lge.conv.thingstv.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.lge.conv.thingstv.database.dao.ReminderDao;
import com.lge.conv.thingstv.database.dao.ReminderDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class TVDatabase_Impl extends TVDatabase {
  /**
   * Declared volatile so that the unlocked read in reminderDao sees a fully built DAO that another
   * thread set.
   */
  private volatile ReminderDao _reminderDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to Delegate must match version 1 in TVDatabase's @Database annotation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id autoincrements. The other INTEGER columns are NOT NULL, while every TEXT column
        // accepts null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tv_reminder` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceId` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `type` INTEGER NOT NULL, `delete_check` INTEGER NOT NULL, `request_code` INTEGER NOT NULL, `channel_id` TEXT, `channel_no` TEXT, `channel_name` TEXT, `channel_type` TEXT, `program_id` TEXT, `program_name` TEXT, `program_episode` TEXT, `program_subtitle` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the schema's identity hash so later opens can detect a changed schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9d0612f8710b411abdfce1f957cb7733\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only tv_reminder is dropped; room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `tv_reminder`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Relays creation to each callback added through addCallback, which is what starts
        // TVDatabase's reminder migration.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker is initialised and the callbacks run, so both see
        // the open database.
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
        // Each Column gives name, type, not-null flag and primary-key position, which is 1 for id
        // and 0 for the rest. The initial capacity of 15 matches the 15 columns.
        final HashMap<String, TableInfo.Column> _columnsTvReminder = new HashMap<String, TableInfo.Column>(15);
        _columnsTvReminder.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTvReminder.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0));
        _columnsTvReminder.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0));
        _columnsTvReminder.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0));
        _columnsTvReminder.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsTvReminder.put("delete_check", new TableInfo.Column("delete_check", "INTEGER", true, 0));
        _columnsTvReminder.put("request_code", new TableInfo.Column("request_code", "INTEGER", true, 0));
        _columnsTvReminder.put("channel_id", new TableInfo.Column("channel_id", "TEXT", false, 0));
        _columnsTvReminder.put("channel_no", new TableInfo.Column("channel_no", "TEXT", false, 0));
        _columnsTvReminder.put("channel_name", new TableInfo.Column("channel_name", "TEXT", false, 0));
        _columnsTvReminder.put("channel_type", new TableInfo.Column("channel_type", "TEXT", false, 0));
        _columnsTvReminder.put("program_id", new TableInfo.Column("program_id", "TEXT", false, 0));
        _columnsTvReminder.put("program_name", new TableInfo.Column("program_name", "TEXT", false, 0));
        _columnsTvReminder.put("program_episode", new TableInfo.Column("program_episode", "TEXT", false, 0));
        _columnsTvReminder.put("program_subtitle", new TableInfo.Column("program_subtitle", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTvReminder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTvReminder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTvReminder = new TableInfo("tv_reminder", _columnsTvReminder, _foreignKeysTvReminder, _indicesTvReminder);
        final TableInfo _existingTvReminder = TableInfo.read(_db, "tv_reminder");
        // Any difference from the expected layout stops the open with an exception that lists both
        // layouts.
        if (! _infoTvReminder.equals(_existingTvReminder)) {
          throw new IllegalStateException("Migration didn't properly handle tv_reminder(com.lge.conv.thingstv.database.entities.TVReminder).\n"
                  + " Expected:\n" + _infoTvReminder + "\n"
                  + " Found:\n" + _existingTvReminder);
        }
      }
    }, "9d0612f8710b411abdfce1f957cb7733", "232d4b0390f7eef2c0536370acde1bb1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Registers tv_reminder as the only table whose changes observers are told about.
    return new InvalidationTracker(this, "tv_reminder");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The rows are deleted inside a transaction. The checkpoint and VACUUM run only after it
      // ends, because SQLite cannot VACUUM inside a transaction.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tv_reminder`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint moves the write-ahead log back into the main file, so VACUUM can reclaim
      // the freed space. VACUUM is skipped while an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ReminderDao reminderDao() {
    // Double-checked locking: the fast path reads without the lock, and the check is repeated
    // under the lock so only one ReminderDao_Impl is ever created.
    if (_reminderDao != null) {
      return _reminderDao;
    } else {
      synchronized(this) {
        if(_reminderDao == null) {
          _reminderDao = new ReminderDao_Impl(this);
        }
        return _reminderDao;
      }
    }
  }
}
