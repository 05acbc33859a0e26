// Stand-in for Firebase Cloud Firestore's SetOptions (not served here).
package com.google.firebase.firestore;

public final class SetOptions {
    final boolean merging;

    private SetOptions(boolean merging) {
        this.merging = merging;
    }

    /** set() then keeps the fields it does not name. */
    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
