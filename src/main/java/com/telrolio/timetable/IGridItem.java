/*
 * Grid entry contract: optional time range, a name and a person's name.
 */
package com.telrolio.timetable;

import android.support.annotation.Nullable;

public interface IGridItem {
    @Nullable
    TimeRange getTimeRange();
    String getName();
    String getPersonName();
}
