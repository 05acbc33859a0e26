/*
 * Receives the outcome of syncing a general raffle to the cloud and starts the vendor stage. On
 * success it writes vendorCount and hasVendors into the raffle's Firestore document. It then hands
 * every value it was built with to VendorCreationListener, which creates the vendors. If that
 * update fails, the same onError path runs. On error it only logs, shows a toast and hides the
 * loading indicator, so no vendors are created. All fields are set once at construction and passed
 * on unchanged.
 */
package com.belrivik.rifas;

import android.util.Log;
import android.widget.Toast;

import com.belrivik.rifas.firebase.FirebaseManager;
import com.belrivik.rifas.firebase.SyncCallback;

import java.util.ArrayList;
import java.util.HashMap;

public final class GeneralRaffleSyncCallback implements SyncCallback {
    public final CreateRaffleActivity activity;
    public final int vendorCount;
    public final String raffleName;
    public final String ownerName;
    public final String ownerContact;
    public final int ticketCount;
    public final int optionsPerTicket;
    public final String raffleDescription;
    public final String userId;
    public final ArrayList ticketList;
    public final DatabaseHelper dbHelper;
    public final String ownerUsername;
    /**
     * Local database row of the general raffle; VendorCreationListener reads it back for its name
     * and ticket count and syncs its tickets.
     */
    public final long raffleRowId;

    public GeneralRaffleSyncCallback(CreateRaffleActivity activity, int vendorCount, String raffleName, String ownerName, String ownerContact, int ticketCount, int optionsPerTicket, String raffleDescription, String userId, ArrayList ticketList, DatabaseHelper dbHelper, String ownerUsername, long raffleRowId) {
        // Save references to all parameter variables
        this.activity = activity;
        this.vendorCount = vendorCount;
        this.raffleName = raffleName;
        this.ownerName = ownerName;
        this.ownerContact = ownerContact;
        this.ticketCount = ticketCount;
        this.optionsPerTicket = optionsPerTicket;
        this.raffleDescription = raffleDescription;
        this.userId = userId;
        this.ticketList = ticketList;
        this.dbHelper = dbHelper;
        this.ownerUsername = ownerUsername;
        this.raffleRowId = raffleRowId;
    }

    /**
     * onError also serves as the failure path of the vendor update in onSuccess, so its message
     * may come from a Firestore exception.
     */
    @Override
    public final void onError(String errorMessage) {
        // Handle error case: log error, notify user and hide the loading indicator
        StringUtils.logError("Error al sincronizar rifa general: ", errorMessage, "Firebase");
        Toast.makeText(this.activity, "Error al sincronizar con la nube", Toast.LENGTH_SHORT).show();
        this.activity.hideLoading();
    }

    @Override
    public final void onSuccess(String raffleId) {
        Log.d("Firebase", "Rifa general sincronizada con ID: " + raffleId);

        // Only these two keys are merged into the existing document; Firestore's update leaves its
        // other fields as they are and fails if the document does not exist.
        HashMap<String, Object> vendorInfo = new HashMap<>();
        vendorInfo.put("vendorCount", vendorCount);
        vendorInfo.put("hasVendors", true);

        // Get the document reference for the raffle and update it with vendor information
        // Then add a success listener to handle the vendor creation process; a failure is
        // reported like a failed sync and hides the loading indicator
        FirebaseManager.getInstance().getFirestore().collection("raffles").document(raffleId)
                .update(vendorInfo)
                .addOnSuccessListener(new VendorCreationListener(this, raffleId, raffleName, ownerName, ownerContact, ticketCount, vendorCount, optionsPerTicket, raffleDescription, userId, ticketList, dbHelper, ownerUsername, raffleRowId))
                .addOnFailureListener(new LogFailureListener(1))
                .addOnFailureListener(e -> onError(e.getMessage()));
    }
}
