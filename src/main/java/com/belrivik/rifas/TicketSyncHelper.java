/*
 * Connects one raffle's ticket grid to Firestore through an OptimizedSyncService. startSync
 * resolves the raffle's Firestore ID from the username and local ID. It then listens on that
 * raffle's tickets collection through a FirebaseSyncListener whose host is this helper, so updates
 * see the vendor range. It also listens on the raffle's meta/loadRequest document.
 * syncSingleTicket pushes one ticket to the same ID, and cleanup removes the load-request listener
 * and closes the service.
 */
package com.belrivik.rifas;

import android.util.Log;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.belrivik.rifas.firebase.LoadRequestListener;
import com.belrivik.rifas.firebase.OptimizedSyncService;
import com.belrivik.rifas.firebase.SnapshotListener;

import java.util.HashMap;

public final class TicketSyncHelper {
    public final String username;
    public final long raffleId;
    /**
     * Both bounds stay -1 unless the range constructor is used, and -1 turns off the vendor filter
     * in FirebaseSyncListener.
     */
    public int vendorRangeStart = -1;
    public int vendorRangeEnd = -1;
    public final OptimizedSyncService syncStore;
    public ListenerRegistration loadRequestRegistration;

    public TicketSyncHelper(TicketGridActivity ticketGridActivity, String username, long raffleId) {
        this.username = username;
        this.raffleId = raffleId;
        this.syncStore = new OptimizedSyncService(ticketGridActivity);
    }

    public final void startSync(TicketGridHolder holder) {
        FirebaseSyncListener firebaseSyncListener = new FirebaseSyncListener(this, holder);
        OptimizedSyncService optimizedSyncService = this.syncStore;
        long id = this.raffleId;
        String firestoreId = optimizedSyncService.getFirestoreId(username, id);
        FirebaseFirestore firebaseFirestore = optimizedSyncService.firestore;
        if (firestoreId == null) {
            Log.e("OptimizedSyncService", "No Firestore ID found for raffle");
        } else {
            HashMap cache = optimizedSyncService.cache;
            // A listener already stored in the service cache for this ID is removed first, so at
            // most one tickets listener per raffle ID stays registered there.
            ListenerRegistration listenerRegistration = (ListenerRegistration) cache.get(firestoreId);
            if (listenerRegistration != null) {
                listenerRegistration.remove();
                cache.remove(firestoreId);
            }
            ListenerRegistration register = firebaseFirestore.collection("raffles").document(firestoreId).collection("tickets").addSnapshotListener(new SnapshotListener(1, optimizedSyncService, firebaseSyncListener));
            // The new registration is kept in the service's cache under the Firestore ID, not in
            // this helper.
            cache.put(firestoreId, register);
        }
        // The ID is looked up again; when it is null there, no load-request listener is registered
        // either.
        String firestoreId2 = optimizedSyncService.getFirestoreId(username, id);
        if (firestoreId2 == null) {
            return;
        }
        loadRequestRegistration = firebaseFirestore.collection("raffles").document(firestoreId2).collection("meta").document("loadRequest").addSnapshotListener(new LoadRequestListener(1, id, optimizedSyncService, firestoreId2));
    }

    /**
     * Without a Firestore ID the ticket is not sent anywhere; the failure is only logged.
     */
    public final void syncSingleTicket(Ticket ticket) {
        String firestoreId = syncStore.getFirestoreId(username, raffleId);
        if (firestoreId == null) {
            Log.e("OptimizedSyncService", "No Firestore ID found for raffle");
            return;
        }
        syncStore.syncTicket(firestoreId, ticket);
    }

    public final void cleanup() {
        if (loadRequestRegistration != null) loadRequestRegistration.remove();
        syncStore.close();
    }

    /**
     * The bounds are inclusive: with 1 and 50, tickets 1 through 50 are applied and 51 is ignored.
     */
    public TicketSyncHelper(TicketGridActivity ticketGridActivity, String username, long raffleId, int rangeStart, int rangeEnd) {
        this(ticketGridActivity, username, raffleId);
        this.vendorRangeStart = rangeStart;
        this.vendorRangeEnd = rangeEnd;
        Log.d("OptimizedTicketGrid", "Created helper for vendor with range: " + rangeStart + "-" + rangeEnd);
    }
}
