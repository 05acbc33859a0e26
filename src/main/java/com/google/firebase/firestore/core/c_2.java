package com.google.firebase.firestore.core;

import com.belrivik.rifas.VendorOrRaffleSuccessListener;
import com.belrivik.rifas.Raffle;
import com.belrivik.rifas.firebase.SimpleSyncService;
import com.belrivik.rifas.firebase.SyncCallback;
import com.belrivik.rifas.firebase.UploadCallback;

import java.util.HashMap;

/**
 * App upload callback (not Firestore's): once the image upload ends, creates the raffle document,
 * with its imageUrl when the upload gave one.
 */
public final class c_2 implements UploadCallback {
    public final SimpleSyncService service;
    public final HashMap<String, Object> raffleData;
    public final Raffle raffle;
    public final SyncCallback callback;

    public c_2(SimpleSyncService service, HashMap<String, Object> raffleData, Raffle raffle, SyncCallback callback) {
        this.service = service;
        this.raffleData = raffleData;
        this.raffle = raffle;
        this.callback = callback;
    }

    @Override
    public final void onResult(String downloadUrl) {
        if (downloadUrl != null) {
            raffleData.put("imageUrl", downloadUrl);
        }
        service.firestore.collection("raffles").add(raffleData)
                .addOnSuccessListener(new VendorOrRaffleSuccessListener(service, raffleData, raffle, callback))
                .addOnFailureListener(new com.google.firebase.appcheck.internal.b_2(callback, 5));
    }
}
