/*
 * Bridges Room's invalidation tracker to a ReminderListLiveData: the tracker reports changed
 * tables here, and any report, whatever the set holds, marks the list stale.
 */
package com.lge.conv.thingstv.database.dao;

import android.arch.persistence.room.InvalidationTracker;
import android.support.annotation.NonNull;

import java.util.Set;

/**
 * Forwards any change to the watched tables into invalidate, which makes the owning LiveData
 * re-run its query while it is active.
 */
class ReminderListObserver extends InvalidationTracker.Observer {
    /**
     * A strong link back to the LiveData; the LiveData keeps this observer alive in turn.
     */
    final ReminderListLiveData liveData;

    ReminderListObserver(ReminderListLiveData liveData, String table, String... otherTables) {
        super(table, otherTables);
        this.liveData = liveData;
    }

    public void onInvalidated(@NonNull Set<String> tables) {
        liveData.invalidate();
    }
}
