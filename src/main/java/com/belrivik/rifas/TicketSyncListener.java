/*
 * Runs when the Firestore query for a raffle's tickets succeeds. It rebuilds each document as a
 * Ticket, sorts the tickets by number and replaces the local raffle's stored ticket JSON with the
 * result. Fields are copied only when they have the expected type, so absent or mistyped fields
 * keep the Ticket defaults.
 */
package com.belrivik.rifas;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stores the tickets of a raffle downloaded from Firestore as the local raffle's ticket JSON.
 */
public final class TicketSyncListener implements OnSuccessListener {
    public final TicketGridActivity activity;
    public final long localRaffleId;

    public TicketSyncListener(TicketGridActivity activity, long localRaffleId) {
        this.activity = activity;
        this.localRaffleId = localRaffleId;
    }

    @Override
    public final void onSuccess(Object result) {
        // The task must be a Firestore query, or this cast fails.
        QuerySnapshot snapshot = (QuerySnapshot) result;
        Gson gson = new Gson();
        List<Ticket> tickets = new ArrayList<>();
        for (QueryDocumentSnapshot doc : snapshot) {
            Map<String, Object> data = doc.getData();
            // Without a displayNumber string, the document id is used with underscores turned into
            // dashes.
            String display = data.get("displayNumber") instanceof String ? (String) data.get("displayNumber") : doc.getId().replace("_", "-");
            // Only digits before the first dash count. Example: "012-345" gives "012", then 12; an
            // id "A7_8" becomes "A7-8", then "A7", then 7. No digits gives 0, and a digit run too
            // long for an int makes parseInt throw.
            String digits = display.split("-")[0].replaceAll("[^0-9]", "");
            Ticket ticket = new Ticket(digits.isEmpty() ? 0 : Integer.parseInt(digits), display);
            // Any of sold, reserved or isSold being true marks the ticket sold; a missing or
            // non-Boolean value counts as false.
            ticket.setSold(Boolean.TRUE.equals(data.get("sold")) || Boolean.TRUE.equals(data.get("reserved")) || Boolean.TRUE.equals(data.get("isSold")));
            if (data.get("buyerName") instanceof String) ticket.setBuyerName((String) data.get("buyerName"));
            if (data.get("buyerPhone") instanceof String) ticket.setBuyerPhone((String) data.get("buyerPhone"));
            if (data.get("buyerAddress") instanceof String) ticket.setBuyerAddress((String) data.get("buyerAddress"));
            if (data.get("buyerEmail") instanceof String) ticket.setBuyerEmail((String) data.get("buyerEmail"));
            if (data.get("vendorName") instanceof String) ticket.setVendorName((String) data.get("vendorName"));
            if (data.get("annotation") instanceof String) ticket.setAnnotation((String) data.get("annotation"));
            if (data.get("payment") instanceof String) ticket.setPayment((String) data.get("payment"));
            if (data.get("balance") instanceof String) ticket.setBalance((String) data.get("balance"));
            if (data.get("ticketPrice") instanceof Number) ticket.setTicketPrice(((Number) data.get("ticketPrice")).doubleValue());
            // History can come stored as a JSON string or as a Firestore array. An empty string is
            // skipped and leaves the history unset.
            if (data.get("paymentHistory") instanceof String && !((String) data.get("paymentHistory")).isEmpty()) {
                ticket.setPaymentHistory(new ArrayList<>(java.util.Arrays.asList(gson.fromJson((String) data.get("paymentHistory"), PaymentRecord[].class))));
            } else if (data.get("paymentHistory") instanceof List) {
                // The array arrives as maps, so it goes back through JSON to get typed
                // PaymentRecords.
                ticket.setPaymentHistory(new ArrayList<>(java.util.Arrays.asList(gson.fromJson(gson.toJson(data.get("paymentHistory")), PaymentRecord[].class))));
            }
            ticket.setReservedFromWeb(Boolean.TRUE.equals(data.get("reservedFromWeb")));
            tickets.add(ticket);
        }
        // Sorting by number gives the stored list the same order whatever order Firestore
        // returned.
        tickets.sort((a, b) -> Integer.compare(a.getNumber(), b.getNumber()));
        // The full list overwrites the local ticket JSON, so local tickets missing from the
        // snapshot are dropped.
        activity.databaseHelper.updateRaffleTickets(localRaffleId, gson.toJson(tickets));
        Log.d("FIREBASE_SYNC", "Saved " + tickets.size() + " tickets from Firebase for raffle " + localRaffleId);
    }
}
