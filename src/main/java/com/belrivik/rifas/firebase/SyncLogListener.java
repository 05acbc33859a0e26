/*
 * Logs a successful Firestore write for one ticket; the mode picks the tag and message, with 0 for
 * the optimized service, 1 for an image URL update and any other value for an instant sync.
 */
package com.belrivik.rifas.firebase;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

public final class SyncLogListener implements OnSuccessListener {
    public final int mode;
    public final String ticketId;

    public SyncLogListener(String ticketId, int mode) {
        this.mode = mode;
        this.ticketId = ticketId;
    }

    @Override
    public final void onSuccess(Object result) {
        switch (this.mode) {
            case 0:
                Log.d("OptimizedSyncService", "Ticket synced: " + this.ticketId);
                break;
            case 1:
                Log.d("SimpleSyncService", "Image URL updated successfully in Firestore: " + this.ticketId);
                break;
            default:
                Log.d("SimpleSyncService", "INSTANT SYNC SUCCESS: Ticket synced immediately: " + this.ticketId);
        }
    }
}
