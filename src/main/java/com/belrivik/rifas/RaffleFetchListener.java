/*
 * Handles the fetched remote raffle document during a vendor sign-in, turning it into a local
 * raffle and opening the home screen. Missing fields get defaults, "GENERAL" is cut from the name,
 * and payment methods are rebuilt from a list of maps. A local raffle is reused when the
 * "raffle_ids" preferences map it to this remote id and it still exists; otherwise a new raffle
 * and vendor row are added. A ticket fetch handled by VendorSyncOrLogoutListener is then started,
 * and HomeActivity opens without waiting for it; a failed insert or a missing document falls back
 * to attemptVendorLogin.
 */
package com.belrivik.rifas;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class RaffleFetchListener implements OnSuccessListener {
    public final LoginActivityFirebase activity;
    public final String ticketRange;
    public final String owner;
    public final String vendorUsername;
    public final String vendorPassword;
    public final String vendorName;
    public final String firebaseRaffleId;
    public RaffleFetchListener(LoginActivityFirebase loginActivityFirebase, String ticketRange, String owner, String vendorUsername, String vendorPassword, String vendorName, String firebaseRaffleId) {
        this.activity = loginActivityFirebase;
        this.ticketRange = ticketRange;
        this.owner = owner;
        this.vendorUsername = vendorUsername;
        this.vendorPassword = vendorPassword;
        this.vendorName = vendorName;
        this.firebaseRaffleId = firebaseRaffleId;
    }
    @Override
    public final void onSuccess(Object result) {
        // The cast assumes the task was a fetch of a single document.
        DocumentSnapshot snapshot = (DocumentSnapshot) result;
        final LoginActivityFirebase loginActivityFirebase = this.activity;
        String remoteRaffleId = this.firebaseRaffleId;
        if (snapshot.exists()) {
            Log.d("VENDOR_LOGIN", "Found raffle by Firebase ID!");
            String raffleName = snapshot.getString("raffleName");
            // Falls back to the "name" field when "raffleName" is absent.
            if (raffleName == null) {
                raffleName = snapshot.getString("name");
            }
            DebugLog.logConcat("raffleName from Firebase: ", raffleName, "VENDOR_LOGIN");
            if (raffleName == null || raffleName.isEmpty()) {
                raffleName = "Rifa Principal";
            }
            // For example "Rifa GENERAL" becomes "Rifa"; a name that is only "GENERAL" ends up
            // empty and is replaced by "Rifa Vendedor".
            if (raffleName.contains("GENERAL")) {
                raffleName = raffleName.replace("GENERAL", "").trim();
                if (raffleName.isEmpty()) {
                    raffleName = "Rifa Vendedor";
                }
                Log.d("VENDOR_LOGIN", "Removed GENERAL from raffle name. New name: " + raffleName);
            }
            String organizerValue = snapshot.getString("organizer");
            String organizer = organizerValue != null ? organizerValue : "Organizador";
            String priceValue = snapshot.getString("price");
            String price = priceValue != null ? priceValue : "0";
            String date = snapshot.getString("date");
            if (date == null) {
                // A missing date defaults to today in yyyy-MM-dd form.
                date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            }
            String lotteryValue = snapshot.getString("lottery");
            String lottery = lotteryValue != null ? lotteryValue : "Lotería";
            Long ticketCountValue = snapshot.getLong("ticketCount");
            if (ticketCountValue == null) {
                // A missing count defaults to 100 tickets.
                ticketCountValue = 100L;
            }
            int ticketCount = ticketCountValue.intValue();
            String sorteoNumero = snapshot.getString("sorteoNumero");
            String imagePath = snapshot.getString("imagePath");
            String range = this.ticketRange;
            Log.d("VENDOR_LOGIN", "Creating raffle (direct fetch) with ticketRange: " + range);
            Log.d("VENDOR_LOGIN", "sorteoNumero from Firebase: " + sorteoNumero);
            ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();
            // Each entry is cast to a Map with a type, details, an optional qrImagePath and an
            // optional enabled flag; a cast failure escapes onSuccess.
            List paymentData = (List) snapshot.get("paymentMethods");
            if (paymentData != null) {
                Iterator it = paymentData.iterator();
                while (it.hasNext()) {
                    Map map = (Map) it.next();
                    String type = (String) map.get("type");
                    String details = (String) map.get("details");
                    String qrImagePath = (String) map.get("qrImagePath");
                    // The three-argument constructor is used only when a QR image path is present.
                    PaymentMethod paymentMethod = qrImagePath != null ? new PaymentMethod(type, details, qrImagePath) : new PaymentMethod(type, details);
                    Boolean enabled = (Boolean) map.get("enabled");
                    if (enabled != null) {
                        paymentMethod.setEnabled(enabled);
                    }
                    paymentMethods.add(paymentMethod);
                }
            }
            // A vendor who downloaded this raffle on an earlier sign-in reuses that local copy.
            Map vendorInfo = loginActivityFirebase.database.getVendorInfo(this.vendorUsername);
            // knownId is the vendor's stored raffleId only when all three hold: the vendor row
            // exists, the key "raffle_<owner>_<raffleId>" maps to this remote id, and that raffle
            // row still exists; otherwise it is -1.
            long knownId = vendorInfo != null && remoteRaffleId.equals(loginActivityFirebase.getSharedPreferences("raffle_ids", Context.MODE_PRIVATE).getString("raffle_" + this.owner + "_" + vendorInfo.get("raffleId"), null))
                    && loginActivityFirebase.database.getRaffleById((Long) vendorInfo.get("raffleId")) != null ? (Long) vendorInfo.get("raffleId") : -1;
            // -1 from the insert is treated as failure in the check below.
            long localRaffleId = knownId != -1 ? knownId : loginActivityFirebase.database.addRaffleWithCompleteData(this.owner, raffleName, organizer, price, date, lottery, ticketCount, paymentMethods, imagePath, sorteoNumero, range);
            String username = this.vendorUsername;
            String password = this.vendorPassword;
            if (localRaffleId != -1) {
                // A vendor row is added only together with a newly created raffle, so a returning
                // vendor is not added a second time.
                if (knownId == -1) loginActivityFirebase.database.addVendor(username, password, this.vendorName, localRaffleId, this.owner);
                // The mapping is written on every sign-in, so the next one can find this local id.
                loginActivityFirebase.getSharedPreferences("raffle_ids", Context.MODE_PRIVATE).edit().putString("raffle_" + this.owner + "_" + localRaffleId, remoteRaffleId).apply();
                Log.d("VENDOR_LOGIN", "Syncing vendor tickets from Firebase...");
                // The ticket sync runs asynchronously while the home screen opens right away, so
                // the first screen may show tickets before the sync has written them; a failure
                // only goes to LogFailureListener.
                com.belrivik.rifas.firebase.FirebaseManager.getInstance().getFirestore().collection("raffles").document(remoteRaffleId).collection("tickets").get().addOnSuccessListener(new VendorSyncOrLogoutListener(loginActivityFirebase, range, localRaffleId)).addOnFailureListener(new LogFailureListener(3));
                loginActivityFirebase.setLoading(false);
                Intent intent = new Intent(loginActivityFirebase, HomeActivity.class);
                intent.putExtra("USERNAME", username);
                intent.putExtra("USER_TYPE", "VENDOR");
                intent.putExtra("VENDOR_NAME", this.vendorName);
                intent.putExtra("VENDOR_RAFFLE_ID", localRaffleId);
                intent.putExtra("VENDOR_OWNER", this.owner);
                intent.putExtra("FIREBASE_RAFFLE_ID", remoteRaffleId);
                intent.putExtra("TICKET_RANGE", range);
                loginActivityFirebase.startActivity(intent);
                loginActivityFirebase.finish();
                return;
            }
            Log.e("VENDOR_LOGIN", "Failed to create local raffle");
            // A failed local insert falls back to the standard vendor login with the same
            // credentials.
            loginActivityFirebase.attemptVendorLogin(username, password);
            return;
        }
        // With no raffle document the login goes on through the standard vendor path, as above.
        Log.e("VENDOR_LOGIN", "Raffle not found by Firebase ID: " + remoteRaffleId);
        loginActivityFirebase.attemptVendorLogin(this.vendorUsername, this.vendorPassword);
    }
}
