/*
 * Handles the read of a raffle's Firestore document and starts an image upload only when the
 * document exists but has no imageUrl, or an empty one. In that case it calls prepareImageUpload
 * with the local raffle's image path and an ImageUrlUpdateCallback that carries the same
 * raffleDocId. An existing URL or a missing document only writes a log line.
 */
package com.belrivik.rifas.firebase;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.belrivik.rifas.Raffle;

public final class ImageUrlCheckListener implements OnSuccessListener {
    public final SimpleSyncService service;
    public final Raffle raffle;
    public final String userName;
    public final long raffleId;
    public final String raffleDocId;

    public ImageUrlCheckListener(SimpleSyncService service, Raffle raffle, String userName, long raffleId, String raffleDocId) {
        this.service = service;
        this.raffle = raffle;
        this.userName = userName;
        this.raffleId = raffleId;
        this.raffleDocId = raffleDocId;
    }

    @Override
    public final void onSuccess(Object obj) {
        DocumentSnapshot snapshot = (DocumentSnapshot) obj;
        SimpleSyncService simpleService = this.service;

        if (snapshot.exists()) {
            String existingImageUrl = snapshot.getString("imageUrl");
            // A null value and an empty value take the same path, so a document with a blank
            // imageUrl also gets an upload.
            if (existingImageUrl == null || existingImageUrl.isEmpty()) {
                Log.d("SimpleSyncService", "No imageUrl in Firestore, uploading image...");
                Raffle currentRaffle = this.raffle;
                String imagePath = currentRaffle.getImagePath();
                ImageUrlUpdateCallback callback = new ImageUrlUpdateCallback(3, simpleService, raffleDocId);
                simpleService.prepareImageUpload(imagePath, userName, raffleId, callback);
                return;
            }

            Log.d("SimpleSyncService", "Raffle already has imageUrl: " + existingImageUrl);
            return;
        }

        // A missing document ends here, with no upload and no retry.
        Log.e("SimpleSyncService", "Raffle document does not exist in Firestore");
    }
}
