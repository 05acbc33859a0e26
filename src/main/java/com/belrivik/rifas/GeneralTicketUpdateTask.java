/*
 * Looks up the grid ticket whose id matches the seller's document id and copies the buyer fields
 * from the map onto it. It then swaps that object into the full and filtered lists, saves, and
 * tells both adapters to redraw. The first matching ticket ends the scan, and no match changes
 * nothing.
 */
package com.belrivik.rifas;

import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

/**
 * Run on the UI thread: applies a sale or reservation made in a seller's raffle to the matching
 * ticket of the open GENERAL grid, saves and redraws it.
 */
public final class GeneralTicketUpdateTask implements Runnable {
    public final TicketGridHolder grid;
    public final String vendorName;
    public final String ticketId;
    /**
     * Raw fields of the seller's ticket document, read by key and cast to String.
     */
    public final Map data;
    public final int kind;

    public GeneralTicketUpdateTask(TicketGridHolder grid, String vendorName, String ticketId, Map data, int kind) {
        this.grid = grid;
        this.vendorName = vendorName;
        this.ticketId = ticketId;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public final void run() {
        TicketGridActivity activity = grid.activity;
        for (Ticket ticket : activity.tickets) {
            // Dashes in the display numbers become underscores, so "12-34" gives "12_34". A ticket
            // without display numbers uses its plain number, so 7 gives "7".
            String docId = ticket.getDisplayNumbers() != null ? ticket.getDisplayNumbers().replace("-", "_") : String.valueOf(ticket.getNumber());
            // Either form matches, so ticketId "12_34" or "7" both find the same ticket.
            if (!docId.equals(ticketId) && !String.valueOf(ticket.getNumber()).equals(ticketId)) {
                continue;
            }
            // The ticket is always marked sold. Buyer fields missing from the map keep the values
            // the ticket already had.
            ticket.setSold(true);
            String buyerName = (String) data.get("buyerName");
            if (buyerName != null) ticket.setBuyerName(buyerName);
            String buyerPhone = (String) data.get("buyerPhone");
            if (buyerPhone != null) ticket.setBuyerPhone(buyerPhone);
            String address = (String) data.get("address");
            // The address is read from "address" first and then from "buyerAddress"; email is read
            // the same way.
            if (address == null) address = (String) data.get("buyerAddress");
            if (address != null) ticket.setBuyerAddress(address);
            String email = (String) data.get("email");
            if (email == null) email = (String) data.get("buyerEmail");
            if (email != null) ticket.setBuyerEmail(email);
            ticket.setVendorName(vendorName);
            ticket.setLastModified(System.currentTimeMillis());
            replace(activity.allTickets, ticket);
            replace(activity.filteredTickets, ticket);
            // The ticket is saved before either adapter is asked to redraw.
            activity.saveTickets();
            if (activity.gridAdapter != null) activity.gridAdapter.notifyDataSetChanged();
            if (activity.ticketGroupAdapter != null) activity.ticketGroupAdapter.notifyDataSetChanged();
            Log.d("GENERAL_SYNC", "GENERAL ticket " + ticketId + " updated from " + vendorName);
            return;
        }
    }

    /**
     * A null list is skipped. Every entry with the same number but a different object is replaced,
     * not just the first one.
     */
    private static void replace(ArrayList<Ticket> list, Ticket ticket) {
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != ticket && list.get(i).getNumber() == ticket.getNumber()) {
                list.set(i, ticket);
            }
        }
    }
}
