/*
 * Serves two Firestore callbacks, with the constructor choosing the mode. Mode 0, started by the
 * vendor sign-in, merges the remote ticket documents into the local raffle's stored JSON list; it
 * builds a fresh list over the vendor's range when none is stored, then writes the list back. Mode
 * 1, from HomeActivity, compares the user document's passwordChangedAt with the login time. When
 * the change is later, it clears the given preferences and restarts the login screen in a new
 * task. The value and payload fields hold different things in each mode.
 */
package com.belrivik.rifas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public final class VendorSyncOrLogoutListener implements OnSuccessListener {
    /**
     * 0 for the ticket sync, 1 for the password check.
     */
    public final int mode;
    public final androidx.appcompat.app.AppCompatActivity context;
    /**
     * The local raffle id in mode 0; the login time in milliseconds in mode 1.
     */
    public final long value;
    /**
     * The ticket range String in mode 0; the SharedPreferences to clear in mode 1.
     */
    public final Object payload;
    public VendorSyncOrLogoutListener(LoginActivityFirebase activity, String ticketRange, long raffleId) {
        this.mode = 0;
        this.context = activity;
        this.payload = ticketRange;
        this.value = raffleId;
    }
    public VendorSyncOrLogoutListener(HomeActivity homeActivity, long loginTimestamp, SharedPreferences sharedPreferences) {
        this.mode = 1;
        this.context = homeActivity;
        this.value = loginTimestamp;
        this.payload = sharedPreferences;
    }
    @Override
    public final void onSuccess(Object result) {
        Object payload = this.payload;
        long value = this.value;
        androidx.appcompat.app.AppCompatActivity activityRef = this.context;
        switch (this.mode) {
            case 0:
                QuerySnapshot querySnapshot = (QuerySnapshot) result;
                final LoginActivityFirebase loginActivityFirebase = (LoginActivityFirebase) activityRef;
                loginActivityFirebase.getClass();
                // An empty remote collection leaves the local tickets untouched.
                if (!querySnapshot.isEmpty()) {
                    Log.d("VENDOR_LOGIN", "Found " + querySnapshot.size() + " tickets in Firebase");
                    String ticketRange = (String) payload;
                    int rangeStart = 0;
                    int rangeEnd = 0;
                    // The range reads as "start-end", so "1-50" gives 1 and 50; with no dash both
                    // stay 0, and a fresh list holds only ticket 0.
                    if (ticketRange != null && ticketRange.contains("-")) {
                        String[] split = ticketRange.split("-");
                        rangeStart = Integer.parseInt(split[0]);
                        rangeEnd = Integer.parseInt(split[1]);
                    }
                    String raffleTickets = loginActivityFirebase.database.getRaffleTickets(value);
                    List tickets = new ArrayList();
                    if (raffleTickets != null && !raffleTickets.isEmpty() && raffleTickets.contains("{")) {
                        try {
                            tickets = (List) new Gson().fromJson(raffleTickets, new com.google.gson.reflect.TypeToken<ArrayList<Ticket>>() {
                            }.getType());
                        } catch (Exception e) {
                            Log.e("VENDOR_LOGIN", "Error parsing existing tickets", e);
                        }
                    }
                    // A fresh list is built only when none is stored or it failed to parse; an
                    // existing list is kept and merged into.
                    if (tickets.isEmpty()) {
                        Raffle raffleById = loginActivityFirebase.database.getRaffleById(value);
                        int ticketCount = raffleById != null ? raffleById.getTicketCount() : rangeEnd;
                        // Padding width follows the raffle's count: a count of 100 gives "%03d",
                        // so ticket 7 shows "007". Without a raffle, rangeEnd stands in as the
                        // count.
                        String numberFormat = ticketCount < 100 ? "%02d" : ticketCount < 1000 ? "%03d" : "%04d";
                        while (rangeStart <= rangeEnd) {
                            Ticket ticket = new Ticket(rangeStart);
                            ticket.setDisplayNumbers(String.format(numberFormat, Integer.valueOf(rangeStart)));
                            ticket.setSold(false);
                            tickets.add(ticket);
                            rangeStart++;
                        }
                    }
                    // Each document updates the first local ticket with the same display number or
                    // the same plain number; documents with no match are ignored.
                    for (DocumentSnapshot documentSnapshot : querySnapshot.getDocuments()) {
                        String number = documentSnapshot.getString("number");
                        String displayNumber = documentSnapshot.getString("displayNumber");
                        Boolean sold = documentSnapshot.getBoolean("sold");
                        Boolean reserved = documentSnapshot.getBoolean("reserved");
                        String buyerName = documentSnapshot.getString("buyerName");
                        String buyerPhone = documentSnapshot.getString("buyerPhone");
                        String vendorName = documentSnapshot.getString("vendorName");
                        for (Ticket ticket : (List<Ticket>) tickets) {
                            if ((displayNumber != null && ticket.getDisplayNumbers() != null && ticket.getDisplayNumbers().equals(displayNumber)) || (number != null && String.valueOf(ticket.getNumber()).equals(number))) {
                                // Reserved and sold both count as sold locally; the flag changes
                                // only when at least one field is present.
                                if (sold != null || reserved != null) {
                                    ticket.setSold((sold != null && sold.booleanValue()) || (reserved != null && reserved.booleanValue()));
                                }
                                // Null remote fields never clear local values.
                                if (buyerName != null) {
                                    ticket.setBuyerName(buyerName);
                                }
                                if (buyerPhone != null) {
                                    ticket.setBuyerPhone(buyerPhone);
                                }
                                if (vendorName != null) {
                                    ticket.setVendorName(vendorName);
                                }
                                if (displayNumber != null && !displayNumber.isEmpty()) {
                                    ticket.setDisplayNumbers(displayNumber);
                                }
                                Log.d("VENDOR_LOGIN", "Updated ticket " + ticket.getNumber() + " - sold: " + ticket.isSold() + ", buyer: " + buyerName + ", displayNumber: " + displayNumber);
                                break;
                            }
                        }
                    }
                    // The whole list is written back as JSON, even when no document matched.
                    loginActivityFirebase.database.updateRaffleTickets(value, new Gson().toJson(tickets));
                    Log.d("VENDOR_LOGIN", "Vendor tickets synced successfully");
                }
                return;
            default:
                DocumentSnapshot snapshot = (DocumentSnapshot) result;
                HomeActivity homeActivity = (HomeActivity) activityRef;
                homeActivity.getClass();
                if (snapshot.exists()) {
                    // A missing document or a missing timestamp leaves the session alone.
                    Timestamp timestamp = snapshot.getTimestamp("passwordChangedAt");
                    if (timestamp != null) {
                        long time = timestamp.toDate().getTime();
                        Log.d("HOME_ACTIVITY", "Login timestamp: " + value);
                        Log.d("HOME_ACTIVITY", "Password changed at: " + time);
                        // Only a strictly later change logs out: login at 1000 ms with a change at
                        // 1500 ms forces it, while equal times don't.
                        if (time > value) {
                            Log.d("HOME_ACTIVITY", "Password was changed after login, forcing logout");
                            SharedPreferences sharedPreferences = (SharedPreferences) payload;
                            // Removes every entry in the preferences handed in by HomeActivity.
                            sharedPreferences.edit().clear().apply();
                            Toast.makeText(homeActivity, "Su contraseña ha sido actualizada. Por favor inicie sesión nuevamente.", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(homeActivity, LoginActivityFirebase.class);
                            // Clearing the task drops the whole back stack.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            homeActivity.startActivity(intent);
                            homeActivity.finish();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
