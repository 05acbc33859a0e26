/*
 * Handles the end of an image upload for an existing raffle by writing the URL into the imageUrl
 * field of raffles/{raffleDocId}, logging success through SyncLogListener and failure through
 * LogFailureListener.
 */
package com.belrivik.rifas.firebase;

import com.belrivik.rifas.LogFailureListener;

/**
 * Upload callback that stores the uploaded image's URL on the raffle document.
 */
public final class ImageUrlUpdateCallback implements UploadCallback {
    public final int kind;
    public final SimpleSyncService service;
    public final String raffleDocId;

    public ImageUrlUpdateCallback(int kind, SimpleSyncService service, String raffleDocId) {
        this.kind = kind;
        this.service = service;
        this.raffleDocId = raffleDocId;
    }

    @Override
    public final void onResult(String downloadUrl) {
        // A null URL means the upload gave none, and then nothing is written.
        if (downloadUrl != null) {
            // update only changes imageUrl, and Firestore rejects an update when the document does
            // not exist.
            service.firestore.collection("raffles").document(raffleDocId)
                    .update("imageUrl", downloadUrl)
                    .addOnSuccessListener(new SyncLogListener(raffleDocId, 1))
                    .addOnFailureListener(new LogFailureListener(13));
        }
    }
}
