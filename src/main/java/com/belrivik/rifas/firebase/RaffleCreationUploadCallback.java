/*
 * Runs when the image upload for a new raffle ends and adds the raffle document to the raffles
 * collection. Success goes to VendorOrRaffleSuccessListener with the same service, data, raffle
 * and callback. Failure goes to CallbackFailureListener kind 5, which falls into its default
 * branch and calls SyncCallback.onError.
 */
package com.belrivik.rifas.firebase;

import com.belrivik.rifas.VendorOrRaffleSuccessListener;
import com.belrivik.rifas.Raffle;

import java.util.HashMap;

/**
 * Once the image upload ends, creates the raffle document, with its imageUrl when the upload gave
 * one.
 */
public final class RaffleCreationUploadCallback implements UploadCallback {
    public final SimpleSyncService service;
    public final HashMap<String, Object> raffleData;
    public final Raffle raffle;
    public final SyncCallback callback;

    public RaffleCreationUploadCallback(SimpleSyncService service, HashMap<String, Object> raffleData, Raffle raffle, SyncCallback callback) {
        this.service = service;
        this.raffleData = raffleData;
        this.raffle = raffle;
        this.callback = callback;
    }

    @Override
    public final void onResult(String downloadUrl) {
        // The put changes the caller's map, so the same HashMap also carries imageUrl afterwards,
        // and a null URL leaves the field out.
        if (downloadUrl != null) {
            raffleData.put("imageUrl", downloadUrl);
        }
        // add lets Firestore pick a new document id, so each call creates a separate raffle
        // document.
        service.firestore.collection("raffles").add(raffleData)
                .addOnSuccessListener(new VendorOrRaffleSuccessListener(service, raffleData, raffle, callback))
                .addOnFailureListener(new CallbackFailureListener(callback, 5));
    }
}
