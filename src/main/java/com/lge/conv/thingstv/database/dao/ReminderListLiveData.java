/*
 * Turns a Room query over tv_reminder into a list that updates itself. ComputableLiveData calls
 * compute when the data becomes active and again after each invalidate. compute registers a
 * ReminderListObserver once, runs the stored statement and maps every row to a TVReminder. The
 * observer points back here and calls invalidate on table changes, which closes the loop. The dao
 * only provides the database, while the statement belongs to this object until finalize returns
 * it.
 */
package com.lge.conv.thingstv.database.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.lge.conv.thingstv.database.entities.TVReminder;

import java.util.ArrayList;
import java.util.List;

/**
 * LiveData returned by getReminderListLivdData. It holds one bound query and re-runs it in compute
 * whenever tv_reminder changes, including changes to other devices' rows.
 */
class ReminderListLiveData extends ComputableLiveData<List<TVReminder>> {
    /**
     * The invalidation tracker holds observers only weakly, so this field is what keeps the
     * observer alive. Without it, the observer could be collected and updates would stop arriving.
     */
    private InvalidationTracker.Observer _observer;
    /**
     * Only its database is used, both for the invalidation tracker and to run the query.
     */
    final ReminderDao_Impl dao;
    /**
     * It is never rebound here, so every recompute filters with the same arguments.
     */
    final RoomSQLiteQuery statement;

    ReminderListLiveData(ReminderDao_Impl dao, RoomSQLiteQuery roomSQLiteQuery) {
        super();
        this.dao = dao;
        statement = roomSQLiteQuery;
    }

    /**
     * Runs on ComputableLiveData's background executor, so the database is read off the main
     * thread.
     */
    @Override
    protected List<TVReminder> compute() {
        // The observer is registered on the first compute and before the query runs. A write that
        // lands while the query is reading still triggers another compute.
        if (this._observer == null) {
            this._observer = new ReminderListObserver(this, "tv_reminder");
            dao.__db.getInvalidationTracker().addWeakObserver(this._observer);
        }
        // The same bound statement is reused on every recompute, so only the cursor is closed
        // here, not the statement.
        Cursor _cursor = dao.__db.query(statement);
        try {
            // Indexes are looked up by column name on each run, so column order in the query does
            // not matter; a missing column throws, and the finally block still closes the cursor.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
            int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
            int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfDeleteCheck = _cursor.getColumnIndexOrThrow("delete_check");
            int _cursorIndexOfRequestCode = _cursor.getColumnIndexOrThrow("request_code");
            int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
            int _cursorIndexOfChannelNo = _cursor.getColumnIndexOrThrow("channel_no");
            int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("channel_name");
            int _cursorIndexOfChannelType = _cursor.getColumnIndexOrThrow("channel_type");
            int _cursorIndexOfProgramId = _cursor.getColumnIndexOrThrow("program_id");
            int _cursorIndexOfProgramName = _cursor.getColumnIndexOrThrow("program_name");
            int _cursorIndexOfProgramEpisode = _cursor.getColumnIndexOrThrow("program_episode");
            int _cursorIndexOfProgramSubtitle = _cursor.getColumnIndexOrThrow("program_subtitle");
            // A device with no reminders yields an empty list, not null.
            List<TVReminder> _result = new ArrayList<>(_cursor.getCount());
            // Rows are appended in cursor order, so the list keeps the query's ordering.
            while (_cursor.moveToNext()) {
                String _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                long _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                long _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                int _tmpType = _cursor.getInt(_cursorIndexOfType);
                int _tmpDeleteCheck = _cursor.getInt(_cursorIndexOfDeleteCheck);
                int _tmpRequestCode = _cursor.getInt(_cursorIndexOfRequestCode);
                String _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
                String _tmpChannelNo = _cursor.getString(_cursorIndexOfChannelNo);
                String _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
                String _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
                String _tmpProgramId = _cursor.getString(_cursorIndexOfProgramId);
                String _tmpProgramName = _cursor.getString(_cursorIndexOfProgramName);
                String _tmpProgramEpisode = _cursor.getString(_cursorIndexOfProgramEpisode);
                String _tmpProgramSubtitle = _cursor.getString(_cursorIndexOfProgramSubtitle);
                // The constructor's argument order differs from the column order above, with
                // programme fields coming before times and channel fields, so a new column must be
                // placed by position here.
                TVReminder _item = new TVReminder(_tmpDeviceId, _tmpProgramId, _tmpProgramName, _tmpProgramEpisode, _tmpProgramSubtitle, _tmpStartTime, _tmpEndTime, _tmpChannelId, _tmpChannelNo, _tmpChannelName, _tmpChannelType, _tmpType, _tmpDeleteCheck, _tmpRequestCode);
                // The id is not a constructor argument, so it is written onto the item after the
                // item is built.
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _result.add(_item);
            }
            // Every run builds a new list, so observers receive a fresh object after each change
            // rather than a mutated one.
            return _result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    protected void finalize() {
        // Returns the query to Room's pool only once this LiveData is unreachable, since any
        // recompute until then needs it.
        statement.release();
    }
}
