/*
 * Keeps one reminder row live by id. The first compute registers a ReminderObserver on
 * tv_reminder. Each compute then runs the stored statement and returns the first row as a
 * TVReminder, or null. The observer's invalidate call makes ComputableLiveData run compute again.
 * The statement stays with this object for every rerun and is released in finalize, and the dao
 * serves only as the way to its database.
 */
package com.lge.conv.thingstv.database.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.lge.conv.thingstv.database.entities.TVReminder;

/**
 * LiveData returned by getTVReminderLiveDataById. It re-runs its id query on every change to
 * tv_reminder, not only on changes to that row.
 */
class ReminderLiveData extends ComputableLiveData<TVReminder> {
    /**
     * The tracker holds this observer weakly, so this field is what keeps it from being collected
     * and updates from stopping.
     */
    private InvalidationTracker.Observer _observer;
    /**
     * Only its database is read, for the tracker and for the query.
     */
    final ReminderDao_Impl dao;
    /**
     * It is never rebound here, so every rerun looks up the same id.
     */
    final RoomSQLiteQuery statement;

    ReminderLiveData(ReminderDao_Impl dao, RoomSQLiteQuery roomSQLiteQuery) {
        super();
        this.dao = dao;
        statement = roomSQLiteQuery;
    }

    /**
     * Runs on ComputableLiveData's background executor, so the query runs off the main thread.
     */
    @Override
    protected TVReminder compute() {
        // The observer is registered lazily and before the first query, so a write during that
        // query still causes a recompute.
        if (this._observer == null) {
            this._observer = new ReminderObserver(this, "tv_reminder");
            dao.__db.getInvalidationTracker().addWeakObserver(this._observer);
        }
        TVReminder _result;
        // The cursor is closed in finally, but the statement is kept for the next run.
        Cursor _cursor = dao.__db.query(statement);
        try {
            // Indexes are resolved by name on every run; a missing column throws, and finally
            // still closes the cursor.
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
            // Only the first row is read; if the query matched more rows, the rest are ignored.
            if (_cursor.moveToFirst()) {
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
                // The arguments follow the constructor's order, not the column order above, so a
                // new column must be slotted in by position.
                _result = new TVReminder(_tmpDeviceId, _tmpProgramId, _tmpProgramName, _tmpProgramEpisode, _tmpProgramSubtitle, _tmpStartTime, _tmpEndTime, _tmpChannelId, _tmpChannelNo, _tmpChannelName, _tmpChannelType, _tmpType, _tmpDeleteCheck, _tmpRequestCode);
                // The id is set after construction because the constructor takes none.
                _result.id = _cursor.getLong(_cursorIndexOfId);
            } else {
                // When no row has the id, for example after deletion, observers receive null.
                _result = null;
            }
            // Each run returns a newly built object, so observers see a fresh instance after every
            // table change.
            return _result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    protected void finalize() {
        // The bound query is needed for every recompute, so it goes back to Room's pool only when
        // this LiveData is unreachable.
        statement.release();
    }
}
