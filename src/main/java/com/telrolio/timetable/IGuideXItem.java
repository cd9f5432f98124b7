/*
 * Contract for items that supply a date string and a day string.
 */
package com.telrolio.timetable;

public interface IGuideXItem {
    String getDateString();
    String getDayString();
}
