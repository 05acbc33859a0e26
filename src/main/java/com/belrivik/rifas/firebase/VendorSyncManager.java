/*
 * Links a GENERAL raffle to the vendor raffles that share its base name. listenForVendorRaffles
 * finds matching owner raffles in the local database, looks up each one's Firestore id in
 * preferences and attaches a ticket listener to it, then also queries Firestore for all the user's
 * raffles. Registrations are kept by vendor name so stopAllListeners can detach them, and the grid
 * context passed in receives the forwarded updates.
 */
package com.belrivik.rifas.firebase;

import android.util.Log;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.belrivik.rifas.DatabaseHelper;
import com.belrivik.rifas.LogFailureListener;
import com.belrivik.rifas.Raffle;
import com.belrivik.rifas.TicketGridActivity;
import com.belrivik.rifas.TicketGridHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sync manager for GENERAL raffles that synchronizes ticket changes from vendor raffles
 */
public final class VendorSyncManager {
    public final TicketGridActivity activity;
    public final DatabaseHelper databaseHelper;
    public final String username;
    public final String baseName;
    public final TicketGridHolder raffleContext;
    public final HashMap<String, ListenerRegistration> registrations = new HashMap<>();

    public VendorSyncManager(TicketGridActivity activity, String username, String raffleName, TicketGridHolder raffleContext) {
        this.activity = activity;
        this.databaseHelper = new DatabaseHelper(activity);
        this.username = username;
        // replace removes every " - GENERAL" occurrence; "Navidad - GENERAL" gives the base name
        // "Navidad", which vendor raffle names must then start with.
        this.baseName = raffleName.replace(" - GENERAL", "");
        this.raffleContext = raffleContext;
    }

    public final void listenForVendorRaffles() {
        Log.d("GENERAL_SYNC", "Starting to listen for vendor raffles of: " + this.baseName);

        List<Raffle> raffles = this.databaseHelper.getUserRaffles(this.username, "OWNER");

        ArrayList<Raffle> vendorRaffles = new ArrayList<>();
        // A vendor raffle is an OWNER raffle named with the base name plus " - " and with no
        // GENERAL in its name, so the GENERAL raffle itself is excluded.
        for (Raffle raffle : raffles) {
            if (raffle.getRaffleName() != null
                    && raffle.getRaffleName().startsWith(this.baseName + " - ")
                    && !raffle.getRaffleName().contains("GENERAL")) {
                vendorRaffles.add(raffle);
                Log.d("GENERAL_SYNC", "Found vendor raffle: " + raffle.getRaffleName() + " (ID: " + raffle.getId() + ")");
            }
        }

        FirebaseFirestore firestore = FirebaseManager.getInstance().getFirestore();

        for (Raffle raffle : vendorRaffles) {
            android.content.SharedPreferences prefs = this.activity.getSharedPreferences("raffle_ids", android.content.Context.MODE_PRIVATE);
            // This key matches the one DocumentCreatedListener writes when a raffle's Firestore
            // document is created; raffles with no entry or an empty one are skipped with a
            // warning.
            String firebaseDocId = prefs.getString("raffle_" + this.username + "_" + raffle.getId(), null);

            if (firebaseDocId != null && !firebaseDocId.isEmpty()) {
                String raffleName = raffle.getRaffleName();

                // Vendor name starts right after the " - " separator
                int vendedorIndex = raffleName.indexOf(" - Vendedor");
                // For "Navidad - Vendedor 2" the index is 7, so substring(10) yields "Vendedor 2";
                // names without " - Vendedor" get an empty vendor name.
                String vendorName = vendedorIndex != -1 ?
                        raffleName.substring(vendedorIndex + 3) : "";

                listenToVendorRaffle(firestore, firebaseDocId, vendorName );

            } else {
                Log.w("GENERAL_SYNC", "Vendor raffle " + raffle.getRaffleName() + " has no Firebase ID");
            }
        }

        Log.d("GENERAL_SYNC", "Searching for vendor raffles in Firebase for base: " + this.baseName);
        // Separately from the local list, all of the user's raffles in Firestore are fetched; the
        // result goes to FirebaseSuccessListener mode 1 with this manager and the Firestore
        // instance.
        firestore.collection("raffles")
                .whereEqualTo("username", this.username)
                .get()
                .addOnSuccessListener(new FirebaseSuccessListener(1, this, firestore))
                .addOnFailureListener(new LogFailureListener(11));
    }

    public final void listenToVendorRaffle(FirebaseFirestore firestore, String firebaseDocId, String vendorName) {
        Log.d("GENERAL_SYNC", "Setting up listener for vendor: " + vendorName + " (Firebase ID: " + firebaseDocId + ")");
        ListenerRegistration registration = firestore.collection("raffles").document(firebaseDocId).collection("tickets")
                .addSnapshotListener(new SnapshotListener(0, this, vendorName));
        // Entries are keyed by vendor name, and stopAllListeners uses these entries to detach the
        // listeners.
        this.registrations.put(vendorName, registration);
    }

    public final void stopAllListeners() {
        this.registrations.values().forEach(new ListenerRemover());
        // Clearing after removal leaves the map empty for a later listenForVendorRaffles call.
        this.registrations.clear();
    }

}
