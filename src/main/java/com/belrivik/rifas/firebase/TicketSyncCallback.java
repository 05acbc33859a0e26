/*
 * SyncCallback for a ticket whose raffle has to be synced first. Success hands the raffle's
 * Firestore document id to pushTicket, and an error is only logged, so the ticket is not pushed.
 */
package com.belrivik.rifas.firebase;

import android.util.Log;

import com.belrivik.rifas.Ticket;

/**
 * Pushes a ticket once its raffle has a Firestore document id.
 */
public final class TicketSyncCallback implements SyncCallback {
    public final int kind;
    public final SimpleSyncService service;
    public final Ticket ticket;

    public TicketSyncCallback(int kind, SimpleSyncService service, Ticket ticket) {
        this.kind = kind;
        this.service = service;
        this.ticket = ticket;
    }

    @Override
    public final void onSuccess(String documentId) {
        // documentId is the raffle document, not the ticket one, and pushTicket places the ticket
        // under it.
        service.pushTicket(documentId, ticket);
    }

    @Override
    public final void onError(String error) {
        // No retry is made, and nothing tells the caller that the ticket stayed local.
        Log.e("SimpleSyncService", "Error syncing raffle before ticket: " + error);
    }
}
