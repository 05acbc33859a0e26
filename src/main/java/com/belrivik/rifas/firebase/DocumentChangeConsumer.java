/*
 * Turns each Firestore document change from a ticket query into a TicketUpdateTask and runs it on
 * the sync service's executor, so the listener callback only filters the change and hands off the
 * work.
 */
package com.belrivik.rifas.firebase;

import com.google.firebase.firestore.DocumentChange;
import com.belrivik.rifas.FirebaseSyncListener;

import java.util.Map;
import java.util.function.Consumer;

public final class DocumentChangeConsumer implements Consumer {
    public final OptimizedSyncService service;
    public final FirebaseSyncListener target;

    public DocumentChangeConsumer(OptimizedSyncService service, FirebaseSyncListener target) {
        this.service = service;
        this.target = target;
    }

    @Override
    public final void accept(Object value) {
        DocumentChange change = (DocumentChange) value;

        Map<String, Object> ticketData = change.getDocument().getData();
        // Changes whose data is null are skipped, and so are removals: a deleted document's last
        // data is no update.
        if (ticketData != null && change.getType() != DocumentChange.Type.REMOVED) {
            // The code given to TicketUpdateTask is 11 for MODIFIED and 10 otherwise; removals
            // were filtered out above, so 10 means ADDED.
            service.executor.execute(new TicketUpdateTask(change.getType() == DocumentChange.Type.MODIFIED ? 11 : 10, target, ticketData));
        }

    }
}
