/*
 * Handles two kinds of Firestore success. Kind 0 logs that a vendor, whose id is target read as a
 * String, was also saved to the global collection. Any other kind takes a ticket query result and
 * copies sold or reserved state and buyer details onto the matching tickets of the
 * TicketGridActivity in target. It then posts a grid refresh to the UI thread.
 */
package com.belrivik.rifas;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Map;

// CreateRaffleActivity vendor save and TicketGridActivity vendor sync
public final class SyncSuccessListener implements OnSuccessListener {
    public final int kind;
    public final Object target;

    public SyncSuccessListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onSuccess(Object o) {
        switch (this.kind) {

            case 0x0: // CreateRaffleActivity global vendor save
                Log.d("Firebase", "Vendedor también guardado en colección global: " + (String) this.target);
                return;

            default: // 0x1 — TicketGridActivity vendor sync
                QuerySnapshot soldTickets = (QuerySnapshot) o;
                android.util.Log.d("VENDOR_SYNC", "Got " + soldTickets.size() + " tickets from Firebase");

                // Each document id is compared with the tickets until the first match, so the cost
                // grows with documents times tickets. Documents with no matching ticket are
                // skipped.
                for (QueryDocumentSnapshot doc : soldTickets) {
                    Map<String, Object> data = doc.getData();
                    String ticketNumber = doc.getId();

                    // Find ticket in our list by number
                    for (Ticket ticket : ((TicketGridActivity) this.target).tickets) {
                        // Local tickets are keyed the same way as the document ids. Display
                        // numbers "12-34" become "12_34", and a ticket without display numbers
                        // uses its number, so 7 gives "7".
                        String ticketNum = ticket.getDisplayNumbers() != null ? ticket.getDisplayNumbers().replace("-", "_") : String.valueOf(ticket.getNumber());
                        if (ticketNum.equals(ticketNumber)) {
                            // Update ticket with Firebase data
                            Boolean sold = (Boolean) data.get("sold");
                            Boolean reserved = (Boolean) data.get("reserved");
                            String buyerName = (String) data.get("buyerName");

                            // Either flag marks the ticket sold. A document with neither flag
                            // leaves the ticket untouched, so this sync never clears a sold flag.
                            if ((sold != null && sold) || (reserved != null && reserved)) {
                                ticket.setSold(true);
                                if (buyerName != null) ticket.setBuyerName(buyerName);

                                // Also get phone if available
                                String buyerPhone = (String) data.get("buyerPhone");
                                if (buyerPhone != null) ticket.setBuyerPhone(buyerPhone);

                                // Update address if available (check both fields)
                                String address = (String) data.get("address");
                                // Address and email are read from the short field first, falling
                                // back to the buyer-prefixed field. If both are null, the local
                                // value stays as it was.
                                if (address == null) address = (String) data.get("buyerAddress");
                                if (address != null) ticket.setBuyerAddress(address);

                                // Update email if available (check both fields)
                                String email = (String) data.get("email");
                                if (email == null) email = (String) data.get("buyerEmail");
                                if (email != null) ticket.setBuyerEmail(email);

                                // Update web flag
                                Boolean fromWeb = (Boolean) data.get("reservedFromWeb");
                                if (fromWeb != null) ticket.setReservedFromWeb(fromWeb);

                                android.util.Log.d("VENDOR_SYNC", "Updated ticket " + ticketNumber + " from Firebase");
                            }
                            // The search stops at the first matching ticket, so if two tickets
                            // share a key only the earlier one is updated.
                            break;
                        }
                    }
                }

                // Refresh display on main thread
                ((TicketGridActivity) this.target).runOnUiThread(new TicketGridRefreshTask(((TicketGridActivity) this.target), 0));
                return;
        }
    }
}
