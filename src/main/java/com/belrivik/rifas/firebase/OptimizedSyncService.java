/*
 * Links a local raffle to a Firestore document and merges single tickets into it. createRaffleLink
 * returns an ID already saved in the raffle_ids SharedPreferences through getFirestoreId when
 * there is one. Otherwise it reads the raffle from DatabaseHelper and adds a new document to the
 * raffles collection, and DocumentCreatedListener handles the result. syncTicket writes one ticket
 * under raffles/{id}/tickets, and SyncTask's default kind reads this class's firestore and
 * dbHelper for bulk loads. The constructor registers the instance with FirebaseManager, and close
 * releases the cached listeners and the executor.
 */
package com.belrivik.rifas.firebase;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.belrivik.rifas.DatabaseHelper;
import com.belrivik.rifas.LogFailureListener;
import com.belrivik.rifas.Raffle;
import com.belrivik.rifas.Ticket;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class OptimizedSyncService {
    public final FirebaseFirestore firestore;
    public final DatabaseHelper dbHelper;
    public final ExecutorService executor;
    public final AppCompatActivity context;
    public final HashMap cache;

    public final void close() {
        // Each cached value goes through ListenerRemover before the map is cleared.
        cache.values().forEach(new ListenerRemover());
        cache.clear();
        // shutdown lets tasks already queued finish but accepts no new ones.
        this.executor.shutdown();
    }

    public final String getFirestoreId(String username, long raffleId) {
        SharedPreferences prefs = context.getSharedPreferences("raffle_ids", android.content.Context.MODE_PRIVATE);
        // The key is raffle_<username>_<raffleId>, so user u1 with raffle 7 reads raffle_u1_7. A
        // null result means no link has been saved for that pair.
        return prefs.getString("raffle_" + username + "_" + raffleId, null);
    }

    public final void createRaffleLink(String username, long raffleId, FirestoreSuccessCallback callback) {
        Log.d("OptimizedSyncService", "createRaffleLink called - username: " + username + ", raffleId: " + raffleId);
        
        // First check if raffle already exists in Firestore
        String existingFirestoreId = getFirestoreId(username, raffleId);
        // A saved ID returns at once, so repeated calls reuse it instead of adding another
        // document. Here the callback runs synchronously; on the Firestore path below it runs
        // later.
        if (existingFirestoreId != null) {
            Log.d("OptimizedSyncService", "Found existing Firestore ID: " + existingFirestoreId);
            callback.onSuccess(existingFirestoreId);
            return;
        }

        // Get raffle data from local database
        Raffle raffle = dbHelper.getRaffleById(raffleId);
        if (raffle == null) {
            Log.e("OptimizedSyncService", "Raffle not found in database for ID: " + raffleId);
            // The error text goes to the callback unchanged, so callers receive this user-facing
            // message.
            callback.onError("Rifa no encontrada");
            return;
        }

        Log.d("OptimizedSyncService", "Creating new Firestore document for raffle: " + raffle.getRaffleName());

        // Create new raffle document in Firestore
        HashMap raffleData = new HashMap();
        // Store local raffle ID
        raffleData.put("localId", raffle.getId());
        // Add username for filtering
        raffleData.put("username", username);
        raffleData.put("name", raffle.getRaffleName());
        raffleData.put("organizer", raffle.getOrganizer());
        raffleData.put("price", raffle.getPrice());
        raffleData.put("date", raffle.getDate());
        raffleData.put("lottery", raffle.getLottery());
        raffleData.put("ticketCount", raffle.getTicketCount());
        raffleData.put("sorteoNumero", raffle.getSorteoNumero()); // Include sorteo numero
        // created is the device clock in milliseconds, not Firestore server time.
        raffleData.put("created", System.currentTimeMillis());

        Log.d("OptimizedSyncService", "Attempting to create Firestore document with data: " + raffleData);

        // Create document in raffles collection
        firestore.collection("raffles")
            .add(raffleData)
            .addOnSuccessListener(new DocumentCreatedListener(this, username, raffleId, callback))
            .addOnFailureListener(new CallbackFailureListener(callback, 4));
    }

    public OptimizedSyncService(AppCompatActivity context) {
        this.context = context;
        // Firestore comes from the FirebaseManager singleton rather than a new instance.
        this.firestore = FirebaseManager.getInstance().getFirestore();
        this.dbHelper = new DatabaseHelper(context);
        this.executor = Executors.newSingleThreadExecutor();
        this.cache = new HashMap();
        
        // Register with FirebaseManager
        FirebaseManager.getInstance().setOptimizedSyncService(this);
    }

    public final void syncTicket(String firestoreId, Ticket ticket) {
        // Hyphens become underscores, so display numbers 12-34 give the document ID 12_34. Without
        // display numbers, the plain ticket number is used.
        String numberKey;
        if (ticket.getDisplayNumbers() != null) {
            numberKey = ticket.getDisplayNumbers().replace("-", "_");
        } else {
            numberKey = String.valueOf(ticket.getNumber());
        }

        HashMap ticketData = new HashMap();

        ticketData.put("number", numberKey);
        ticketData.put("displayNumber", ticket.getDisplayNumbers());
        // sold and reserved split isSold by balance. A sold ticket with balance 0 or less is sold,
        // and a sold ticket with balance 25.0 is reserved. An unsold ticket is neither.
        ticketData.put("sold", Boolean.valueOf(ticket.isSold() && ticket.getRemainingBalance() <= 0.0d));
        ticketData.put("reserved", Boolean.valueOf(ticket.isSold() && ticket.getRemainingBalance() > 0.0d));
        ticketData.put("buyerName", ticket.getBuyerName());
        ticketData.put("buyerPhone", ticket.getBuyerPhone());
        ticketData.put("vendorName", ticket.getVendorName());
        ticketData.put("updated", Long.valueOf(System.currentTimeMillis()));
        ticketData.put("reservedFromWeb", Boolean.valueOf(ticket.isReservedFromWeb()));

        // The merge keeps any fields on the ticket document that this map does not list.
        firestore.collection("raffles")
                .document(firestoreId)
                .collection("tickets")
                .document(numberKey)
                .set(ticketData, SetOptions.merge())
                .addOnSuccessListener(new SyncLogListener(numberKey, 0))
                .addOnFailureListener(new LogFailureListener(12));
    }

}
