package com.belrivik.rifas.firebase;

import com.google.firebase.firestore.DocumentChange;
import com.belrivik.rifas.FirebaseSyncListener;

import java.util.Map;
import java.util.function.Consumer;

import tasks.TicketUpdateTask;

/**
 * Turns each document change into a TicketUpdateTask on the service executor, so listener
 * callbacks return without waiting.
 */
public final class DocumentChangeConsumer implements Consumer {
    public final OptimizedSyncService service;
    public final FirebaseSyncListener target;

    public DocumentChangeConsumer(OptimizedSyncService service, FirebaseSyncListener target) {
        this.service = service;
        this.target = target;
    }

    @Override
    public final void accept(Object value) {
        OptimizedSyncService service = this.service;
        DocumentChange change = (DocumentChange) value;

        Map<String, Object> ticketData = change.getDocument().getData();
        // Changes whose data is null are skipped; nothing filters by change type, so removals are
        // forwarded too.
        if (ticketData != null) {
            FirebaseSyncListener target = this.target;

            Runnable task = new TicketUpdateTask(10, target, ticketData);
            service.executor.execute(task);
        }

    }
}
