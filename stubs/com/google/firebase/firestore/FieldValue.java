// Stand-in for Firebase Cloud Firestore's FieldValue (not served here): values worked out at write time.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

public abstract class FieldValue {

    FieldValue() {
    }

    /** The value to store, given the field's current value (null when absent). */
    abstract Object apply(Object current);

    public static FieldValue increment(long l) {
        return new FieldValue() {
            @Override
            Object apply(Object current) {
                if (current instanceof Double) return (Double) current + l;
                return current instanceof Long ? (Long) current + l : l;
            }
        };
    }

    public static FieldValue increment(double d) {
        return new FieldValue() {
            @Override
            Object apply(Object current) {
                return current instanceof Number ? ((Number) current).doubleValue() + d : d;
            }
        };
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue() {
            @Override
            Object apply(Object current) {
                // Device clock, at once; the library stamps the server's time.
                return Timestamp.now();
            }
        };
    }
}
