package com.google.firebase.remoteconfig.internal;

import com.belrivik.rifas.LogFailureListener;
import com.belrivik.rifas.firebase.SimpleSyncService;
import com.belrivik.rifas.firebase.SyncSuccessListener;
import com.belrivik.rifas.firebase.UploadCallback;

/**
 * App upload callback (not Remote Config): stores the uploaded image's URL on the raffle document.
 */
public final class e_2 implements UploadCallback {
    public final int kind;
    public final SimpleSyncService service;
    public final String raffleDocId;

    public e_2(int kind, SimpleSyncService service, String raffleDocId) {
        this.kind = kind;
        this.service = service;
        this.raffleDocId = raffleDocId;
    }

    @Override
    public final void onResult(String downloadUrl) {
        if (downloadUrl != null) {
            service.firestore.collection("raffles").document(raffleDocId)
                    .update("imageUrl", downloadUrl)
                    .addOnSuccessListener(new SyncSuccessListener(raffleDocId, 1))
                    .addOnFailureListener(new LogFailureListener(13));
        }
    }
}
