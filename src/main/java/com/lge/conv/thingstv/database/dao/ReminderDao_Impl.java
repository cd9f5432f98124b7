/*
 * Reads and writes rows of the tv_reminder table through a RoomDatabase, mapping each row to and
 * from a TVReminder across fifteen columns. Writes go through one of three insert adapters that
 * differ only in conflict policy, a delete adapter and an update adapter matched on id, or a
 * reusable SharedSQLiteStatement for each bulk update. Every write runs in its own transaction,
 * which commits only if the statement finishes without throwing. Reads bind their arguments into a
 * RoomSQLiteQuery, walk the Cursor into TVReminder objects, then close the cursor and release the
 * query in a finally block. Two lookups instead pass the bound query to a LiveData wrapper and
 * return its LiveData.
 */
package com.lge.conv.thingstv.database.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.lge.conv.thingstv.database.entities.TVReminder;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields below use raw types, and calling them with a TVReminder raises the unchecked
 * warnings this annotation silences; the class implements the abstract ReminderDao methods against
 * tv_reminder.
 */
@SuppressWarnings("unchecked")
public class ReminderDao_Impl extends ReminderDao {
  /**
   * Database that every adapter, shared statement and query in this class runs against, and whose
   * transactions each write method opens and closes. It is package-private, not private.
   */
  final RoomDatabase __db;

  /**
   * INSERT OR ABORT adapter behind the insert overloads: a row that breaks a table constraint
   * throws, and the surrounding transaction then rolls back.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTVReminder;

  /**
   * INSERT OR REPLACE adapter behind insertOrReplace: a conflicting existing row is deleted and
   * the new row is written in its place.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTVReminder_1;

  /**
   * INSERT OR IGNORE adapter behind insertOrIgnore: a conflicting row is skipped without an error
   * and the existing row stays as it was.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTVReminder_2;

  /**
   * Deletes by the entity's id alone; no other field of the passed TVReminder is used to find the
   * row.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTVReminder;

  /**
   * Rewrites all fifteen columns of the row whose id equals the entity's id; backs the three
   * update overloads.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTVReminder;

  /**
   * Each SharedSQLiteStatement holds one fixed SQL string and hands out a compiled statement
   * through acquire(). The calling method must give it back through release() so the statement can
   * be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetChecked;

  private final SharedSQLiteStatement __preparedStmtOfSetCheckedAll;

  private final SharedSQLiteStatement __preparedStmtOfSetRequestCode;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfSetDeviceId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByDeviceId;

  /**
   * Creates every adapter and shared statement once for each DAO instance, all tied to the same
   * database, so later calls reuse them instead of building SQL each time.
   */
  public ReminderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Anonymous adapter: createQuery supplies the SQL and bind fills its placeholders from one
    // TVReminder.
    this.__insertionAdapterOfTVReminder = new EntityInsertionAdapter<TVReminder>(__db) {
      @Override
      public String createQuery() {
        // The column order fixes the placeholder positions that bind() fills, 1 for id through 15
        // for program_subtitle. nullif(?, 0) turns an id of 0 into NULL. Example: id 0 binds 0,
        // nullif yields NULL and the row is written without an explicit id; id 42 is written as
        // 42.
        return "INSERT OR ABORT INTO `tv_reminder`(`id`,`deviceId`,`start_time`,`end_time`,`type`,`delete_check`,`request_code`,`channel_id`,`channel_no`,`channel_name`,`channel_type`,`program_id`,`program_name`,`program_episode`,`program_subtitle`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TVReminder value) {
        // id is a primitive long, so it is bound with no null check; the value 0 is handled by the
        // nullif in the SQL.
        stmt.bindLong(1, value.id);
        // Each String field is checked first because Android's bindString does not accept null; a
        // null field is stored as SQL NULL.
        if (value.deviceId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.deviceId);
        }
        // Times, type, delete check and request code are primitives bound as longs; the int fields
        // widen without loss.
        stmt.bindLong(3, value.startTime);
        stmt.bindLong(4, value.endTime);
        stmt.bindLong(5, value.type);
        stmt.bindLong(6, value.deleteCheck);
        stmt.bindLong(7, value.requestCode);
        if (value.channelId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.channelId);
        }
        if (value.channelNo == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.channelNo);
        }
        if (value.channelName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.channelName);
        }
        if (value.channelType == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.channelType);
        }
        if (value.programId == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.programId);
        }
        if (value.programName == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.programName);
        }
        if (value.programEpisode == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.programEpisode);
        }
        if (value.programSubtitle == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.programSubtitle);
        }
      }
    };
    // Second insert adapter; only the conflict keyword in its SQL differs from the first.
    this.__insertionAdapterOfTVReminder_1 = new EntityInsertionAdapter<TVReminder>(__db) {
      @Override
      public String createQuery() {
        // Same columns and nullif handling as the abort adapter, with OR REPLACE. When the new row
        // clashes with an existing one, SQLite removes the old row before inserting, so the
        // returned row id refers to the newly written row.
        return "INSERT OR REPLACE INTO `tv_reminder`(`id`,`deviceId`,`start_time`,`end_time`,`type`,`delete_check`,`request_code`,`channel_id`,`channel_no`,`channel_name`,`channel_type`,`program_id`,`program_name`,`program_episode`,`program_subtitle`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TVReminder value) {
        // Binds the same fifteen values in the same positions as the abort adapter: placeholder 1
        // is id and 15 is program_subtitle.
        stmt.bindLong(1, value.id);
        if (value.deviceId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.deviceId);
        }
        stmt.bindLong(3, value.startTime);
        stmt.bindLong(4, value.endTime);
        stmt.bindLong(5, value.type);
        stmt.bindLong(6, value.deleteCheck);
        stmt.bindLong(7, value.requestCode);
        if (value.channelId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.channelId);
        }
        if (value.channelNo == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.channelNo);
        }
        if (value.channelName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.channelName);
        }
        if (value.channelType == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.channelType);
        }
        if (value.programId == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.programId);
        }
        if (value.programName == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.programName);
        }
        if (value.programEpisode == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.programEpisode);
        }
        if (value.programSubtitle == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.programSubtitle);
        }
      }
    };
    // Third insert adapter, identical to the first two apart from the OR IGNORE keyword.
    this.__insertionAdapterOfTVReminder_2 = new EntityInsertionAdapter<TVReminder>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE turns a conflicting insert into a silent no-op. Through insertAndReturnId the
        // caller then receives -1 instead of a row id.
        return "INSERT OR IGNORE INTO `tv_reminder`(`id`,`deviceId`,`start_time`,`end_time`,`type`,`delete_check`,`request_code`,`channel_id`,`channel_no`,`channel_name`,`channel_type`,`program_id`,`program_name`,`program_episode`,`program_subtitle`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TVReminder value) {
        // Positional binding matches the other insert adapters, so the three differ only in
        // conflict policy.
        stmt.bindLong(1, value.id);
        if (value.deviceId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.deviceId);
        }
        stmt.bindLong(3, value.startTime);
        stmt.bindLong(4, value.endTime);
        stmt.bindLong(5, value.type);
        stmt.bindLong(6, value.deleteCheck);
        stmt.bindLong(7, value.requestCode);
        if (value.channelId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.channelId);
        }
        if (value.channelNo == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.channelNo);
        }
        if (value.channelName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.channelName);
        }
        if (value.channelType == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.channelType);
        }
        if (value.programId == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.programId);
        }
        if (value.programName == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.programName);
        }
        if (value.programEpisode == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.programEpisode);
        }
        if (value.programSubtitle == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.programSubtitle);
        }
      }
    };
    // The delete adapter needs only the key, so its bind is much shorter than the insert and
    // update forms.
    this.__deletionAdapterOfTVReminder = new EntityDeletionOrUpdateAdapter<TVReminder>(__db) {
      @Override
      public String createQuery() {
        // An id that matches no row deletes nothing, and handle() then reports 0 rows.
        return "DELETE FROM `tv_reminder` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TVReminder value) {
        // The only placeholder is the id.
        stmt.bindLong(1, value.id);
      }
    };
    // The update adapter reuses the insert binding order for the SET list and adds the key for the
    // WHERE clause.
    this.__updateAdapterOfTVReminder = new EntityDeletionOrUpdateAdapter<TVReminder>(__db) {
      @Override
      public String createQuery() {
        // Fifteen placeholders in SET and a sixteenth in WHERE. OR ABORT makes a constraint clash
        // during the update throw, so the transaction rolls back.
        return "UPDATE OR ABORT `tv_reminder` SET `id` = ?,`deviceId` = ?,`start_time` = ?,`end_time` = ?,`type` = ?,`delete_check` = ?,`request_code` = ?,`channel_id` = ?,`channel_no` = ?,`channel_name` = ?,`channel_type` = ?,`program_id` = ?,`program_name` = ?,`program_episode` = ?,`program_subtitle` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TVReminder value) {
        stmt.bindLong(1, value.id);
        if (value.deviceId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.deviceId);
        }
        stmt.bindLong(3, value.startTime);
        stmt.bindLong(4, value.endTime);
        stmt.bindLong(5, value.type);
        stmt.bindLong(6, value.deleteCheck);
        stmt.bindLong(7, value.requestCode);
        if (value.channelId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.channelId);
        }
        if (value.channelNo == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.channelNo);
        }
        if (value.channelName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.channelName);
        }
        if (value.channelType == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.channelType);
        }
        if (value.programId == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.programId);
        }
        if (value.programName == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.programName);
        }
        if (value.programEpisode == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.programEpisode);
        }
        if (value.programSubtitle == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.programSubtitle);
        }
        // Placeholder 16 is the WHERE id and gets the same value as placeholder 1, so the row is
        // found by its current id and the id stays the same. Example: an entity with id 7 binds 7
        // at both 1 and 16 and rewrites row 7 in place.
        stmt.bindLong(16, value.id);
      }
    };
    // Shared statements for the column-level updates and bulk deletes; each is acquired, bound and
    // released by exactly one DAO method below.
    this.__preparedStmtOfSetChecked = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets delete_check on rows that match both the device and the program. Values bind in the
        // order value, deviceId, programId, following the placeholders from left to right.
        String _query = "UPDATE tv_reminder SET delete_check = ? where deviceId == ? AND program_id == ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetCheckedAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Like setChecked, but covers every row of one device whatever its program.
        String _query = "UPDATE tv_reminder SET delete_check = ? where deviceId == ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetRequestCode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets request_code on every row with this device and program pair; if several rows share
        // the pair, all of them change.
        String _query = "UPDATE tv_reminder SET request_code = ? where deviceId == ? AND program_id == ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: removes every reminder of every device.
        String _query = "DELETE FROM tv_reminder";
        return _query;
      }
    };
    this.__preparedStmtOfSetDeviceId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Moves rows from one deviceId to another. The new value is the first placeholder and the
        // current deviceId the second.
        String _query = "UPDATE tv_reminder SET deviceId = ? where deviceId == ? AND program_id == ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllByDeviceId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every reminder that belongs to one device.
        String _query = "DELETE FROM tv_reminder where deviceId == ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(TVReminder t) {
    // Write pattern used by every mutating method: begin, run the statement, mark success, end in
    // finally. If the statement throws, setTransactionSuccessful is skipped, endTransaction rolls
    // the work back and nothing partial is committed.
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the new row. Nothing here writes it back into t, so a caller
      // that needs the id must take it from the return value.
      long _result = __insertionAdapterOfTVReminder.insertAndReturnId(t);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insert(TVReminder... t) {
    __db.beginTransaction();
    try {
      // All entities are inserted in one transaction, so a failure on any of them also undoes the
      // earlier ones. The returned array holds one row id for each entity, in input order.
      long[] _result = __insertionAdapterOfTVReminder.insertAndReturnIdsArray(t);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insert(List<TVReminder> t) {
    __db.beginTransaction();
    try {
      // List form of the batch insert; an empty list gives an empty id array and commits an empty
      // transaction.
      long[] _result = __insertionAdapterOfTVReminder.insertAndReturnIdsArray(t);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertOrReplace(TVReminder t) {
    __db.beginTransaction();
    try {
      // OR REPLACE insert; returns the row id of the row written, whether it is new or replaced a
      // conflicting one.
      long _result = __insertionAdapterOfTVReminder_1.insertAndReturnId(t);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertOrReplace(TVReminder... t) {
    __db.beginTransaction();
    try {
      // Batch replace in one transaction. If two entities in the batch conflict with each other,
      // the later one replaces the earlier, so the last one wins.
      long[] _result = __insertionAdapterOfTVReminder_1.insertAndReturnIdsArray(t);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertOrReplace(List<TVReminder> t) {
    __db.beginTransaction();
    try {
      // List form of the batch replace, with the same all-or-nothing commit.
      long[] _result = __insertionAdapterOfTVReminder_1.insertAndReturnIdsArray(t);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertOrIgnore(TVReminder t) {
    __db.beginTransaction();
    try {
      // Returns -1 when a conflict caused the insert to be ignored, otherwise the new row id.
      long _result = __insertionAdapterOfTVReminder_2.insertAndReturnId(t);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertOrIgnore(TVReminder... t) {
    __db.beginTransaction();
    try {
      // Per-entity results come back in input order. Ignored entries show -1 while the rest still
      // commit, because an ignored conflict raises no error.
      long[] _result = __insertionAdapterOfTVReminder_2.insertAndReturnIdsArray(t);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertOrIgnore(List<TVReminder> t) {
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfTVReminder_2.insertAndReturnIdsArray(t);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(TVReminder t) {
    // Starts at 0 and adds the number of rows the delete removed, so the result is 0 when no row
    // has that id.
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfTVReminder.handle(t);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(TVReminder... t) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple adds up the removed rows over all entities. A duplicate in the array counts
      // once, because its second delete finds no row.
      _total +=__deletionAdapterOfTVReminder.handleMultiple(t);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(List<TVReminder> t) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // List form of the batch delete; all deletions commit together or none do.
      _total +=__deletionAdapterOfTVReminder.handleMultiple(t);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(TVReminder t) {
    __db.beginTransaction();
    try {
      // handle returns the number of updated rows but it is dropped here, so callers cannot tell
      // whether a row with this id existed.
      __updateAdapterOfTVReminder.handle(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(TVReminder... t) {
    __db.beginTransaction();
    try {
      // Each entity is updated by its own id inside the shared transaction, so an abort on one of
      // them undoes the updates before it.
      __updateAdapterOfTVReminder.handleMultiple(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(List<TVReminder> t) {
    __db.beginTransaction();
    try {
      __updateAdapterOfTVReminder.handleMultiple(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setChecked(String deviceId, String programId, int value) {
    // The statement is acquired before the transaction opens and released after endTransaction in
    // finally, so it goes back for reuse even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetChecked.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Placeholder 1 is the new delete_check value, because SET comes before WHERE in the SQL.
      _stmt.bindLong(_argIndex, value);
      _argIndex = 2;
      // A null deviceId binds SQL NULL. A comparison with NULL is never true in SQL, so the update
      // then changes no rows.
      if (deviceId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, deviceId);
      }
      _argIndex = 3;
      if (programId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, programId);
      }
      // The affected-row count is discarded, so the method gives no sign of whether any row
      // matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetChecked.release(_stmt);
    }
  }

  @Override
  public void setCheckedAll(String deviceId, int value) {
    // Same acquire, transaction and release order as setChecked.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetCheckedAll.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, value);
      _argIndex = 2;
      if (deviceId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, deviceId);
      }
      // One statement changes every row of the device, so all of them change or none do.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetCheckedAll.release(_stmt);
    }
  }

  @Override
  public void setRequestCode(String deviceId, String programId, int value) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetRequestCode.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The bind order value, deviceId, programId follows the SET-then-WHERE order of the SQL.
      _stmt.bindLong(_argIndex, value);
      _argIndex = 2;
      if (deviceId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, deviceId);
      }
      _argIndex = 3;
      if (programId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, programId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetRequestCode.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    // The SQL has no placeholders, so nothing is bound before running it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Empties the whole table, across all devices, inside the transaction.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void setDeviceId(String deviceId, String programId, String value) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetDeviceId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Placeholder 1 is the new deviceId. If it is null, the rows get NULL and no deviceId lookup
      // in this class can find them afterwards.
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, value);
      }
      _argIndex = 2;
      // Placeholder 2 is the current deviceId that selects the rows. It is the method's first
      // argument but the statement's second placeholder.
      if (deviceId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, deviceId);
      }
      _argIndex = 3;
      if (programId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, programId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetDeviceId.release(_stmt);
    }
  }

  @Override
  public void deleteAllByDeviceId(String deviceId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByDeviceId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (deviceId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, deviceId);
      }
      // Removes only this device's rows; a null deviceId matches none.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllByDeviceId.release(_stmt);
    }
  }

  @Override
  public List<TVReminder> getAll() {
    // Reads run outside any transaction. The query comes from RoomSQLiteQuery's shared pool and
    // must be released, which the finally block does.
    final String _sql = "SELECT * FROM tv_reminder";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The returned Cursor starts before the first row, which is what the moveToNext loop below
    // expects.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name, so their order in SELECT * does not matter.
      // getColumnIndexOrThrow throws if a column is missing, for example after a rename in the
      // schema.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfDeleteCheck = _cursor.getColumnIndexOrThrow("delete_check");
      final int _cursorIndexOfRequestCode = _cursor.getColumnIndexOrThrow("request_code");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
      final int _cursorIndexOfChannelNo = _cursor.getColumnIndexOrThrow("channel_no");
      final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("channel_name");
      final int _cursorIndexOfChannelType = _cursor.getColumnIndexOrThrow("channel_type");
      final int _cursorIndexOfProgramId = _cursor.getColumnIndexOrThrow("program_id");
      final int _cursorIndexOfProgramName = _cursor.getColumnIndexOrThrow("program_name");
      final int _cursorIndexOfProgramEpisode = _cursor.getColumnIndexOrThrow("program_episode");
      final int _cursorIndexOfProgramSubtitle = _cursor.getColumnIndexOrThrow("program_subtitle");
      // The list is sized to the row count, so an empty table gives an empty list, never null.
      final List<TVReminder> _result = new ArrayList<TVReminder>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpDeleteCheck;
        _tmpDeleteCheck = _cursor.getInt(_cursorIndexOfDeleteCheck);
        final int _tmpRequestCode;
        _tmpRequestCode = _cursor.getInt(_cursorIndexOfRequestCode);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpChannelNo;
        _tmpChannelNo = _cursor.getString(_cursorIndexOfChannelNo);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        final String _tmpChannelType;
        _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
        final String _tmpProgramId;
        _tmpProgramId = _cursor.getString(_cursorIndexOfProgramId);
        final String _tmpProgramName;
        _tmpProgramName = _cursor.getString(_cursorIndexOfProgramName);
        final String _tmpProgramEpisode;
        _tmpProgramEpisode = _cursor.getString(_cursorIndexOfProgramEpisode);
        final String _tmpProgramSubtitle;
        _tmpProgramSubtitle = _cursor.getString(_cursorIndexOfProgramSubtitle);
        final TVReminder _item;
        // The constructor takes the fields in a different order from the columns, with program
        // fields before times and channel fields. The arguments must follow that constructor's
        // order, because swapping two String arguments would still compile.
        _item = new TVReminder(_tmpDeviceId,_tmpProgramId,_tmpProgramName,_tmpProgramEpisode,_tmpProgramSubtitle,_tmpStartTime,_tmpEndTime,_tmpChannelId,_tmpChannelNo,_tmpChannelName,_tmpChannelType,_tmpType,_tmpDeleteCheck,_tmpRequestCode);
        // id is not a constructor argument, so it is set afterwards from the id column.
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and returns the query object to the pool, even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<TVReminder>> getReminderListLivdData(String deviceId) {
    // Binds the deviceId and passes the query, together with this DAO, to a ReminderListLiveData.
    // This method neither runs the query nor releases it.
    final String _sql = "SELECT * FROM tv_reminder where deviceId == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    return new ReminderListLiveData(this, _statement).getLiveData();
  }

  @Override
  public List<TVReminder> getReminderListByDeviceId(String deviceId) {
    // Same mapping as getAll, filtered to one device; a null deviceId binds NULL and gives an
    // empty list.
    final String _sql = "SELECT * FROM tv_reminder where deviceId == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // Runs the bound query at once and reads every matching row before returning.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfDeleteCheck = _cursor.getColumnIndexOrThrow("delete_check");
      final int _cursorIndexOfRequestCode = _cursor.getColumnIndexOrThrow("request_code");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
      final int _cursorIndexOfChannelNo = _cursor.getColumnIndexOrThrow("channel_no");
      final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("channel_name");
      final int _cursorIndexOfChannelType = _cursor.getColumnIndexOrThrow("channel_type");
      final int _cursorIndexOfProgramId = _cursor.getColumnIndexOrThrow("program_id");
      final int _cursorIndexOfProgramName = _cursor.getColumnIndexOrThrow("program_name");
      final int _cursorIndexOfProgramEpisode = _cursor.getColumnIndexOrThrow("program_episode");
      final int _cursorIndexOfProgramSubtitle = _cursor.getColumnIndexOrThrow("program_subtitle");
      final List<TVReminder> _result = new ArrayList<TVReminder>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpDeleteCheck;
        _tmpDeleteCheck = _cursor.getInt(_cursorIndexOfDeleteCheck);
        final int _tmpRequestCode;
        _tmpRequestCode = _cursor.getInt(_cursorIndexOfRequestCode);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpChannelNo;
        _tmpChannelNo = _cursor.getString(_cursorIndexOfChannelNo);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        final String _tmpChannelType;
        _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
        final String _tmpProgramId;
        _tmpProgramId = _cursor.getString(_cursorIndexOfProgramId);
        final String _tmpProgramName;
        _tmpProgramName = _cursor.getString(_cursorIndexOfProgramName);
        final String _tmpProgramEpisode;
        _tmpProgramEpisode = _cursor.getString(_cursorIndexOfProgramEpisode);
        final String _tmpProgramSubtitle;
        _tmpProgramSubtitle = _cursor.getString(_cursorIndexOfProgramSubtitle);
        final TVReminder _item;
        _item = new TVReminder(_tmpDeviceId,_tmpProgramId,_tmpProgramName,_tmpProgramEpisode,_tmpProgramSubtitle,_tmpStartTime,_tmpEndTime,_tmpChannelId,_tmpChannelNo,_tmpChannelName,_tmpChannelType,_tmpType,_tmpDeleteCheck,_tmpRequestCode);
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Integer counts(String deviceId) {
    // COUNT(*) always yields one row, so the result is the number of reminders for this device, 0
    // when there are none; a null deviceId also gives 0.
    final String _sql = "SELECT COUNT(*) FROM tv_reminder where deviceId == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getInt(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Integer count() {
    // Counts rows of all devices together. Example: two reminders for one device and three for
    // another give 5.
    final String _sql = "SELECT COUNT(*) FROM tv_reminder";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getInt(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<TVReminder> getTVReminderLiveDataById(long id) {
    // Binds the id as a long and returns the getLiveData() result of a ReminderLiveData built from
    // this DAO and the query; no query runs in this method.
    final String _sql = "SELECT * FROM tv_reminder where id == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return new ReminderLiveData(this, _statement).getLiveData();
  }

  @Override
  public TVReminder getTVReminderById(long id) {
    // Looks up one row by id and returns null when no row has that id.
    final String _sql = "SELECT * FROM tv_reminder where id == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfDeleteCheck = _cursor.getColumnIndexOrThrow("delete_check");
      final int _cursorIndexOfRequestCode = _cursor.getColumnIndexOrThrow("request_code");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
      final int _cursorIndexOfChannelNo = _cursor.getColumnIndexOrThrow("channel_no");
      final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("channel_name");
      final int _cursorIndexOfChannelType = _cursor.getColumnIndexOrThrow("channel_type");
      final int _cursorIndexOfProgramId = _cursor.getColumnIndexOrThrow("program_id");
      final int _cursorIndexOfProgramName = _cursor.getColumnIndexOrThrow("program_name");
      final int _cursorIndexOfProgramEpisode = _cursor.getColumnIndexOrThrow("program_episode");
      final int _cursorIndexOfProgramSubtitle = _cursor.getColumnIndexOrThrow("program_subtitle");
      final TVReminder _result;
      // Only the first row is read. moveToFirst returns false on an empty result, and the result
      // is then null.
      if(_cursor.moveToFirst()) {
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpDeleteCheck;
        _tmpDeleteCheck = _cursor.getInt(_cursorIndexOfDeleteCheck);
        final int _tmpRequestCode;
        _tmpRequestCode = _cursor.getInt(_cursorIndexOfRequestCode);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpChannelNo;
        _tmpChannelNo = _cursor.getString(_cursorIndexOfChannelNo);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        final String _tmpChannelType;
        _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
        final String _tmpProgramId;
        _tmpProgramId = _cursor.getString(_cursorIndexOfProgramId);
        final String _tmpProgramName;
        _tmpProgramName = _cursor.getString(_cursorIndexOfProgramName);
        final String _tmpProgramEpisode;
        _tmpProgramEpisode = _cursor.getString(_cursorIndexOfProgramEpisode);
        final String _tmpProgramSubtitle;
        _tmpProgramSubtitle = _cursor.getString(_cursorIndexOfProgramSubtitle);
        _result = new TVReminder(_tmpDeviceId,_tmpProgramId,_tmpProgramName,_tmpProgramEpisode,_tmpProgramSubtitle,_tmpStartTime,_tmpEndTime,_tmpChannelId,_tmpChannelNo,_tmpChannelName,_tmpChannelType,_tmpType,_tmpDeleteCheck,_tmpRequestCode);
        // The id comes from its column after construction, as in the list readers.
        _result.id = _cursor.getLong(_cursorIndexOfId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TVReminder getTVReminderByProgramId(String programId) {
    // Matches on program_id alone, across all devices. When several devices hold the same program,
    // the row returned is whichever one SQLite yields first, since there is no ORDER BY.
    final String _sql = "SELECT * FROM tv_reminder where program_id == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (programId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, programId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfDeleteCheck = _cursor.getColumnIndexOrThrow("delete_check");
      final int _cursorIndexOfRequestCode = _cursor.getColumnIndexOrThrow("request_code");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
      final int _cursorIndexOfChannelNo = _cursor.getColumnIndexOrThrow("channel_no");
      final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("channel_name");
      final int _cursorIndexOfChannelType = _cursor.getColumnIndexOrThrow("channel_type");
      final int _cursorIndexOfProgramId = _cursor.getColumnIndexOrThrow("program_id");
      final int _cursorIndexOfProgramName = _cursor.getColumnIndexOrThrow("program_name");
      final int _cursorIndexOfProgramEpisode = _cursor.getColumnIndexOrThrow("program_episode");
      final int _cursorIndexOfProgramSubtitle = _cursor.getColumnIndexOrThrow("program_subtitle");
      final TVReminder _result;
      // Any match after the first row is ignored; no match returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpDeleteCheck;
        _tmpDeleteCheck = _cursor.getInt(_cursorIndexOfDeleteCheck);
        final int _tmpRequestCode;
        _tmpRequestCode = _cursor.getInt(_cursorIndexOfRequestCode);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpChannelNo;
        _tmpChannelNo = _cursor.getString(_cursorIndexOfChannelNo);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        final String _tmpChannelType;
        _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
        final String _tmpProgramId;
        _tmpProgramId = _cursor.getString(_cursorIndexOfProgramId);
        final String _tmpProgramName;
        _tmpProgramName = _cursor.getString(_cursorIndexOfProgramName);
        final String _tmpProgramEpisode;
        _tmpProgramEpisode = _cursor.getString(_cursorIndexOfProgramEpisode);
        final String _tmpProgramSubtitle;
        _tmpProgramSubtitle = _cursor.getString(_cursorIndexOfProgramSubtitle);
        _result = new TVReminder(_tmpDeviceId,_tmpProgramId,_tmpProgramName,_tmpProgramEpisode,_tmpProgramSubtitle,_tmpStartTime,_tmpEndTime,_tmpChannelId,_tmpChannelNo,_tmpChannelName,_tmpChannelType,_tmpType,_tmpDeleteCheck,_tmpRequestCode);
        _result.id = _cursor.getLong(_cursorIndexOfId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TVReminder getTVReminderByDeviceId(String deviceId, String programId) {
    // Narrows the lookup to one device and program. If either argument is null, NULL is bound, no
    // row can match and the method returns null.
    final String _sql = "SELECT * FROM tv_reminder where deviceId == ? AND program_id == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    if (programId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, programId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfDeleteCheck = _cursor.getColumnIndexOrThrow("delete_check");
      final int _cursorIndexOfRequestCode = _cursor.getColumnIndexOrThrow("request_code");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
      final int _cursorIndexOfChannelNo = _cursor.getColumnIndexOrThrow("channel_no");
      final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("channel_name");
      final int _cursorIndexOfChannelType = _cursor.getColumnIndexOrThrow("channel_type");
      final int _cursorIndexOfProgramId = _cursor.getColumnIndexOrThrow("program_id");
      final int _cursorIndexOfProgramName = _cursor.getColumnIndexOrThrow("program_name");
      final int _cursorIndexOfProgramEpisode = _cursor.getColumnIndexOrThrow("program_episode");
      final int _cursorIndexOfProgramSubtitle = _cursor.getColumnIndexOrThrow("program_subtitle");
      final TVReminder _result;
      // As in the other single-row lookups, only the first match is mapped, and the id is set from
      // its column after construction.
      if(_cursor.moveToFirst()) {
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpDeleteCheck;
        _tmpDeleteCheck = _cursor.getInt(_cursorIndexOfDeleteCheck);
        final int _tmpRequestCode;
        _tmpRequestCode = _cursor.getInt(_cursorIndexOfRequestCode);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpChannelNo;
        _tmpChannelNo = _cursor.getString(_cursorIndexOfChannelNo);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        final String _tmpChannelType;
        _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
        final String _tmpProgramId;
        _tmpProgramId = _cursor.getString(_cursorIndexOfProgramId);
        final String _tmpProgramName;
        _tmpProgramName = _cursor.getString(_cursorIndexOfProgramName);
        final String _tmpProgramEpisode;
        _tmpProgramEpisode = _cursor.getString(_cursorIndexOfProgramEpisode);
        final String _tmpProgramSubtitle;
        _tmpProgramSubtitle = _cursor.getString(_cursorIndexOfProgramSubtitle);
        _result = new TVReminder(_tmpDeviceId,_tmpProgramId,_tmpProgramName,_tmpProgramEpisode,_tmpProgramSubtitle,_tmpStartTime,_tmpEndTime,_tmpChannelId,_tmpChannelNo,_tmpChannelName,_tmpChannelType,_tmpType,_tmpDeleteCheck,_tmpRequestCode);
        _result.id = _cursor.getLong(_cursorIndexOfId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
