// Stand-in for com.google.firebase.Timestamp (Firebase is not served): a point in time in seconds and nanoseconds.
package com.google.firebase;

import java.util.Date;

/**
 * Unlike Firebase, equals and hashCode aren't overridden: equal times match only through
 * compareTo.
 */
public final class Timestamp implements Comparable<Timestamp> {
    private final long seconds;
    private final int nanoseconds;

    public Timestamp(Date date) {
        long millis = date.getTime();
        seconds = Math.floorDiv(millis, 1000);
        nanoseconds = Math.floorMod(millis, 1000) * 1000000;
    }

    public static Timestamp now() {
        return new Timestamp(new Date());
    }

    public Date toDate() {
        return new Date(seconds * 1000 + nanoseconds / 1000000);
    }

    public long getSeconds() {
        return seconds;
    }

    @Override
    public int compareTo(Timestamp other) {
        int bySeconds = Long.compare(seconds, other.seconds);
        return bySeconds != 0 ? bySeconds : Integer.compare(nanoseconds, other.nanoseconds);
    }

    @Override
    public String toString() {
        return "Timestamp(seconds=" + seconds + ", nanoseconds=" + nanoseconds + ")";
    }
}
