package com.lge.conv.thingstv.database.dao;

import android.arch.persistence.room.InvalidationTracker;
import android.support.annotation.NonNull;

import java.util.Set;

/**
 * Forwards any change to the watched tables into invalidate, so the owning LiveData re-reads its
 * row while it is active.
 */
class ReminderDao_Impl$13$1 extends InvalidationTracker.Observer {
    final ReminderDao_Impl$13 liveData;

    ReminderDao_Impl$13$1(ReminderDao_Impl$13 liveData, String table, String... otherTables) {
        super(table, otherTables);
        this.liveData = liveData;
    }

    public void onInvalidated(@NonNull Set<String> tables) {
        liveData.invalidate();
    }
}
