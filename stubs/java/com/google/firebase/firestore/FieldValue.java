// Stand-in for com.google.firebase.firestore.FieldValue (Firebase is not served): a value worked out at the time of the write.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

public final class FieldValue {
    private final Long increment; // null for the server time

    private FieldValue(Long increment) {
        this.increment = increment;
    }

    public static FieldValue increment(long l) {
        return new FieldValue(l);
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue(null);
    }

    // A missing or non-numeric field counts as 0; a Double stays a Double.
    Object applyTo(Object old, Timestamp now) {
        if (increment == null) {
            return now;
        }
        if (old instanceof Double) {
            return (Double) old + increment;
        }
        return (old instanceof Long ? (Long) old : 0L) + increment;
    }
}
