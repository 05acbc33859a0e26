/*
 * Handles the owner raffle query of a vendor login. An empty result turns loading off and falls
 * back to the local vendor login. Otherwise the first document is passed straight to
 * RaffleFetchListener, so the rest runs as if that raffle had been fetched by id.
 */
package com.belrivik.rifas;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

/**
 * Vendor login without a raffle id: takes the owner's first raffle found in Firestore and loads it
 * like a direct fetch; with none, falls back to the local vendor login.
 */
public final class OwnerRaffleQueryListener implements OnSuccessListener {
    public final LoginActivityFirebase activity;
    public final String ticketRange;
    public final String ownerUsername;
    public final String username;
    public final String password;
    public final String vendorName;

    public OwnerRaffleQueryListener(LoginActivityFirebase activity, String ticketRange, String ownerUsername, String username, String password, String vendorName, FirebaseFirestore firestore, String raffleOwner) {
        this.activity = activity;
        this.ticketRange = ticketRange;
        this.ownerUsername = ownerUsername;
        this.username = username;
        this.password = password;
        this.vendorName = vendorName;
    }

    @Override
    public final void onSuccess(Object result) {
        QuerySnapshot snapshot = (QuerySnapshot) result;
        // With no raffle to load, the spinner is stopped before trying the local vendors table.
        if (snapshot.isEmpty()) {
            Log.d("VENDOR_LOGIN", "No raffles found in Firebase for owner: " + ownerUsername);
            activity.setLoading(false);
            activity.attemptVendorLogin(username, password);
            return;
        }
        // Only the first document is used; any further raffles of the owner are ignored.
        DocumentSnapshot doc = snapshot.getDocuments().get(0);
        Log.d("VENDOR_LOGIN", "Found owner raffle in Firebase: " + doc.getId());
        // The listener is built here and called on this document at once, with no second Firestore
        // read.
        new RaffleFetchListener(activity, ticketRange, ownerUsername, username, password, vendorName, doc.getId()).onSuccess(doc);
    }
}
