/*
 * Applies a ticket change from Firestore to the ticket grid's in-memory lists and local store, and
 * also serves as the login screen's auth callback. The role an instance plays depends on what it
 * was built with. TicketSyncHelper.startSync passes itself as host and a TicketGridHolder as
 * argument, which handleTicketUpdate expects. onError and onSuccess instead expect host to be a
 * LoginActivityFirebase and argument to be the username String. An update is filtered by the
 * helper's vendor range, matched to one Ticket, copied field by field, written back to both lists
 * and saved. For vendor raffles it is then pushed on to the general raffle.
 */
package com.belrivik.rifas;

import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrivik.rifas.firebase.AuthCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class FirebaseSyncListener implements AuthCallback {
    /**
     * Either the TicketGridHolder for ticket updates or the username String for the login
     * callbacks; each method casts it to the type it needs.
     */
    public final Object argument;
    /**
     * Either the TicketSyncHelper, whose vendor range handleTicketUpdate reads, or the
     * LoginActivityFirebase used by onError and onSuccess.
     */
    public final Object host;

    public FirebaseSyncListener(Object host, Object argument) {
        this.host = host;
        this.argument = argument;
    }

    /**
     * modified is true for a document that changed while the grid listens (not one of the
     * listener's first snapshot), so a ticket released there is applied as well.
     */
    public void handleTicketUpdate(String ticketId, Map ticketData, boolean modified) {
        int ticketNumber;
        TicketSyncHelper ticketSyncHelper = (TicketSyncHelper) this.host;
        // The range filter applies only when both bounds are non-negative, so a helper built
        // without a range (both -1) lets every ticket through.
        if (ticketSyncHelper.vendorRangeStart >= 0 && ticketSyncHelper.vendorRangeEnd >= 0) {
            try {
                String displayNumber = (String) ticketData.get("displayNumber");
                if (displayNumber == null) {
                    displayNumber = ticketId;
                }
                // The number is taken from all digits in displayNumber, or in the document ID when
                // displayNumber is absent. With range 1 to 100, "T-150" becomes 150, which is
                // above 100, so the update is ignored. A value with no digits skips the check.
                String cleanNumber = displayNumber.replaceAll("[^0-9]", "");
                if (!cleanNumber.isEmpty() && ((ticketNumber = Integer.parseInt(cleanNumber)) < ticketSyncHelper.vendorRangeStart || ticketNumber > ticketSyncHelper.vendorRangeEnd)) {
                    Log.d("OptimizedTicketGrid", "Ignoring ticket " + ticketId + " (number " + ticketNumber + ") - outside vendor range");
                    return;
                }
            } catch (Exception e) {
                // A number that fails to parse, such as more digits than an int holds, is only
                // logged, and the update is still applied.
                Log.e("OptimizedTicketGrid", "Error parsing ticket number: " + ticketId, e);
            }
        }
        Log.d("OptimizedTicketGrid", "Ticket changed from web: " + ticketId);
        Boolean sold = (Boolean) ticketData.get("sold");
        Boolean reserved = (Boolean) ticketData.get("reserved");
        String buyerName = (String) ticketData.get("buyerName");
        // Without the modified flag, only a ticket that is sold, reserved or has a buyer name is
        // applied. A free, untouched ticket in the first snapshot therefore changes nothing.
        if (modified || (sold != null && sold.booleanValue()) || ((reserved != null && reserved.booleanValue()) || (buyerName != null && !buyerName.isEmpty()))) {
            TicketGridHolder ticketGridHolder = (TicketGridHolder) this.argument;
            TicketGridActivity ticketGridActivity = ticketGridHolder.activity;
            try {
                Log.d("FIREBASE_SYNC", "Ticket update received: " + ticketId);
                final Boolean sold2 = (Boolean) ticketData.get("sold");
                final Boolean reserved2 = (Boolean) ticketData.get("reserved");
                final String buyerName2 = (String) ticketData.get("buyerName");
                final String buyerPhone = (String) ticketData.get("buyerPhone");
                final boolean isSold = sold2 != null && sold2.booleanValue();
                final boolean isReserved = reserved2 != null && reserved2.booleanValue();
                // Sold and reserved both end up as setSold(true); the grid ticket keeps no
                // separate reserved state here.
                final boolean soldOrReserved = isSold || isReserved;
                Log.d("FIREBASE_SYNC", "Full ticket data for " + ticketId + ": " + ticketData.toString());
                boolean updated = false;
                for (int i = 0; i < ticketGridActivity.tickets.size(); i++) {
                    Ticket ticket = ticketGridActivity.tickets.get(i);
                    String displayNum = (String) ticketData.get("displayNumber");
                    // A ticket matches if its displayNumbers equals the incoming displayNumber, or
                    // equals the document ID once '-' becomes '_' (for example "01-02" matches
                    // "01_02"), or if its number as text equals the ID. Only the first match is
                    // updated because of the break below.
                    if ((ticket.getDisplayNumbers() != null && (ticket.getDisplayNumbers().equals(displayNum) || ticket.getDisplayNumbers().replace("-", "_").equals(ticketId))) || String.valueOf(ticket.getNumber()).equals(ticketId)) {
                        final int pos = i;
                        Log.d("FIREBASE_SYNC", "Found matching ticket, updating...");
                        ticket.setSold(soldOrReserved);
                        // A released ticket takes the empty buyer fields too.
                        if (buyerName2 != null && (!buyerName2.isEmpty() || !soldOrReserved)) {
                            ticket.setBuyerName(buyerName2);
                        }
                        // Same rule as the buyer name: an empty phone overwrites the local one
                        // only when the ticket is now free.
                        if (buyerPhone != null && (!buyerPhone.isEmpty() || !soldOrReserved)) {
                            ticket.setBuyerPhone(buyerPhone);
                        }
                        // The address is read from "address" and falls back to "buyerAddress".
                        // When both are null, the local value is kept; the email below follows the
                        // same pattern.
                        String buyerAddr = (String) ticketData.get("address");
                        if (buyerAddr == null) {
                            buyerAddr = (String) ticketData.get("buyerAddress");
                        }
                        if (buyerAddr != null) {
                            ticket.setBuyerAddress(buyerAddr);
                        }
                        String buyerEmail = (String) ticketData.get("email");
                        if (buyerEmail == null) {
                            buyerEmail = (String) ticketData.get("buyerEmail");
                        }
                        Log.d("FIREBASE_SYNC", "Ticket " + ticketId + " - email from Firebase: '" + buyerEmail + "'");
                        if (buyerEmail != null) {
                            ticket.setBuyerEmail(buyerEmail);
                        }
                        Object priceObj = ticketData.get("ticketPrice");
                        if (priceObj != null) {
                            try {
                                // A Double is used directly and any other type is parsed from its
                                // text, so a Long 5000 becomes 5000.0. A parse failure is logged
                                // and leaves the price unchanged.
                                double price = priceObj instanceof Double ? ((Double) priceObj).doubleValue() : Double.parseDouble(priceObj.toString());
                                ticket.setTicketPrice(price);
                            } catch (Exception e2) {
                                Log.e("FIREBASE_SYNC", "Error parsing ticketPrice", e2);
                            }
                        }
                        String wpNumber = (String) ticketData.get("payment");
                        if (wpNumber != null) {
                            ticket.setPayment(wpNumber);
                        }
                        Object balanceObj = ticketData.get("balance");
                        if (balanceObj != null) {
                            // Each branch yields the value's text form, so a number 250 is stored
                            // as "250".
                            String balanceStr = balanceObj instanceof String ? (String) balanceObj : balanceObj instanceof Number ? String.valueOf(balanceObj) : balanceObj.toString();
                            ticket.setBalance(balanceStr);
                        }
                        Object historyObj = ticketData.get("paymentHistory");
                        // History may arrive as a JSON string or as a list. An empty string keeps
                        // the local history, an empty list clears it, and any other type is
                        // ignored.
                        if (historyObj != null) {
                            try {
                                if (historyObj instanceof String) {
                                    String historyJson = (String) historyObj;
                                    if (!historyJson.isEmpty()) {
                                        List paymentHistory = (List) new Gson().fromJson(historyJson, new TypeToken<List<PaymentRecord>>() {
                                        }.getType());
                                        ticket.setPaymentHistory(paymentHistory);
                                        Log.d("FIREBASE_SYNC", "Updated payment history from JSON for ticket " + ticketId + " - size: " + (paymentHistory != null ? paymentHistory.size() : 0));
                                    }
                                } else if (historyObj instanceof ArrayList) {
                                    ArrayList historyList = (ArrayList) historyObj;
                                    if (historyList.isEmpty()) {
                                        ticket.setPaymentHistory(new ArrayList());
                                        Log.d("FIREBASE_SYNC", "Set empty payment history for ticket " + ticketId);
                                    } else {
                                        // The list's entries arrive as maps; Gson turns them into payment records.
                                        Gson gson = new Gson();
                                        ticket.setPaymentHistory((List) gson.fromJson(gson.toJson(historyList), new TypeToken<List<PaymentRecord>>() {
                                        }.getType()));
                                        Log.d("FIREBASE_SYNC", "Payment history ArrayList has " + historyList.size() + " items");
                                    }
                                }
                            } catch (Exception e3) {
                                Log.e("FIREBASE_SYNC", "Error parsing payment history", e3);
                            }
                        }
                        String vName = (String) ticketData.get("vendorName");
                        if (vName != null) {
                            ticket.setVendorName(vName);
                        }
                        String annotation = (String) ticketData.get("annotation");
                        Log.d("FIREBASE_SYNC", "Ticket " + ticketId + " - annotation from Firebase: '" + annotation + "'");
                        if (annotation != null) {
                            ticket.setAnnotation(annotation);
                            Log.d("FIREBASE_SYNC", "Annotation updated for ticket " + ticketId);
                        }
                        // This flag is only ever set to true here; a false or missing value leaves
                        // the ticket's flag as it was.
                        Boolean reservedFromWeb = (Boolean) ticketData.get("reservedFromWeb");
                        Log.d("FIREBASE_SYNC", "Ticket " + ticketId + " - reservedFromWeb from Firebase: " + reservedFromWeb);
                        if (reservedFromWeb != null && reservedFromWeb.booleanValue()) {
                            ticket.setReservedFromWeb(true);
                            Log.d("FIREBASE_SYNC", "Setting reservedFromWeb=true for ticket " + ticketId);
                        }
                        Log.d("FIREBASE_SYNC", "Updated ticket " + ticketId + " - Price: " + ticket.getTicketPrice() + ", TotalPaid: " + ticket.getTotalPaid() + ", Remaining: " + ticket.getRemainingBalance() + ", Status: " + ticket.getStatus() + ", ReservedFromWeb: " + ticket.isReservedFromWeb());
                        // The same index pos is written into allTickets, guarded by that list's
                        // size.
                        ticketGridActivity.tickets.set(pos, ticket);
                        if (pos < ticketGridActivity.allTickets.size()) {
                            ticketGridActivity.allTickets.set(pos, ticket);
                        }
                        Log.d("FIREBASE_SYNC", "Before saving - Ticket " + ticketId + " annotation: '" + ticket.getAnnotation() + "', reservedFromWeb: " + ticket.isReservedFromWeb());
                        // View work is handed to runOnUiThread; the runnable gets the holder and
                        // the value 1.
                        ticketGridActivity.runOnUiThread(new ShareActivityRunnable(ticketGridHolder, 1));
                        updated = true;
                        break;
                    }
                }
                // Nothing is saved when no grid ticket matched the ID.
                if (updated) {
                    ticketGridActivity.saveTickets();
                    if (updated) {
                        // The push to the general raffle runs only for users of type VENDOR or for
                        // raffles whose name contains "- Vendedor".
                        if (!"VENDOR".equals(ticketGridActivity.userType)) {
                            String raffleName = ticketGridActivity.raffleName;
                            if (raffleName == null || !raffleName.contains("- Vendedor")) {
                                return;
                            }
                        }
                        Log.d("FIREBASE_SYNC", "Vendor raffle updated, syncing with GENERAL");
                        String displayNumber2 = (String) ticketData.get("displayNumber");
                        Iterator it = ticketGridActivity.tickets.iterator();
                        while (it.hasNext()) {
                            Ticket vendorTicket = (Ticket) it.next();
                            // This lookup matches by displayNumber or number only, not the
                            // underscore form, and syncs the first hit before returning.
                            if ((displayNumber2 != null && vendorTicket.getDisplayNumbers() != null && vendorTicket.getDisplayNumbers().equals(displayNumber2)) || String.valueOf(vendorTicket.getNumber()).equals(ticketId)) {
                                TicketGridActivity.syncVendorTicketToGeneral(ticketGridActivity, vendorTicket);
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            } catch (Exception e4) {
                Log.e("FIREBASE_SYNC", "Error processing ticket update for " + ticketId, e4);
                Log.e("FIREBASE_SYNC", "Ticket data that caused error: " + ticketData.toString());
                return;
            }
        }
    }

    @Override
    public void onError(String error) {
        // Even when the auth step reports an error, the user is sent to HomeActivity as OWNER with
        // the given username, and the login screen closes.
        LoginActivityFirebase loginActivityFirebase = (LoginActivityFirebase) this.host;
        loginActivityFirebase.setLoading(false);
        Intent intent = new Intent(loginActivityFirebase, HomeActivity.class);
        intent.putExtra("USERNAME", (String) this.argument);
        intent.putExtra("USER_TYPE", "OWNER");
        loginActivityFirebase.startActivity(intent);
        loginActivityFirebase.finish();
    }

    @Override
    public void onSuccess() {
        // User data is synced for the username before the home screen for the current user is
        // opened.
        LoginActivityFirebase loginActivityFirebase = (LoginActivityFirebase) this.host;
        LoginActivityFirebase.syncUserData(loginActivityFirebase, (String) this.argument);
        loginActivityFirebase.openHomeForCurrentUser();
    }
}
