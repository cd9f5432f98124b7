/*
 * Holds two epoch-millisecond bounds fixed at construction; nothing checks that end follows start.
 */
package com.telrolio.timetable;

/**
 * A span of time in epoch milliseconds, from start (inclusive) to end (exclusive).
 */
public class TimeRange {
    public final long start;
    public final long end;

    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
