/*
 * Shows a raffle's tickets on an Android screen, either as a five-column grid or grouped by vendor
 * in a list, and keeps their sale data matched between the local database and Firestore. onCreate
 * reads the raffle from intent extras and the database, then loads or builds the ticket list.
 * loadTicketsFromDatabase or loadTicketsOptimized accept JSON lists, "start-end:n" ranges,
 * "GENERAL:..." strings and "vendors:options" strings. The list is copied into allTickets and
 * filteredTickets, grouped by vendor, a view is chosen and applyFilter fills the summary. A
 * GENERAL raffle and its "- Vendedor" raffles are reconciled ticket by ticket: whichever side has
 * the newer lastModified has its sale fields copied to the other, and the result is saved through
 * saveTickets. Buyer-form results arrive in onActivityResult, which updates the ticket, saves it
 * and pushes it to Firestore; onPause saves again and onDestroy stops the listeners this screen
 * started.
 */
package com.belrivik.rifas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrivik.rifas.firebase.FirebaseManager;
import com.belrivik.rifas.firebase.SimpleSyncService;
import com.belrivik.rifas.firebase.VendorSyncManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.belrivik.rifas.firebase.LoadRequestHelper;

public class TicketGridActivity extends androidx.appcompat.app.AppCompatActivity {

    // Firebase Sync
    public TicketSyncHelper optimizedSyncHelper;
    /**
     * Created in initializeFirebaseSync only after the ticket listener has started, and started
     * with the user's own username and raffleId; it stays null when that method returns early,
     * which is why onDestroy checks it before stopLoad.
     */
    public LoadRequestHelper loadRequestHelper;
    /**
     * Set only by listenVendorStats, for VENDOR users whose intent carries a Firebase raffle id;
     * otherwise it stays null. onDestroy removes it so the snapshot listener stops calling back
     * into a destroyed activity.
     */
    public com.google.firebase.firestore.ListenerRegistration vendorStatsRegistration;
    /**
     * Built only when the raffle name contains " - GENERAL", to follow the vendor raffles from
     * Firestore; onDestroy calls stopAllListeners on it when it exists.
     */
    public VendorSyncManager generalSyncHelper;
    /**
     * Loaded in onCreate and paused, resumed and destroyed along with the activity lifecycle; all
     * three callbacks check for null because onCreate can return before the view lookups run.
     */
    public AdView adView;

    /**
     * Stays null when onCreate returns early while waiting for the raffle from Firebase, so every
     * use must check it first, as onBackPressed does.
     */
    public DrawerLayout drawerLayout;
    public RadioGroup filterRadioGroup;
    public TextView summaryText;
    public String currentFilter = "Todos";
    /**
     * Exists only while the vendor list view is shown; in the grid views it stays null, which is
     * why applyFilter checks it before notifying.
     */
    public VendorGroupAdapter ticketGroupAdapter;
    /**
     * Rebuilt as a new list by organizeTicketsByVendor and sorted by vendor name. applyFilter
     * instead clears and refills this same list, so an adapter built on it sees the filtered
     * groups.
     */
    public ArrayList<VendorGroup> vendorGroups;

    /**
     * -1 when the intent has no RAFFLE_ID; saveTickets and the loaders skip all database reads and
     * writes for that value.
     */
    public long raffleId;
    /**
     * Starts from the TICKET_COUNT extra (100 when absent) and is overwritten by the vendor range
     * in onCreate, by the "GENERAL:" range format and by createVendorRangeTickets. The width of
     * every formatted ticket number depends on its current value.
     */
    public int ticketCount;
    public String raffleName;
    public String organizer;
    public String price;
    public String date;
    public String lottery;
    public String sorteoNumero;
    public String username;
    public String userType; // VENDOR para vendedores
    public String vendorName; // Para vendedores
    /**
     * onCreate splits this on "-" and needs exactly two integers: "0-19" sets ticketCount to 20.
     * Any other shape leaves ticketCount as it was.
     */
    public String ticketRange; // Rango asignado para vendedores (ej: "0-19")
    public String firebaseRaffleId; // ID de Firebase para vendedores

    public ListView vendorListView;
    public TicketAdapter gridAdapter;
    /**
     * The working list that every loader replaces and that saveTickets writes; onActivityResult
     * and moveTicketSale edit Ticket objects inside it.
     */
    public ArrayList<Ticket> tickets;
    /**
     * Filled in onCreate by copying references from tickets, so both lists hold the same Ticket
     * objects and an edit through one list shows in the other. Loaders that later replace tickets
     * do not refresh this list.
     */
    public ArrayList<Ticket> allTickets; // Lista completa sin filtrar
    /**
     * TicketAdapter is built on this list, and applyFilter clears and refills it in place so the
     * adapter keeps the same list object and only needs notifyDataSetChanged.
     */
    public ArrayList<Ticket> filteredTickets; // Lista filtrada
    public DatabaseHelper databaseHelper;
    /**
     * Set in onCreate when raffleName contains "GENERAL" anywhere; initializeFirebaseSync checks
     * the narrower " - GENERAL" suffix before starting vendor listeners.
     */
    public boolean isGeneralRaffle; // Para identificar si es GENERAL
    /**
     * Null when the database has no raffle for raffleId; onCreate then returns before any view or
     * listener is set up. Vendors use its username as the owner name for Firestore writes.
     */
    public Raffle raffle; // Objeto completo del raffle

    public EditText searchEditText;

    // ============================
    // MÉTODOS PARA FORMATOS ESPECIALES DE BOLETOS
    // ============================
    
    /**
     * Construye los números de boleto para boletos de 5 números cada uno,
     * separados por saltos de línea (número, número + 20, número + 40, ...)
     */
    public static String buildFivePerTicketNumbers(int ticketIndex) {
        // Each ticket carries five numbers spaced 20 apart. Index 3 gives "03\n23\n43\n63\n83", so
        // the 20 indices 0 to 19 cover 00 to 99 exactly once.
        StringBuilder numbers = new StringBuilder();
        for (int j = 0; j < 5; j++) {
            if (j > 0) numbers.append("\n");
            // For the largest index, 19 plus 4 times 20 gives 99, which still fits the two-digit
            // format.
            int num = ticketIndex + (j * 20);
            numbers.append(String.format("%02d", num));
        }
        return numbers.toString();
    }
    
    /**
     * Construye los números de boleto para boletos de 2 números cada uno
     * Formato: número1 salto número2 (número1 + 50)
     */
    public static String buildPairNumbers(int ticketIndex) {
        // Index 7 pairs with 57 and yields "07\n57", so 50 tickets indexed 0 to 49 cover 00 to 99
        // once each.
        int num1 = ticketIndex;
        int num2 = ticketIndex + 50;
        return String.format("%02d", num1) + "\n" + String.format("%02d", num2);
    }
    
    /**
     * Formatea una lista de números de boleto, uno por línea
     */
    public static String formatTicketNumbers(ArrayList<Integer> numbers, int totalNumbers) {
        StringBuilder result = new StringBuilder();
        // The width follows how many numbers exist in total, not the largest value. For 100
        // numbers, 100 is not below 100, so "%03d" applies and 7 prints as "007"; for 99 numbers
        // it prints as "07". Values wider than the chosen width print in full.
        String format = totalNumbers < 100 ? "%02d" : (totalNumbers < 1000 ? "%03d" : (totalNumbers < 10000 ? "%04d" : "%05d"));

        // An empty list yields an empty string; otherwise numbers are joined with newlines and no
        // trailing separator.
        for (int i = 0; i < numbers.size(); i++) {
            if (i > 0) {
                result.append("\n");
            }
            int num = numbers.get(i);
            String formattedNum = String.format(format, num);
            result.append(formattedNum);
        }

        return result.toString();
    }
    
    /**
     * Escapa un valor para escribirlo en un archivo CSV
     */
    public static String escapeCsv(String value) {
        // Null becomes an empty field rather than the text "null".
        if (value == null)
            return "";
        // Quotes only when a comma, double quote or newline is present, and doubles each inner
        // quote: a"b,c becomes "a""b,c". A carriage return without a newline stays unquoted.
        if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }

    public final void setupSearchFilter() {
        // The three radio buttons share one FilterRadioClickListener that receives all three, so
        // it can tell which one was clicked and change the search field.
        RadioButton numberRadio = (RadioButton) findViewById(R.id.radioNumber);
        RadioButton nameRadio = (RadioButton) findViewById(R.id.radioName);
        RadioButton phoneRadio = (RadioButton) findViewById(R.id.radioPhone);
        FilterRadioClickListener radioListener = new FilterRadioClickListener(this, numberRadio,
                nameRadio, phoneRadio);
        numberRadio.setOnClickListener(radioListener);
        nameRadio.setOnClickListener(radioListener);
        phoneRadio.setOnClickListener(radioListener);

        // Starting state matches the number search: the hint and a numeric keyboard. The shared
        // radio listener is what changes them for the name or phone search.
        searchEditText.setHint("Buscar boleto...");
        searchEditText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
    }

    public final void setupFilterListener() {
        // The group's check-change listener is built around this activity; picking a filter in the
        // drawer goes through it.
        filterRadioGroup.setOnCheckedChangeListener(new RadioSelectionListener(this, 1));
    }

    /**
     * Escucha las estadísticas del vendedor si somos vendedores
     */
    public final void listenVendorStats() {
        // Only VENDOR users have a per-vendor stats document. The id is read again from the intent
        // extra, the same extra onCreate stores in the field.
        if (userType != null && userType.equals("VENDOR")) {
            String firebaseRaffleId = getIntent().getStringExtra("FIREBASE_RAFFLE_ID");
            if (firebaseRaffleId != null && !firebaseRaffleId.isEmpty()) {
                // Listens to raffles/{id}/vendors/{username} in Firestore; the returned
                // registration is kept so onDestroy can remove the listener.
                vendorStatsRegistration = FirebaseManager.getInstance()
                        .getFirestore()
                        .collection("raffles")
                        .document(firebaseRaffleId)
                        .collection("vendors")
                        .document(username)
                        .addSnapshotListener(new VendorStatsListener(this));
            }
        }
    }

    /**
     * Comparte el archivo CSV a través de intents del sistema
     */
    public final void shareCsvFile(File file) {
        // The authority is the package name plus ".fileprovider" and has to match the provider
        // declared for the app; FileProvider throws IllegalArgumentException when the file lies
        // outside that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(this,
                getPackageName() + ".fileprovider", file);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/csv");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Reporte de Boletos");
        // Grants the receiving app read access to the content URI; without it the target app
        // cannot open the shared CSV.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // A chooser lets the user pick the target app each time instead of falling back to a
        // default handler.
        startActivity(Intent.createChooser(shareIntent, "Compartir reporte"));
    }

    /**
     * Compartir la rifa actual
     */
    public final void shareRaffle(boolean shareAsVendor) {
        // Determinar qué rifa estamos realmente compartiendo
        long raffleIdToShare = raffleId;
        // By default the screen shares the raffle it is showing; only the vendor branch below may
        // switch the id and name to the vendor's own raffle.
        String raffleNameToShare = raffleName;
        boolean foundVendorRaffle = false;

        // Si es Vendor y quiere compartir solo sus boletos, necesitamos buscar la rifa
        // específica del vendor
        if ("VENDOR".equals(userType) && shareAsVendor) {
            // Three lookups follow, from narrowest to broadest; each one runs only if the previous
            // one found nothing.
            Log.d("SHARE", "Vendor wants to share only their tickets");
            Log.d("SHARE", "Current raffle info - ID: " + raffleId + ", Name: " + raffleName);
            Log.d("SHARE", "Vendor username: " + username);

            DatabaseHelper helper = new DatabaseHelper(this);
            helper.debugPrintAllRaffles(); // Debug para ver todas las rifas

            // First lookup: raffles linked to this vendor by the database helper.
            List<Raffle> vendorRaffles = helper.getVendorRaffles(username);

            Log.d("SHARE", "Looking for vendor raffle. Current raffleName: " + raffleName);
            Log.d("SHARE", "Found " + vendorRaffles.size() + " raffles for vendor " + username + " using getVendorRaffles");

            for (Raffle r : vendorRaffles) {
                Log.d("SHARE", "Checking raffle: " + r.getRaffleName());
                // Buscar rifa que coincida con el nombre base y sea del vendor
                String rafleeBaseName = raffleName.contains(" - Vendedor") ? 
                    raffleName.substring(0, raffleName.indexOf(" - Vendedor")).trim() : raffleName;
                    
                // The candidate must contain the base name, "Vendedor" and the username. With
                // raffleName "Copa - Vendedor 2" the base is "Copa", so "Copa - Vendedor 2 v1"
                // matches for username "v1" and the loop stops at the first match.
                if (r.getRaffleName() != null &&
                    r.getRaffleName().contains(rafleeBaseName) &&
                    r.getRaffleName().contains("Vendedor") &&
                    r.getRaffleName().contains(username)) {
                    raffleIdToShare = r.getId();
                    raffleNameToShare = r.getRaffleName();
                    foundVendorRaffle = true;
                    Log.d("SHARE", "Found vendor raffle - ID: " + raffleIdToShare + ", Name: " + raffleNameToShare);
                    break;
                }
            }

            // Si no se encontró, buscar TODAS las rifas del vendor
            if (!foundVendorRaffle) {
                // Second lookup: all raffles owned by the username, this time without requiring
                // the username in the name; the first raffle in list order whose name holds the
                // base name and "Vendedor" wins.
                Log.d("SHARE", "First search failed, trying broader search");

                // Obtener el nombre base de la rifa (sin " - Vendedor ...")
                String raffleBaseName = raffleName.contains(" - Vendedor") ? 
                    raffleName.substring(0, raffleName.indexOf(" - Vendedor")).trim() : raffleName;

                List<Raffle> userRaffles = helper.getUserRaffles(username);
                Log.d("SHARE", "Found " + userRaffles.size() + " total raffles for user " + username);

                for (Raffle r : userRaffles) {
                    Log.d("SHARE", "Checking raffle: " + r.getRaffleName() + " (ID: " + r.getId() + ")");
                    if (r.getRaffleName() != null &&
                        r.getRaffleName().contains(raffleBaseName) &&
                        r.getRaffleName().contains("Vendedor")) {
                        raffleIdToShare = r.getId();
                        raffleNameToShare = r.getRaffleName();
                        foundVendorRaffle = true;
                        Log.d("SHARE", "Found vendor raffle in broader search - ID: " + raffleIdToShare + ", Name: " + raffleNameToShare);
                        break;
                    }
                }
            }

            // Third lookup runs only when the raffle object was loaded: it asks for the exact name
            // base + " - Vendedor " + username and accepts only a row whose owner equals the
            // username.
            if (!foundVendorRaffle) {
                Log.w("SHARE", "WARNING: Could not find vendor-specific raffle");

                // Si tenemos un objeto Raffle, intentar buscar la rifa del vendor por su nombre esperado
                if (raffle != null) {
                    Log.d("SHARE", "Trying to find vendor raffle using owner: " + raffle.getUsername());
                    String expectedVendorRaffleName = raffleName.contains(" - Vendedor") ? 
                        raffleName.substring(0, raffleName.indexOf(" - Vendedor")).trim() : raffleName;
                    List<Raffle> possibleVendorRaffles = helper.getRafflesByName(
                            expectedVendorRaffleName + " - Vendedor " + username);
                    for (Raffle r : possibleVendorRaffles) {
                        Log.d("SHARE", "Checking possible raffle: " + r.getRaffleName() + " with username: " + r.getUsername());
                        if (r.getUsername() != null && r.getUsername().equals(username)) {
                            raffleIdToShare = r.getId();
                            raffleNameToShare = r.getRaffleName();
                            foundVendorRaffle = true;
                            Log.d("SHARE", "Found vendor raffle using expected name - ID: " + raffleIdToShare);
                            break;
                        }
                    }
                }

                // Si definitivamente no encontramos la rifa del vendor
                if (!foundVendorRaffle) {
                    // When all three lookups fail, a dialog is shown and the method returns before
                    // starting any activity. Its positive button calls shareRaffle(false), which
                    // skips this branch, so the dialog cannot reopen itself.
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    alertBuilder.setTitle("Rifa de Vendedor No Encontrada");
                    alertBuilder.setMessage(
                        "No tienes una rifa propia de vendedor creada.\n\n" +
                        "Para tener tu propia rifa con tus boletos asignados:\n" +
                        "1. El dueño de la rifa debe asignarte boletos desde su aplicación\n" +
                        "2. Una vez asignados, se creará automáticamente tu rifa de vendedor\n" +
                        "3. Podrás compartir el link con solo tus boletos\n\n" +
                        "Por ahora, puedes compartir la lista general."
                    );
                    alertBuilder.setPositiveButton("Compartir Lista General", (dialog, which) -> {
                        // Compartir mostrando todos los boletos
                        shareRaffle(false);
                    });
                    alertBuilder.setNegativeButton("Cancelar", null);
                    alertBuilder.show();
                    
                    // No continuar con el compartir si no hay rifa de vendedor
                    return;
                }
            }
        } else if ("VENDOR".equals(userType) && !shareAsVendor) {
            // Vendor quiere compartir la lista general
            Log.d("SHARE", "Vendor wants to share general list");
            // Usamos la misma rifaId y rifaName
        }

        // From here on the shared id and name are either the current raffle or the vendor raffle
        // found above.
        Log.d("SHARE", "Sharing raffle - ID: " + raffleIdToShare + ", Name: " + raffleNameToShare +
                ", UserType: " + userType + ", Username: " + username);

        // Obtener la preferencia de mostrar todos los tickets
        // Remover sufijo GENERAL si existe
        String raffleNameForPrefs = this.raffleName.replace(" - GENERAL", "");
        // Remover también el sufijo de vendor
        if (raffleNameForPrefs.contains(" - Vendedor ")) {
            // The preference key drops " - GENERAL" and then " - Vendedor" followed by digits, so
            // "Copa - GENERAL" and "Copa - Vendedor 3" both read the key for "Copa". A suffix such
            // as " - Vendedor v1" contains no digits after the space and remains in the key. The
            // key is built from the screen's raffleName, not from the shared name.
            raffleNameForPrefs = raffleNameForPrefs.replaceAll(" - Vendedor \\d+", "");
        }
        
        android.content.SharedPreferences prefs = getSharedPreferences("raffle_prefs", Context.MODE_PRIVATE);
        // When the owner never set the option, sharing shows all tickets.
        boolean showAllTickets = prefs.getBoolean("show_all_tickets_when_sharing_" + raffleNameForPrefs, true);

        // Si el user es VENDOR, respetar su elección
        boolean realShowAllTickets = showAllTickets;
        // For vendors the stored preference is ignored: sharing as vendor shows only their
        // tickets, and sharing the general list shows all of them.
        if ("VENDOR".equals(userType)) {
            // Si shareAsVendor es true, NO mostrar todos los tickets
            realShowAllTickets = !shareAsVendor;
        }

        Log.d("SHARE", "showAllTickets preference: " + showAllTickets);
        Log.d("SHARE", "vendorOnly parameter: " + shareAsVendor);
        Log.d("SHARE", "actuallyShowingAll: " + realShowAllTickets);

        // Lanzar RaffleShareActivity
        Intent intent = new Intent(TicketGridActivity.this, RaffleShareActivity.class);
        intent.putExtra("RAFFLE_NAME", raffleNameToShare);
        intent.putExtra("DATE", date);
        intent.putExtra("PRICE", price);
        intent.putExtra("LOTTERY", lottery);
        intent.putExtra("SORTEO", sorteoNumero);
        intent.putExtra("USERNAME", username);
        intent.putExtra("RAFFLE_ID", raffleIdToShare);
        intent.putExtra("USER_TYPE", userType);
        // Sends whether a vendor raffle was actually found, not the request flag, so non-vendors
        // and vendors sharing the general list always pass false here.
        intent.putExtra("SHARE_AS_VENDOR", foundVendorRaffle);
        intent.putExtra("SHOW_ALL_TICKETS", realShowAllTickets);
        startActivity(intent);
    }

    /**
     * Sincroniza un ticket vendido en una rifa específica de vendor hacia la rifa
     * GENERAL
     */
    public static void syncVendorTicketToGeneral(TicketGridActivity activity, Ticket vendorTicket) {
        // Static, so it works only through the activity passed in; that activity's raffle must be
        // loaded because its owner username is used below.
        String raffleName = activity.raffleName;
        // Solo sincronizar si estamos en una rifa de vendor
        if (raffleName != null && raffleName.contains("- Vendedor")) {
            // Derives the GENERAL name from the vendor raffle name: "Copa - Vendedor 2" becomes
            // "Copa - GENERAL".
            String generalRaffleName = raffleName.substring(0, raffleName.indexOf(" - Vendedor")) + " - GENERAL";

            // Buscar rifa GENERAL
            DatabaseHelper dbHelper = new DatabaseHelper(activity);
            // Searches the owner's raffles rather than the vendor's, because the GENERAL raffle
            // belongs to the owner.
            List<Raffle> allRaffles = dbHelper.getUserRaffles(activity.raffle.getUsername());

            for (Raffle r : allRaffles) {
                if (r.getRaffleName() != null && r.getRaffleName().equals(generalRaffleName)) {
                    // Actualizar ticket en GENERAL
                    String generalTickets = dbHelper.getRaffleTickets(r.getId());
                    // A brace marks JSON; range and count strings such as "0-29:2" contain none
                    // and are left untouched.
                    if (generalTickets != null && generalTickets.contains("{")) {
                        try {
                            Gson gson = new Gson();
                            ArrayList<Ticket> tickets = gson.fromJson(generalTickets,
                                    new TypeToken<ArrayList<Ticket>>() {
                                    }.getType());

                            // Actualizar el ticket específico
                            for (Ticket t : tickets) {
                                // Tickets are matched by number. The sale fields and payment
                                // history are copied, but the vendor name, annotation and web
                                // reservation of the GENERAL ticket stay as they were, and
                                // lastModified is set to the current time rather than taken from
                                // the vendor ticket.
                                if (t.getNumber() == vendorTicket.getNumber()) {
                                    // Actualizar todos los datos del ticket
                                    t.setSold(vendorTicket.isSold());
                                    t.setBuyerName(vendorTicket.getBuyerName());
                                    t.setBuyerAddress(vendorTicket.getBuyerAddress());
                                    t.setBuyerPhone(vendorTicket.getBuyerPhone());
                                    t.setBuyerEmail(vendorTicket.getBuyerEmail());
                                    t.setPayment(vendorTicket.getPayment());
                                    t.setBalance(vendorTicket.getBalance());
                                    t.setTicketPrice(vendorTicket.getTicketPrice());
                                    t.setPaymentHistory(vendorTicket.getPaymentHistory());
                                    t.setLastModified(System.currentTimeMillis());

                                    // Guardar en BD
                                    String updatedTickets = gson.toJson(tickets);
                                    dbHelper.updateRaffleTickets(r.getId(), updatedTickets);

                                    // También sincronizar a Firebase con el username del dueño
                                    SimpleSyncService syncService = new SimpleSyncService(activity);
                                    // The vendor ticket is pushed to Firestore under the owner
                                    // username and the GENERAL raffle id.
                                    syncService.syncTicket(activity.raffle.getUsername(), r.getId(), vendorTicket);

                                    Log.d("FIREBASE_SYNC", "Synced vendor ticket to GENERAL: " + vendorTicket.getNumber());
                                    // Stops after the first matching number. If the GENERAL raffle
                                    // holds no ticket with that number, the loop ends and the
                                    // break below leaves the method without writing anything.
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            // Parse or write errors are only logged; the vendor raffle keeps its
                            // own change either way.
                            Log.e("FIREBASE_SYNC", "Error syncing to GENERAL", e);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Sincroniza un boleto modificado de la rifa general con las rifas de vendedores
     */
    public final void syncToVendorRaffles(Ticket modifiedTicket) {
        // Only a GENERAL screen pushes changes down to vendor raffles; vendor screens return at
        // once.
        if (!isGeneralRaffle)
            return;

        String generalRaffleName = raffleName;
        if (generalRaffleName == null)
            return;

        // Obtener el nombre base
        String baseRaffleName = generalRaffleName.replace(" - GENERAL", "");

        // Buscar todas las rifas relacionadas
        List<Raffle> userRaffles = databaseHelper.getUserRaffles(username, userType);

        // Vendor raffles are recognized by the prefix base + " - Vendedor" and by not containing
        // "GENERAL"; each one is parsed separately, and a ticket number can be updated in more
        // than one of them.
        for (Raffle r : userRaffles) {
            // Verificar que sea una rifa de vendedor, NO la general
            if (r.getRaffleName().startsWith(baseRaffleName + " - Vendedor") &&
                    !r.getRaffleName().contains("GENERAL")) {

                String ticketsData = databaseHelper.getRaffleTickets(r.getId());
                if (ticketsData != null && ticketsData.contains("{")) {
                    try {
                        Gson gson = new Gson();
                        ArrayList<Ticket> vendorTickets = gson.fromJson(
                                ticketsData,
                                new TypeToken<ArrayList<Ticket>>() {
                                }.getType());

                        // Buscar el ticket modificado en esta rifa
                        for (Ticket vt : vendorTickets) {
                            // Compares by lastModified: the change is copied when it is strictly
                            // newer or when the vendor ticket was never stamped (0). With 1000 on
                            // both sides nothing is copied; with 1000 against 0 it is.
                            if (vt.getNumber() == modifiedTicket.getNumber()) {
                                // Solo actualizar si la versión modificada es más reciente
                                if (modifiedTicket.getLastModified() > vt.getLastModified() ||
                                        vt.getLastModified() == 0) {

                                    // Actualizar TODOS los campos importantes
                                    vt.setSold(modifiedTicket.isSold());
                                    vt.setBuyerName(modifiedTicket.getBuyerName());
                                    vt.setBuyerAddress(modifiedTicket.getBuyerAddress());
                                    vt.setBuyerPhone(modifiedTicket.getBuyerPhone());
                                    vt.setBuyerEmail(modifiedTicket.getBuyerEmail());
                                    vt.setPayment(modifiedTicket.getPayment());
                                    vt.setBalance(modifiedTicket.getBalance());
                                    vt.setTicketPrice(modifiedTicket.getTicketPrice());

                                    // Copiar el historial de pagos
                                    if (modifiedTicket.getPaymentHistory() != null) {
                                        // Every payment record is rebuilt with the same amount,
                                        // type, vendor and timestamp, so the vendor list and the
                                        // GENERAL ticket do not share PaymentRecord objects.
                                        ArrayList<PaymentRecord> copiedHistory = new ArrayList<>();
                                        for (PaymentRecord pr : modifiedTicket.getPaymentHistory()) {
                                            PaymentRecord copy = new PaymentRecord(
                                                pr.getAmount(), pr.getPaymentType(), pr.getVendorName());
                                            copy.setTimestamp(pr.getTimestamp());
                                            copiedHistory.add(copy);
                                        }
                                        vt.setPaymentHistory(copiedHistory);
                                    } else {
                                        vt.setPaymentHistory(null);
                                    }

                                    // Actualizar también el timestamp
                                    vt.setLastModified(modifiedTicket.getLastModified());

                                    Log.d("SYNC_DEBUG", "Syncing to VENDOR - Ticket " + vt.getNumber() +
                                            ": Price=" + vt.getTicketPrice() + ", TotalPaid=" + vt.getTotalPaid() +
                                            ", Remaining=" + vt.getRemainingBalance() + ", Status=" + vt.getStatus() +
                                            ", PaymentHistory size=" + 
                                            (vt.getPaymentHistory() != null ? vt.getPaymentHistory().size() : 0));

                                    // Guardar cambios
                                    String updatedData = gson.toJson(vendorTickets);
                                    // The whole vendor list is written back even though only one
                                    // ticket changed.
                                    databaseHelper.updateRaffleTickets(r.getId(), updatedData);

                                    // Sincronizar también con Firebase
                                    Log.d("SYNC_DEBUG", "Syncing vendor raffle to Firebase: " + r.getId());
                                    SimpleSyncService syncService = new SimpleSyncService(this);
                                    // Pushes the GENERAL ticket under this screen's username and
                                    // the vendor raffle's id.
                                    syncService.syncTicket(username, r.getId(), modifiedTicket);
                                }
                                // Only the first ticket with that number in a vendor raffle is
                                // considered, whether or not it was updated.
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // A failure with one vendor raffle is printed and the loop continues with
                        // the next one.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Actualiza la rifa GENERAL con los cambios más recientes de las rifas de vendedores
     */
    public final void syncGeneralWithVendors() {
        // Pulls vendor changes up into the GENERAL list in memory; vendor screens and screens
        // without a raffle name do nothing.
        if (!isGeneralRaffle || raffleName == null)
            return;

        Log.d("SYNC_GENERAL", "Syncing GENERAL raffle with vendor raffles");

        String baseName = raffleName.replace(" - GENERAL", "");
        List<Raffle> userRaffles = databaseHelper.getUserRaffles(username, userType);

        Map<String, Raffle> vendorRaffleMap = new HashMap<>();
        for (Raffle r : userRaffles) {
            if (r.getRaffleName() != null &&
                    r.getRaffleName().startsWith(baseName + " - Vendedor") &&
                    !r.getRaffleName().contains("GENERAL")) {

                // Keyed by organizer, because a GENERAL ticket records its vendor in vendorName
                // and that value must equal the vendor raffle's organizer to be found. When two
                // vendor raffles share an organizer, the later one in the list replaces the
                // earlier one in the map.
                vendorRaffleMap.put(r.getOrganizer(), r);
            }
        }

        boolean hasChanges = false;

        // Walks the working list; for each ticket with a known vendor, that vendor's stored JSON
        // is read and parsed again.
        for (Ticket generalTicket : tickets) {
            String organizer = generalTicket.getVendorName();
            if (organizer != null && vendorRaffleMap.containsKey(organizer)) {
                Raffle vendorRaffle = vendorRaffleMap.get(organizer);
                String vendorData = databaseHelper.getRaffleTickets(vendorRaffle.getId());

                if (vendorData != null && vendorData.contains("{")) {
                    try {
                        Gson gson = new Gson();
                        ArrayList<Ticket> vendorTickets = gson.fromJson(
                                vendorData,
                                new TypeToken<ArrayList<Ticket>>() {
                                }.getType());

                        for (Ticket vt : vendorTickets) {
                            if (vt.getNumber() == generalTicket.getNumber()) {
                                // Solo actualizar si la versión del vendor es más reciente
                                if (vt.getLastModified() > generalTicket.getLastModified()) {
                                    generalTicket.setSold(vt.isSold());
                                    generalTicket.setBuyerName(vt.getBuyerName());
                                    generalTicket.setBuyerAddress(vt.getBuyerAddress());
                                    generalTicket.setBuyerPhone(vt.getBuyerPhone());
                                    generalTicket.setBuyerEmail(vt.getBuyerEmail());
                                    generalTicket.setPayment(vt.getPayment());
                                    generalTicket.setBalance(vt.getBalance());
                                    generalTicket.setTicketPrice(vt.getTicketPrice());
                                    generalTicket.setPaymentHistory(vt.getPaymentHistory());
                                    generalTicket.setLastModified(vt.getLastModified());
                                    generalTicket.setReservedFromWeb(vt.isReservedFromWeb());

                                    hasChanges = true;
                                    Log.d("SYNC_GENERAL",
                                            "Updated ticket " + generalTicket.getNumber() +
                                                    " from vendor " + organizer);
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Log.e("SYNC_GENERAL", "Error syncing with vendor " + organizer, e);
                    }
                }
            }
        }

        if (hasChanges) {
            // Guardar el estado consolidado de la rifa GENERAL
            Log.d("SYNC_GENERAL", "Saving updated GENERAL state after sync");
            // saveTickets on a GENERAL screen writes the merged list and also writes each vendor's
            // share back into its vendor raffle.
            saveTickets();
        }
    }

    /**
     * Fetches a raffle from Firebase when it's not found locally
     */
    public final void fetchRaffleFromFirebase(final String firebaseId) {
        // Runs asynchronously: onCreate returns right after calling this, so nothing else on the
        // screen is set up here. DocumentSuccessListener receives the id to handle the document.
        Log.d("FIREBASE_SYNC", "Starting sync for raffle: " + firebaseId);

        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // Reads raffles/{firebaseId} once; failures go to SaveFailureListener, built with this
        // activity.
        firestore.collection("raffles")
                .document(firebaseId)
                .get()
                .addOnSuccessListener(new DocumentSuccessListener(this, firebaseId))
                .addOnFailureListener(new SaveFailureListener(this, 1));
    }

    /**
     * Actualiza los boletos del vendor con los cambios más recientes de la rifa GENERAL
     */
    public final void syncVendorWithGeneral() {
        // Only a VENDOR user on a " - Vendedor" raffle pulls from GENERAL; any other screen
        // returns at once.
        if (!"VENDOR".equals(userType) || raffleName == null || !raffleName.contains(" - Vendedor")) {
            return;
        }

        Log.d("VENDOR_SYNC", "Syncing vendor raffle with GENERAL");

        // "Copa - Vendedor 2" gives the base "Copa" and the lookup name "Copa - GENERAL".
        String baseName = raffleName.substring(0, raffleName.indexOf(" - Vendedor"));
        String generalRaffleName = baseName + " - GENERAL";

        List<Raffle> generalRaffles = databaseHelper.getRafflesByName(generalRaffleName);
        if (generalRaffles.isEmpty()) {
            Log.d("VENDOR_SYNC", "GENERAL raffle not found");
            return;
        }

        // When several raffles share that name, the first one returned is used.
        Raffle generalRaffle = generalRaffles.get(0);
        String generalData = databaseHelper.getRaffleTickets(generalRaffle.getId());
        // A missing or non-JSON GENERAL record (for example the "3:1" count format) leaves the
        // vendor tickets as loaded.
        if (generalData == null || !generalData.contains("{")) {
            return;
        }

        try {
            Gson gson = new Gson();
            ArrayList<Ticket> generalTickets = gson.fromJson(
                    generalData,
                    new TypeToken<ArrayList<Ticket>>() {
                    }.getType());

            boolean hasChanges = false;

            // Each vendor ticket is matched by number against the whole GENERAL list; only a
            // strictly newer GENERAL ticket overwrites it, including its web reservation and
            // timestamp.
            for (Ticket vendorTicket : tickets) {
                for (Ticket generalTicket : generalTickets) {
                    if (vendorTicket.getNumber() == generalTicket.getNumber()) {
                        // Actualizar si la versión de GENERAL es más reciente
                        if (generalTicket.getLastModified() > vendorTicket.getLastModified()) {
                            vendorTicket.setSold(generalTicket.isSold());
                            vendorTicket.setBuyerName(generalTicket.getBuyerName());
                            vendorTicket.setBuyerAddress(generalTicket.getBuyerAddress());
                            vendorTicket.setBuyerPhone(generalTicket.getBuyerPhone());
                            vendorTicket.setBuyerEmail(generalTicket.getBuyerEmail());
                            vendorTicket.setPayment(generalTicket.getPayment());
                            vendorTicket.setBalance(generalTicket.getBalance());
                            vendorTicket.setTicketPrice(generalTicket.getTicketPrice());
                            vendorTicket.setPaymentHistory(generalTicket.getPaymentHistory());
                            vendorTicket.setLastModified(generalTicket.getLastModified());
                            vendorTicket.setReservedFromWeb(generalTicket.isReservedFromWeb());

                            hasChanges = true;
                            Log.d("VENDOR_SYNC", "Updated ticket " + vendorTicket.getNumber() +
                                    " from GENERAL (sold=" + vendorTicket.isSold() + ")");
                        }
                        break;
                    }
                }
            }

            if (hasChanges) {
                Log.d("VENDOR_SYNC", "Saving updated vendor tickets");
                // On a vendor screen saveTickets takes the non-GENERAL path, so only this vendor
                // raffle's stored JSON is rewritten.
                saveTickets();
            }

        } catch (Exception e) {
            Log.e("VENDOR_SYNC", "Error syncing with GENERAL", e);
        }
    }

    /**
     * Muestra los boletos en la grilla simple y un resumen de las posiciones de cada vendedor
     */
    public final void useSimpleVendorView(GridView gridView) {
        // Hides the vendor list and shows the plain grid; GENERAL raffles and screens with five or
        // more vendor groups end up here.
        vendorListView.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        gridView.setNumColumns(5);
        // Rebuilds filteredTickets from tickets if it was never created, so the adapter is never
        // given null.
        if (filteredTickets == null) {
            Log.e("VIEW_DECISION", "filteredTickets is null in useSimpleVendorView!");
            filteredTickets = new ArrayList<>();
            if (tickets != null) {
                filteredTickets.addAll(tickets);
            }
        }
        gridAdapter = new TicketAdapter(this, filteredTickets);
        gridView.setAdapter(gridAdapter);
        Log.d("VIEW_DECISION", "Using simple grid view with " + filteredTickets.size() + " filtered tickets");
        // Taps in this view go through a TicketItemClickListener built with this activity;
        // onCreate returns right after this method, so this listener is the one that stays.
        gridView.setOnItemClickListener(new TicketItemClickListener(this, 0));

        // The title names the GENERAL raffle even when this view was chosen because there were
        // many vendor groups.
        StringBuilder summary = new StringBuilder("RIFA GENERAL - " + tickets.size() + " boletos\n\n");
        LinkedHashMap<String, Integer> firstPositions = new LinkedHashMap<>();
        LinkedHashMap<String, Integer> lastPositions = new LinkedHashMap<>();
        String previousVendor = null;
        // Finds runs of consecutive tickets with the same vendor; a missing or empty vendor counts
        // as "Sin Vendedor". When a vendor's tickets are split into separate runs, the later run
        // replaces the first and last positions, while the map keeps the vendor's first insertion
        // order. With A,A,B,A the summary shows A with 1 ticket at 4 - 4 and B with 1 at 3 - 3.
        for (int i = 0; i < tickets.size(); i++) {
            String vendor = tickets.get(i).getVendorName();
            if (vendor == null || vendor.isEmpty()) {
                vendor = "Sin Vendedor";
            }
            if (previousVendor == null) {
                firstPositions.put(vendor, i);
            } else {
                if (previousVendor.equals(vendor)) {
                    // Skipping here leaves previousVendor unchanged, which is correct since it
                    // equals vendor.
                    continue;
                }
                lastPositions.put(previousVendor, i - 1);
                firstPositions.put(vendor, i);
            }
            previousVendor = vendor;
        }
        // Closes the last run at the final index; with no tickets nothing is added and the summary
        // lists no vendors.
        if (previousVendor != null) {
            lastPositions.put(previousVendor, tickets.size() - 1);
        }
        for (String vendor : firstPositions.keySet()) {
            int first = firstPositions.get(vendor);
            // Each vendor in firstPositions also has a last position, because each run ends either
            // at a change of vendor or at the end of the list, so the unboxing here gets a value.
            int last = lastPositions.get(vendor);
            summary.append(vendor);
            summary.append(":\n  Boletos: ");
            // Positions are shown 1-based: a run from index 0 to 19 prints as 20 tickets at 1 -
            // 20.
            summary.append(last - first + 1);
            summary.append("\n  Posici\u00f3n: ");
            summary.append(first + 1);
            summary.append(" - ");
            summary.append(last + 1);
            summary.append("\n\n");
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Distribuci\u00f3n de Vendedores");
        dialogBuilder.setMessage(summary.toString());
        dialogBuilder.setPositiveButton("Entendido", null);
        dialogBuilder.show();
    }

    /**
     * Aplica el filtro seleccionado y actualiza el resumen
     */
    public final void applyFilter(String filter) {
        // allTickets must already exist; onCreate creates it before its first call.
        Log.d("FILTER", "Applying filter: " + filter + ", allTickets size: " + allTickets.size());
        currentFilter = filter;
        ArrayList<Ticket> matches = new ArrayList<>();
        // These three counters only feed the log below; the summary panel recomputes its own
        // figures from the matches.
        int soldCount = 0;
        int fullyPaidCount = 0;
        int partialPaidCount = 0;
        for (Ticket t : allTickets) {
            if (t.isSold()) {
                soldCount++;
                if (t.getStatus() == TicketStatus.FULLY_PAID) {
                    fullyPaidCount++;
                } else if (t.getStatus() == TicketStatus.PARTIAL_PAID) {
                    partialPaidCount++;
                }
            }
            boolean include;
            // Labels match the filter options. "No Pagados" means sold with PARTIAL_PAID status,
            // "Pagados" means sold, FULLY_PAID and not reserved from the web, and an unknown label
            // keeps nothing.
            switch (filter) {
                case "Vendidos":
                    include = t.isSold();
                    break;
                case "Con Anotaciones":
                    include = t.getAnnotation() != null && !t.getAnnotation().isEmpty();
                    break;
                case "No Pagados":
                    include = t.isSold() && t.getStatus() == TicketStatus.PARTIAL_PAID;
                    break;
                case "Todos":
                    include = true;
                    break;
                case "Pagados":
                    include = t.isSold() && t.getStatus() == TicketStatus.FULLY_PAID && !t.isReservedFromWeb();
                    break;
                case "Disponibles":
                    include = !t.isSold();
                    break;
                default:
                    include = false;
                    break;
            }
            if (include) {
                matches.add(t);
            }
        }
        Log.d("FILTER", "Total vendidos: " + soldCount + ", Pagados completos: " + fullyPaidCount
                + ", Pagados parciales: " + partialPaidCount);

        // Refilled in place so the TicketAdapter built on this list shows the new content after
        // notifyDataSetChanged.
        filteredTickets.clear();
        filteredTickets.addAll(matches);
        Log.d("FILTER", "Filter applied, filteredTickets size: " + filteredTickets.size());

        // The list view groups the filtered tickets by vendor, using the same "Sin Vendedor"
        // bucket and name sort as organizeTicketsByVendor; the grid only needs its adapter
        // notified.
        if (vendorListView.getVisibility() == View.VISIBLE) {
            LinkedHashMap<String, VendorGroup> groups = new LinkedHashMap<>();
            for (Ticket t : filteredTickets) {
                String vendor = t.getVendorName();
                if (vendor == null || vendor.isEmpty()) {
                    vendor = "Sin Vendedor";
                }
                VendorGroup group = groups.get(vendor);
                if (group == null) {
                    group = new VendorGroup(vendor);
                    groups.put(vendor, group);
                }
                group.addTicket(t);
            }
            vendorGroups.clear();
            vendorGroups.addAll(groups.values());
            // String comparison is case-sensitive and character by character, so "Vendedor 10"
            // sorts before "Vendedor 2".
            Collections.sort(vendorGroups, (first, second) -> first.getVendorName().compareTo(second.getVendorName()));
            if (ticketGroupAdapter != null) {
                ticketGroupAdapter.notifyDataSetChanged();
            }
        } else {
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
        }

        // The text reports the number shown against the total, for example 12 of 100.
        summaryText.setText(getString(R.string.filter_showing_count, filteredTickets.size(), allTickets.size()));

        // The panel views are looked up on every call; the export buttons may be absent from the
        // layout, hence their null checks below.
        LinearLayout summaryLayout = (LinearLayout) findViewById(R.id.summaryLayout);
        TextView summaryTitle = (TextView) findViewById(R.id.summaryTitle);
        TextView summaryCountText = (TextView) findViewById(R.id.summaryCount);
        TextView summaryPaidText = (TextView) findViewById(R.id.summaryPaid);
        TextView summaryBalanceText = (TextView) findViewById(R.id.summaryPending);
        ImageButton exportCsvButton = (ImageButton) findViewById(R.id.btnExportCsv);
        ImageButton exportPdfButton = (ImageButton) findViewById(R.id.btnExportPdf);

        double totalPaidSum = 0.0;
        if (filter.equals("Vendidos")) {
            summaryLayout.setVisibility(View.VISIBLE);
            summaryTitle.setText(getString(R.string.filter_title_sold));
            int count = matches.size();
            double paidSum = 0.0;
            double pendingSum = 0.0;
            int fullyPaid = 0;
            int partialPaid = 0;
            for (Ticket t : matches) {
                double totalPaid = t.getTotalPaid();
                double remainingBalance = t.getRemainingBalance();
                double ticketPrice = t.getTicketPrice();
                paidSum += totalPaid;
                // In this branch totalPaidSum adds ticket prices, not payments, while paidSum adds
                // what was paid. Two sold tickets priced 100, one fully paid and one with 40 paid
                // and PARTIAL_PAID, give 200 as the total, 140 paid and 60 pending.
                totalPaidSum += ticketPrice;
                if (t.getStatus() == TicketStatus.FULLY_PAID) {
                    fullyPaid++;
                } else if (t.getStatus() == TicketStatus.PARTIAL_PAID) {
                    partialPaid++;
                    // Pending money counts only PARTIAL_PAID tickets; a sold ticket in any other
                    // status adds nothing here.
                    pendingSum += remainingBalance;
                }
            }
            // "%,.2f" uses the device locale for grouping and decimal marks, so 1234.5 may print
            // as 1,234.50 or 1.234,50.
            summaryCountText.setText(getString(R.string.filter_sold_count_total, count, String.format("%,.2f", totalPaidSum))
                    + " | " + getString(R.string.filter_fully_paid_count, fullyPaid) + " | "
                    + getString(R.string.filter_partial_count, partialPaid));
            summaryPaidText.setText(getString(R.string.filter_amount_paid, String.format("%,.2f", paidSum)));
            summaryBalanceText.setText(getString(R.string.filter_amount_pending, String.format("%,.2f", pendingSum)));
            summaryBalanceText.setVisibility(View.VISIBLE);
        } else if (filter.equals("Pagados")) {
            summaryLayout.setVisibility(View.VISIBLE);
            summaryTitle.setText(getString(R.string.filter_title_paid));
            int count = matches.size();
            for (Ticket t : matches) {
                // Here the sum is of amounts actually paid, unlike the "Vendidos" branch.
                totalPaidSum = t.getTotalPaid() + totalPaidSum;
            }
            summaryCountText.setText(getString(R.string.filter_paid_tickets_count, count));
            summaryPaidText.setText(getString(R.string.filter_total_collected, String.format("%,.2f", totalPaidSum)));
            summaryBalanceText.setVisibility(View.GONE);
        } else if (filter.equals("No Pagados")) {
            summaryLayout.setVisibility(View.VISIBLE);
            summaryTitle.setText(getString(R.string.filter_title_unpaid));
            int count = matches.size();
            double pendingSum = 0.0;
            for (Ticket t : matches) {
                // Both what was paid and what remains are summed over the partially paid matches.
                totalPaidSum = t.getTotalPaid() + totalPaidSum;
                pendingSum += t.getRemainingBalance();
            }
            summaryCountText.setText(getString(R.string.filter_unpaid_tickets_count, count));
            summaryPaidText.setText(getString(R.string.filter_total_paid_so_far, String.format("%,.2f", totalPaidSum)));
            summaryBalanceText.setText(getString(R.string.filter_amount_pending, String.format("%,.2f", pendingSum)));
            summaryBalanceText.setVisibility(View.VISIBLE);
        } else {
            // Every other filter hides the money panel entirely.
            summaryLayout.setVisibility(View.GONE);
        }
        if (exportCsvButton != null) {
            // The export listeners are rebound on each call with the current label and match list,
            // so an export always uses the last applied filter.
            exportCsvButton.setOnClickListener(new TicketActionClickListener(this, filter, matches, 4));
        }
        if (exportPdfButton != null) {
            exportPdfButton.setOnClickListener(new TicketGridClickListener(this, filter, matches));
        }
    }

    /**
     * Muestra un diálogo para seleccionar un ticket
     */
    public static void showTicketPicker(final TicketGridActivity activity, final ArrayList<Ticket> matches, 
            final ArrayList<Integer> positions, final GridView gridView, final LinearLayout summaryLayout) {
        // Option k describes matches.get(k); the pick listener receives the same lists, so the
        // chosen index points back into matches and positions.
        String[] ticketOptions = new String[matches.size()];
        for (int k = 0; k < matches.size(); k++) {
            Ticket t = matches.get(k);
            String status = t.isSold() ? "VENDIDO" : "DISPONIBLE";
            // A balance is shown only for sold tickets whose balance text is not null, empty, "0"
            // or "$0"; a value such as "0.00" is still shown.
            String balanceInfo = t.isSold() && t.getBalance() != null && !t.getBalance().isEmpty()
                    && !t.getBalance().equals("0") && !t.getBalance().equals("$0")
                    ? " - Saldo: " + t.getBalance()
                    : "";
            // A null buyer name is printed as "null" by string concatenation.
            ticketOptions[k] = "Boleto #" + t.getNumber() + " - " + t.getBuyerName() + " (" + status + ")" + balanceInfo;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle("Seleccione un boleto");
        
        // The listener gets the grid and summary layout so it can act on the chosen ticket.
        TicketPickDialogListener pickListener = new TicketPickDialogListener(activity, matches, positions, gridView, summaryLayout);
        dialogBuilder.setItems(ticketOptions, pickListener);
        
        DismissDialogListener dismissListener = new DismissDialogListener();
        dialogBuilder.setNegativeButton("Cancelar", dismissListener);
        
        dialogBuilder.show();
    }
    
    /**
     * Abre el formulario para ingresar los datos del comprador
     */
    public static void openBuyerForm(final TicketGridActivity activity, int ticketNumber) {
        Log.d("TICKET_GRID", "=== openBuyerForm START ===");
        Log.d("TICKET_GRID", "ticketNumber: " + ticketNumber);
        Log.d("TICKET_GRID", "raffleName: " + activity.raffleName);
        Log.d("TICKET_GRID", "isGeneralRaffle: " + activity.isGeneralRaffle);
        Log.d("TICKET_GRID", "ticketCount: " + activity.ticketCount);
        Log.d("TICKET_GRID", "allTickets size: " + (activity.allTickets != null ? activity.allTickets.size() : "null"));
        
        try {
            // The form gets the raffle data as strings exactly as this screen received them; the
            // request code used below is what onActivityResult checks.
            Intent intent = new Intent(activity, BuyerFormActivity.class);
            intent.putExtra("TICKET_NUMBER", ticketNumber);
            intent.putExtra("RAFFLE_NAME", activity.raffleName);
            intent.putExtra("ORGANIZER", activity.organizer);
            intent.putExtra("PRICE", activity.price);
            intent.putExtra("DATE", activity.date);
            intent.putExtra("LOTTERY", activity.lottery);
            intent.putExtra("USERNAME", activity.username);
            intent.putExtra("RAFFLE_ID", activity.raffleId);

            // Para rifas GENERAL o muy grandes, no pasar todos los tickets por Intent
            // Esto evita TransactionTooLargeException
            if (!activity.isGeneralRaffle && activity.ticketCount < 500) {
                // The full ticket list is sent as JSON only for non-GENERAL raffles below 500
                // tickets, and even then is dropped when it exceeds 200000 characters, to stay
                // within the binder transaction limit. A 300-ticket raffle normally sends it.
                try {
                    String ticketsJson = new Gson().toJson(activity.allTickets);
                    Log.d("TICKET_GRID", "Tickets JSON size: " + ticketsJson.length() + " characters");
                    if (ticketsJson.length() > 200000) { // Límite de seguridad
                        Log.w("TICKET_GRID", "Tickets JSON too large, skipping");
                    } else {
                        intent.putExtra("TICKETS_JSON", ticketsJson);
                    }
                } catch (Exception e) {
                    Log.e("TICKET_GRID", "Error serializing tickets to JSON", e);
                }
            } else {
                Log.d("TICKET_GRID", "Skipping JSON for GENERAL/large raffle to avoid TransactionTooLargeException");
            }
        
            // Buscar el ticket en la lista local
            Ticket targetTicket = null;
            Log.d("TICKET_GRID", "Searching ticket in allTickets...");
            // allTickets must be non-null; if it is not, the exception is caught at the end and
            // shown as a toast.
            for (Ticket t : activity.allTickets) {
                if (t.getNumber() == ticketNumber) {
                    targetTicket = t;
                    Log.d("TICKET_GRID", "Ticket found in list!");
                    break;
                }
            }
        
            if (targetTicket == null) {
                Log.d("TICKET_GRID", "Ticket not found in list, checking if should create on demand");
                Log.d("TICKET_GRID", "isGeneralRaffle: " + activity.isGeneralRaffle + ", ticketCount: " + activity.ticketCount);
            
                // Para GENERAL o rifas grandes, crear el ticket sobre la marcha
                if (activity.isGeneralRaffle || activity.ticketCount >= 1000) {
                    // A ticket missing from memory is built on demand only for GENERAL raffles or
                    // raffles of 1000 or more tickets; for smaller raffles the form opens with no
                    // ticket data.
                    Log.d("TICKET_GRID", "Creating ticket on demand (GENERAL=" + activity.isGeneralRaffle + ", size=" + activity.ticketCount + ")");
                    targetTicket = new Ticket(ticketNumber);
                    try {
                        // A price that is not a plain number leaves the ticket price unset and is
                        // only logged.
                        double tp = Double.parseDouble(activity.price);
                        targetTicket.setTicketPrice(tp);
                        Log.d("TICKET_GRID", "Set ticket price: " + tp);
                    } catch (NumberFormatException e) {
                        Log.e("TICKET_GRID", "Error parsing ticket price: " + activity.price);
                    }
                
                    // Generar número visible formateado
                    if (activity.ticketCount <= 100) {
                        // Width follows the raffle size: 100 tickets print 7 as "07", 101 tickets
                        // as "007", and above 10000 five digits are used.
                        targetTicket.setDisplayNumbers(String.format("%02d", ticketNumber));
                    } else if (activity.ticketCount <= 1000) {
                        targetTicket.setDisplayNumbers(String.format("%03d", ticketNumber));
                    } else if (activity.ticketCount <= 10000) {
                        targetTicket.setDisplayNumbers(String.format("%04d", ticketNumber));
                    } else {
                        targetTicket.setDisplayNumbers(String.format("%05d", ticketNumber));
                    }
                
                    // Cargar estado guardado si existe
                    if (activity.raffleId != -1) {
                        // A stored ticket with the same number replaces the one just built,
                        // including its price and display numbers.
                        String savedData = activity.databaseHelper.getRaffleTickets(activity.raffleId);
                        if (savedData != null && !savedData.isEmpty() && savedData.contains("{")) {
                            try {
                                ArrayList<Ticket> savedTickets = new Gson().fromJson(
                                        savedData,
                                        new TypeToken<ArrayList<Ticket>>() {}.getType());
                            
                                for (Ticket st : savedTickets) {
                                    if (st.getNumber() == ticketNumber) {
                                        targetTicket = st;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("TICKET_GRID", "Error loading ticket state from DB", e);
                            }
                        }
                    }
                }
            }
        
            // Agregar información del ticket si existe
            if (targetTicket != null) {
                Log.d("TICKET_GRID", "Adding ticket info to intent");
                // Sale status and display numbers are sent for any found ticket; buyer, payment
                // and history data only when it is sold.
                intent.putExtra("IS_SOLD", targetTicket.isSold());
                intent.putExtra("DISPLAY_NUMBERS", targetTicket.getDisplayNumbers());
            
                if (targetTicket.isSold()) {
                    intent.putExtra("BUYER_NAME", targetTicket.getBuyerName());
                    intent.putExtra("BUYER_ADDRESS", targetTicket.getBuyerAddress());
                    intent.putExtra("BUYER_PHONE", targetTicket.getBuyerPhone());
                    intent.putExtra("BUYER_EMAIL", targetTicket.getBuyerEmail());
                    intent.putExtra("PAYMENT", targetTicket.getPayment());
                    intent.putExtra("BALANCE", targetTicket.getBalance());
                
                    // Agregar anotación si existe
                    String annotation = targetTicket.getAnnotation();
                    if (annotation != null && !annotation.isEmpty()) {
                        intent.putExtra("ANNOTATION", annotation);
                        Log.d("TICKET_GRID", "Adding annotation to intent: " + annotation);
                    }
                
                    // Agregar historial de pagos si existe
                    if (targetTicket.getPaymentHistory() != null && !targetTicket.getPaymentHistory().isEmpty()) {
                        try {
                            String paymentHistoryJson = new Gson().toJson(targetTicket.getPaymentHistory());
                            intent.putExtra("PAYMENT_HISTORY", paymentHistoryJson);
                            Log.d("TICKET_GRID", "Added payment history to intent: " + targetTicket.getPaymentHistory().size() + " payments");
                        } catch (Exception e) {
                            Log.e("TICKET_GRID", "Error serializing payment history", e);
                        }
                    }
                }
            } else {
                Log.e("TICKET_GRID", "WARNING: targetTicket is still null!");
            }
        
            Log.d("TICKET_GRID", "Starting BuyerFormActivity...");
            // Request code 1 is the one onActivityResult handles.
            activity.startActivityForResult(intent, 1);
            Log.d("TICKET_GRID", "=== openBuyerForm END ===");
        } catch (Exception e) {
            Log.e("TICKET_GRID", "Error opening buyer form", e);
            e.printStackTrace();
            // Any failure while preparing the form is shown to the user instead of crashing the
            // screen.
            Toast.makeText(activity, "Error al abrir el formulario: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    // ============================
    // LÓGICA DE TICKETS/NÚMEROS (GUARDADO/RECUPERACIÓN)
    // ============================

    public final void loadTicketsFromDatabase() {
        Log.d("RANDOM_TICKETS", "=== loadTicketsFromDatabase called ===");
        try {
            // Without a stored raffle id, fresh tickets are built and nothing is read.
            if (raffleId != -1) {
                // PRIMERO: Si es GENERAL, verificar si ya tiene boletos guardados
                if (isGeneralRaffle) {
                    Log.d("LOAD_TICKETS", "Loading GENERAL raffle - checking for saved state first");
                    // A GENERAL raffle with stored JSON is loaded as is and then refreshed from
                    // newer vendor tickets; the format checks below never run for it.
                    String savedData = databaseHelper.getRaffleTickets(raffleId);

                    if (savedData != null && !savedData.isEmpty() &&
                            (savedData.contains("{") || savedData.contains("["))) {
                        Log.d("LOAD_TICKETS", "Found saved GENERAL raffle state, loading from JSON");
                        loadTicketsFromJson(savedData);

                        // Sincronizar con vendors para obtener últimos cambios
                        syncGeneralWithVendors();
                        return;
                    } else {
                        Log.d("LOAD_TICKETS", "No saved GENERAL state, will load from vendors");
                    }
                }

                // The formats below are tested in order: GENERAL JSON, "GENERAL:" range, short
                // "vendors:options", then range text for any raffle, JSON for any raffle, and
                // otherwise new tickets.
                String ticketsData = databaseHelper.getRaffleTickets(raffleId);
                Log.d("LOAD_TICKETS",
                        "Loading tickets for " + raffleName + ", ticketsData length: "
                        + (ticketsData != null ? ticketsData.length() : "null"));
                Log.d("RANDOM_TICKETS", "ticketsData content: '" + ticketsData + "'");

                // Si es GENERAL, verificar formato
                if (isGeneralRaffle && ticketsData != null && !ticketsData.isEmpty()) {
                    if (ticketsData.contains("{") || ticketsData.contains("[")) {
                        // Ya está en formato JSON, cargar directamente
                        Log.d("LOAD_TICKETS", "Loading GENERAL raffle from JSON");
                        loadTicketsFromJson(ticketsData);
                    } else if (ticketsData.startsWith("GENERAL:") && ticketsData.contains("vendors=")) {
                        // Formato con rango: convertir y crear boletos
                        Log.d("LOAD_TICKETS", "Loading GENERAL raffle from new range format: " + ticketsData);

                        // For "GENERAL:0-499:1:vendors=3" the parts are GENERAL, 0-499, 1 and
                        // vendors=3. The range gives 500 numbers and one number per ticket, so
                        // ticketCount becomes 500; with 2 numbers per ticket it would be 250. The
                        // vendor count is only logged.
                        try {
                            // Parsear formato: "GENERAL:0-499:1:vendors=3"
                            String[] parts = ticketsData.split(":");
                            String rangePart = parts[1]; // "0-499"
                            String totalNumbers = parts[2]; // "1"
                            String vendorsPart = "";

                            // Encontrar vendors=X
                            for (String part : parts) {
                                if (part.startsWith("vendors=")) {
                                    vendorsPart = part;
                                    break;
                                }
                            }

                            // Extraer cantidad de vendors
                            int vendorCount = 1;
                            if (vendorsPart.contains("=")) {
                                // Offset 8 skips the eight characters of "vendors=".
                                vendorCount = Integer.parseInt(vendorsPart.substring(8));
                            }

                            // Extraer rangos
                            String[] range = rangePart.split("-");
                            int rangeStart = Integer.parseInt(range[0]);
                            int rangeEnd = Integer.parseInt(range[1]);
                            int numbersPerTicket = Integer.parseInt(totalNumbers);

                            // Actualizar ticketCount desde el formato
                            ticketCount = (rangeEnd - rangeStart + 1) / numbersPerTicket;

                            Log.d("LOAD_TICKETS", "Parsed: tickets=" + ticketCount + ", vendors=" + vendorCount
                                    + ", options=" + numbersPerTicket);

                            // After the count is parsed the tickets come from the vendor raffles,
                            // not from the range itself.
                            loadGeneralFromVendors();
                            return;

                        } catch (Exception e) {
                            // A malformed range string falls back to fresh tickets.
                            Log.e("LOAD_TICKETS", "Error parsing new GENERAL format", e);
                            createNewTickets();
                        }
                    } else if (ticketsData.length() <= 10 && ticketsData.contains(":")) {
                        // Formato viejo "vendors:opciones"
                        Log.d("LOAD_TICKETS",
                                "Converting old format '" + ticketsData + "' to JSON for GENERAL raffle");
                        // A short "vendors:options" string such as "3:2" gives 3 vendors and 2
                        // numbers per ticket. Empty parts keep 1, zero or negative values are
                        // raised to 1, and any unparsable part resets both to 1.
                        int vendors = 1;
                        int optionsPerTicket = 1;
                        
                        String[] parts = ticketsData.split(":");
                        try {
                            if (parts.length > 0 && !parts[0].trim().isEmpty()) {
                                vendors = Integer.parseInt(parts[0].trim());
                            }
                            if (parts.length > 1 && !parts[1].trim().isEmpty()) {
                                optionsPerTicket = Integer.parseInt(parts[1].trim());
                            }
                            
                            // Validación adicional
                            if (vendors <= 0) vendors = 1;
                            if (optionsPerTicket <= 0) optionsPerTicket = 1;
                            
                        } catch (NumberFormatException e) {
                            // Usar valores por defecto
                            optionsPerTicket = 1;
                            vendors = 1;
                        }
                        
                        Log.d("LOAD_TICKETS", "Creating " + ticketCount + " tickets with " + 
                                vendors + " vendors and " + optionsPerTicket + " options per ticket");
                        
                        // The generated list is saved at once, so the next load finds JSON and
                        // takes the first branch.
                        createMultiVendorTickets(vendors, optionsPerTicket);
                        
                        // Guardar inmediatamente en JSON
                        if (tickets != null && tickets.size() > 0) {
                            saveTickets();
                            Log.d("LOAD_TICKETS", "Saved " + tickets.size() + " tickets to JSON format");

                            // Debug: Contar tickets por vendor
                            Map<String, Integer> vendorCount = new HashMap<>();
                            for (Ticket t : tickets) {
                                String vName = t.getVendorName() != null ? t.getVendorName() : "Sin Vendedor";
                                vendorCount.put(vName, vendorCount.getOrDefault(vName, 0) + 1);
                            }
                            for (Map.Entry<String, Integer> entry : vendorCount.entrySet()) {
                                Log.d("LOAD_TICKETS", "Vendor '" + entry.getKey() + "' has " + entry.getValue()
                                        + " tickets");
                            }
                        }
                    } else {
                        // No hay boletos, solo crear los números
                        Log.d("LOAD_TICKETS", "Creating new tickets for GENERAL raffle");
                        // GENERAL text that fits none of the known formats leads to fresh tickets.
                        createNewTickets();
                    }
                } else if (ticketsData != null && ticketsData.contains("-") && ticketsData.contains(":")
                        && !ticketsData.contains("{") && !ticketsData.contains("[")) {
                    // Formato de rango de números (ej: "1-1000:1")
                    Log.d("RANDOM_TICKETS", "Found range format: " + ticketsData);

                    // Range text such as "0-29:2" with no JSON characters. Vendor raffles build
                    // that exact range; other raffles go to createNewTickets, which reads the same
                    // text and takes the part after ":" as numbers per ticket.
                    String exactName = raffleName;

                    if (exactName != null && exactName.contains(" - Vendedor")) {
                        Log.d("RANDOM_TICKETS", "Is vendor raffle, using createVendorRangeTickets");

                        try {
                            String[] mainParts = ticketsData.split(":");
                            String[] range = mainParts[0].split("-");
                            int start = Integer.parseInt(range[0]);
                            int end = Integer.parseInt(range[1]);

                            int numbersPerTicket = 1;
                            if (mainParts.length > 1) {
                                // Without a part after ":", each ticket carries one number.
                                numbersPerTicket = Integer.parseInt(mainParts[1]);
                            }

                            // Crear boletos del rango asignado al vendor
                            createVendorRangeTickets(start, end, numbersPerTicket);

                            // Only VENDOR users pull newer GENERAL data and, when a Firebase id is
                            // present, read the vendor's tickets from Firestore.
                            if ("VENDOR".equals(userType)) {
                                Log.d("VENDOR_SYNC", "Vendor loading tickets, syncing with GENERAL raffle");
                                syncVendorWithGeneral();

                                if (firebaseRaffleId != null && !firebaseRaffleId.isEmpty()) {
                                    Log.d("VENDOR_SYNC", "Forcing Firebase sync for vendor with ID: " + firebaseRaffleId);
                                    forceFirebaseSync();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // loadTicketsFromJson catches its own parse failure on non-JSON text
                            // and then builds fresh tickets.
                            loadTicketsFromJson(ticketsData);
                        }
                    } else {
                        // Es una rifa personal, usar createNewTickets para generar números aleatorios
                        Log.d("RANDOM_TICKETS", "Is personal raffle, using createNewTickets for random numbers");
                        createNewTickets();
                    }
                } else if (ticketsData != null && (ticketsData.contains("{") || ticketsData.contains("["))) {
                    // Any other text containing a brace or bracket is treated as a JSON ticket
                    // list.
                    loadTicketsFromJson(ticketsData);
                } else {
                    Log.d("LOAD_TICKETS", "No special format found, creating new tickets");
                    createNewTickets();
                }
            } else {
                createNewTickets();
            }
        } catch (Exception e) {
            // Any unexpected failure while choosing a format leaves the screen with freshly built
            // tickets.
            e.printStackTrace();
            createNewTickets();
        }
    }

    public final void loadTicketsFromJson(String json) {
        try {
            Gson gson = new Gson();
            // Gson returns null for empty input; the null and empty checks below send that case to
            // createNewTickets.
            tickets = gson.fromJson(json, new TypeToken<ArrayList<Ticket>>() {
            }.getType());

            Log.d("LOAD_TICKETS", "Loaded " + (tickets != null ? tickets.size() : 0) + " tickets from JSON");

            if (tickets != null) {
                // Verificar que los tickets tengan precio
                double ticketPriceValue = 0;
                try {
                    // The raffle price must be a plain number such as "5000"; text such as
                    // "$5,000" does not parse and leaves prices untouched.
                    ticketPriceValue = Double.parseDouble(this.price);
                } catch (NumberFormatException e) {
                    Log.e("LOAD_TICKETS", "Error parsing price: " + this.price);
                    ticketPriceValue = 0;
                }

                for (Ticket t : tickets) {
                    // Only tickets stored with a zero price get the raffle price; a ticket with
                    // its own price keeps it.
                    if (t.getTicketPrice() == 0 && ticketPriceValue > 0) {
                        t.setTicketPrice(ticketPriceValue);
                    }

                    if (t.isSold()) {
                        Log.d("LOAD_DEBUG", "Loaded Ticket " + t.getNumber() +
                                ": Price=" + t.getTicketPrice() +
                                ", TotalPaid=" + t.getTotalPaid() +
                                ", Remaining=" + t.getRemainingBalance() +
                                ", Status=" + t.getStatus() +
                                ", PaymentHistory size=" +
                                (t.getPaymentHistory() != null ? t.getPaymentHistory().size() : 0));
                    }
                }
            }

            // Verificar distribución de vendors en tickets GENERAL
            if (tickets != null && isGeneralRaffle) {
                // The per-vendor counts feed the log only.
                Map<String, Integer> vendorCount = new HashMap<>();
                for (Ticket t : tickets) {
                    String vName = t.getVendorName() != null ? t.getVendorName() : "Sin vendedor";
                    vendorCount.put(vName, vendorCount.getOrDefault(vName, 0) + 1);
                }
                Log.d("LOAD_TICKETS", "Vendor distribution in GENERAL raffle:");
                for (Map.Entry<String, Integer> entry : vendorCount.entrySet()) {
                    Log.d("LOAD_TICKETS", "  - " + entry.getKey() + ": " + entry.getValue() + " tickets");
                }
            }

            // A null or empty result is treated as unusable and replaced by fresh tickets.
            if (tickets == null || tickets.isEmpty()) {
                tickets = new ArrayList<>();
                Log.e("LOAD_TICKETS", "Failed to parse tickets from JSON or empty list!");
                // Si falla, crear boletos nuevos
                createNewTickets();
            } else {
                if (isGeneralRaffle && tickets.size() > 0) {
                    // Verificar si ya tienen asignaciones de vendors
                    boolean hasVendors = false;
                    boolean hasSales = false;
                    // The loop stops at the first ticket with a vendor. hasSales is read only when
                    // no vendor was found, and in that case the loop has scanned every ticket, so
                    // the flag covers the whole list.
                    for (Ticket t : tickets) {
                        hasSales |= t.isSold();
                        if (t.getVendorName() != null && !t.getVendorName().isEmpty()) {
                            hasVendors = true;
                            break;
                        }
                    }

                    // GENERAL tickets with no vendor at all are rebuilt as one number per ticket
                    // and saved, unless one is sold: rebuilding would erase its buyer and payments.
                    if (!hasVendors && !hasSales) {
                        // Si no tienen vendors asignados, recrear con vendors
                        Log.w("LOAD_TICKETS", "GENERAL raffle has no vendor assignments, recreating with vendors");
                        // Leer el formato original para saber cuántos vendors hay
                        String originalData = databaseHelper.getRaffleTickets(raffleId);
                        // When the stored text is JSON the parse below is skipped and 3 vendors
                        // are assumed; only a plain "N:..." string supplies its own count.
                        int vendorCount = 3; // Valor por defecto
                        if (originalData != null && originalData.contains(":") && !originalData.contains("{")) {
                            try {
                                String[] parts = originalData.split(":");
                                if (parts.length > 0) {
                                    vendorCount = Integer.parseInt(parts[0].trim());
                                }
                            } catch (Exception e) {
                                Log.e("LOAD_TICKETS", "Error parsing vendor count: " + e.getMessage());
                            }
                        }
                        Log.d("LOAD_TICKETS", "Recreating with " + vendorCount + " vendors");
                        // The rebuilt list has one number per ticket and is saved immediately; the
                        // method returns before the display-number step because
                        // createMultiVendorTickets sets display text itself.
                        createMultiVendorTickets(vendorCount, 1);
                        saveTickets(); // Guardar inmediatamente
                        return;
                    }
                }

                // Generar display numbers solo si están vacíos
                for (Ticket t : tickets) {
                    // Display text is filled only where it is missing. A 20-ticket raffle gives
                    // number 4 "04\n24\n44\n64\n84", 50 tickets give pairs, up to 100 use two
                    // digits, up to 1000 three, and larger raffles four.
                    if (t.getDisplayNumbers() == null || t.getDisplayNumbers().isEmpty()) {
                        int num = t.getNumber();
                        if (ticketCount == 20) {
                            t.setDisplayNumbers(buildFivePerTicketNumbers(num));
                        } else if (ticketCount == 50) {
                            t.setDisplayNumbers(buildPairNumbers(num));
                        } else if (ticketCount <= 100) {
                            t.setDisplayNumbers(String.format("%02d", num));
                        } else if (ticketCount <= 1000) {
                            t.setDisplayNumbers(String.format("%03d", num));
                        } else {
                            t.setDisplayNumbers(String.format("%04d", num));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("LOAD_TICKETS", "Error loading tickets from JSON", e);
            e.printStackTrace();
            // Si hay error, crear boletos nuevos
            createNewTickets();
        }
    }

    public final void createMultiVendorTickets(int vendorCount, int optionsPerTicket) {
        // Replaces the working list; prices are not set here, so loadTicketsFromJson fills them
        // from the raffle price on a later load.
        Log.d("RANDOM_TICKETS", "createMultiVendorTickets: vendorCount=" + vendorCount + ", optionsPerTicket=" + optionsPerTicket + ", ticketCount=" + ticketCount);
        tickets = new ArrayList<>();
        
        // A zero or negative vendor count is treated as one vendor.
        if (vendorCount <= 0) vendorCount = 1;
        
        // Ticket i keeps i as its main number and receives optionsPerTicket-1 numbers taken from
        // the front of a shuffled pool of ticketCount to total-1. With 4 tickets and 3 numbers
        // each, the total is 12 and ticket 0 gets 0 plus two of 4 to 11; every number is used
        // exactly once.
        if (optionsPerTicket > 1) {
            // Múltiples opciones por ticket con números aleatorios
            int actualTickets = ticketCount;
            int totalNumbers = ticketCount * optionsPerTicket;
            int ticketsPerVendor = ticketCount / vendorCount;
            
            Log.d("RANDOM_TICKETS", "Multi-vendor with random: actualTickets=" + actualTickets + ", totalNumbers=" + totalNumbers + ", ticketsPerVendor=" + ticketsPerVendor);
            
            // Crear lista de números disponibles
            ArrayList<Integer> availableNumbers = new ArrayList<>();
            ArrayList<Integer> shuffledNumbers = new ArrayList<>();
            
            for (int i = 0; i < actualTickets; i++) {
                availableNumbers.add(i);
            }
            
            for (int i = actualTickets; i < totalNumbers; i++) {
                shuffledNumbers.add(i);
            }
            
            Collections.shuffle(shuffledNumbers, new Random());
            
            // Crear tickets con números aleatorios
            for (int i = 0; i < actualTickets; i++) {
                ArrayList<Integer> ticketNumbers = new ArrayList<>();
                ticketNumbers.add(availableNumbers.get(i)); // Número original
                
                // Agregar números aleatorios adicionales
                for (int j = 1; j < optionsPerTicket; j++) {
                    if (shuffledNumbers.size() > 0) {
                        ticketNumbers.add(shuffledNumbers.remove(0));
                    }
                }
                
                // The width follows the total count of numbers, so the extra numbers get as many
                // digits as the largest one needs.
                String displayNumbers = formatTicketNumbers(ticketNumbers, totalNumbers);
                
                Ticket ticket = new Ticket(i, displayNumbers);
                
                // Asignar vendor con distribución equitativa
                int vendorIndex = 0;
                // Blocks of ticketsPerVendor consecutive tickets go to each vendor. With 10
                // tickets and 3 vendors the block is 3, and ticket 9 would become vendor 4, which
                // the clamp below turns into vendor 3, so the last vendor takes the remainder.
                // With fewer tickets than vendors the block is 0 and every ticket goes to
                // "Vendedor 1".
                if (ticketsPerVendor > 0) {
                    vendorIndex = (i / ticketsPerVendor) + 1;
                } else {
                    vendorIndex = 1;
                }
                if (vendorIndex > vendorCount) vendorIndex = vendorCount;
                
                ticket.setVendorName("Vendedor " + vendorIndex);
                tickets.add(ticket);
            }
        } else {
            // Un solo número por ticket - distribución equitativa
            // Asegurar al menos 1 ticket por vendor
            int ticketsPerVendor = Math.max(1, ticketCount / vendorCount);
            // The remainder goes one by one to the first vendors: 10 tickets for 3 vendors gives
            // 4, 3 and 3. With 2 tickets for 3 vendors, vendor 1 is due 2 and takes both, and the
            // loop stops because the ticket count is reached.
            int extraTickets = ticketCount % vendorCount;
            
            Log.d("VENDOR_TICKETS", "ticketCount=" + ticketCount + ", vendorCount=" + vendorCount 
                    + ", ticketsPerVendor=" + ticketsPerVendor + ", remainder=" + extraTickets);
            
            int ticketNum = 0;
            for (int vendor = 0; vendor < vendorCount && ticketNum < ticketCount; vendor++) {
                int ticketsToCreate = ticketsPerVendor;
                if (vendor < extraTickets) ticketsToCreate++;
                
                for (int i = 0; i < ticketsToCreate && ticketNum < ticketCount; i++) {
                    Ticket ticket = new Ticket(ticketNum);
                    ticket.setVendorName("Vendedor " + (vendor + 1));
                    
                    // Formatear números
                    if (ticketCount <= 100) {
                        // Up to 100 tickets use two digits, up to 1000 three, and larger counts
                        // four.
                        ticket.setDisplayNumbers(String.format("%02d", ticketNum));
                    } else if (ticketCount <= 1000) {
                        ticket.setDisplayNumbers(String.format("%03d", ticketNum));
                    } else {
                        ticket.setDisplayNumbers(String.format("%04d", ticketNum));
                    }
                    
                    tickets.add(ticket);
                    ticketNum++;
                }
                Log.d("VENDOR_TICKETS", "Vendor " + (vendor + 1) + " assigned " + ticketsToCreate + " tickets");
            }
        }
    }
    
    public final void createNewTickets() {
        Log.d("RANDOM_TICKETS", "createNewTickets() called for raffle: " + raffleName);
        // Builds the working list from scratch; earlier sales in memory are dropped, although
        // saveTickets later keeps stored tickets whose numbers this list lacks.
        tickets = new ArrayList<>();

        // Parsear el precio antes de usarlo
        double ticketPrice = 0;
        try {
            // An unparsable price leaves every new ticket at 0.
            ticketPrice = Double.parseDouble(this.price);
        } catch (NumberFormatException e) {
            Log.e("RANDOM_TICKETS", "Error parsing price: " + this.price);
            ticketPrice = 0;
        }

        // Leer optionsPerTicket desde ticketsData
        int optionsPerTicket = 1;
        // Any stored text containing ":" supplies the part after the first ":" as numbers per
        // ticket: "0-29:2" gives 2 and "3:1" gives 1. JSON also contains ":", but its second part
        // is not a number, so the value falls back to 1.
        String ticketsData = databaseHelper.getRaffleTickets(raffleId);
        
        if (ticketsData != null && ticketsData.contains(":")) {
            Log.d("RANDOM_TICKETS", "Parsing ticketsData: " + ticketsData);
            String[] parts = ticketsData.split(":");
            Log.d("RANDOM_TICKETS", "Parts length: " + parts.length + ", parts[0]: " + parts[0] + (parts.length > 1 ? ", parts[1]: " + parts[1] : ""));
            if (parts.length > 1) {
                try {
                    optionsPerTicket = Integer.parseInt(parts[1].trim());
                    Log.d("RANDOM_TICKETS", "Parsed optionsPerTicket: " + optionsPerTicket);
                } catch (NumberFormatException e) {
                    Log.e("RANDOM_TICKETS", "Error parsing optionsPerTicket: " + e.getMessage());
                    optionsPerTicket = 1;
                }
            }
        }
        
        // Obtener el vendor name si es una rifa de vendedor
        String vendorName = "";
        if (raffleName != null && raffleName.contains(" - Vendedor")) {
            // The vendor label keeps the leading separator: "Copa - Vendedor 2" yields " -
            // Vendedor 2".
            vendorName = raffleName.substring(raffleName.indexOf(" - Vendedor"));
        }
        
        Log.d("RANDOM_TICKETS", "=== createNewTickets ===");
        Log.d("RANDOM_TICKETS", "ticketCount: " + ticketCount + ", optionsPerTicket: " + optionsPerTicket
                + ", ticketsData: " + ticketsData);

        // Special layouts apply only with one number per ticket: 20 tickets carry five numbers
        // each and 50 tickets carry pairs, both covering 00 to 99.
        if (ticketCount == 20 && optionsPerTicket == 1) {
            // Boletos con 5 números cada uno
            Log.d("RANDOM_TICKETS", "Entering condition: 20 tickets with 1 option");
            for (int i = 0; i < 20; i++) {
                String boletoDisplay = buildFivePerTicketNumbers(i);
                Ticket ticket = new Ticket(i, boletoDisplay);
                ticket.setTicketPrice(ticketPrice);
                if (!vendorName.isEmpty()) {
                    ticket.setVendorName(vendorName);
                }
                tickets.add(ticket);
            }
        } else if (ticketCount == 50 && optionsPerTicket == 1) {
            // Boletos de pares (0-49 con sus pares 50-99)
            Log.d("RANDOM_TICKETS", "Entering condition: 50 tickets with 1 option");
            for (int i = 0; i < 50; i++) {
                String boletoDisplay = buildPairNumbers(i);
                Ticket ticket = new Ticket(i, boletoDisplay);
                ticket.setTicketPrice(ticketPrice);
                if (!vendorName.isEmpty()) {
                    ticket.setVendorName(vendorName);
                }
                tickets.add(ticket);
            }
        } else if (optionsPerTicket > 1) {
            // Para raffles con múltiples números por ticket - números aleatorios
            Log.d("RANDOM_TICKETS", "Entering condition: Multiple options (optionsPerTicket=" + optionsPerTicket + ")");
            // Same scheme as the multi-vendor builder: ticket i keeps i and takes extra numbers
            // from the shuffled pool of ticketCount to total-1, so each number appears once.
            int actualTickets = ticketCount;
            int totalNumbers = actualTickets * optionsPerTicket;
            
            Log.d("RANDOM_TICKETS", "Creating random tickets: " + actualTickets + " tickets with " + optionsPerTicket + " options each, total numbers: " + totalNumbers);
            
            ArrayList<Integer> allNumbers = new ArrayList<>();
            for (int i = 0; i < totalNumbers; i++) {
                allNumbers.add(i);
            }
            
            ArrayList<Integer> mainNumbers = new ArrayList<>();
            ArrayList<Integer> secondaryNumbers = new ArrayList<>();
            
            // Primero los números principales (0 a actualTickets-1)
            for (int i = 0; i < actualTickets; i++) {
                mainNumbers.add(i);
            }
            
            // Los números secundarios (actualTickets a totalNumbers-1)
            for (int i = actualTickets; i < totalNumbers; i++) {
                secondaryNumbers.add(i);
            }
            
            Log.d("RANDOM_TICKETS", "Secondary numbers before shuffle: " + secondaryNumbers.subList(0, Math.min(10, secondaryNumbers.size())));
            
            // Barajar solo los números secundarios para distribuirlos aleatoriamente
            Collections.shuffle(secondaryNumbers, new Random());
            
            Log.d("RANDOM_TICKETS", "Secondary numbers after shuffle: " + secondaryNumbers.subList(0, Math.min(10, secondaryNumbers.size())));
            
            // Crear tickets con números aleatorios
            for (int i = 0; i < actualTickets; i++) {
                ArrayList<Integer> ticketNumbers = new ArrayList<>();
                
                // Agregar el número principal del ticket
                ticketNumbers.add(mainNumbers.get(i));
                
                // Agregar números secundarios aleatorios
                for (int j = 1; j < optionsPerTicket; j++) {
                    if (!secondaryNumbers.isEmpty()) {
                        ticketNumbers.add(secondaryNumbers.remove(0));
                    }
                }
                
                // Width follows the total count; with 50 tickets of 3 numbers (150 in total), 7
                // prints as "007".
                String displayNumbers = formatTicketNumbers(ticketNumbers, totalNumbers);
                
                // Debug: Mostrar los números para los primeros 5 tickets
                if (i < 5) {
                    Log.d("RANDOM_TICKETS", "Ticket " + i + " numbers: " + ticketNumbers + " -> display: " + displayNumbers.replace("\n", ", "));
                }
                
                Ticket ticket = new Ticket(i, displayNumbers);
                ticket.setTicketPrice(ticketPrice);
                if (!vendorName.isEmpty()) {
                    ticket.setVendorName(vendorName);
                }
                tickets.add(ticket);
            }
        } else {
            // Un solo número por ticket (formato estándar)
            Log.d("RANDOM_TICKETS", "Entering condition: Default case (simple numbering)");
            // The standard case sets only number, price and vendor; display text is left for
            // loadTicketsFromJson to fill when the saved list is loaded again.
            for (int i = 0; i < ticketCount; i++) {
                Ticket ticket = new Ticket(i);
                ticket.setTicketPrice(ticketPrice);
                if (!vendorName.isEmpty()) {
                    ticket.setVendorName(vendorName);
                }
                tickets.add(ticket);
            }
        }
    }

    /**
     * Inicializa la sincronización de boletos con Firebase
     */
    public final void initializeFirebaseSync() {
        try {
            // Para vendedores, usar el username del dueño de la rifa
            String effectiveUsername = username;
            // Vendors read and write under the owner's username, because the synced raffle belongs
            // to the owner.
            if ("VENDOR".equals(userType) && raffle != null && raffle.getUsername() != null) {
                effectiveUsername = raffle.getUsername();
                Log.d("FIREBASE_SYNC", "Vendor detected, using owner username for sync: " + effectiveUsername);
            }

            Log.d("FIREBASE_SYNC", "Creating OptimizedTicketGridHelper with username: " + effectiveUsername
                    + ", raffleId: " + raffleId);

            // Verificar que los datos son válidos antes de inicializar
            if (effectiveUsername == null || raffleId <= 0) {
                // A missing username or a raffle id of zero or less starts nothing, not even the
                // purchase-request loader.
                Log.e("FIREBASE_SYNC",
                        "Invalid data for Firebase sync - username: " + effectiveUsername + ", raffleId: " + raffleId);
                return;
            }

            // Si es una rifa GENERAL, escuchar las rifas de los vendors
            if (raffleName != null && raffleName.contains(" - GENERAL")) {
                // The vendor listeners are started with this screen's own username, not the owner
                // name chosen above.
                Log.d("FIREBASE_SYNC", "GENERAL raffle detected, setting up vendor listeners");
                
                generalSyncHelper = new VendorSyncManager(
                        this,
                        username,
                        raffleName,
                        new TicketGridHolder(this)
                );
                generalSyncHelper.listenForVendorRaffles();
            }

            // Determinar si es vendor con rango
            if ("VENDOR".equals(userType) && ticketRange != null && !ticketRange.isEmpty()) {
                // A vendor with a range "a-b" gets a range-limited helper; any other shape, or a
                // parse error, falls back to the helper for the whole raffle.
                try {
                    String[] parts = ticketRange.split("-");
                    if (parts.length == 2) {
                        int rangeStart = Integer.parseInt(parts[0]);
                        int rangeEnd = Integer.parseInt(parts[1]);
                        Log.d("FIREBASE_SYNC",
                                "Creating OptimizedTicketGridHelper for vendor with range: " + rangeStart + "-" + rangeEnd);

                        optimizedSyncHelper = new TicketSyncHelper(
                                this,
                                effectiveUsername,
                                raffleId,
                                rangeStart,
                                rangeEnd);
                    } else {
                        optimizedSyncHelper = new TicketSyncHelper(
                                this,
                                effectiveUsername,
                                raffleId);
                    }
                } catch (NumberFormatException e) {
                    Log.e("FIREBASE_SYNC", "Error parsing vendor range: " + ticketRange);
                    optimizedSyncHelper = new TicketSyncHelper(
                            this,
                            effectiveUsername,
                            raffleId);
                }
            } else {
                optimizedSyncHelper = new TicketSyncHelper(
                        this,
                        effectiveUsername,
                        raffleId);
            }

            // Si es vendor con ID de Firebase, pre-establecerlo para evitar búsqueda
            if ("VENDOR".equals(userType) && firebaseRaffleId != null && !firebaseRaffleId.isEmpty()) {
                Log.d("FIREBASE_SYNC", "Vendor: Setting Firebase ID manually: " + firebaseRaffleId);
                android.content.SharedPreferences prefs = getSharedPreferences("raffle_ids", Context.MODE_PRIVATE);
                // The key has the same "raffle_<user>_<id>" form that saveFirebaseId writes, but
                // here it uses the owner username, so a vendor ends up with one entry under their
                // own name and one under the owner's.
                String key = "raffle_" + effectiveUsername + "_" + raffleId;
                prefs.edit().putString(key, firebaseRaffleId).apply();
            }

            // Iniciar sincronización con el callback
            Log.d("FIREBASE_SYNC", "Starting Firebase listener...");
            // The holder gives the helper a way back into this activity for incoming changes.
            optimizedSyncHelper.startSync(new TicketGridHolder(this));
            Log.d("FIREBASE_SYNC", "Optimized Firebase sync initialized for raffle: " + raffleId);
            
            // Cargar solicitudes de compra
            loadRequestHelper = new LoadRequestHelper(this);
            loadRequestHelper.startLoad(username, raffleId);
            
        } catch (Exception e) {
            // Any failure here leaves the screen working offline; the error is only logged.
            Log.e("FIREBASE_SYNC", "Error in initializeFirebaseSync", e);
        }
    }

    public final void loadGeneralFromVendors() {
        // Obtener todas las rifas de vendor con manejo de memoria
        tickets = new ArrayList<>();
        // A GENERAL list is built by concatenating the stored tickets of its vendor raffles.
        List<Raffle> vendorRaffles = new ArrayList<>();

        try {
            // Verificar memoria disponible
            Runtime runtime = Runtime.getRuntime();
            // If less than 20% of the maximum heap is free, a garbage collection is requested. For
            // example, with 256 MB max and 220 MB used, 36 MB is below 51.2 MB.
            long maxMemory = runtime.maxMemory();
            long usedMemory = runtime.totalMemory() - runtime.freeMemory();
            long availableMemory = maxMemory - usedMemory;
            Log.d("MEMORY_CHECK", "Available memory: " + availableMemory / 1024L / 1024L + "MB");

            // Si hay poca memoria, forzar GC
            if (availableMemory < maxMemory * 0.2) {
                Log.w("MEMORY_CHECK", "Low memory detected, running GC");
                System.gc();
            }

            List<Raffle> userRaffles = databaseHelper.getUserRaffles(username, userType);
            Log.d("LOAD_TICKETS", "Found " + userRaffles.size() + " raffles for user " + username);

            // Filtrar rifas de vendor del nombre base
            String baseRaffleName = raffleName.replace(" - GENERAL", "");

            for (Raffle r : userRaffles) {
                // Any raffle named base + " - " that is not GENERAL counts as a vendor raffle
                // here, which is broader than the " - Vendedor" prefix used by the sync methods.
                if (r.getRaffleName() != null &&
                        r.getRaffleName().startsWith(baseRaffleName + " - ") &&
                        !r.getRaffleName().contains("GENERAL")) {
                    vendorRaffles.add(r);
                }
            }

            // Limitar número de vendors si es muy grande
            if (vendorRaffles.size() > 10) {
                Log.w("LOAD_TICKETS", "Too many vendors (" + vendorRaffles.size() + "), limiting to 10");
                // The first ten in database order are kept before sorting, so which vendors are
                // dropped depends on that order.
                vendorRaffles = vendorRaffles.subList(0, 10);
            }
        } catch (Exception e) {
            // On failure the list stays empty; onCreate then falls back to building tickets.
            Log.e("LOAD_TICKETS", "Error in loadGeneralRaffleTickets", e);
            tickets = new ArrayList<>();
            return;
        }

        // Ordenar las rifas por organizador
        Collections.sort(vendorRaffles, (first, second) -> first.getOrganizer().compareTo(second.getOrganizer()));

        // Vendor raffles were sorted by organizer just before, so tickets are concatenated in
        // organizer order; each organizer must be non-null for that sort.
        Log.d("LOAD_TICKETS", "Found " + vendorRaffles.size() + " vendor raffles, loading in order:");
        for (int i = 0; i < vendorRaffles.size(); i++) {
            Raffle r = vendorRaffles.get(i);
            Log.d("LOAD_TICKETS", "Order " + i + ": " + r.getRaffleName() +
                    " (ID: " + r.getId() + ", Organizer: " + r.getOrganizer() + ")");
        }

        // Cargar boletos de cada vendor con control de memoria
        int totalTicketsLoaded = 0;
        // The limit is checked after each vendor is added, so the total can exceed it by up to one
        // vendor's share: with at most 1000 per vendor, loading stops somewhere between 5001 and
        // 6000 tickets.
        final int MAX_TOTAL_TICKETS = 5000; // Límite máximo total

        for (Raffle vendorRaffle : vendorRaffles) {
            try {
                Log.d("LOAD_TICKETS", "Loading vendor raffle: " + vendorRaffle.getRaffleName());

                // Verificar memoria antes de cada vendor
                Runtime rt = Runtime.getRuntime();
                long freeMemory = rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());

                // Stops loading further vendors once less than 10% of the maximum heap is free.
                if (freeMemory < rt.maxMemory() * 0.1) {
                    Log.e("LOAD_TICKETS", "Insufficient memory to load more vendors");
                    break;
                }

                String vendorData = databaseHelper.getRaffleTickets(vendorRaffle.getId());

                // Only vendor raffles stored as JSON contribute; a vendor still in range format
                // adds nothing.
                if (vendorData != null && vendorData.contains("{")) {
                    try {
                        Gson gson = new Gson();
                        ArrayList<Ticket> vendorTickets = gson.fromJson(vendorData,
                                new TypeToken<ArrayList<Ticket>>() {
                                }.getType());

                        if (vendorTickets != null) {
                            // Limitar boletos por vendor si es muy grande
                            if (vendorTickets.size() > 1000) {
                                Log.w("LOAD_TICKETS", "Vendor " + vendorRaffle.getRaffleName() +
                                        " has " + vendorTickets.size() + " tickets, limiting to 1000");
                                // Copies the first 1000 into a new list instead of keeping a view
                                // of the larger one.
                                vendorTickets = new ArrayList<>(vendorTickets.subList(0, 1000));
                            }

                            Log.d("LOAD_TICKETS", "Added " + vendorTickets.size() +
                                    " tickets from " + vendorRaffle.getRaffleName());
                            tickets.addAll(vendorTickets);
                            totalTicketsLoaded += vendorTickets.size();

                            // Verificar límite total
                            if (totalTicketsLoaded > MAX_TOTAL_TICKETS) {
                                Log.w("LOAD_TICKETS", "Reached max total tickets limit (" + MAX_TOTAL_TICKETS + ")");
                                break;
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        // Running out of memory ends the loading with whatever was collected so
                        // far.
                        Log.e("LOAD_TICKETS", "OutOfMemoryError loading vendor " +
                                vendorRaffle.getRaffleName(), e);
                        System.gc();
                        break;
                    } catch (Exception e) {
                        Log.e("LOAD_TICKETS", "Error loading vendor tickets", e);
                    }
                }
            } catch (Exception e) {
                Log.e("LOAD_TICKETS", "Error processing vendor " +
                        vendorRaffle.getRaffleName(), e);
            }
        }

        Log.d("LOAD_TICKETS", "Total tickets loaded for GENERAL: " + tickets.size());

        // Si no se encontraron boletos, crear nuevos
        if (tickets.isEmpty()) {
            // With no vendor tickets at all, the GENERAL raffle gets fresh tickets instead.
            Log.w("LOAD_TICKETS", "No vendor tickets found, creating new tickets");
            createNewTickets();
        } else {
            // Guardar el estado consolidado de la rifa GENERAL
            Log.d("LOAD_TICKETS", "Saving GENERAL raffle state to database");
            // Saving writes the merged list to GENERAL and each vendor's share back to its own
            // raffle.
            saveTickets();
        }
    }
    
    /**
     * Crea tickets específicos para una rifa de vendedor usando números reales
     * @param startNumber Número inicial del rango asignado (ej: 0)
     * @param endNumber Número final del rango asignado (ej: 29)
     */
    public final void createVendorRangeTickets(int startNumber, int endNumber, int optionsPerTicket) {
        Log.d("RANDOM_TICKETS", "createVendorRangeTickets: start=" + startNumber + ", end=" + endNumber + ", optionsPerTicket=" + optionsPerTicket);
        
        // Builds exactly the numbers startNumber to endNumber; prices are not set here, so
        // loadTicketsFromJson fills zero prices once the saved list is loaded.
        tickets = new ArrayList<>();
        
        // Recalcular ticketCount basado en el rango
        ticketCount = endNumber - startNumber + 1;
        // A range of 0-29 sets ticketCount to 30.
        Log.d("RANDOM_TICKETS", "Updated ticketCount to: " + ticketCount);
        
        // Obtener el nombre del vendor si es una rifa de vendedor
        String vendorName = "";
        if (raffleName != null && raffleName.contains(" - Vendedor")) {
            // The vendor label keeps the leading separator, for example " - Vendedor 2".
            vendorName = raffleName.substring(raffleName.indexOf(" - Vendedor"));
        }
        
        if (optionsPerTicket > 1) {
            // Para vendedores con múltiples números por boleto, crear números aleatorios para sus boletos
            int totalNumbers = ticketCount * optionsPerTicket;
            
            // Main numbers are the vendor's own range; each ticket draws optionsPerTicket-1 extra
            // numbers from a shuffled pool of ticketCount*(optionsPerTicket-1) values.
            ArrayList<Integer> mainNumbers = new ArrayList<>();
            ArrayList<Integer> secondaryNumbers = new ArrayList<>();
            
            // Números principales: del rango asignado
            for (int i = startNumber; i <= endNumber; i++) {
                mainNumbers.add(i);
            }
            
            // Números secundarios: números adicionales para dar más opciones. They come after the
            // first numbers of the whole raffle (its GENERAL raffle's count), in this vendor's own
            // block, so that they fall in no other vendor's range.
            int shift = 0;
            List<Raffle> generalRaffles = vendorName.isEmpty() ? new ArrayList<>()
                    : databaseHelper.getRafflesByName(raffleName.replace(vendorName, " - GENERAL"));
            if (!generalRaffles.isEmpty()) {
                // With a GENERAL count of 100 and 2 numbers per ticket, vendor 0-29 gets extras
                // 100 to 129 (shift 100+0-30 = 70) and vendor 30-59 gets 130 to 159 (shift
                // 100+30-60 = 70). Without a GENERAL raffle the shift is 0 and the extras run from
                // endNumber+1 upward.
                shift = generalRaffles.get(0).getTicketCount() + startNumber * (optionsPerTicket - 1) - (endNumber + 1);
            }
            // The pool holds (endNumber-startNumber+1)*(optionsPerTicket-1) values, one per extra
            // slot, so none is left over.
            for (int i = endNumber + 1; i < startNumber + totalNumbers; i++) {
                secondaryNumbers.add(i + shift);
            }
            
            // Barajar números secundarios
            Collections.shuffle(secondaryNumbers, new Random());
            
            // Crear tickets con números aleatorios
            for (int i = startNumber; i <= endNumber; i++) {
                ArrayList<Integer> ticketNumbers = new ArrayList<>();
                ticketNumbers.add(i); // Número principal
                
                // Agregar números secundarios
                for (int j = 1; j < optionsPerTicket; j++) {
                    if (!secondaryNumbers.isEmpty()) {
                        ticketNumbers.add(secondaryNumbers.remove(0));
                    }
                }
                
                // Width follows the range size, not the largest extra: a 30-ticket range prints 7
                // as "07", while an extra such as 159 still prints in full.
                String displayNumbers = formatTicketNumbers(ticketNumbers, ticketCount);
                
                Ticket ticket = new Ticket(i, displayNumbers);
                // Tickets without a vendor name come from raffles whose name lacks " - Vendedor".
                if (!vendorName.isEmpty()) {
                    ticket.setVendorName(vendorName);
                }
                tickets.add(ticket);
            }
        } else {
            // Para boletos simples, solo crear con el número real
            for (int i = startNumber; i <= endNumber; i++) {
                Ticket ticket = new Ticket(i);
                if (!vendorName.isEmpty()) {
                    ticket.setVendorName(vendorName);
                }
                
                // Formatear número de display según el número final del rango
                if (endNumber < 100) {
                    // Width depends on the last number in the range: a range ending at 99 uses two
                    // digits and one ending at 100 uses three.
                    ticket.setDisplayNumbers(String.format("%02d", i));
                } else if (endNumber < 1000) {
                    ticket.setDisplayNumbers(String.format("%03d", i));
                } else {
                    ticket.setDisplayNumbers(String.format("%04d", i));
                }
                
                tickets.add(ticket);
            }
        }
    }

    /**
     * Fuerza la lectura de los boletos del vendor desde Firebase
     */
    public final void forceFirebaseSync() {
        // Does nothing without a Firebase id; onCreate's load path calls it for vendors right
        // after the local GENERAL sync.
        if (firebaseRaffleId != null && !firebaseRaffleId.isEmpty()) {
            Log.d("VENDOR_SYNC", "Forcing Firebase sync from ID: " + firebaseRaffleId);
            FirebaseFirestore firestore = FirebaseManager.getInstance().getFirestore();
            if (firestore == null) {
                Log.e("VENDOR_SYNC", "Firebase not initialized");
                return;
            }
            // Reads every document under raffles/{id}/tickets once; the result is handled by
            // SyncSuccessListener built with this activity, and failures are only logged.
            firestore.collection("raffles")
                    .document(firebaseRaffleId)
                    .collection("tickets")
                    .get()
                    .addOnSuccessListener(new SyncSuccessListener(this, 1))
                    .addOnFailureListener(new LogFailureListener(6));
        }
    }

    /**
     * Carga los boletos de una rifa grande sin pasar por los formatos especiales
     */
    public final void loadTicketsOptimized() {
        Log.d("TICKET_GRID", "Loading tickets optimized for large raffle");
        tickets = new ArrayList<>();
        // Vendors are sent back to the regular loader, which understands their range format.
        if ("VENDOR".equals(userType)) {
            Log.e("TICKET_GRID", "ERROR: Vendor should not use optimized loading!");
            loadTicketsFromDatabase();
            return;
        }
        int loadCount = ticketCount;
        if (isGeneralRaffle) {
            Log.d("TICKET_GRID", "Loading GENERAL raffle from vendors");
            // GENERAL raffles are rebuilt from their vendors instead of being numbered here.
            loadGeneralFromVendors();
            return;
        }
        if (loadCount > 5000) {
            // Raffles above 5000 tickets build only the first 1000 in memory. Any saved state for
            // higher numbers is left out by the number < loadCount check; saveTickets keeps it stored.
            loadCount = 1000;
        }
        // An unparsable price leaves every built ticket at 0.
        double ticketPriceValue;
        try {
            ticketPriceValue = Double.parseDouble(price);
        } catch (NumberFormatException e) {
            Log.e("LOAD_OPTIMIZED", "Error parsing price: " + price);
            ticketPriceValue = 0.0;
        }
        for (int i = 0; i < loadCount; i++) {
            Ticket ticket = new Ticket(i);
            ticket.setTicketPrice(ticketPriceValue);
            // Width follows the raffle size: up to 100 uses two digits, up to 1000 three, up to
            // 10000 four, and larger raffles five, so 7 prints as "00007" in a 20000-ticket
            // raffle.
            if (ticketCount <= 100) {
                ticket.setDisplayNumbers(String.format("%02d", i));
            } else if (ticketCount <= 1000) {
                ticket.setDisplayNumbers(String.format("%03d", i));
            } else if (ticketCount <= 10000) {
                ticket.setDisplayNumbers(String.format("%04d", i));
            } else {
                ticket.setDisplayNumbers(String.format("%05d", i));
            }
            tickets.add(ticket);
        }
        Log.d("TICKET_GRID", "Loaded " + tickets.size() + " tickets initially");
        if (raffleId != -1L) {
            String savedData = databaseHelper.getRaffleTickets(raffleId);
            if (savedData != null && !savedData.isEmpty() && savedData.contains("{")) {
                try {
                    ArrayList<Ticket> savedTickets = new Gson().fromJson(savedData,
                            new TypeToken<ArrayList<Ticket>>() {
                            }.getType());
                    // A stored ticket replaces the built one wholesale, including its price and
                    // display text.
                    for (Ticket saved : savedTickets) {
                        if (saved.getNumber() < loadCount) {
                            // The saved ticket is placed at the index equal to its number. This
                            // relies on the ticket with number i sitting at position i, which the
                            // loop above guarantees. Saved numbers at or above loadCount are not
                            // loaded.
                            tickets.set(saved.getNumber(), saved);
                        }
                    }
                } catch (Exception e) {
                    Log.e("TICKET_GRID", "Error loading saved ticket states", e);
                }
            }
        }
    }

    /**
     * Agrupa los boletos por vendedor
     */
    public final void organizeTicketsByVendor() {
        // A new list is created on each call, so an adapter built on the previous list does not
        // see the change; onActivityResult therefore creates a new adapter after calling this.
        vendorGroups = new ArrayList<>();
        if (tickets != null && !tickets.isEmpty()) {
            Log.d("ORGANIZE_TICKETS", "Organizing " + tickets.size() + " tickets by vendor");
            LinkedHashMap<String, VendorGroup> groups = new LinkedHashMap<>();
            for (Ticket t : tickets) {
                String vendor = t.getVendorName();
                // Missing and empty vendor names share one "Sin Vendedor" group.
                if (vendor == null || vendor.isEmpty()) {
                    vendor = "Sin Vendedor";
                }
                VendorGroup group = groups.get(vendor);
                if (group == null) {
                    group = new VendorGroup(vendor);
                    groups.put(vendor, group);
                }
                group.addTicket(t);
            }
            vendorGroups.addAll(groups.values());
            // Groups are ordered by name with case-sensitive string order, so "Vendedor 10" comes
            // before "Vendedor 2".
            Collections.sort(vendorGroups, (first, second) -> first.getVendorName().compareTo(second.getVendorName()));
            Log.d("ORGANIZE_TICKETS", "Organized " + tickets.size() + " tickets into " + vendorGroups.size() + " vendor groups");
            for (VendorGroup group : vendorGroups) {
                Log.d("ORGANIZE_TICKETS",
                        "  - " + group.getVendorName() + ": " + group.getTickets().size() + " tickets");
            }
            // With no tickets the list stays empty and onCreate falls back to the plain grid.
            return;
        }
        Log.w("ORGANIZE_TICKETS", "No tickets to organize");
    }

    /**
     * Guarda la relación entre la rifa local y su ID de Firebase
     */
    public final void saveFirebaseId(String firebaseId) {
        // Stores the link in both directions: for username u, raffle 7 and Firebase id abc,
        // "raffle_u_7" maps to "abc" and "firestore_abc" maps to "u_7".
        getSharedPreferences("raffle_ids", Context.MODE_PRIVATE).edit()
                .putString("raffle_" + username + "_" + raffleId, firebaseId)
                .putString("firestore_" + firebaseId, username + "_" + raffleId)
                .apply();
    }

    /**
     * JSON of the given tickets followed by the stored tickets of that raffle whose numbers the list
     * lacks: a raffle above 5000 tickets, or a GENERAL one built from its vendors, holds only part of
     * them in memory, and saving must not drop the rest.
     */
    public final String withStoredTickets(Gson gson, long id, List<Ticket> list) {
        // Tickets from the given list come first, then stored tickets whose numbers the list
        // lacks. An in-memory list of 0 to 999 saved over a stored list of 0 to 5999 yields 0 to
        // 999 from memory followed by 1000 to 5999 from the database.
        ArrayList<Ticket> all = new ArrayList<>(list);
        String stored = databaseHelper.getRaffleTickets(id);
        // Non-JSON stored text, such as a range string, adds nothing, so only the given list is
        // written.
        if (stored != null && stored.contains("{")) {
            HashSet<Integer> numbers = new HashSet<>();
            for (Ticket t : list) {
                numbers.add(t.getNumber());
            }
            ArrayList<Ticket> storedTickets = gson.fromJson(stored, new TypeToken<ArrayList<Ticket>>() {
            }.getType());
            // A number that appears several times in the stored list but not in memory is appended
            // once for each appearance.
            for (Ticket t : storedTickets) {
                if (!numbers.contains(t.getNumber())) {
                    all.add(t);
                }
            }
        }
        return gson.toJson(all);
    }

    /**
     * Nothing is written when raffleId is -1 or no tickets are loaded (onCreate still waits for
     * the raffle from Firebase). For GENERAL, the full list is stored first, and then each vendor
     * raffle is overwritten with the tickets whose vendorName equals that raffle's organizer. Stored
     * tickets that the list lacks are kept (withStoredTickets).
     */
    public final void saveTickets() {
        if (raffleId != -1 && tickets != null) {
            // Si es GENERAL, guardar estado consolidado en JSON
            if (isGeneralRaffle) {
                Log.d("SAVE_TICKETS", "Saving GENERAL raffle consolidated state");
                Gson gson = new Gson();
                String ticketsJson = withStoredTickets(gson, raffleId, tickets);
                databaseHelper.updateRaffleTickets(raffleId, ticketsJson);

                // Tambien actualizar las rifas de vendor con su porcion correspondiente
                Map<String, List<Ticket>> vendorTickets = new HashMap<>();
                // Tickets are grouped by vendorName, with missing or empty names grouped as "Sin
                // Vendedor".
                for (Ticket t : tickets) {
                    String org = t.getVendorName();
                    if (org == null || org.isEmpty()) {
                        org = "Sin Vendedor";
                    }
                    if (!vendorTickets.containsKey(org)) {
                        vendorTickets.put(org, new ArrayList<>());
                    }
                    vendorTickets.get(org).add(t);
                }

                // Guardar cada seccion en su rifa de vendor correspondiente
                List<Raffle> userRaffles = databaseHelper.getUserRaffles(username, userType);
                String baseRaffleName = raffleName.replace(" - GENERAL", "");

                for (Raffle r : userRaffles) {
                    if (r.getRaffleName() != null &&
                            r.getRaffleName().startsWith(baseRaffleName + " - ") &&
                            !r.getRaffleName().contains("GENERAL")) {

                        // A vendor raffle is written only when its organizer equals a vendorName
                        // found on the GENERAL tickets; other vendor raffles are left as stored.
                        List<Ticket> organizerTickets = vendorTickets.get(r.getOrganizer());
                        if (organizerTickets != null) {
                            // Merging with the stored list keeps vendor tickets that the GENERAL
                            // list does not carry, for example those cut off by the
                            // 1000-per-vendor limit.
                            String vendorJson = withStoredTickets(gson, r.getId(), organizerTickets);
                            databaseHelper.updateRaffleTickets(r.getId(), vendorJson);
                            Log.d("SAVE_TICKETS",
                                    "Saved " + organizerTickets.size() + " tickets to " + r.getRaffleName());
                        }
                    }
                }
            } else {
                // Comportamiento normal para rifas no-GENERAL
                Gson gson = new Gson();
                // Vendor and personal raffles write only their own record; Firestore is updated by
                // the callers that know which ticket changed.
                String ticketsJson = withStoredTickets(gson, raffleId, tickets);
                databaseHelper.updateRaffleTickets(raffleId, ticketsJson);

                // No sincronizar aquí - ya se sincroniza en onActivityResult con el ticket específico
                Log.d("FIREBASE_SYNC", "Skipping sync in saveTicketsToDatabase - already synced in onActivityResult");
            }
        }
    }

    // ============================
    // CICLO DE VIDA DE LA ACTIVIDAD
    // ============================
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TICKET_GRID", "=== onCreate START ===");
        try {
            // Without the layout nothing else can run, so the screen closes.
            setContentView(R.layout.activity_ticket_grid);
            Log.d("TICKET_GRID", "Content view set successfully");
        } catch (Exception e) {
            Log.e("TICKET_GRID", "Error setting content view", e);
            Toast.makeText(this, "Error al cargar la vista: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        try {
            raffleId = getIntent().getLongExtra("RAFFLE_ID", -1L);
            // TICKET_COUNT falls back to 100 when the caller does not send it.
            ticketCount = getIntent().getIntExtra("TICKET_COUNT", 100);
            raffleName = getIntent().getStringExtra("RAFFLE_NAME");
            organizer = getIntent().getStringExtra("ORGANIZER");
            price = getIntent().getStringExtra("PRICE");
            date = getIntent().getStringExtra("DATE");
            lottery = getIntent().getStringExtra("LOTTERY");
            username = getIntent().getStringExtra("USERNAME");
            userType = getIntent().getStringExtra("USER_TYPE");
            vendorName = getIntent().getStringExtra("VENDOR_NAME");
            ticketRange = getIntent().getStringExtra("TICKET_RANGE");
            firebaseRaffleId = getIntent().getStringExtra("FIREBASE_RAFFLE_ID");
            databaseHelper = new DatabaseHelper(this);
            isGeneralRaffle = raffleName != null && raffleName.contains("GENERAL");

            Log.d("TICKET_GRID", "Starting TicketGridActivity:");
            Log.d("TICKET_GRID", "- raffleId: " + raffleId);
            Log.d("TICKET_GRID", "- raffleName: " + raffleName);
            Log.d("TICKET_GRID", "- ticketCount: " + ticketCount);
            Log.d("TICKET_GRID", "- username received: " + username);
            Log.d("TICKET_GRID", "- userType: " + userType);
            Log.d("TICKET_GRID", "- isGeneralRaffle: " + isGeneralRaffle);
            if ("VENDOR".equals(userType)) {
                Log.d("TICKET_GRID", "VENDOR ACCESS:");
                Log.d("TICKET_GRID", "- vendorName: " + vendorName);
                Log.d("TICKET_GRID", "- firebaseRaffleId: " + firebaseRaffleId);
                Log.d("TICKET_GRID", "- ticketRange from intent: " + getIntent().getStringExtra("TICKET_RANGE"));
            }

            try {
                // A failed lookup is treated like a missing raffle.
                raffle = databaseHelper.getRaffleById(raffleId);
            } catch (Exception e) {
                Log.e("TICKET_GRID", "ERROR: Exception getting raffle from database", e);
                raffle = null;
            }

            if (raffle == null) {
                Log.e("TICKET_GRID", "ERROR: Raffle not found in database for ID: " + raffleId);
                // With a Firebase id the raffle is requested from the server and this method
                // returns before setting up any view; without one the screen closes. Either way
                // tickets stays null, so the saveTickets call in onPause writes nothing.
                if (firebaseRaffleId != null && !firebaseRaffleId.isEmpty()) {
                    Log.d("TICKET_GRID", "Attempting to sync raffle from Firebase: " + firebaseRaffleId);
                    Toast.makeText(this, "Sincronizando rifa desde el servidor...", Toast.LENGTH_SHORT).show();
                    fetchRaffleFromFirebase(firebaseRaffleId);
                } else {
                    Toast.makeText(this, "Error: La rifa no se encuentra en la base de datos", Toast.LENGTH_LONG).show();
                    finish();
                }
                return;
            }

            if (isGeneralRaffle && !"VENDOR".equals(userType)) {
                Log.d("TICKET_GRID", "GENERAL raffle access check for owner:");
                Log.d("TICKET_GRID", "- Current username: " + username);
                Log.d("TICKET_GRID", "- Current userType: " + userType);
                Log.d("TICKET_GRID", "- Raffle owner: " + raffle.getUsername());
                Log.d("TICKET_GRID", "- Raffle ID in DB: " + raffle.getId());
                Log.d("TICKET_GRID", "- Username match: " + username.equals(raffle.getUsername()));
                Log.w("TICKET_GRID", "WARNING: Owner verification temporarily disabled for debugging");
            }

            // The title shows the draw number when the raffle has one, otherwise the ticket count,
            // for example "Copa - 100 puestos".
            sorteoNumero = raffle.getSorteoNumero();
            if (sorteoNumero != null && !sorteoNumero.isEmpty()) {
                setTitle(raffleName + " - Rifa #" + sorteoNumero);
            } else {
                setTitle(raffleName + " - " + ticketCount + " puestos");
            }

            GridView gridView = (GridView) findViewById(R.id.grid_view);
            vendorListView = (ListView) findViewById(R.id.vendorListView);
            searchEditText = (EditText) findViewById(R.id.etSearchTicket);
            adView = (AdView) findViewById(R.id.adView);
            // The banner ad starts loading as soon as the view is found.
            adView.loadAd(new AdRequest.Builder().build());
            Button searchButton = (Button) findViewById(R.id.btnSearchTicket);
            ImageButton shareButton = (ImageButton) findViewById(R.id.btnShareRaffle);
            drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            filterRadioGroup = (RadioGroup) findViewById(R.id.filterRadioGroup);
            summaryText = (TextView) findViewById(R.id.summaryText);
            ((ImageButton) findViewById(R.id.btnOpenFilters)).setOnClickListener(new TicketGridClickListener(this, 2));
            // Filter and search wiring must come after the view lookups above, because both
            // methods use the stored view fields.
            setupFilterListener();
            setupSearchFilter();
            searchButton.setOnClickListener(new TicketGridClickListener(this, 0));
            shareButton.setOnClickListener(new TicketGridClickListener(this, 4));

            if (ticketCount >= 1000) {
                Log.d("TICKET_GRID", "Large raffle detected (" + ticketCount + " tickets), will use optimized loading");
            }
            // The grid is configured once here with 5 columns and 4-pixel spacing; both the normal
            // and the simple view reuse it.
            gridView.setNumColumns(5);
            gridView.setVerticalSpacing(4);
            gridView.setHorizontalSpacing(4);

            try {
                // Vendors with a range always go through the regular loader after ticketCount is
                // set from the range: "40-59" gives 20.
                if ("VENDOR".equals(userType) && ticketRange != null && !ticketRange.isEmpty()) {
                    Log.d("TICKET_GRID", "Vendor loading tickets from range: " + ticketRange);
                    String[] rangeParts = ticketRange.split("-");
                    if (rangeParts.length == 2) {
                        try {
                            int rangeStart = Integer.parseInt(rangeParts[0]);
                            ticketCount = Integer.parseInt(rangeParts[1]) - rangeStart + 1;
                            Log.d("TICKET_GRID", "Vendor ticket count updated to: " + ticketCount);
                        } catch (NumberFormatException e) {
                            Log.e("TICKET_GRID", "Error parsing ticket range: " + ticketRange);
                        }
                    }
                    loadTicketsFromDatabase();
                } else if (ticketCount >= 1000 && !"VENDOR".equals(userType)) {
                    // Owners of raffles with 1000 or more tickets use the optimized builder.
                    Log.d("TICKET_GRID", "Using optimized loading for large raffle");
                    loadTicketsOptimized();
                } else {
                    loadTicketsFromDatabase();
                }
            } catch (Exception e) {
                Log.e("TICKET_GRID", "Error loading tickets", e);
                Toast.makeText(this, "Error al cargar boletos: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            // Guarantees a non-null list for the copies and size checks that follow.
            if (tickets == null) {
                tickets = new ArrayList<>();
                Log.e("LOAD_TICKETS", "tickets is null after loading!");
            }
            // Both lists receive references to the same Ticket objects as tickets, so edits to one
            // Ticket show in all three lists.
            allTickets = new ArrayList<>();
            filteredTickets = new ArrayList<>();
            if (tickets != null) {
                allTickets.addAll(tickets);
                filteredTickets.addAll(tickets);
            }
            if ("VENDOR".equals(userType) && tickets != null) {
                allTickets.clear();
                filteredTickets.clear();
                allTickets.addAll(tickets);
                filteredTickets.addAll(tickets);
            }
            Log.d("LOAD_TICKETS",
                    "Tickets loaded: " + tickets.size() + ", allTickets: " + allTickets.size() + ", filtered: " + filteredTickets.size());

            try {
                // Grouping feeds the decision between the vendor list and the grid below; a
                // failure here is reported but the screen continues.
                organizeTicketsByVendor();
            } catch (Exception e) {
                Log.e("TICKET_GRID", "Error organizing tickets by vendor", e);
                Toast.makeText(this, "Error al organizar boletos: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            if (tickets == null || tickets.isEmpty()) {
                Log.e("TICKET_GRID", "No tickets loaded! Creating default tickets.");
                Log.e("TICKET_GRID", "User type: " + userType + ", Vendor name: " + vendorName);
                Log.e("TICKET_GRID", "Raffle ID: " + raffleId + ", Raffle name: " + raffleName);
                // The vendor fallback below builds blank tickets only when createNewTickets()
                // returned nothing. Non-vendors close the screen instead.
                createNewTickets();
                if (tickets == null || tickets.isEmpty()) {
                    if (!"VENDOR".equals(userType)) {
                        Toast.makeText(this, "Error al cargar los boletos", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    Log.e("TICKET_GRID", "VENDOR: No tickets created. This might be a sync issue.");
                    tickets = new ArrayList<>();
                    double ticketPriceValue;
                    try {
                        ticketPriceValue = Double.parseDouble(price);
                    } catch (NumberFormatException e) {
                        Log.e("TICKET_GRID", "Error parsing price: " + price);
                        ticketPriceValue = 0.0;
                    }
                    // The fallback vendor tickets carry only a number and the raffle price.
                    for (int i = 0; i < ticketCount; i++) {
                        Ticket ticket = new Ticket(i);
                        ticket.setTicketPrice(ticketPriceValue);
                        tickets.add(ticket);
                    }
                    Log.d("TICKET_GRID", "Created " + tickets.size() + " empty tickets for vendor");
                }
            }

            if (firebaseRaffleId != null && !firebaseRaffleId.isEmpty()) {
                Log.d("TICKET_GRID", "Saving Firebase ID: " + firebaseRaffleId);
                // Storing the id lets later syncs find the Firestore document without searching
                // for it.
                saveFirebaseId(firebaseRaffleId);
            }

            try {
                Log.d("TICKET_GRID", "Initializing Firebase sync...");
                // Started after the tickets exist, so incoming changes have a list to apply to.
                initializeFirebaseSync();
                Log.d("TICKET_GRID", "Firebase sync initialized successfully");
            } catch (Exception e) {
                Log.e("TICKET_GRID", "Error initializing Firebase sync", e);
            }

            try {
                Log.d("TICKET_GRID", "Setting up vendor stats listener...");
                listenVendorStats();
                Log.d("TICKET_GRID", "Vendor stats listener set up successfully");
            } catch (Exception e) {
                Log.e("TICKET_GRID", "Error setting up vendor stats listener", e);
            }

            // A non-GENERAL raffle uses the vendor view only with more than one group; GENERAL
            // always asks for it.
            boolean useVendorView;
            if (!isGeneralRaffle) {
                useVendorView = vendorGroups != null && vendorGroups.size() > 1;
            } else {
                useVendorView = true;
            }

            if (isGeneralRaffle) {
                Log.d("VIEW_DECISION", "GENERAL raffle detected - forcing vendor view");
                Log.d("VIEW_DECISION", "Total tickets: " + (tickets != null ? tickets.size() : "null"));
                Log.d("VIEW_DECISION", "Filtered tickets: " + (filteredTickets != null ? filteredTickets.size() : "null"));
            }
            Log.d("VIEW_DECISION", "isGeneralRaffle=" + isGeneralRaffle + ", vendorGroups size="
                    + (vendorGroups != null ? vendorGroups.size() : "null") + ", useVendorView=" + useVendorView);

            if (useVendorView && vendorGroups != null && !vendorGroups.isEmpty()) {
                try {
                    // GENERAL raffles and five or more groups get the simple grid plus a
                    // distribution dialog, and onCreate returns here, so the refresh, item
                    // listener and applyFilter below do not run for them.
                    if (isGeneralRaffle || vendorGroups.size() >= 5) {
                        Log.d("VIEW_DECISION",
                                "Using simple view for GENERAL raffle or too many vendors (" + vendorGroups.size() + ")");
                        useSimpleVendorView(gridView);
                        return;
                    }
                    if (vendorListView == null) {
                        Log.e("VIEW_DECISION", "vendorListView is null!");
                        throw new Exception("vendorListView not found");
                    }
                    // The list view shows one entry per vendor group; ticket taps inside it go to
                    // a TicketGridClickListener built with this activity.
                    vendorListView.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                    ticketGroupAdapter = new VendorGroupAdapter(this, vendorGroups);
                    ticketGroupAdapter.setTicketClickListener(new TicketGridClickListener(this, 5));
                    vendorListView.setAdapter(ticketGroupAdapter);
                    Log.d("VIEW_DECISION", "Set vendor view with " + vendorGroups.size() + " groups");
                    for (int i = 0; i < vendorGroups.size(); i++) {
                        VendorGroup group = vendorGroups.get(i);
                        Log.d("VIEW_DECISION",
                                "Group " + i + ": " + group.getVendorName() + " with " + group.getTickets().size()
                                + " tickets");
                    }
                } catch (Exception e) {
                    // If the list view cannot be set up, the plain grid over filteredTickets is
                    // used instead.
                    Log.e("VIEW_DECISION", "Error setting vendor view", e);
                    vendorListView.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    gridAdapter = new TicketAdapter(this, filteredTickets);
                    gridView.setAdapter(gridAdapter);
                }
            } else {
                // One group or fewer shows the plain grid.
                vendorListView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                if (filteredTickets == null) {
                    Log.e("VIEW_DECISION", "filteredTickets is null in normal view!");
                    filteredTickets = new ArrayList<>();
                    if (tickets != null) {
                        filteredTickets.addAll(tickets);
                    }
                }
                gridAdapter = new TicketAdapter(this, filteredTickets);
                gridView.setAdapter(gridAdapter);
                Log.d("VIEW_DECISION", "Using normal grid view with " + filteredTickets.size() + " tickets");
            }

            if (gridAdapter != null) {
                Log.d("LOAD_TICKETS", "Adapter count: " + gridAdapter.getCount());
            }
            Log.d("LOAD_TICKETS",
                    "GridView visibility: " + gridView.getVisibility() + ", width: " + gridView.getWidth() + ", height: "
                    + gridView.getHeight());
            Log.d("LOAD_TICKETS", "GridView configured with 5 columns for " + filteredTickets.size() + " tickets");
            // The refresh is posted so it runs after the first layout pass, once the grid has a
            // size.
            gridView.invalidateViews();
            gridView.post(new TicketGridRefreshRunnable(this, gridView, 1));
            gridView.setOnItemClickListener(new TicketItemClickListener(this, 1));
            // The first filter pass fills filteredTickets from allTickets, writes the summary text
            // and binds the export buttons.
            applyFilter(currentFilter);
            Log.d("TICKET_GRID", "=== onCreate END === Activity created successfully");
        } catch (Exception e) {
            // Any other failure during setup closes the screen with a message.
            Log.e("TICKET_GRID", "Fatal error in onCreate", e);
            e.printStackTrace();
            Toast.makeText(this, "Error cr\u00edtico: " + e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public final void onBackPressed() {
        // Back closes the start-side drawer first when it is open. There is no drawer yet while
        // onCreate waits for the raffle from Firebase.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            // Closes the drawer instead of leaving the screen.
            drawerLayout.closeDrawers();
            return;
        }
        super.onBackPressed();
    }

    // ============================
    // RESULTADO DE BUYERFORMACTIVITY
    // ============================
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the buyer form, opened with request code 1, that the user confirmed
        // are handled.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // "Cambiar boleto" in the form returns only the old number; the new free ticket is
            // chosen here and the sale moves to it.
            if ("CHANGE_TICKET".equals(data.getStringExtra("ACTION"))) {
                // A missing old number arrives as -1, matches no ticket, and leads to the "no
                // tickets available" message.
                showChangeTicketPicker(data.getIntExtra("OLD_TICKET_NUMBER", -1));
                return;
            }
            // Obtener datos del ticket del intent
            int ticketNumber = data.getIntExtra("TICKET_NUMBER", 0);
            // The same buyer and payment extras are applied below, first to tickets and then to
            // allTickets.
            String buyerName = data.getStringExtra("BUYER_NAME");
            String paymentHistoryJson = data.getStringExtra("PAYMENT_HISTORY");
            // A missing TICKET_PRICE extra sets the ticket price to 0.
            double newPrice = data.getDoubleExtra("TICKET_PRICE", 0.0);

            Log.d("PAYMENT_DEBUG", "Ticket " + ticketNumber + " - Price: " + newPrice);
            Log.d("PAYMENT_DEBUG", "Payment history JSON: " + paymentHistoryJson);

            // Actualizar el ticket
            for (Ticket t : tickets) {
                // Only the first ticket with the returned number is updated.
                if (t.getNumber() == ticketNumber) {
                    // Captured before the update, so vendor stats count only tickets that were not
                    // sold before.
                    boolean wasSold = t.isSold();
                    // A confirmed form always marks the ticket as sold, whatever its previous
                    // state.
                    t.setSold(true);
                    t.setBuyerName(buyerName);
                    t.setBuyerAddress(data.getStringExtra("BUYER_ADDRESS"));
                    t.setBuyerPhone(data.getStringExtra("BUYER_PHONE"));
                    t.setBuyerEmail(data.getStringExtra("BUYER_EMAIL"));
                    t.setPayment(data.getStringExtra("PAYMENT"));
                    t.setBalance(data.getStringExtra("BALANCE"));
                    t.setTicketPrice(newPrice);

                    // Actualizar lastModified antes de copiar
                    t.setLastModified(System.currentTimeMillis());

                    // Recuperar anotación si existe
                    String annotation = data.getStringExtra("ANNOTATION");
                    // A null annotation keeps the old one; an empty string clears it.
                    if (annotation != null) {
                        t.setAnnotation(annotation);
                    }

                    // Recuperar historial de pagos si existe
                    if (paymentHistoryJson != null) {
                        // When the extra is present, the returned history replaces the whole list,
                        // not just new entries.
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<PaymentRecord>>() {
                        }.getType();
                        List<PaymentRecord> paymentHistory = gson.fromJson(paymentHistoryJson, listType);
                        t.setPaymentHistory(paymentHistory);
                    }

                    Log.d("PAYMENT_DEBUG", "Ticket " + ticketNumber +
                            " - Total paid: " + t.getTotalPaid() +
                            " - Remaining: " + t.getRemainingBalance() +
                            " - Status: " + t.getStatus());

                    // Remover reservado si está pagado completamente
                    if (t.getRemainingBalance() <= 0) {
                        // A fully paid ticket loses its web reservation, which takes it out of the
                        // reserved state that the "Pagados" filter excludes.
                        t.setReservedFromWeb(false);
                    }

                    Log.d("SYNC_DEBUG",
                            "syncWithGeneralRaffle called - Ticket " + t.getNumber() +
                                    ": Price=" + t.getTicketPrice() +
                                    ", TotalPaid=" + t.getTotalPaid() +
                                    ", Remaining=" + t.getRemainingBalance() +
                                    ", Status=" + t.getStatus() +
                                    ", PaymentHistory size=" +
                                    (t.getPaymentHistory() != null ? t.getPaymentHistory().size() : 0));

                    // Si estamos en una rifa de vendor, buscar y actualizar en la rifa GENERAL
                    if (raffleName != null && raffleName.contains(" - Vendedor")) {
                        // "Copa - Vendedor 2" gives the GENERAL name "Copa - GENERAL".
                        String generalRaffleName = raffleName.substring(0, raffleName.indexOf(" - Vendedor"))
                                + " - GENERAL";
                        String vendorName = raffleName.substring(raffleName.indexOf("Vendedor"));
                        // The vendor label is the text after "Vendedor ": "Copa - Vendedor 2"
                        // yields "2". Without a space after "Vendedor", indexOf returns -1, the
                        // substring starts at 0, and the label stays "Vendedor".
                        vendorName = vendorName.substring(vendorName.indexOf(" ") + 1).trim();

                        // Asegurarse de que el ticket tenga el vendorName
                        if (t.getVendorName() == null || t.getVendorName().isEmpty()) {
                            // A vendor name already on the ticket is kept.
                            t.setVendorName(vendorName);
                        }

                        // Completar el vendorName en los pagos del historial que no lo tengan
                        if (t.getPaymentHistory() != null) {
                            for (PaymentRecord payment : t.getPaymentHistory()) {
                                if (payment.getVendorName() == null || payment.getVendorName().isEmpty()) {
                                    // Payments without a vendor are credited to this vendor so the
                                    // GENERAL history shows who took them.
                                    payment.setVendorName(vendorName);
                                }
                            }
                        }

                        // Buscar rifa GENERAL
                        List<Raffle> rafflesForGeneral = databaseHelper.getRafflesByName(generalRaffleName);
                        if (!rafflesForGeneral.isEmpty()) {
                            // When several raffles share the GENERAL name, the first one returned
                            // is updated.
                            Raffle generalRaffle = rafflesForGeneral.get(0);
                            String generalData = databaseHelper.getRaffleTickets(generalRaffle.getId());

                            if (generalData != null) {
                                try {
                                    Gson gson = new Gson();
                                    Type listType = new TypeToken<ArrayList<Ticket>>() {
                                    }.getType();
                                    ArrayList<Ticket> generalTickets;

                                    // A GENERAL raffle still in a count format gets plain tickets
                                    // numbered 0 to ticketCount-1 at the raffle price, so the
                                    // update below has a list to land in.
                                    if (generalData.contains(":") && !generalData.contains("{")) {
                                        // Formato viejo: crear boletos básicos
                                        generalTickets = new ArrayList<>();
                                        double ticketPriceValue = 0;
                                        try {
                                            ticketPriceValue = Double.parseDouble(price);
                                        } catch (NumberFormatException e) {
                                            Log.e("SYNC_DEBUG", "Error parsing price: " + price);
                                            ticketPriceValue = 0;
                                        }
                                        for (int i = 0; i < ticketCount; i++) {
                                            Ticket generalTicket = new Ticket(i);
                                            generalTicket.setTicketPrice(ticketPriceValue);
                                            generalTickets.add(generalTicket);
                                        }
                                    } else {
                                        generalTickets = gson.fromJson(generalData, listType);
                                    }

                                    // Actualizar el ticket correspondiente SOLO si tiene cambios más recientes
                                    for (Ticket gt : generalTickets) {
                                        if (gt.getNumber() == t.getNumber()) {
                                            // The local ticket was just stamped with the current
                                            // time, so it loses only to a GENERAL copy stamped at
                                            // the same time or later. Equal stamps of 5000 show
                                            // the warning and keep GENERAL unchanged; a GENERAL
                                            // stamp of 0 is always overwritten.
                                            if (t.getLastModified() <= gt.getLastModified() &&
                                                    gt.getLastModified() != 0) {
                                                Toast.makeText(this,
                                                        "Advertencia: Este ticket fue actualizado por otro vendedor",
                                                        Toast.LENGTH_LONG).show();
                                                break;
                                            }
                                            gt.setSold(t.isSold());
                                            gt.setBuyerName(t.getBuyerName());
                                            gt.setBuyerAddress(t.getBuyerAddress());
                                            gt.setBuyerPhone(t.getBuyerPhone());
                                            gt.setBuyerEmail(t.getBuyerEmail());
                                            gt.setPayment(t.getPayment());
                                            gt.setBalance(t.getBalance());
                                            gt.setTicketPrice(t.getTicketPrice());

                                            // Copiar el historial completo con vendorNames
                                            if (t.getPaymentHistory() != null) {
                                                ArrayList<PaymentRecord> copiedHistory = new ArrayList<>();
                                                for (PaymentRecord pr : t.getPaymentHistory()) {
                                                    PaymentRecord copy = new PaymentRecord(
                                                        pr.getAmount(), 
                                                        pr.getPaymentType(), 
                                                        pr.getVendorName()
                                                    );
                                                    copy.setTimestamp(pr.getTimestamp());
                                                    copiedHistory.add(copy);
                                                }
                                                gt.setPaymentHistory(copiedHistory);
                                            } else {
                                                gt.setPaymentHistory(null);
                                            }
                                            gt.setLastModified(t.getLastModified());
                                            // The GENERAL ticket takes the short vendor label
                                            // parsed above, for example "2".
                                            gt.setVendorName(vendorName);

                                            Log.d("SYNC_DEBUG",
                                                    "Syncing to GENERAL - Ticket " + gt.getNumber() +
                                                            ": Price=" + gt.getTicketPrice() +
                                                            ", TotalPaid=" + gt.getTotalPaid() +
                                                            ", Remaining=" + gt.getRemainingBalance() +
                                                            ", Status=" + gt.getStatus() +
                                                            ", PaymentHistory size=" +
                                                            (gt.getPaymentHistory() != null
                                                                    ? gt.getPaymentHistory().size()
                                                                    : 0));
                                            break;
                                        }
                                    }

                                    // Guardar actualización en GENERAL
                                    String updatedGeneralData = gson.toJson(generalTickets);
                                    // The list is written back even when the warning kept the
                                    // ticket unchanged.
                                    databaseHelper.updateRaffleTickets(generalRaffle.getId(), updatedGeneralData);
                                    Log.d("SYNC",
                                            "Sincronizado ticket " + t.getNumber() + " del " + vendorName
                                                    + " al GENERAL");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Para rifas GENERAL, sincronizar con todas las rifas de vendor relacionadas
                    syncToVendorRaffles(t);

                    // Actualizar estadísticas del vendor si somos vendor; only a new sale counts,
                    // a further payment on a ticket already sold adds nothing
                    if (userType != null && userType.equals("VENDOR") && !wasSold) {
                        String firebaseRaffleId = getIntent().getStringExtra("FIREBASE_RAFFLE_ID");
                        if (firebaseRaffleId != null && !firebaseRaffleId.isEmpty()) {
                            // The vendor's sales total is raised by the ticket price, or, when
                            // that price is zero or less, by the raffle price with "$" and ","
                            // removed: "$5,000" counts 5000. A price that still fails to parse
                            // adds 0.
                            double priceToUse = t.getTicketPrice();
                            if (priceToUse <= 0 && price != null) {
                                // Si el ticket no tiene precio, usar el precio de la rifa
                                priceToUse = 0;
                                try {
                                    String cleanPrice = price.replace("$", "").replace(",", "");
                                    priceToUse = Double.parseDouble(cleanPrice);
                                } catch (NumberFormatException e) {
                                }
                            }

                            // update increments the counters atomically but fails when the vendor
                            // document does not exist yet; the outcome is only logged.
                            FirebaseManager.getInstance()
                                    .getFirestore()
                                    .collection("raffles")
                                    .document(firebaseRaffleId)
                                    .collection("vendors")
                                    .document(username)
                                    .update(
                                            "sales", FieldValue.increment(1L),
                                            "totalAmount", FieldValue.increment(priceToUse),
                                            "lastSaleDate", FieldValue.serverTimestamp()
                                    )
                                    .addOnSuccessListener(new com.belrivik.rifas.firebase.LogSuccessListener(2))
                                    .addOnFailureListener(new LogFailureListener(7));
                        } else {
                            Log.e("VENDOR_SYNC", "No Firebase raffle ID available for vendor sync");
                        }
                    }

                    // Stops after the first matching ticket, as in the lookups above.
                    break;
                }
            }

            // También actualizar en la lista completa para el filtrado
            for (Ticket t : allTickets) {
                // When allTickets holds the same Ticket objects as tickets, this writes the same
                // values a second time and restamps lastModified a little later.
                if (t.getNumber() == ticketNumber) {
                    t.setSold(true);
                    t.setBuyerName(buyerName);
                    t.setBuyerAddress(data.getStringExtra("BUYER_ADDRESS"));
                    t.setBuyerPhone(data.getStringExtra("BUYER_PHONE"));
                    t.setBuyerEmail(data.getStringExtra("BUYER_EMAIL"));
                    t.setPayment(data.getStringExtra("PAYMENT"));
                    t.setBalance(data.getStringExtra("BALANCE"));
                    t.setTicketPrice(newPrice);

                    // Actualizar lastModified
                    t.setLastModified(System.currentTimeMillis());

                    // Recuperar anotación si existe
                    String annotation = data.getStringExtra("ANNOTATION");
                    if (annotation != null) {
                        t.setAnnotation(annotation);
                    }

                    // Recuperar historial de pagos si existe
                    if (paymentHistoryJson != null) {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<PaymentRecord>>() {
                        }.getType();
                        List<PaymentRecord> paymentHistory = gson.fromJson(paymentHistoryJson, listType);
                        t.setPaymentHistory(paymentHistory);
                    }

                    Log.d("PAYMENT_DEBUG", "Ticket " + ticketNumber +
                            " - Total paid: " + t.getTotalPaid() +
                            " - Remaining: " + t.getRemainingBalance() +
                            " - Status: " + t.getStatus());

                    // Remover reservado si está pagado completamente
                    if (t.getRemainingBalance() <= 0) {
                        t.setReservedFromWeb(false);
                    }
                    break;
                }
            }

            // Aplicar el filtro actual
            applyFilter(currentFilter);

            // Guardar cambios en la base de datos local
            saveTickets();
            
            // Sincronización instantánea si optimizedSyncHelper está activo
            if (optimizedSyncHelper != null) {
                // Only a sold ticket is pushed through the live sync helper.
                Ticket targetTicket = null;
                // Encontrar el ticket modificado
                for (Ticket t : tickets) {
                    if (t.getNumber() == ticketNumber && t.isSold()) {
                        targetTicket = t;
                        break;
                    }
                }
                if (targetTicket != null) {
                    optimizedSyncHelper.syncSingleTicket(targetTicket);
                    Log.d("FIREBASE_SYNC", "Instant sync for ticket: " + targetTicket.getDisplayNumbers());
                }
            }
            
            // Usar el username del dueño de la rifa, no del vendor actual
            String ownerUsername = username;
            // Firestore writes for vendors go under the owner's username, as in
            // initializeFirebaseSync.
            if ("VENDOR".equals(userType) && raffle != null && raffle.getUsername() != null) {
                ownerUsername = raffle.getUsername();
                Log.d("FIREBASE_SYNC", "Vendor sync: using owner username: " + ownerUsername);
            }
            String ownerUsernameFinal = ownerUsername;

            SimpleSyncService syncService = new SimpleSyncService(this);
            // The same ticket is also written directly through SimpleSyncService, so when the live
            // helper is active the ticket is sent through both paths.
            for (Ticket t : tickets) {
                if (t.getNumber() == ticketNumber && t.isSold()) {
                    syncService.syncTicket(ownerUsernameFinal, raffleId, t);
                    Log.d("FIREBASE_SYNC", "Direct sync completed for ticket: " + t.getNumber());
                    break;
                }
            }

            // Actualizar vista de vendedores si está visible
            if (vendorListView.getVisibility() == View.VISIBLE) {
                // organizeTicketsByVendor replaces vendorGroups with a new list, so a new adapter
                // is needed for the list view to show it.
                organizeTicketsByVendor();
                ticketGroupAdapter = new VendorGroupAdapter(this, vendorGroups);
                ticketGroupAdapter.setTicketClickListener(new TicketGridClickListener(this, 1));
                vendorListView.setAdapter(ticketGroupAdapter);
            }

            // Verificar si se debe compartir automáticamente
            boolean autoShare = data.getBooleanExtra("AUTO_SHARE", false);
            Log.d("TicketGridActivity", "onActivityResult: AUTO_SHARE = " + autoShare);
            
            // AUTO_SHARE comes from the form and opens the ticket share screen right after a sale.
            if (autoShare) {
                // Buscar el ticket actualizado para compartir
                Ticket ticketToShare = null;
                for (Ticket t : tickets) {
                    if (t.getNumber() == ticketNumber) {
                        ticketToShare = t;
                        break;
                    }
                }
                
                if (ticketToShare != null) {
                    Log.d("TicketGridActivity", "Ticket encontrado, preparando para compartir");
                    try {
                        Intent shareIntent = new Intent(TicketGridActivity.this,
                                TicketShareActivity.class);

                        shareIntent.putExtra("SORTEO_NUMERO", sorteoNumero);
                        shareIntent.putExtra("RAFFLE_NAME", raffleName);
                        shareIntent.putExtra("ORGANIZER", organizer);
                        shareIntent.putExtra("LOTTERY", lottery);
                        shareIntent.putExtra("DATE", date);

                        // Pasar TICKET_NUMBERS para que TicketShareActivity pueda buscar el ticket
                        String displayNumbers = ticketToShare.getDisplayNumbers();
                        if (displayNumbers != null && !displayNumbers.isEmpty()) {
                            // Convertir formato con saltos de línea a comas
                            String numbers = displayNumbers.replace("\n", ", ");
                            // Multi-number tickets are sent comma-separated: "03\n23" becomes "03,
                            // 23".
                            shareIntent.putExtra("TICKET_NUMBERS", numbers);
                        } else {
                            // Si no hay, usar el número formateado
                            shareIntent.putExtra("TICKET_NUMBERS", String.format("%02d", ticketNumber));
                        }

                        shareIntent.putExtra("BUYER_NAME", ticketToShare.getBuyerName());
                        shareIntent.putExtra("BUYER_ADDRESS", ticketToShare.getBuyerAddress());
                        shareIntent.putExtra("BUYER_PHONE", ticketToShare.getBuyerPhone());
                        shareIntent.putExtra("BUYER_EMAIL", ticketToShare.getBuyerEmail());
                    
                        // Pasar anotación si existe
                        String ticketAnnotation = ticketToShare.getAnnotation();
                        if (ticketAnnotation != null && !ticketAnnotation.isEmpty()) {
                            shareIntent.putExtra("ANNOTATION", ticketAnnotation);
                        }

                        // Pasar información financiera
                        double ticketPriceValue = 0;
                        try {
                            // The price extra here is a number: the raffle price when it parses,
                            // otherwise the ticket's own price.
                            ticketPriceValue = Double.parseDouble(price);
                        } catch (NumberFormatException e) {
                            ticketPriceValue = ticketToShare.getTicketPrice();
                        }
                        shareIntent.putExtra("PRICE", ticketPriceValue);
                        shareIntent.putExtra("TOTAL_PAID", ticketToShare.getTotalPaid());
                        // Prizes are looked up by raffle name through TicketShareActivity.
                        shareIntent.putExtra("PRIZES", TicketShareActivity.prizesOf(TicketGridActivity.this, raffleName));
                        shareIntent.putExtra("BALANCE", ticketToShare.getRemainingBalance());

                        // Pasar historial de pagos como JSON
                        if (ticketToShare.getPaymentHistory() != null) {
                            Gson gson = new Gson();
                            String historyJson = gson.toJson(ticketToShare.getPaymentHistory());
                            shareIntent.putExtra("PAYMENT_HISTORY_JSON", historyJson);
                        }

                        // Pasar métodos de pago como JSON si están disponibles
                        if (raffle != null && raffle.getPaymentMethods() != null && !raffle.getPaymentMethods().isEmpty()) {
                            Gson gson = new Gson();
                            String paymentMethodsJson = gson.toJson(raffle.getPaymentMethods());
                            shareIntent.putExtra("PAYMENT_METHODS_JSON", paymentMethodsJson);
                        }

                        // Pasar imagen de la rifa si está disponible
                        if (raffle != null && raffle.getImagePath() != null && !raffle.getImagePath().isEmpty()) {
                            // Only the stored image path is passed; the share screen opens the
                            // file itself.
                            shareIntent.putExtra("RAFFLE_IMAGE_PATH", raffle.getImagePath());
                        }

                        Log.d("TicketGridActivity", "Iniciando TicketShareActivity con auto share");
                        startActivity(shareIntent);
                        Log.d("TicketGridActivity", "TicketShareActivity iniciada exitosamente");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("TicketGridActivity", "Error al abrir compartir: " + e.getMessage(), e);
                        Toast.makeText(this, "Error al abrir compartir: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Log.w("TicketGridActivity", "No se encontró el ticket actualizado para compartir");
                }
            }
            
            // Forzar actualización de la vista
            GridView gridView = (GridView) findViewById(R.id.grid_view);
            // The grid is refreshed after the current layout pass, even when the vendor list is
            // the visible view.
            gridView.post(new TicketGridRefreshRunnable(this, gridView, 0));
        }
    }

    /**
     * Muestra los boletos disponibles para pasar a uno de ellos la venta del boleto oldNumber
     */
    public final void showChangeTicketPicker(int oldNumber) {
        Ticket oldTicket = null;
        ArrayList<Ticket> freeTickets = new ArrayList<>();
        // One pass finds the ticket being changed and collects every other unsold ticket as a
        // possible target.
        for (Ticket t : tickets) {
            if (t.getNumber() == oldNumber) {
                oldTicket = t;
            } else if (!t.isSold()) {
                freeTickets.add(t);
            }
        }
        // An unknown old number or no free ticket ends with a message and no dialog.
        if (oldTicket == null || freeTickets.isEmpty()) {
            Toast.makeText(this, "No hay boletos disponibles para el cambio", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] options = new String[freeTickets.size()];
        for (int k = 0; k < options.length; k++) {
            // String.valueOf turns a missing display text into "null" instead of throwing.
            options[k] = "Boleto #" + String.valueOf(freeTickets.get(k).getDisplayNumbers()).replace("\n", ", ");
        }
        Ticket from = oldTicket;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Cambiar boleto #" + String.valueOf(from.getDisplayNumbers()).replace("\n", ", ") + " por:");
        // The index of the tapped option points into freeTickets, which the lambda captures
        // together with the old ticket.
        dialogBuilder.setItems(options, (dialog, which) -> moveTicketSale(from, freeTickets.get(which)));
        dialogBuilder.setNegativeButton("Cancelar", null);
        dialogBuilder.show();
    }

    /**
     * Pasa comprador, pagos y anotación de un boleto a otro, deja libre el primero, guarda y sincroniza ambos
     */
    public final void moveTicketSale(Ticket from, Ticket to) {
        // One timestamp is shared by both tickets so later lastModified comparisons treat them as
        // one change.
        long now = System.currentTimeMillis();
        to.setSold(true);
        to.setBuyerName(from.getBuyerName());
        to.setBuyerAddress(from.getBuyerAddress());
        to.setBuyerPhone(from.getBuyerPhone());
        to.setBuyerEmail(from.getBuyerEmail());
        to.setPayment(from.getPayment());
        to.setBalance(from.getBalance());
        to.setTicketPrice(from.getTicketPrice());
        to.setAnnotation(from.getAnnotation());
        // The target takes the original history list object and the source gets a new empty list,
        // so the two tickets do not share a list afterwards. Vendor name and web reservation are
        // not carried over to the target.
        to.setPaymentHistory(from.getPaymentHistory());
        to.setLastModified(now);
        // The freed ticket is cleared with empty strings rather than nulls and loses any web
        // reservation.
        from.setSold(false);
        from.setBuyerName("");
        from.setBuyerAddress("");
        from.setBuyerPhone("");
        from.setBuyerEmail("");
        from.setPayment("");
        from.setBalance("");
        from.setAnnotation("");
        from.setPaymentHistory(new ArrayList<>());
        from.setReservedFromWeb(false);
        from.setLastModified(now);
        // Filter, save and sync run in that order so the screen, the database and the vendor
        // raffles all see both tickets changed.
        applyFilter(currentFilter);
        saveTickets();
        // Both calls do nothing outside a GENERAL screen.
        syncToVendorRaffles(from);
        syncToVendorRaffles(to);
        // Same owner-username rule as a sale (onActivityResult)
        String ownerUsername = "VENDOR".equals(userType) && raffle != null && raffle.getUsername() != null
                ? raffle.getUsername() : username;
        SimpleSyncService syncService = new SimpleSyncService(this);
        // Both the freed ticket and the new one are pushed, so Firestore no longer shows the old
        // one as sold.
        syncService.syncTicket(ownerUsername, raffleId, from);
        syncService.syncTicket(ownerUsername, raffleId, to);
        Toast.makeText(this, "Venta cambiada al boleto #" + String.valueOf(to.getDisplayNumbers()).replace("\n", ", "),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onPause() {
        // The ad is paused before the activity pauses.
        if (adView != null) adView.pause();
        super.onPause();
        Log.d("TICKET_GRID", "=== onPause called ===");
        // Saving on every pause also covers leaving for the buyer form and being closed in the
        // background; nothing is written while tickets is still null.
        saveTickets();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    @Override
    public final void onDestroy() {
        // Logs a stack trace on every destruction so the cause can be seen in the log.
        Log.e("TICKET_GRID", "=== onDestroy called === Activity is being destroyed!");
        Log.e("TICKET_GRID", "isFinishing: " + isFinishing());
        new Exception("Stack trace").printStackTrace();
        // The ad is destroyed before the listeners are stopped.
        if (adView != null) adView.destroy();
        super.onDestroy();
        
        // Limpiar recursos de Firebase
        if (optimizedSyncHelper != null) {
            try {
                // Each cleanup step has its own try, so a failure in one still lets the others
                // run.
                optimizedSyncHelper.cleanup();
            } catch (Exception e) {
                Log.e("TICKET_GRID", "Error cleaning up optimizedSyncHelper", e);
            }
        }
        
        // Detener listener de solicitudes
        if (loadRequestHelper != null) {
            try {
                loadRequestHelper.stopLoad();
            } catch (Exception e) {
                Log.e("TICKET_GRID", "Error stopping loadRequestListener", e);
            }
        }
        
        // Detener vendor listeners si existen
        if (generalSyncHelper != null) {
            try {
                Log.d("GENERAL_SYNC", "Stopping all vendor listeners");
                generalSyncHelper.stopAllListeners();
            } catch (Exception e) {
                Log.e("TICKET_GRID", "Error stopping generalSyncHelper", e);
            }
        }
        // Removes the vendor stats listener so Firestore stops calling back into this activity.
        if (vendorStatsRegistration != null) vendorStatsRegistration.remove();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only the raffle id, user type and GENERAL flag go into the bundle; onCreate rebuilds
        // everything else from the intent extras and the database.
        super.onSaveInstanceState(outState);
        
        // No guardar tickets aquí para evitar TransactionTooLargeException;
        // los tickets ya se guardan en la base de datos con saveTickets()
        Log.d("SAVE_STATE", "onSaveInstanceState: NOT saving tickets to avoid TransactionTooLargeException");
        
        // Solo guardar IDs y datos esenciales
        outState.putLong("RAFFLE_ID", raffleId);
        outState.putString("USER_TYPE", userType);
        outState.putBoolean("IS_GENERAL_RAFFLE", isGeneralRaffle);
    }
}
