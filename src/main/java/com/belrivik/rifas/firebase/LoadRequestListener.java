/*
 * Reacts to a Firestore load-request document: when the request is flagged and pending, it starts
 * a ticket sync and marks the request completed. Listen errors are only logged, and a null or
 * nonexistent snapshot is ignored. The two modes differ in which service runs the SyncTask, on
 * which thread, and how the raffle's document id is found.
 */
package com.belrivik.rifas.firebase;

import android.util.Log;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;

/**
 * Watches a load-request document. Mode 0 serves SimpleSyncService through a SyncRequestHolder,
 * and any other mode serves OptimizedSyncService; there username holds the raffle's Firestore
 * document id.
 */
public final class LoadRequestListener implements EventListener {
    public final int mode;
    public final Object target;
    public final String username;
    public final long raffleId;

    public LoadRequestListener(int mode, long raffleId, Object target, String username) {
        this.mode = mode;
        this.target = target;
        this.username = username;
        this.raffleId = raffleId;
    }

    @Override
    public final void onEvent(Object value, FirebaseFirestoreException error) {
        int mode = this.mode;
        DocumentSnapshot snapshot = (DocumentSnapshot) value;
        Object target = this.target;

        switch (mode) {
            case 0: {
                SyncRequestHolder holder = (SyncRequestHolder) target;
                if (error != null) {
                    Log.e("LoadRequestListener", "Listen failed.", error);
                } else if (snapshot != null && snapshot.exists()) {
                    Boolean requested = snapshot.getBoolean("requested");
                    String status = snapshot.getString("status");

                    // getBoolean returns null when the field is absent or not a boolean, so the
                    // null check keeps unboxing from throwing; only requested=true together with
                    // status pending starts work.
                    if (requested != null && requested && "pending".equals(status)) {
                        Log.d("LoadRequestListener", "Load request detected from web, syncing tickets...");
                        SimpleSyncService service = holder.service;
                        String username = this.username;
                        long raffleId = this.raffleId;
                        // The raffle's Firestore id comes from local storage; without it no sync
                        // is started, but the request is still marked completed below.
                        String docId = service.getStoredRaffleDocId(username, raffleId);
                        if (docId == null) {
                            Log.e("SimpleSyncService", "No Firestore ID found for on-demand sync");
                        } else {
                            // The sync runs on a fresh thread, so the listener callback, which
                            // Firestore delivers on the main thread by default, is not blocked.
                            new Thread(new SyncTask(1, raffleId, service, docId)).start();
                        }

                        // Status completed and a millisecond timestamp are written right after the
                        // sync starts, not when it ends; later events for this document then fail
                        // the pending check, so one request does not start the sync again.
                        snapshot.getReference()
                                .update("status", "completed", "completedAt", Long.valueOf(System.currentTimeMillis()));
                    }
                }
                return;
            }
            default: {
                OptimizedSyncService service = (OptimizedSyncService) target;
                if (error != null) {
                    Log.e("OptimizedSyncService", "Listen failed.", error);
                } else if (snapshot != null && snapshot.exists()) {
                    Boolean requested = snapshot.getBoolean("requested");
                    String status = snapshot.getString("status");

                    if (requested != null && requested && "pending".equals(status)) {
                        Log.d("OptimizedSyncService", "Load request detected, loading tickets...");
                        String username = this.username;
                        long raffleId = this.raffleId;
                        // Here username already holds the document id, so no stored lookup is
                        // needed, and SyncTask mode 2 runs on the service's shared executor
                        // instead of a new thread.
                        service.executor.execute(new SyncTask(2, raffleId, service, username));

                        snapshot.getReference()
                                .update("status", "completed", "completedAt", Long.valueOf(System.currentTimeMillis()));
                    }
                }
                return;
            }
        }
    }
}
