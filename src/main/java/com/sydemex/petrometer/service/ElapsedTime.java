/*
 * Holds a span of milliseconds and reports it in whole days.
 */
package com.sydemex.petrometer.service;

/**
 * A span of time.
 */
public final class ElapsedTime {
    private final long millis;

    private ElapsedTime(long millis) {
        this.millis = millis;
    }

    public static ElapsedTime ofMillis(long millis) {
        return new ElapsedTime(millis);
    }

    public long getDays() {
        // Integer division truncates: 129,600,000 ms (1.5 days) gives 1.
        return millis / (24L * 60 * 60 * 1000);
    }
}
