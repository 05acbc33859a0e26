/*
 * Handles a successful Firestore document creation for a raffle by recording the new document id
 * in the "raffle_ids" preferences in both directions, then passing the id to the caller's
 * callback.
 */
package com.belrivik.rifas.firebase;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;

public final class DocumentCreatedListener implements OnSuccessListener {
    public final OptimizedSyncService service;
    public final String username;
    public final long raffleId;
    public final FirestoreSuccessCallback callback;

    public DocumentCreatedListener(OptimizedSyncService service, String username, long raffleId, FirestoreSuccessCallback callback) {
        this.service = service;
        this.username = username;
        this.raffleId = raffleId;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        DocumentReference docRef = (DocumentReference) result;
        String documentId = docRef.getId();

        Log.d("OptimizedSyncService", "Document created successfully with ID: " + documentId);
        android.content.SharedPreferences prefs = service.context.getSharedPreferences("raffle_ids", android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // The forward key is the one VendorSyncManager reads; for username u1, raffle 42 and
        // document id abc it stores raffle_u1_42 = abc, and the reverse entry below stores
        // firestore_abc = u1_42.
        String firestoreKey = "raffle_" + username + "_" + raffleId;
        editor.putString(firestoreKey, documentId);

        String reverseKey = "firestore_" + documentId;
        String reverseValue = username + "_" + raffleId;
        editor.putString(reverseKey, reverseValue);

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so code reading the preferences after the callback already sees both keys.
        editor.apply();

        callback.onSuccess(documentId);
    }
}
