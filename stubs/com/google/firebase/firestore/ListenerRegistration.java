// Stand-in for Firebase Cloud Firestore's ListenerRegistration (not served here).
package com.google.firebase.firestore;

public interface ListenerRegistration {
    /** Stops the snapshot listener; no event reaches it afterwards. */
    void remove();
}
