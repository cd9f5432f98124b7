/*
 * Connects Room's invalidation tracker to a ReminderLiveData: each onInvalidated call, whichever
 * tables it lists, asks that LiveData to recompute.
 */
package com.lge.conv.thingstv.database.dao;

import android.arch.persistence.room.InvalidationTracker;
import android.support.annotation.NonNull;

import java.util.Set;

/**
 * Forwards any change to the watched tables into invalidate, so the owning LiveData re-reads its
 * row while it is active.
 */
class ReminderObserver extends InvalidationTracker.Observer {
    /**
     * A strong link back to the LiveData; the LiveData in turn keeps this observer reachable.
     */
    final ReminderLiveData liveData;

    ReminderObserver(ReminderLiveData liveData, String table, String... otherTables) {
        super(table, otherTables);
        this.liveData = liveData;
    }

    public void onInvalidated(@NonNull Set<String> tables) {
        liveData.invalidate();
    }
}
