/*
 * Handles successful Firestore document reads in two modes, fixed by which constructor is used.
 * The String constructor sets kind 0, which only logs whether a just-saved vendor document can be
 * read back. The TicketGridActivity constructor sets kind 1. That kind turns a downloaded raffle
 * document into a local Raffle and stores it through the activity's databaseHelper. It then
 * fetches the raffle's tickets subcollection and restarts the activity with the new local id once
 * that fetch completes. If the document is missing, kind 1 closes the activity instead.
 */
package com.belrivik.rifas;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

public final class DocumentSuccessListener implements OnSuccessListener {
    public final Object context;
    public final String raffleId;
    public final int kind;
    /**
     * In kind 0 the raffleId field is logged as the vendor id. The context field, a String here,
     * is logged as the raffle segment of the raffles/{context}/vendors/{raffleId} path.
     */
    public DocumentSuccessListener(String raffleId, String context) {
        kind = 0x0;
        this.raffleId = raffleId;
        this.context = context;
    }
    /**
     * In kind 1, raffleId keeps the Firestore document id. That id is later used for the tickets
     * subcollection and passed to saveFirebaseId, while the local id comes from the database
     * insert.
     */
    public DocumentSuccessListener(TicketGridActivity activity, String firebaseRaffleId) {
        kind = 0x1; this.context = activity;
        this.raffleId = firebaseRaffleId;
    }

    @Override
    public void onSuccess(Object o) {
        switch (this.kind) {

            case 0x0: // CreateRaffleActivity vendor save verification
                DocumentSnapshot verifyDoc = (DocumentSnapshot) o;
                if (verifyDoc.exists()) {
                    Log.d("Firebase", "VERIFICADO: Vendedor " + this.raffleId + " existe en Firebase");
                    Log.d("Firebase", "Path completo: raffles/" + (String) this.context + "/vendors/" + this.raffleId);
                } else {
                    Log.e("Firebase", "ERROR: Vendedor " + this.raffleId + " NO se encuentra después de guardar");
                }
                return;

            default: // 0x1 — TicketGridActivity raffle download
                DocumentSnapshot documentSnapshot = (DocumentSnapshot) o;
                if (documentSnapshot.exists()) {
                    android.util.Log.d("FIREBASE_SYNC", "Raffle found in Firebase");

                    // Create raffle object
                    ((TicketGridActivity) this.context).raffle = new Raffle();
                    ((TicketGridActivity) this.context).raffle.setRaffleName(documentSnapshot.getString("raffleName") != null ? documentSnapshot.getString("raffleName") : documentSnapshot.getString("name"));
                    ((TicketGridActivity) this.context).raffle.setOrganizer(documentSnapshot.getString("organizer"));
                    // When raffleName is null, the name field is used instead. A missing
                    // ticketCount falls back to 100 tickets, and a stored 250 becomes 250 through
                    // intValue.
                    Long ticketCount = documentSnapshot.getLong("ticketCount");
                    ((TicketGridActivity) this.context).raffle.setTicketCount(ticketCount != null ? ticketCount.intValue() : 100);
                    ((TicketGridActivity) this.context).raffle.setPrice(documentSnapshot.getString("price"));
                    ((TicketGridActivity) this.context).raffle.setDate(documentSnapshot.getString("date"));
                    ((TicketGridActivity) this.context).raffle.setLottery(documentSnapshot.getString("lottery"));
                    ((TicketGridActivity) this.context).raffle.setUsername(documentSnapshot.getString("username"));

                    // Save locally and get the new local ID
                    long newLocalId = ((TicketGridActivity) this.context).databaseHelper.addRaffle(
                            ((TicketGridActivity) this.context).raffle.getUsername(),
                            ((TicketGridActivity) this.context).raffle.getRaffleName(),
                            ((TicketGridActivity) this.context).raffle.getOrganizer(),
                            ((TicketGridActivity) this.context).raffle.getPrice(),
                            ((TicketGridActivity) this.context).raffle.getDate(),
                            ((TicketGridActivity) this.context).raffle.getLottery(),
                            ((TicketGridActivity) this.context).raffle.getTicketCount()
                    );

                    ((TicketGridActivity) this.context).raffle.setId(newLocalId);
                    ((TicketGridActivity) this.context).raffleId = newLocalId;
                    ((TicketGridActivity) this.context).saveFirebaseId(this.raffleId);

                    // Now sync tickets; the activity restarts once they are stored locally
                    FirebaseFirestore.getInstance()
                            .collection("raffles")
                            .document(this.raffleId)
                            .collection("tickets")
                            .get()
                            .addOnSuccessListener(new TicketSyncListener(((TicketGridActivity) this.context), newLocalId))
                            .addOnFailureListener(new LogFailureListener(0x5))
                            .addOnCompleteListener(task -> {
                                // Restart activity with the raffle ID
                                Intent intent = ((TicketGridActivity) this.context).getIntent();
                                // The activity's own intent is reused, so its other extras survive
                                // and only RAFFLE_ID is replaced with the local id. This runs
                                // whether the ticket fetch succeeded or failed, and finish
                                // followed by startActivity then replaces the current screen.
                                intent.putExtra("RAFFLE_ID", newLocalId);
                                ((TicketGridActivity) this.context).finish();
                                ((TicketGridActivity) this.context).startActivity(intent);
                            });

                    // This is logged right after the ticket fetch starts, so it appears before the
                    // tickets are stored and before the restart.
                    android.util.Log.d("FIREBASE_SYNC", "Raffle saved locally with ID: " + newLocalId);
                } else {
                    android.util.Log.e("FIREBASE_SYNC", "Raffle not found in Firebase");
                    // When the server has no document, nothing is saved locally and the activity
                    // is closed.
                    Toast.makeText(((TicketGridActivity) this.context), "Error: La rifa no existe en el servidor", Toast.LENGTH_LONG).show();
                    ((TicketGridActivity) this.context).finish();
                }
                return;
        }
    }
}
