package com.belrivik.rifas;

import android.util.Log;

import com.belrivik.rifas.firebase.SyncCallback;

/**
 * Background raffle sync of the simple share screen: the result is only logged.
 */
public final class ShareSyncLogCallback implements SyncCallback {
    /**
     * Stored but never read by either callback below.
     */
    public final int kind;

    public ShareSyncLogCallback(int kind) {
        this.kind = kind;
    }

    /**
     * Only logs the Firestore document id; nothing else reacts to a finished sync.
     */
    @Override
    public final void onSuccess(String documentId) {
        Log.d("SHARE", "Raffle synced with Firebase: " + documentId);
    }

    /**
     * A failed sync is only logged, so the share screen stays usable without it.
     */
    @Override
    public final void onError(String error) {
        Log.e("SHARE", "Error syncing raffle with Firebase: " + error);
    }
}
