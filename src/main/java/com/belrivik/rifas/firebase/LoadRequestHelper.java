/*
 * Watches raffles/{docId}/meta/loadRequest for the open grid: startLoad resolves the raffle's
 * stored Firestore id and attaches a snapshot listener that answers requests, and stopLoad
 * detaches it. The registration field links the two, so startLoad must come before stopLoad for
 * anything to be removed.
 */
package com.belrivik.rifas.firebase;

import android.util.Log;

import com.belrivik.rifas.TicketGridActivity;
import com.google.firebase.firestore.ListenerRegistration;

/**
 * Serves ticket load requests written by the web page to raffles/{id}/meta/loadRequest while the
 * grid is open (LoadRequestListener mode 0 through SimpleSyncService).
 */
public final class LoadRequestHelper {
    public final TicketGridActivity activity;
    /**
     * Null until startLoad finds a document id, and null again after stopLoad.
     */
    public ListenerRegistration registration;

    public LoadRequestHelper(TicketGridActivity activity) {
        this.activity = activity;
    }

    public final void startLoad(String username, long raffleId) {
        SimpleSyncService service = new SimpleSyncService(activity);
        // The id is stored per username and local raffle id, so a raffle that was never uploaded
        // from this device has none.
        String docId = service.getStoredRaffleDocId(username, raffleId);
        if (docId == null) {
            Log.d("LoadRequestHelper", "No Firestore ID for raffle " + raffleId + ", load requests not watched");
            return;
        }
        // A second startLoad replaces this registration, so stopLoad only removes the most recent
        // listener.
        registration = service.firestore.collection("raffles").document(docId)
                .collection("meta").document("loadRequest")
                .addSnapshotListener(new LoadRequestListener(0, raffleId, new SyncRequestHolder(service), username));
    }

    public final void stopLoad() {
        if (registration != null) {
            registration.remove();
            // Clearing the field makes repeated stopLoad calls harmless no-ops.
            registration = null;
        }
    }
}
