/*
 * Runs once the general raffle's vendor fields are saved in Firestore, and splits its tickets
 * among vendors. For each vendor it adds a local raffle holding one slice of ticket numbers and a
 * vendor login with a random password. Once the login is stored, it writes the vendor document
 * under the raffle in Firestore and appends the credentials to a message. That message is shown in
 * a dialog that can copy it or go home, and a background SyncTask is started for the general
 * raffle. Last, each matching vendor raffle's stored range is parsed and replaced by a JSON ticket
 * list whose extra numbers come from one shared pool.
 */
package com.belrivik.rifas;

import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.belrivik.rifas.firebase.FirebaseManager;
import com.belrivik.rifas.firebase.SimpleSyncService;
import com.belrivik.rifas.firebase.SyncTask;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public final class VendorCreationListener implements OnSuccessListener {
    public final GeneralRaffleSyncCallback parentCallback;
    public final String raffleId;
    public final String raffleName;
    public final String organizerName;
    public final String organizerContact;
    public final int totalTickets;
    public final int vendorCount;
    public final int optionsPerTicket;
    public final String raffleDescription;
    public final String userId;
    public final ArrayList ticketList;
    public final DatabaseHelper dbHelper;
    public final String ownerUsername;
    /**
     * Local row of the general raffle, synced by SyncTask and read back for its name and ticket
     * count.
     */
    public final long raffleRowId;

    public VendorCreationListener(GeneralRaffleSyncCallback parentCallback, String raffleId, String raffleName, String organizerName, String organizerContact, int totalTickets, int vendorCount, int optionsPerTicket, String raffleDescription, String userId, ArrayList ticketList, DatabaseHelper dbHelper, String ownerUsername, long raffleRowId) {
        this.parentCallback = parentCallback;
        this.raffleId = raffleId;
        this.raffleName = raffleName;
        this.organizerName = organizerName;
        this.organizerContact = organizerContact;
        this.totalTickets = totalTickets;
        this.vendorCount = vendorCount;
        this.optionsPerTicket = optionsPerTicket;
        this.raffleDescription = raffleDescription;
        this.userId = userId;
        this.ticketList = ticketList;
        this.dbHelper = dbHelper;
        this.ownerUsername = ownerUsername;
        this.raffleRowId = raffleRowId;
    }

    @Override
    public final void onSuccess(Object obj) {
        GeneralRaffleSyncCallback generalRaffleSyncCallback = this.parentCallback;
        Log.d("Firebase", "Información de vendedores actualizada");
        StringBuilder message = new StringBuilder();
        message.append(generalRaffleSyncCallback.activity.getString(R.string.vendor_credentials_intro))
                .append("\n\n")
                .append(generalRaffleSyncCallback.activity.getString(R.string.vendor_credentials_header))
                .append("\n\n");
        // Integer division gives each vendor the same count and leaves the remainder unassigned:
        // 100 tickets over 3 vendors gives 33 each, ranges 0-32, 33-65 and 66-98, so ticket 99
        // goes to no vendor.
        int vendors = vendorCount;
        int ticketsPerVendor = totalTickets / vendors;
        int vendorNumber = 1;
        int firstTicket = 0;

        for (; vendorNumber <= vendors; ++vendorNumber) {
            String vendorName = StringUtils.concat(vendorNumber, "Vendedor ");
            String text = raffleName + " - " + vendorName;
            // Each vendor raffle is a local raffle with ticketsPerVendor tickets, named after the
            // general raffle plus the vendor label, which is what the name match further down
            // relies on.
            long vendorRaffleId = dbHelper.addRaffle(userId, text, vendorName, organizerName, organizerContact, "Pendiente", ticketsPerVendor, ticketList, raffleDescription, ownerUsername);

            // Ticket range stored as "start-end:optionsPerTicket"
            dbHelper.updateRaffleTickets(vendorRaffleId, firstTicket + "-" + (firstTicket + ticketsPerVendor - 1) + ":" + optionsPerTicket);

            // The short pause gives the next vendor a later clock reading for its user name, which
            // joins the time in milliseconds and the vendor number.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            long currentTimeMillis = System.currentTimeMillis();
            String vendor = "v" + currentTimeMillis + vendorNumber;
            // Random 8-character password for the vendor account
            StringBuilder passwordChars = new StringBuilder();
            Random random = new SecureRandom();
            // 62 is the length of the alphabet string, so any of its 26 upper, 26 lower and 10
            // digit characters can be picked.
            for (int charIndex = 0; charIndex < 8; ++charIndex) {
                passwordChars.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(62)));
            }
            text = passwordChars.toString();

            Log.d("Firebase", "Creating vendor: " + vendor);

            // If the local vendor insert fails, the vendor gets no cloud document and no
            // credentials, and firstTicket does not advance, so the next vendor gets the same
            // range.
            if (dbHelper.addVendor(vendor, text, vendorName, vendorRaffleId, userId)) {
                Log.d("Firebase", "saveVendorToFirebase called - raffleId: " + raffleId + ", vendor: " + vendor);
                FirebaseFirestore firestore = FirebaseManager.getInstance().getFirestore();

                HashMap<String, Object> vendorData = new HashMap<>();
                vendorData.put("name", vendorName);
                // Firestore receives PasswordHasher's result instead of the plain password.
                vendorData.put("password", PasswordHasher.hash(vendor, text));
                vendorData.put("ticketRange", firstTicket + "-" + (firstTicket + ticketsPerVendor - 1));
                vendorData.put("optionsPerTicket", optionsPerTicket);
                vendorData.put("isActive", true);
                vendorData.put("createdAt", Timestamp.now());
                vendorData.put("sales", 0);
                vendorData.put("totalAmount", 0.0);
                vendorData.put("raffleId", raffleId);
                vendorData.put("raffleOwner", generalRaffleSyncCallback.activity.username);

                // The logged copy drops the password key so the hash does not reach the log.
                HashMap<String, Object> loggedVendorData = new HashMap<>(vendorData);
                loggedVendorData.remove("password");
                Log.d("Firebase", "Vendor data: " + loggedVendorData.toString());

                // The write is asynchronous; its listeners handle the result, and the credentials
                // are added to the message without waiting for either.
                firestore.collection("raffles").document(raffleId).collection("vendors").document(vendor).set(vendorData).addOnSuccessListener(new VendorOrRaffleSuccessListener(vendor, raffleId, vendorData, firestore)).addOnFailureListener(new SaveFailureListener(vendor, 0));

                message.append(vendorName)
                        .append(":\n👤 Usuario: ")
                        .append(vendor)
                        .append("\n🔐 Contraseña: ")
                        .append(text)
                        .append("\n🎟️ Boletos: ")
                        .append(firstTicket)
                        .append(" - ")
                        .append(firstTicket + ticketsPerVendor - 1)
                        .append("\n");
                // Install and login instructions are added once, right after vendor 1's entry.
                if (vendorNumber == 1) {
                    message.append("\n📱 INSTRUCCIONES:\n1. Instalar la app BelrivikRifas\n2. Ingresar con usuario y contraseña\n");
                }
                message.append("\n");
                firstTicket += ticketsPerVendor;
            }

        }
        AlertDialog.Builder builder = new AlertDialog.Builder(generalRaffleSyncCallback.activity);
        String title = generalRaffleSyncCallback.activity.getString(R.string.vendor_credentials_title);
        builder.setTitle(title);
        builder.setMessage(message.toString());
        builder.setPositiveButton(generalRaffleSyncCallback.activity.getString(R.string.copy_credentials), new ClipboardCopyListener(generalRaffleSyncCallback.activity, message, userId));
        builder.setNegativeButton(generalRaffleSyncCallback.activity.getString(R.string.go_home), new HomeNavigationListener(generalRaffleSyncCallback.activity, userId));
        builder.show();
        Log.d("Firebase", "Sincronizando todos los tickets iniciales con Firebase");
        SimpleSyncService simpleSyncService = new SimpleSyncService(generalRaffleSyncCallback.activity);
        (new Thread(new SyncTask(0, raffleRowId, simpleSyncService, raffleId))).start();
        Raffle raffle = dbHelper.getRaffleById(raffleRowId);
        if (raffle != null) {
            // Removing the GENERAL suffix gives the base name that vendor raffle names are matched
            // against.
            String baseName = raffle.getRaffleName().replace(" - GENERAL", "");
            int ticketCount = raffle.getTicketCount();
            String numberFormat = CreateRaffleActivity.formatForCount(ticketCount);
            List<Raffle> userRaffles = dbHelper.getUserRaffles(userId);
            new SimpleSyncService(generalRaffleSyncCallback.activity);
            // One pool for all sellers, past every ticket's main number, so no extra number is
            // handed out twice or taken from another ticket
            ArrayList<Integer> availableNumbers = new ArrayList<>();
            // The pool holds the numbers past all main numbers: with 100 tickets and 3 options it
            // is 100 to 299, 200 numbers, exactly the 2 extras each of the 100 tickets takes.
            for (int i = ticketCount; i < ticketCount * optionsPerTicket; i++) {
                availableNumbers.add(i);
            }
            for (Raffle r : userRaffles) {
                // Only this user's raffles whose name starts with the base name plus the vendor
                // label are rebuilt, and names containing GENERAL are excluded.
                if (r.getRaffleName() != null && r.getRaffleName().startsWith(baseName + " - Vendedor") && !r.getRaffleName().contains("GENERAL")) {
                    Log.d("Firebase", "Sincronizando rifa de vendedor: " + r.getRaffleName());

                    String ticketsData = dbHelper.getRaffleTickets(r.getId());
                    // Entries without both '-' and ':' are skipped; a parse error on the rest is
                    // caught and logged per vendor, so other vendors still proceed.
                    if (ticketsData != null && ticketsData.contains("-") && ticketsData.contains(":")) {
                        try {
                            String[] parts = ticketsData.split(":");
                            String rangePart = parts[0];
                            String[] rangeParts = rangePart.split("-");
                            int startRange = Integer.parseInt(rangeParts[0]);
                            int endRange = Integer.parseInt(rangeParts[1]);

                            // The options count defaults to 1 when nothing follows the colon.
                            int ticketOptions = 1;
                            if (parts.length > 1) {
                                ticketOptions = Integer.parseInt(parts[1]);
                            }

                            ArrayList<Ticket> tickets = new ArrayList<>();
                            String vendorName = r.getOrganizer();

                            for (int i = startRange; i <= endRange; i++) {
                                String displayNumber;
                                // Each ticket shows its own number followed by up to ticketOptions
                                // - 1 pool numbers, each removed as it is drawn; for ticket 5 with
                                // 3 options this gives the formatted 5 and two random extras
                                // joined by '-'. Once the pool runs out, later tickets show fewer
                                // numbers.
                                if (ticketOptions > 1) {
                                    displayNumber = String.format(numberFormat, i);

                                    Random rnd = new Random();
                                    for (int j = 1; j < ticketOptions && !availableNumbers.isEmpty(); j++) {
                                        int randomIndex = rnd.nextInt(availableNumbers.size());
                                        int randomNumber = availableNumbers.get(randomIndex);
                                        availableNumbers.remove(randomIndex);
                                        displayNumber += "-" + String.format(numberFormat, randomNumber);
                                    }
                                } else {
                                    displayNumber = String.format(numberFormat, i);
                                }
                                // New tickets start unsold and take their vendor name from the
                                // vendor raffle's organizer field.
                                Ticket ticket = new Ticket(i);
                                ticket.setDisplayNumbers(displayNumber);
                                ticket.setVendorName(vendorName);
                                ticket.setSold(false);
                                tickets.add(ticket);
                            }

                            if (!tickets.isEmpty()) {
                                Gson gson = new Gson();
                                String ticketsJson = gson.toJson(tickets);
                                // The JSON list replaces the range string stored earlier for this
                                // vendor raffle.
                                dbHelper.updateRaffleTickets(r.getId(), ticketsJson);
                                Log.d("Firebase", "Guardados " + tickets.size() + " tickets para " + vendorName);
                            }

                            Log.d("Firebase", "Vendedor " + vendorName + " NO se sincronizará por separado");
                        } catch (Exception e) {
                            Log.e("Firebase", "Error al procesar rifa de vendedor: " + e.getMessage());
                        }
                    }
                }
            }
        }
    }
}
