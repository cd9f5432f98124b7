/*
 * Contract for items that supply only a name string.
 */
package com.telrolio.timetable;

public interface IGuideYItem {
    String getName();
}
