package com.lge.conv.thingstv.database.dao;

import android.arch.persistence.room.InvalidationTracker;
import android.support.annotation.NonNull;

import java.util.Set;

/**
 * Forwards any change to the watched tables into invalidate, which makes the owning LiveData
 * re-run its query while it is active.
 */
class ReminderDao_Impl$12$1 extends InvalidationTracker.Observer {
    final ReminderDao_Impl$12 liveData;

    ReminderDao_Impl$12$1(ReminderDao_Impl$12 liveData, String table, String... otherTables) {
        super(table, otherTables);
        this.liveData = liveData;
    }

    public void onInvalidated(@NonNull Set<String> tables) {
        liveData.invalidate();
    }
}
